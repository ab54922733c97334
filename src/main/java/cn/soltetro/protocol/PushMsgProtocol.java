/*
 * Requests push details with no extra parameter and no cache file, and parses the JSON array reply
 * into PushMsgData entries. Only the first entry is used: getPushMsgData returns it, and
 * getPushDuration derives the push interval from it, never going below ten minutes.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;

public class PushMsgProtocol extends BaseProtocolPage {

	public static final int MSG_WHAT_OK = 420;
	public static final int MSG_WHAT_FAIL = 421;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 422;
	/**
	 * The value is in seconds and serves as both the fallback and the floor for getPushDuration.
	 */
	public static final int DefalutPushDuration = 10 * 60; // 默认10分钟

	private static final long serialVersionUID = 1L;
	private ArrayList<PushMsgData> mData;

	public PushMsgData getPushMsgData() {
		PushMsgData ret = null;
		if (mData.size() > 0) {
			ret = mData.get(0);
		}
		return ret;
	}

	/**
	 * PushMsgData.getPushDuration may return the interval saved by an earlier message. For
	 * example, 300 is raised to 600, 7200 stays 7200, and with no message the result is 600.
	 */
	public int getPushDuration() {
		int ret = DefalutPushDuration;
		PushMsgData pmd = getPushMsgData();
		if (pmd != null) {
			ret = getPushMsgData().getPushDuration();
		}
		if (ret < DefalutPushDuration) {
			ret = DefalutPushDuration;
		}
		return ret;
	}

	public PushMsgProtocol(String destURL, Handler tmpHandler,
			BaseFragmentActivity tmpActivity) {
		// The save file name is null, which matches supportCacheFile returning false.
		super(destURL, null, tmpHandler, tmpActivity);
		if (mData == null) {
			mData = new ArrayList<PushMsgData>();
		}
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
	public String getActionName() {
		return "getPushDetails";
	}

	@Override
	public String getExtParam(Object param) {
		return "";
	}

	@Override
	public Object parserJson(byte[] jsonResult) {
		JSONArray jsonArray = getJsonArray(jsonResult);
        ArrayList<PushMsgData> res = null;
        // A null array gives a null result instead of an empty list.
        if (jsonArray == null) {
        } else {
        	res = new ArrayList<PushMsgData>();
			for (int i = 0; i < jsonArray.length(); i++) {
				PushMsgData data = new PushMsgData();
				res.add(data);
				data.parse(JsonUtils.getJsonArray(jsonArray, i));
			}
		}
        return res;
	}

	@Override
	void setData(Object data) {
		this.mData = (ArrayList<PushMsgData>) data;
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

}
