package cn.soltetro.utils;

import android.util.Log;

/**
 * Log lines of the form "[sub] msg" under a tag.
 */
public class NewLogUtils {

	public static void d(String tag, String sub, String msg) {
		Log.d(tag, format(sub, msg));
	}

	public static void i(String tag, String sub, String msg) {
		Log.i(tag, format(sub, msg));
	}

	private static String format(String sub, String msg) {
		if (sub == null || sub.length() == 0) {
			return String.valueOf(msg);
		}
		return "[" + sub + "] " + msg;
	}
}
