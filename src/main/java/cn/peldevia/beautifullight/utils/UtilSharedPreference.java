/*
 * Reads and writes strings, booleans and ints by key in one private SharedPreferences file; a
 * missing key returns the default the caller passes in.
 */
package cn.peldevia.beautifullight.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app's settings (lamp names by address, preset colours, power state) in one
 * preferences file.
 */
public class UtilSharedPreference {

	/**
	 * Every method reads and writes this one file, so keys must not collide across features.
	 */
	private static final String NAME = "config";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void saveString(Context context, String key, String value) {
		// commit writes to disk before returning, so the calling thread waits for the write.
		sp(context).edit().putString(key, value).commit();
	}

	public static String getStringValue(Context context, String key, String defValue) {
		return sp(context).getString(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBooleanValue(Context context, String key, boolean defValue) {
		return sp(context).getBoolean(key, defValue);
	}

	public static void saveInt(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).commit();
	}

	public static int getIntValue(Context context, String key, int defValue) {
		return sp(context).getInt(key, defValue);
	}
}
