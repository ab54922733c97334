package com.weibo.android.ui;

/**
 * Keys of the share platforms the app registers with.
 */
public class Values {
	/** The app's id with the WeChat share service (the stand-in in stubs/ accepts any). */
	public static final String WECHAT_CONSUMER_APPID = "wx_speaker_app";
	/** The app's key with the Sina Weibo share service. */
	public static final String SINA_CONSUMER_KEY = "sina_speaker_app";
}
