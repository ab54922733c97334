/*
 * Reads and writes strings in one private preferences file, named by PREF_NAME and opened on each
 * call, so callers only need a Context.
 */
package cn.soltetro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the app's shared preferences file.
 */
public class PrefUtils {
	private static final String PREF_NAME = "soltetro_pref";

	public static String getPrefString(Context context, String key, String defValue) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// commit writes the change to disk before returning.
		sp.edit().putString(key, value).commit();
	}
}
