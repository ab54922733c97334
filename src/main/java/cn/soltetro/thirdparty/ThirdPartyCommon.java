/*
 * Callers fetch the shared instance, fill a thirdparty.SharedData and call share with a ShareMode,
 * and the mode alone picks the channel. Apart from the instance itself, nothing is kept between
 * calls: each share builds its own WeChat helper or Weibo API.
 */
package cn.soltetro.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import cn.soltetro.tuyouyou.utils.TuuShareUtils;
import cn.soltetro.utils.LogUtils;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.weibo.android.ui.Values;

import fm.toyoyo.speaker.R;

/**
 * 第三方分享。微信（好友、朋友圈）发网页消息，新浪微博发文字和链接，各经其分享 SDK；
 * SDK 报告客户端未安装时向 handler 报告（608009 微信，6080091 新浪）。QQ 类目标交给系统的分享界面发出。
 */
public class ThirdPartyCommon {
	public static final int MSG_WECHAT_NOT_INSTALLED = 608009;
	public static final int MSG_SINA_NOT_INSTALLED = 6080091;

	private static ThirdPartyCommon gInstance = null;

	public static ThirdPartyCommon getInstance() {
		// Created on the first call and reused afterwards.
		if (gInstance == null) {
			gInstance = new ThirdPartyCommon();
		}
		return gInstance;
	}

	public void share(ShareMode mode, Handler handler, Activity activity, SharedData data) {
		LogUtils.d("ThirdPartyCommon share " + mode);
		// A missing activity or missing data ends the call silently after the log line, and no
		// message goes to the handler.
		if (activity == null || data == null) {
			return;
		}
		switch (mode) {
		case WECHAT:
		case WECHATRINF:
			TuuShareUtils wx = new TuuShareUtils(activity);
			if (!wx.isWXAppInstalled()) {
				notInstalled(handler, MSG_WECHAT_NOT_INSTALLED);
			} else {
				// WECHATRINF selects the moments mode and WECHAT the friend mode; both send the
				// url with title, subtitle and the app's share icon.
				wx.shareToWXWithWebpageUrl(mode == ShareMode.WECHATRINF ? TuuShareUtils.SHARE_MODE_PENGYOUQUAN
						: TuuShareUtils.SHARE_MODE_HAOYOU, data.url, R.drawable.ic_share, data.title, data.subTitle);
			}
			break;
		case SINA:
			IWeiboShareAPI weibo = WeiboShareSDK.createWeiboAPI(activity, Values.SINA_CONSUMER_KEY);
			if (!weibo.isWeiboAppInstalled()) {
				notInstalled(handler, MSG_SINA_NOT_INSTALLED);
			} else {
				// The app is registered with the Weibo API on every share, before the request is
				// built and sent.
				weibo.registerApp();
				TextObject text = new TextObject();
				text.text = getShareText(data);
				WeiboMultiMessage message = new WeiboMultiMessage();
				message.textObject = text;
				SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
				// The current time in milliseconds, as text, serves as the transaction id.
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.multiMessage = message;
				weibo.sendRequest(activity, request);
			}
			break;
		case QQ:
		// QQ, QQZONE and QQ_WB all open the same system chooser with a plain-text subject and
		// body.
		case QQZONE:
		case QQ_WB:
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, data.title);
			intent.putExtra(Intent.EXTRA_TEXT, getShareText(data));
			activity.startActivity(Intent.createChooser(intent, "分享到"));
			break;
		}
	}

	private void notInstalled(Handler handler, int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	/** 标题、副标题和链接，以空格隔开 */
	private String getShareText(SharedData data) {
		// Example: title "A", subtitle "" and url "u" give "A u"; the title is appended even when
		// it is empty.
		StringBuffer text = new StringBuffer();
		text.append(data.title);
		if (!TextUtils.isEmpty(data.subTitle)) {
			text.append(" ").append(data.subTitle);
		}
		if (!TextUtils.isEmpty(data.url)) {
			text.append(" ").append(data.url);
		}
		return text.toString();
	}
}
