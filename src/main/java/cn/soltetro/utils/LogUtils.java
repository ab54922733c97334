package cn.soltetro.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Log helpers. ShowStyle is the debug switch: when on, pages show extra debug output (raw URLs,
 * error dialogs).
 */
public class LogUtils {
	private static final String TAG = "soltetro";

	public static boolean ShowStyle = false;

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(Class<?> cls, String msg) {
		Log.d(cls.getSimpleName(), String.valueOf(msg));
	}

	public static void DebugLog(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void v(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}

	/**
	 * Prints an exception to the log.
	 */
	public static void PST(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	public static void ShowToast(Context context, String msg, int duration) {
		if (context != null) {
			Toast.makeText(context, msg, duration).show();
		}
	}
}
