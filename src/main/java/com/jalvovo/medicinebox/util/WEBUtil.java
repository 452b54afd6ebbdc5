/*
 * Sends SOAP 1.0 requests through ksoap2, with the whole payload packed into one string property
 * named "json". It returns the first property of the response body as text. The getService
 * overloads use JSONObject to build the JSON, while getFileService base64-encodes an upload's
 * bytes and uses Gson. All three are blocking network calls, which Android forbids on the main
 * thread. All three return null on any failure or empty response.
 */
package com.jalvovo.medicinebox.util;

import android.content.Context;

import com.google.gson.Gson;
import com.jalvovo.medicinebox.base64.BASE64Encoder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WEBUtil {

	/**
	 * The map becomes one JSON object. For example, {"userId":…, "oldPassword":…, "password":…} is
	 * sent as the single "json" parameter of the method.
	 */
	public static String getService(String method, Map<String, String> map, String SERVICE_NS, String SERVICE_URL) {
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		JSONObject object = new JSONObject(map);
		SoapObject rpc = new SoapObject(SERVICE_NS, method);
		rpc.addProperty("json", object.toString());
		envelope.bodyOut = rpc;
		Object response = null;
		String r =null;
		try {
			ht.call(null, envelope);
			// getResponse throws when the body is a SOAP fault, and the cast below expects a
			// SoapObject. Both failures land in the catch and return null.
			if (envelope.getResponse() != null) {
				SoapObject sb = (SoapObject) envelope.bodyIn;
				response = sb.getProperty(0);
				r = response.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return r;
		}
		return r;
	}
	
	/**
	 * Builds the request and returns the result by the same rules as the overload above.
	 */
	public static String getService(Context context,String method, Map<String, String> map, String SERVICE_NS, String SERVICE_URL) {
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		JSONObject object = new JSONObject(map);
		SoapObject rpc = new SoapObject(SERVICE_NS, method);
		rpc.addProperty("json", object.toString());
		envelope.bodyOut = rpc;
		Object response = null;
		String r =null;
		try {
			ht.call(null, envelope);
			if (envelope.getResponse() != null) {
				SoapObject sb = (SoapObject) envelope.bodyIn;
				response = sb.getProperty(0);
				r = response.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return r;
		}
		return r;
	}
	
	public static String getFileService(Context context,String method, UploadImage fileinfo,String SERVICE_NS,String SERVICE_URL){
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		BASE64Encoder encoder = new BASE64Encoder();
		String fileStr = encoder.encode(fileinfo.getFile());
		Map<String, String> map = new HashMap<String, String>();
		map.put("file", fileStr);
		map.put("type", fileinfo.getType());
		map.put("userid", fileinfo.getUserid());
		SoapObject rpc = new SoapObject(SERVICE_NS, method);
		rpc.addProperty("json", new Gson().toJson(map));
		envelope.bodyOut = rpc;
		Object response = null;
		String r =null;
		try {
			ht.call(null, envelope);
			if (envelope.getResponse() != null) {
				SoapObject sb = (SoapObject) envelope.bodyIn;
				response = sb.getProperty(0);
				r = response.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return r;
		}
		return r;
	}
}
