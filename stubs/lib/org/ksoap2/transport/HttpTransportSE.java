/*
 * Stand-in for ksoap2-android (org.ksoap2), which no package registry here serves.
 * Written from the app's callers: only the members they use.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import android.util.Xml;

/**
 * Posts envelope.bodyOut to the url as
 * {@code <soap:Envelope xmlns:soap="ENV"><soap:Body><n:method xmlns:n="ns"><json>...</json></n:method></soap:Body></soap:Envelope>}
 * (UTF-8, text escaped) and parses the first element of the reply's Body into envelope.bodyIn,
 * a SoapObject whose properties are that element's children and their text. An HTTP status other
 * than 200 or a Fault in the Body throws an IOException.
 */
public class HttpTransportSE {
	public String url;
	/**
	 * Never read here; in ksoap2, debug keeps the requestDump and responseDump of each call.
	 */
	public boolean debug;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		SoapObject out = (SoapObject) envelope.bodyOut;
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<soap:Envelope xmlns:soap=\"").append(SoapEnvelope.ENV).append("\"><soap:Body>");
		xml.append("<n:").append(out.getName()).append(" xmlns:n=\"").append(escape(out.getNamespace()).replace("\"", "&quot;")).append("\">");
		for (int i = 0; i < out.getPropertyCount(); i++) {
			String name = out.getPropertyName(i);
			xml.append('<').append(name).append('>').append(escape(String.valueOf(out.getProperty(i))))
					.append("</").append(name).append('>');
		}
		xml.append("</n:").append(out.getName()).append("></soap:Body></soap:Envelope>");
		byte[] data = xml.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			if (soapAction != null) {
				conn.setRequestProperty("SOAPAction", soapAction);
			}
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				envelope.bodyIn = parseBody(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static SoapObject parseBody(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser p = Xml.newPullParser();
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(in, null);
		int event;
		do {
			event = p.next();
			if (event == XmlPullParser.END_DOCUMENT) {
				throw new IOException("no SOAP Body in the reply");
			}
		} while (event != XmlPullParser.START_TAG || !"Body".equals(p.getName()));
		if (p.nextTag() != XmlPullParser.START_TAG) {
			return null;
		}
		// A Fault throws from call here; ksoap2 instead stores a SoapFault in bodyIn for
		// getResponse to throw.
		if ("Fault".equals(p.getName())) {
			throw new IOException("SOAP Fault");
		}
		SoapObject body = new SoapObject(p.getNamespace(), p.getName());
		while (p.nextTag() == XmlPullParser.START_TAG) {
			String name = p.getName();
			// nextText accepts only text, so a child with its own elements throws here; ksoap2
			// parses nested elements into objects.
			body.addProperty(name, p.nextText());
		}
		return body;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
