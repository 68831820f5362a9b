/*
 * Wraps Android SharedPreferences in static helpers that write one typed value per call into a
 * named private preferences file, and read it back with a fixed default when the key is absent.
 * Each setter opens the file, edits one key and commits before returning. Each getter reopens the
 * file by name, so a value is found only when setter and getter use the same filename and key. Two
 * fixed files sit beside the generic ones: "loc" holds the coordinates as strings and "nameId"
 * holds the city fields, and each group is written together in one commit.
 */
package cn.dalsaren.driver.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Set;

public class SharePreferUtils {
	/**
	 * 小文件存储
	 * 
	 * @param c
	 * @param key
	 * @param value
	 */
	public final static void setSharePref(Context c,String filename,String key,int value){
		SharedPreferences sharedPref=c.getSharedPreferences(filename, c.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(key, value);
		// commit writes synchronously before returning, so a getter called right after sees the
		// new value; the boolean it returns is not checked here.
		editor.commit();
	}
	public final static void setSharePref(Context c,String filename,String key,float value){
		SharedPreferences sharedPref=c.getSharedPreferences(filename, c.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putFloat(key, value);
		editor.commit();
	}
	public final static void setSharePref(Context c,String filename,String key,long value){
		SharedPreferences sharedPref=c.getSharedPreferences(filename, c.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	public final static void setSharePref(Context c,String filename,String key,String value){
		SharedPreferences sharedPref=c.getSharedPreferences(filename, c.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(key, value);
		editor.commit();
	}
	public final static void setSharePref(Context c,String filename,String key,boolean value){
		SharedPreferences sharedPref=c.getSharedPreferences(filename, c.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	public final static void setSharePref(Context c,String filename,String key,Set<String> value){
		SharedPreferences sharedPref=c.getSharedPreferences(filename, c.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putStringSet(key, value);
		editor.commit();
	}
	
	
	/**
	 * 小文件存取
	 * @param c
	 * @param key
	 * @return
	 */
	public final static int getIntSharePref(Context c,String filename,String key){
		SharedPreferences sharedPref=c.getSharedPreferences(filename, c.MODE_PRIVATE);
		// A missing key reads as 0, so callers cannot tell a stored 0 from a key that was never
		// written.
		int i=sharedPref.getInt(key, 0);
		return i;
	}
	public final static long getLongSharePref(Context c,String filename,String key){
		SharedPreferences sharedPref=c.getSharedPreferences(filename, c.MODE_PRIVATE);
		long i=sharedPref.getLong(key, 0);
		return i;
	}
	public final static float getFloatSharePref(Context c,String filename,String key){
		SharedPreferences sharedPref=c.getSharedPreferences(filename, c.MODE_PRIVATE);
		float i=sharedPref.getFloat(key, 0);
		return i;
	}
	public final static String getStringSharePref(Context c,String filename,String key){
		SharedPreferences sharedPref=c.getSharedPreferences(filename, c.MODE_PRIVATE);
		String i=sharedPref.getString(key, "");
		return i;
	}
	public final static boolean getBooleanSharePref(Context c,String filename,String key){
		SharedPreferences sharedPref=c.getSharedPreferences(filename, c.MODE_PRIVATE);
		boolean i=sharedPref.getBoolean(key, false);
		return i;	
	}
	public final static Set<String> getSetSharePref(Context c,String filename,String key){
		SharedPreferences sharedPref=c.getSharedPreferences(filename, c.MODE_PRIVATE);
		// Unlike the other getters, this one returns null when the key is absent, so callers must
		// check before iterating.
		Set<String> i=sharedPref.getStringSet(key, null);
		return i;	
	}
	
	public static void saveLoc(Context c,double x,double y) {
		SharedPreferences s=c.getSharedPreferences("loc", c.MODE_PRIVATE);
		SharedPreferences.Editor pres=s.edit();
		// Doubles are kept as decimal strings, so 116.4 is stored as "116.4" and whoever reads
		// getLoc must parse it back.
		pres.putString("x", String.valueOf(x));
		pres.putString("y", String.valueOf(y));
		pres.commit();
	}
	/**
	 * 读取全局保存的地址坐标
	 * @param c
	 * @return
	 */
	public static HashMap<String,String> getLoc(Context c) {
		SharedPreferences s=c.getSharedPreferences("loc", c.MODE_PRIVATE);
		HashMap<String,String> map=new HashMap<String,String>();
		// Both entries stay null until saveLoc has run at least once.
		map.put("x", s.getString("x", null));
		map.put("y", s.getString("y", null));
		return map;
	}
	/**
	 * 全局保存城市名字和ID
	 * @param c
	 * @param cityName
	 * @param cityId
	 */
	public static void saveCity(Context c,String cityName,String cityId, String citypinyin) {
		SharedPreferences s=c.getSharedPreferences("nameId", c.MODE_PRIVATE);
		SharedPreferences.Editor pres=s.edit();
		pres.putString("cityName", cityName);
		pres.putString("cityId", cityId);
		pres.putString("citypinyin", citypinyin);
		pres.commit();
	}
	public static String getCity(Context c,String city) {
		SharedPreferences s=c.getSharedPreferences("nameId", c.MODE_PRIVATE);
		// city is used directly as the key, so only "cityName", "cityId" or "citypinyin" match
		// what saveCity writes; any other key, or a file never saved, yields null.
		String map=s.getString(city, null);
		return map;
	}
}
