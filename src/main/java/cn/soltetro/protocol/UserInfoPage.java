/*
 * Requests user info under the action getUserInfo and turns the reply's JSON array into a list of
 * UserInfoData held in mData. The overrides give BaseProtocolPage the action name, the message
 * codes 330 to 332, the extra parameter string, no cache file, a parser and a setter for the
 * parsed result.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;

public class UserInfoPage extends BaseProtocolPage {
	public static final int MSG_WHAT_OK = 330; 
	public static final int MSG_WHAT_FAIL = MSG_WHAT_OK + 1; 
	public static final int MSG_WHAT_DATA_NOT_CHANGE = MSG_WHAT_OK + 2; 
	private static final long serialVersionUID = 1L;
	public ArrayList<UserInfoData> mData;
	public UserInfoPage(String url, Handler handler, BaseFragmentActivity context) {
		super(url, null, handler, context);
		// mData has no initializer, so this check keeps any list already assigned while the
		// superclass constructor ran and sets an empty list only otherwise.
		if (mData == null) {
			mData = new ArrayList<UserInfoData>();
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
		return "getUserInfo";
	}

	@Override
	public String getExtParam(Object param) {
		String ret = "";
		if (param != null) {
			// A non-null param must be a String: for abc the result is run=abc. A null param gives
			// an empty string.
			ret = "run="+(String)param;
		}
		return ret;
	}

	@Override
	public Object parserJson(byte[] data) {
		// Stays null when getJsonArray yields no array; otherwise it holds one UserInfoData per
		// element, in array order.
		ArrayList<UserInfoData> ret = null;
		JSONArray ja = getJsonArray(data);
		if (ja != null) {
			ret = new ArrayList<UserInfoData>();
			LogUtils.d(UserInfoPage.class, "parserJson " + new String(data));
			for (int i = 0 ; i < ja.length() ;i++) {
				UserInfoData dd = new UserInfoData();
				ret.add(dd);
				dd.parse(JsonUtils.getJsonArray(ja, i));
			}
		}
		return ret;
	}
	@Override
	void setData(Object object) {
		// A null object leaves mData null rather than the empty list set in the constructor.
		mData = (ArrayList<UserInfoData>) object;
	}
	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}
}
