/*
 * Reports a push-message click by sending the upload data's string as query parameters of a
 * clickPush request. Success depends only on code 0 with data present, and setData discards the
 * result. Handlers get 430 or 431.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

/**
 * 上报用户点击了推送消息；应答不带数据
 */
public class ClickPushPage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 430;
	public static final int MSG_WHAT_FAIL = 431;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 432;

	public ClickPushPage(UpClickPushData param, Handler handler, BaseFragmentActivity activity) {
		// A null url makes getRequestUrl fall back to the configured server address, and false
		// hides the wait animation.
		super(null, param, handler, activity, false);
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
		return "clickPush";
	}

	@Override
	public String getExtParam(Object param) {
		String ret = "";
		if (param != null) {
			ret = ((UpClickPushData) param).getUploadString();
		}
		return ret;
	}

	@Override
	public Object parserJson(byte[] data) {
		return getJsonArray(data);
	}

	@Override
	void setData(Object data) {
	}
}
