/*
 * Fetches a radio channel's details by its "chi=" id and parses each JSON array element into
 * RadioDetailsPageData. The accessors read only the first entry: the current program, the program
 * list and the station. getProgramList and getRadioData return fresh empty objects when nothing
 * has loaded, while getCurProgram returns null.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;

public class RadioDetailsPage extends BaseProtocolPage {

	public static final int MSG_WHAT_OK = 270;
	public static final int MSG_WHAT_FAIL = 271;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 272;

	private static final long serialVersionUID = 1L;
	public ArrayList<RadioDetailsPageData> mData;
	
	public ProgramData getCurProgram() {
		ProgramData ret = null;
		if (mData.size() > 0) {
			ret =  mData.get(0).getCurProgram();
		}
		return ret;
	}
	
	public ArrayList<ProgramData> getProgramList() {
		ArrayList<ProgramData> ret = null;
		if (mData.size() > 0) {
			// The stored list itself is returned, so changes made by the caller alter the loaded
			// data.
			ret = mData.get(0).program;
		} else {
			ret = new ArrayList<ProgramData>();
		}
		return ret;
	}
	
	public RadioData getRadioData() {
		RadioData ret = null;
		if (mData.size() > 0) {
			ret =  mData.get(0).radio;
		} else {
			// A new, unstored RadioData is built on every call when there is no data, so callers
			// need no null check.
			ret = new RadioData();
		}
		return ret;
	}


	public RadioDetailsPage(String destURL, String saveFileName, Handler tmpHandler, BaseFragmentActivity tmpActivity) {
		super(destURL, saveFileName, tmpHandler, tmpActivity);
		if (mData == null) {
			mData = new ArrayList<RadioDetailsPageData>();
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
		return "getRadioDetails";
	}

	@Override
	public String getExtParam(Object param) {
		// The param must be a String, so "42" becomes "chi=42".
		return "chi=" + (String)param;
	}

	@Override
	public Object parserJson(byte[] jsonResult) {
		JSONArray jsonArray = getJsonArray(jsonResult);
        ArrayList<RadioDetailsPageData> res = null;
        // A null array gives a null result instead of an empty list.
        if (jsonArray == null) {
        } else {
        	res = new ArrayList<RadioDetailsPageData>();
			for (int i = 0; i < jsonArray.length(); i++) {
				RadioDetailsPageData data = new RadioDetailsPageData();
				res.add(data);
				data.parse(JsonUtils.getJsonArray(jsonArray, i), "");
			}
		}
        return res;
	}

	@Override
	void setData(Object data) {
		this.mData = (ArrayList<RadioDetailsPageData>)data;
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

}
