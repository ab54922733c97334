/*
 * Shares text by SMS and web links to WeChat. The constructor creates and registers one WeChat API
 * object for the app id, and isWXAppInstalled and shareToWXWithWebpageUrl reuse it. The SMS path
 * instead starts the system messaging screen from the stored context.
 */
package cn.soltetro.tuyouyou.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import cn.soltetro.tuyouyou.lib.TuuBaseFragmentActivity;
import cn.soltetro.utils.CommUtils;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.weibo.android.ui.Values;

public class TuuShareUtils {

	private Context context;
	private IWXAPI api;


	/**
	 * 朋友圈
	 */
	public static final int SHARE_MODE_PENGYOUQUAN = 101;
	/**
	 * 微信好友
	 */
	public static final int SHARE_MODE_HAOYOU = 102;
	

	public TuuShareUtils(Context c) {
		context=c;
		api = WXAPIFactory.createWXAPI(c,Values.WECHAT_CONSUMER_APPID, true);
		api.registerApp(Values.WECHAT_CONSUMER_APPID);
	}
	
	/** Whether the WeChat SDK finds the WeChat client on the phone. */
	public boolean isWXAppInstalled() {
		return api.isWXAppInstalled();
	}

	/**
	 * The context passed to the constructor is cast to TuuBaseFragmentActivity, so any other
	 * context type throws ClassCastException; the result comes back under requestCode.
	 */
	public void shareToSms(String shareText,int requestCode) {
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("sms_body", shareText);
		sendIntent.setType("vnd.android-dir/mms-sms");
		((TuuBaseFragmentActivity)context).startActivityForResult(sendIntent,requestCode);
	}
	
	public void shareToWXWithWebpageUrl(int shareMode,String webpageUrl,int imgResId,String title,String description){
		if (!api.isWXAppInstalled()) {
			CommUtils.showToast(context, "您没有安装微信客户端，请下载后使用！");
		} else {

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = webpageUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), imgResId);
			// The drawable is decoded and then compressed by CommUtils with the argument 30 before
			// being attached as thumbnail data.
			byte[] b = CommUtils.compressImage_byte(bmp,30, true);
			msg.thumbData = b;
			msg.title = title;
			msg.description = description;
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// Mode 101 posts to the timeline and 102 sends to a chat; any other value leaves scene
			// at the request's default.
			if (shareMode == SHARE_MODE_PENGYOUQUAN) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			} else if (shareMode == SHARE_MODE_HAOYOU) {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			api.sendReq(req);
		}
	}
	private String buildTransaction(final String type) {
		// A null type gives only the current milliseconds, such as "1700000000000"; otherwise the
		// type is put in front, as in "webpage1700000000000".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
}
