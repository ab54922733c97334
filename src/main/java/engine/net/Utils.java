/*
 * Checks connectivity through the system ConnectivityManager.
 */
package engine.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

	/**
	 * True when the phone has an active, connected network.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, and a network still connecting reports not
		// connected; both give false.
		return info != null && info.isConnected();
	}
}
