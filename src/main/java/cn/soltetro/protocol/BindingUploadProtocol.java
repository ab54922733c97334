/*
 * Sends the upload data's string as the query parameters of a tuyyBindDevice request. Success
 * needs code 0 plus a data array or object, and setData ignores the parsed array. Handlers receive
 * 600 or 601; 602 is never sent, because caching is off and notChange stays false.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

/**
 * 设备绑定、解绑后上报到自有服务器；应答不带数据
 */
public class BindingUploadProtocol extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 600;
	public static final int MSG_WHAT_FAIL = 601;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 602;

	public BindingUploadProtocol(String url, UploadBindingData param, Handler handler, BaseFragmentActivity activity) {
		// false skips the wait animation for this upload.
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
		return "tuyyBindDevice";
	}

	@Override
	public String getExtParam(Object param) {
		String ret = "";
		if (param != null) {
			ret = ((UploadBindingData) param).getUploadString();
		}
		return ret;
	}

	@Override
	public Object parserJson(byte[] data) {
		// null from getJsonArray turns into the failure message 601.
		return getJsonArray(data);
	}

	@Override
	void setData(Object data) {
	}
}
