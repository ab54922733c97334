/*
 * Uploads a user preference payload under the action tuyyUserPreference, building the extra
 * parameter from the UpUserPreferencePageData given at construction. It uses message codes 640 to
 * 642. Unlike the login and user-info pages, it reports support for a cache file, and its parsed
 * result is a list of strings in mData.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 用户偏好类型上传;
 * 
 *
 */
public class UserPreferencePage extends BaseProtocolPage {
	public static final int MSG_WHAT_OK = 640; 
	public static final int MSG_WHAT_FAIL = MSG_WHAT_OK + 1; 
	public static final int MSG_WHAT_DATA_NOT_CHANGE = MSG_WHAT_OK + 2; 
	private static final long serialVersionUID = 1L;
	public ArrayList<String> mData;
	public UserPreferencePage(UpUserPreferencePageData param, Handler handler, BaseFragmentActivity context) {
		// No URL is passed; the upload data goes to the superclass as its param.
		super(null, param, handler, context);
		if (mData == null) {
			mData = new ArrayList<String>();
		}
	}

	@Override
	public boolean supportCacheFile() {
		return true;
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
		return "tuyyUserPreference";
	}

	@Override
	public String getExtParam(Object param) {
		String ret = "";
		// A null param gives an empty extra parameter string, and any other param must be an
		// UpUserPreferencePageData.
		if (param != null) {
			UpUserPreferencePageData data = (UpUserPreferencePageData)param;
			ret = data.getUploadString();
		}
		return ret;
	}

	@Override
	public Object parserJson(byte[] data) {
		ArrayList<String> ret = null;
		JSONArray ja = getJsonArray(data);
		if (ja != null) {
			ret = new ArrayList<String>();
		}
		return ret;
	}
	@Override
	void setData(Object object) {
		// A null object leaves mData null rather than an empty list.
		mData = (ArrayList<String>) object;
	}
	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}
}
