// Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory), which is not
// served under this package. The handle it makes reaches no WeChat: it tells whether the WeChat
// client package is installed on the device, and keeps each request it is handed as sent, so a run
// can read them. No answer ever comes back, so a pay request is never paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

	/** Package name of the WeChat client. */
	public static final String WECHAT_PACKAGE = "com.tencent.mm";

	/** Requests sent through any handle, oldest first. */
	public static final List<BaseReq> SENT = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registeredAppId = appId;

			@Override
			public boolean registerApp(String id) {
				registeredAppId = id;
				return id != null;
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (registeredAppId == null || req == null || !isWXAppInstalled()) {
					return false;
				}
				synchronized (SENT) {
					SENT.add(req);
				}
				return true;
			}
		};
	}
}
