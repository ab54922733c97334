/*
 * Parses a WeChat prepay order and the page's callback names from JSON. On a click it copies the
 * order fields into a PayReq and sends it through the WeChat SDK. Only a failed send is handled
 * here: it shows a toast and sets the shared PayErrcode to -1.
 */
package cn.soltetro.tuyouyou.bean;

import android.os.Handler;
import android.view.View;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.weibo.android.ui.Values;

import fm.toyoyo.speaker.SolteTro_Action;

import org.json.JSONObject;

/**
 * 微信支付（Action wxpay）。网页给出的预支付订单经微信 SDK 发给微信；微信的答复由网页在
 * onResume 中从 SolteTro_Action.PayErrcode 读取。发不出去（没有微信）时记为支付失败。
 */
public class WeChatPayBean extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	private String appid = "";
	private String partnerid = "";
	private String prepayid = "";
	private String noncestr = "";
	private String timestamp = "";
	private String packageValue = "";
	private String sign = "";
	private String success = "";
	private String error = "";

	@Override
	public void parse(JSONObject json) {
		if (json == null) {
			return;
		}
		// A null object leaves every field at its empty-string default.
		super.parse(json);
		appid = JsonUtils.getString(json, "appid");
		partnerid = JsonUtils.getString(json, "partnerid");
		prepayid = JsonUtils.getString(json, "prepayid");
		noncestr = JsonUtils.getString(json, "noncestr");
		timestamp = JsonUtils.getString(json, "timestamp");
		// The JSON key is "package", which is a Java keyword, so the value is kept in
		// packageValue.
		packageValue = JsonUtils.getString(json, "package");
		sign = JsonUtils.getString(json, "sign");
		success = JsonUtils.getString(json, "success");
		error = JsonUtils.getString(json, "error");
	}

	/** 支付成功时回调的网页 js 函数名 */
	public String getSuccess() {
		return success;
	}

	/** 支付失败时回调的网页 js 函数名 */
	public String getError() {
		return error;
	}

	@Override
	public void onClick(View v, Handler handler) {
		if (v == null) {
			return;
		}
		// The API is created and registered with the app's own WeChat id from Values, while the
		// PayReq carries the appid that came with the order.
		IWXAPI api = WXAPIFactory.createWXAPI(v.getContext(), Values.WECHAT_CONSUMER_APPID, true);
		api.registerApp(Values.WECHAT_CONSUMER_APPID);
		PayReq req = new PayReq();
		req.appId = appid;
		req.partnerId = partnerid;
		req.prepayId = prepayid;
		req.nonceStr = noncestr;
		req.timeStamp = timestamp;
		req.packageValue = packageValue;
		req.sign = sign;
		// sendReq returns false when the request cannot be handed to WeChat.
		if (!api.sendReq(req)) {
			CommUtils.showToast(v.getContext(), "您没有安装微信客户端，请下载后使用！");
			SolteTro_Action.PayErrcode = -1;
		}
	}
}
