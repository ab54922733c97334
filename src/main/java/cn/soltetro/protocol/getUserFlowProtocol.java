/*
 * Requests user flow data under the action getUserFlow and sends a getUserFolwParam's upload
 * string as the extra parameter. It parses each element of the reply's JSON array into a
 * getUserFlowData kept in mData. It uses no cache file and reports 880 for success, 891 for
 * failure and 892 for unchanged data.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;

public class getUserFlowProtocol extends BaseProtocolPage {
	public static final int MSG_WHAT_OK = 880; 
	public static final int MSG_WHAT_FAIL = 891; 
	public static final int MSG_WHAT_NOT_CHANGE = 892; 
	private static final long serialVersionUID = 1L;
	public ArrayList<getUserFlowData> mData;
	public getUserFlowProtocol(String url, Object param, Handler handler, BaseFragmentActivity context) {
		super(null, param, handler, context);
		if (mData == null) {
			mData = new ArrayList<getUserFlowData>();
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
		return "getUserFlow";
	}

	@Override
	public String getExtParam(Object param) {
		String ret = "";
		if (param != null) {
			// A non-null param must be a getUserFolwParam, or the cast throws.
			getUserFolwParam data = (getUserFolwParam)param;
			ret = data.getUploadString();
		}
		return ret;
	}


	@Override
	public Object parserJson(byte[] data) {
		// Stays null when getJsonArray yields no array; otherwise it holds one entry per element,
		// in array order.
		ArrayList<getUserFlowData> ret = null;
		JSONArray ja = getJsonArray(data);
		if (ja != null) {
			ret = new ArrayList<getUserFlowData>();
			for (int i = 0 ; i < ja.length() ;i++) {
				getUserFlowData dd = new getUserFlowData();
				ret.add(dd);
				dd.parse(JsonUtils.getJsonArray(ja, i));
			}
		}
		return ret;
	}
	@Override
	void setData(Object object) {
		// A null object leaves mData null rather than the constructor's empty list.
		mData = (ArrayList<getUserFlowData>) object;
	}
	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_NOT_CHANGE;
	}
}
