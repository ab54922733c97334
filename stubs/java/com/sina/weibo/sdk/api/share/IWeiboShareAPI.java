// Stand-in for the Weibo share SDK's API handle (com.sina.weibo.sdk.api.share.IWeiboShareAPI),
// which is not served by Maven Central.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {
	boolean isWeiboAppInstalled();

	boolean registerApp();

	boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);
}
