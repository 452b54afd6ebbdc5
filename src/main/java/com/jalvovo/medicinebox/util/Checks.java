/*
 * Offers the same phone-number, code and device-id checks as CheckNumbers. It adds two more
 * checks: text made only of Chinese characters, and text that is a signed decimal number. Each
 * method is stateless, and each requires the whole string to match.
 */
package com.jalvovo.medicinebox.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Checks {

	public boolean isPhoneNumber(String phoneNumber){
		boolean isExist;  
		// The same 11-digit rule as in CheckNumbers: a 1, then 3, 4, 5 or 8, then nine digits.
		Pattern pattern = Pattern.compile("^1[3458][0-9]{9}$"); 
		Matcher matcher = pattern.matcher(phoneNumber);
		if(matcher.matches()){
		   isExist = true;  
		}else{
		   isExist = false;  
		}  
		return isExist;
	}
	public boolean isCode(String codes){
		boolean isExist;  
		Pattern pattern = Pattern.compile("^[0-9]{6}$"); 
		Matcher matcher = pattern.matcher(codes);
		if(matcher.matches()){
		   isExist = true;  
		}else{
		   isExist = false;  
		}  
		return isExist;
	}

	
	public String getSoleKnow(Activity activity){
		final TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice, tmSerial, androidId;
		tmDevice = tm.getDeviceId();
		tmSerial = tm.getSimSerialNumber();
		androidId = android.provider.Settings.Secure.getString(activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		
		if(tmDevice==null){
			tmDevice = "tmDevice";
		}
		if(tmSerial==null){
			tmSerial = "tmSerial";
		}
		if(androidId==null){
			androidId = "androidId";
		}
		String appId="bloodsugar";
		// This is built the same way as in CheckNumbers, so both classes give the same id on the
		// same device.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		String uniqueId = deviceUuid.toString()+"_"+appId;
		return uniqueId;
	}
	public boolean checkCN(String text){
		boolean isExist;  
		// The range covers the common CJK ideographs. matches() needs the whole string, so "中文"
		// passes, "中a" fails, and the empty string fails because of the +.
		Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]+"); 
		Matcher matcher = pattern.matcher(text);
		if(matcher.matches()){
		   isExist = true;  
		}else{
		   isExist = false;  
		}  
		return isExist;
	}

	 public boolean chckSZ(String text){
		 boolean isExist;  
		 // The pattern is an optional sign, optional integer digits, an optional dot, then at
		 // least one digit. "-3.5", ".5" and "+7" match; "5.", "1e3" and "" do not.
		 Pattern pattern = Pattern.compile("^([+-]?)\\d*\\.?\\d+$"); 
		 Matcher matcher = pattern.matcher(text);
		 if(matcher.matches()){
			 isExist = true;  
		 }else{
			 isExist = false;  
		 }  
		 return isExist;
	 }
}
