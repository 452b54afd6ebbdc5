/*
 * Static helpers over the "config" preferences file that save and read the signed-in user's id and
 * name. The two save methods write the same keys but take their arguments in different orders, and
 * both remove any stored "pwd" entry. Every reader returns null, or 0, when the key is missing.
 * The overloads that take configName read from any named file.
 */
package com.jalvovo.medicinebox.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelp {
	
	private static final String NAME = "config";
	
	/**
	 * The argument order is loginid, pwd, userid, while saveUserId takes userId, userName, pwd.
	 * Swapping the two calls stores the id and the name under each other's keys. commit writes
	 * synchronously, and its boolean result is ignored.
	 */
	public static void save(Context context,String loginid,String pwd,String userid){
		SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("userName", loginid);
		// The password is not kept: nothing reads it back, and the file could be read in plain text.
		editor.remove("pwd");
		editor.putString("userId", userid);
		editor.commit();
	}
	public static void saveUserId(Context context,String userId,String userName,String pwd){
		SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("userId", userId);
		editor.putString("userName", userName);
		// The password is not kept: nothing reads it back, and the file could be read in plain text.
		editor.remove("pwd");
		editor.commit();
	}
	
	/**
	 * This is null until one of the save methods has run.
	 */
	public static String getUserId(Context context){
		return context.getSharedPreferences(NAME, Context.MODE_APPEND).getString("userId", null);
	}
	
	public static String getUserName(Context context){
		return context.getSharedPreferences(NAME, Context.MODE_APPEND).getString("userName", null);
	}
	
	public static String getParameter(Context context,String name){
		return context.getSharedPreferences(NAME, Context.MODE_APPEND).getString(name,null);
	}
	public static String getParameter(Context context,String configName,String name){
		return context.getSharedPreferences(configName, Context.MODE_APPEND).getString(name,null);
	}
	
	/**
	 * Returns 0 for a missing key. SharedPreferences throws ClassCastException if the stored value
	 * is not an int.
	 */
	public static int getInt(Context context,String configName,String name){
		return context.getSharedPreferences(configName, Context.MODE_APPEND).getInt(name,0);
	}

}
