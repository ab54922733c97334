/*
 * Fetches welcome advertisements under the action getWelcomeInfo and parses each element of the
 * reply's JSON array into a WelcomeAd kept in mData. getWelcomeAd exposes the first one. It uses
 * message codes 470 to 472, supports a cache file, and sends an empty extra parameter whatever
 * param is.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import fm.toyoyo.speaker.bean.WelcomeAd;
import fm.toyoyo.speaker.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeInfoProtocol extends BaseProtocolPage {
	public static final int MSG_WHAT_OK = 470; 
	public static final int MSG_WHAT_FAIL = MSG_WHAT_OK + 1; 
	public static final int MSG_WHAT_DATA_NOT_CHANGE = MSG_WHAT_OK + 2; 
	private static final long serialVersionUID = 1L;	
	public ArrayList<WelcomeAd> mData;
	public WelcomeInfoProtocol(Object param, Handler handler, BaseFragmentActivity context, boolean isOnly) {
		// The isOnly flag goes straight to the five-argument superclass constructor; this class
		// does not read it.
		super(null, param, handler, context, isOnly);
		if (mData == null) {
			mData = new ArrayList<WelcomeAd>();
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
		return "getWelcomeInfo";
	}
	@Override
	public String getExtParam(Object param) {
		return "";
	}
	@Override
	public Object parserJson(byte[] data) {
		ArrayList<WelcomeAd> ret = null;
		JSONArray ja = getJsonArray(data);
		if (ja != null) {
			ret = new ArrayList<WelcomeAd>();
			for (int i = 0 ; i < ja.length() ;i++) {
				// JsonUtils.getJsonArray returns the element as a JSONObject, which
				// WelcomeAd.parse then reads.
				JSONObject jo = JsonUtils.getJsonArray(ja, i);
				WelcomeAd buffer = new WelcomeAd();
				ret.add(buffer);
				buffer.parse(jo);
			}
		}
		return ret;
	}
	@Override
	void setData(Object object) {
		mData = (ArrayList<WelcomeAd>) object;
	}
	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}
	
	/**
	 * Returns the first ad, or null when the list is empty. mData must be non-null here, so a null
	 * passed to setData makes this call throw.
	 */
	public WelcomeAd getWelcomeAd(){
		WelcomeAd ret = null;
		if(mData.size() > 0){
			ret = mData.get(0);
		}
		return ret;
	}

}
