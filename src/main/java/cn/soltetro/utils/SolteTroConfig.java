package cn.soltetro.utils;

import cn.soltetro.tuyouyou.constant.FinalConstants;

/**
 * App-wide configuration: the server base URL of the page engine and the Unicom data-package
 * state.
 */
public class SolteTroConfig {

	private static volatile String mServerUrl = FinalConstants.BASE_URL;

	/**
	 * Set when a data package is being ordered, so the current product is queried again.
	 */
	private static boolean mCurMQuery = false;

	/**
	 * Base URL of the page engine (ends in "/"); requests go to &lt;base&gt;?action=&lt;name&gt;&amp;...
	 */
	public static String getServerUrl() {
		return mServerUrl;
	}

	/**
	 * Replaces the server base URL, as the server answered it (AppServerUtils).
	 */
	static void setServerUrl(String url) {
		if (!url.endsWith("/")) {
			url = url + "/";
		}
		mServerUrl = url;
	}

	public static synchronized void setCurMQuery(boolean query) {
		mCurMQuery = query;
	}

	/**
	 * Called when the saved Unicom state has been cleared: the pending product query no longer
	 * applies.
	 */
	public static synchronized void updateLTConfig() {
		mCurMQuery = false;
	}
}
