/*
 * Holds an Alipay order string and the page's callback names read by parse, and on a click starts
 * the payment and sends the raw result string to the caller's Handler.
 */
package cn.soltetro.tuyouyou.bean;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.JsonUtils;

import com.alipay.sdk.app.PayTask;

import fm.toyoyo.speaker.SolteTro_Action;

import org.json.JSONObject;

/**
 * 支付宝支付（Action alipay）。网页给出的订单（orderInfo）交给支付宝 SDK 在后台线程支付，
 * 支付结果以 SolteTro_Action.SDK_PAY_FLAG 发给 handler。
 */
public class ALiPayBean extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	private String orderInfo = "";
	private String success = "";
	private String error = "";

	@Override
	public void parse(JSONObject json) {
		// A null object leaves every field at its empty-string default.
		if (json == null) {
			return;
		}
		super.parse(json);
		orderInfo = JsonUtils.getString(json, "orderInfo");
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
	public void onClick(View v, final Handler handler) {
		// Without a view, a handler or an Activity context, nothing starts and no message is sent.
		if (v == null || handler == null || !(v.getContext() instanceof Activity)) {
			return;
		}
		final Activity activity = (Activity) v.getContext();
		new Thread() {
			@Override
			public void run() {
				// PayTask.pay blocks until the payment ends, so it runs on its own thread instead
				// of the caller's.
				String result = new PayTask(activity).pay(orderInfo);
				handler.obtainMessage(SolteTro_Action.SDK_PAY_FLAG, result).sendToTarget();
			}
		}.start();
	}
}
