/*
 * Sends the upload data's string as the query parameters of a tuyyAuthorization request. Only the
 * outcome matters: a reply with code 0 and a data array or object counts as success, and setData
 * discards the parsed array. Handlers receive 610 on success or 611 on failure. 612 is never sent,
 * because caching is off and notChange stays false.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

/**
 * 注册、登录、修改资料后把用户关键数据上报到自有服务器；应答不带数据
 */
public class AuthorizationUploadProtocol extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 610;
	public static final int MSG_WHAT_FAIL = 611;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 612;

	public AuthorizationUploadProtocol(String url, UploadAuthorizationData param, Handler handler, BaseFragmentActivity activity) {
		// false keeps the wait animation from being shown while this upload runs.
		super(url, param, handler, activity, false);
	}

	@Override
	public boolean supportCacheFile() {
		return false;
	}

	@Override
	public int getMsgWhatOk() {
		return MSG_WHAT_OK;
	}

	@Override
	public int getMsgWhatError() {
		return MSG_WHAT_FAIL;
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

	@Override
	public String getActionName() {
		return "tuyyAuthorization";
	}

	@Override
	public String getExtParam(Object param) {
		String ret = "";
		if (param != null) {
			ret = ((UploadAuthorizationData) param).getUploadString();
		}
		return ret;
	}

	@Override
	public Object parserJson(byte[] data) {
		// Returns null, which means failure, when code is not 0 or data is neither an array nor an
		// object.
		return getJsonArray(data);
	}

	@Override
	void setData(Object data) {
	}
}
