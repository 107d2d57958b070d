/*
 * Stores app settings and the logged-in user in Android SharedPreferences. Booleans, ints and
 * strings go through matching save and get helpers on one preferences file. A user object is
 * Java-serialized, Base64-encoded and stored under a key built from its email. saveZensaviaUser
 * then records that key as the last login, which readUserInfo(Context) looks up to load the same
 * user back; before any save, that lookup finds no key and returns null.
 */
package com.zensavia.music.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.apache.commons.codec.binary.Base64;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class ZensaviaSharedPreferenceUtils {

	/**
	 * 操作SolitonUser
	 */
	public static ZensaviaUser readUserInfo(Context context, String key){
		// A null key is what readUserInfo(Context) passes when no last-login key has been saved
		// yet.
		if(key == null) return null;
		// Users live in the "ZensaviaUser" file. Their keys and the plain values live in
		// "ZENSAVIA_SHARED_PREFERENCES".
		SharedPreferences shared = context.getSharedPreferences("ZensaviaUser", 0);
		String product_Base64 = shared.getString(key, "");//base64格式
		//base64 to inputStream
		byte[] base64Bytes = Base64.decodeBase64(product_Base64.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
		ObjectInputStream ois;
		ZensaviaUser zensaviaUser = null;
		try {
			// A missing entry decodes to zero bytes, so this constructor throws IOException; like
			// the other caught failures, that leaves zensaviaUser null and the caller gets null.
			ois = new ObjectInputStream(bais);
			try {
				// The cast expects the object graph written by saveZensaviaUser, so the user class
				// must still deserialize as it did when it was saved.
				zensaviaUser = (ZensaviaUser) ois.readObject();
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return zensaviaUser;
	}
	
	public static ZensaviaUser readUserInfo(Context context){
		String lastLoginKey = getStringValue(context, "KEY_LAST_LOGIN_USER");
		return readUserInfo(context, lastLoginKey);
	}
	
	public static void saveZensaviaUser(ZensaviaApplication zensaviaApplication, ZensaviaUser zensaviaUser){
		SharedPreferences shared = zensaviaApplication.getSharedPreferences("ZensaviaUser", 0);
		String keyName = "zensaviaUser_base64";
		// For an email "x" the key becomes "zensaviaUser_base64x", giving one entry per account; a
		// null user is stored under the bare prefix.
		if(zensaviaUser != null) keyName += zensaviaUser.getEmail();
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(zensaviaUser);
			// Base64 turns the serialized bytes into text so they fit a SharedPreferences string
			// entry.
			String userInfo_Base64 = new String(Base64.encodeBase64(baos.toByteArray()));
			SharedPreferences.Editor editor = shared.edit();
			editor.putString(keyName, userInfo_Base64);
			// commit() writes synchronously, so the user entry is on disk before the last-login
			// key below points to it.
			editor.commit();
			
			Log.i("", "save ZensaviaUser >>> " + zensaviaUser);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// This key is what readUserInfo(Context) reads back to find this user.
		saveStringValue(zensaviaApplication, "KEY_LAST_LOGIN_USER", keyName);
	}
	
	
	public static void saveBooleanValue(Context context, String keyName, boolean value){
		// Mode 0 is Context.MODE_PRIVATE; every plain getter and setter here shares this one file.
		SharedPreferences shared = context.getSharedPreferences("ZENSAVIA_SHARED_PREFERENCES", 0);
		SharedPreferences.Editor editor = shared.edit();
		editor.putBoolean(keyName, value);
		editor.commit();
	}
	
	public static void saveIntValue(Context context, String keyName, int value){
		SharedPreferences shared = context.getSharedPreferences("ZENSAVIA_SHARED_PREFERENCES", 0);
		SharedPreferences.Editor editor = shared.edit();
		editor.putInt(keyName, value);
		editor.commit();
	}
	
	public static void saveStringValue(Context context, String keyName, String value){
		SharedPreferences shared = context.getSharedPreferences("ZENSAVIA_SHARED_PREFERENCES", 0);
		SharedPreferences.Editor editor = shared.edit();
		editor.putString(keyName, value);
		editor.commit();
	}
	
	/**
	 * default value is [-1]
	 * @param context
	 * @param keyName
	 */
	public static int getIntValue(Context context, String keyName){
		return getIntValueWithDefaultValue(context, keyName, -1);
	}
	
	public static int getIntValueWithDefaultValue(Context context, String keyName, int defaultValue){
		SharedPreferences shared = context.getSharedPreferences("ZENSAVIA_SHARED_PREFERENCES", 0);
		int value = shared.getInt(keyName, defaultValue);
		return value;
	}
	
	public static boolean getBooleanValue(Context context, String keyName){
		SharedPreferences shared = context.getSharedPreferences("ZENSAVIA_SHARED_PREFERENCES", 0);
		// A missing key reads as false.
		boolean value = shared.getBoolean(keyName, false);
		return value;
	}
	
	//default null
	public static String getStringValue(Context context, String keyName){
		SharedPreferences shared = context.getSharedPreferences("ZENSAVIA_SHARED_PREFERENCES", 0);
		String value = shared.getString(keyName, null);
		return value;
	}
}
