package cn.soltetro.tuyouyou.bean;

import android.os.Handler;
import android.view.View;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.JsonUtils;

import fm.toyoyo.speaker.SolteTro_Action;

import org.json.JSONObject;

/**
 * 支付宝支付（Action alipay）。应用内没有可用的支付服务，支付请求一律答复未支付：
 * 向 handler 发送 SolteTro_Action.SDK_PAY_FLAG，结果状态不是 9000。
 */
public class ALiPayBean extends GeneralBaseData {
	private static final long serialVersionUID = 1L;
	/** 未支付的结果 */
	private static final String UNPAID_RESULT = "resultStatus={4000};result={};memo={支付服务不可用}";

	private String success = "";
	private String error = "";

	@Override
	public void parse(JSONObject json) {
		if (json == null) {
			return;
		}
		super.parse(json);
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
		if (handler != null) {
			handler.obtainMessage(SolteTro_Action.SDK_PAY_FLAG, UNPAID_RESULT).sendToTarget();
		}
	}
}
