/*
 * Sends a third-party login request under the action userLoginByThirdParty, with the upload string
 * of an UpLoginByThirdPartyData as its extra parameter. It parses the reply's JSON array into
 * UserInfoData entries kept in mData. Message codes are 1330 for success, 1331 for failure and
 * 1332 for unchanged data, and no cache file is used.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 第三方登录
 *
 */
public class UserLoginByThirdPartyPage extends BaseProtocolPage {
	public static final int MSG_WHAT_OK = 1330; 
	public static final int MSG_WHAT_FAIL = MSG_WHAT_OK + 1; 
	public static final int MSG_WHAT_DATA_NOT_CHANGE = MSG_WHAT_OK + 2; 
	private static final long serialVersionUID = 1L;
	public ArrayList<UserInfoData> mData;
	public UserLoginByThirdPartyPage(String url, Handler handler, BaseFragmentActivity context) {
		super(url, null, handler, context);
		// Only fills in an empty list if nothing was assigned while the superclass constructor
		// ran.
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
		return "userLoginByThirdParty";
	}

	@Override
	public String getExtParam(Object param) {
		String ret = "";
		if (param != null) {
			// A non-null param that is not an UpLoginByThirdPartyData throws ClassCastException
			// here.
			ret = ((UpLoginByThirdPartyData)param).getUploadString();
		}
		return ret;
	}

	@Override
	public Object parserJson(byte[] data) {
		// The raw body is logged before parsing, so data must be non-null when this method is
		// called.
		LogUtils.d("UserLoginByThirdPartyPage parserJson " + new String(data));
		ArrayList<UserInfoData> ret = null;
		JSONArray ja = getJsonArray(data);
		if (ja != null) {
			ret = new ArrayList<UserInfoData>();
			for (int i = 0 ; i < ja.length() ;i++) {
				UserInfoData dd = new UserInfoData();
				// Each entry is added before it is parsed, so list order matches the array order.
				ret.add(dd);
				dd.parse(JsonUtils.getJsonArray(ja, i));
			}
		}
		return ret;
	}
	@Override
	void setData(Object object) {
		mData = (ArrayList<UserInfoData>) object;
	}
	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}
}
