/*
 * Fetches the details of one program and turns the JSON array reply into a list of
 * ProgramDetailsPageData held in mData. The base page runs the request. This subclass supplies the
 * action name, the "pid=" parameter, cache support, the message codes its handler receives, and
 * the parser whose result comes back through setData.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;

public class ProgramDetailsPage extends BaseProtocolPage {

	public static final int MSG_WHAT_OK = 260;
	public static final int MSG_WHAT_FAIL = 261;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 262;

	private static final long serialVersionUID = 1L;
	public ArrayList<ProgramDetailsPageData> mData;
	
	public ProgramDetailsPage(String destURL, String saveFileName, Handler tmpHandler, BaseFragmentActivity tmpActivity, boolean tmpbModifyDownLoadResource) {
		super(destURL, saveFileName, tmpHandler, tmpActivity, tmpbModifyDownLoadResource);
		// Only a null list is replaced, so readers of mData find at least an empty list once
		// construction ends.
		if (mData == null) {
			mData = new ArrayList<ProgramDetailsPageData>();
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
		return "getProgramDetails";
	}

	@Override
	public String getExtParam(Object param) {
		// The param must be a String. For example, "123" becomes "pid=123", and any other type
		// throws ClassCastException.
		return "pid=" + (String)param;
	}

	@Override
	public Object parserJson(byte[] jsonResult) {
		JSONArray jsonArray = getJsonArray(jsonResult);
        
        ArrayList<ProgramDetailsPageData> res = null;
        // A null array gives a null result, not an empty list. Otherwise there is one entry per
        // array element, in array order.
        if (jsonArray == null) {
        } else {
        	res = new ArrayList<ProgramDetailsPageData>();
			for (int i = 0; i < jsonArray.length(); i++) {
				ProgramDetailsPageData data = new ProgramDetailsPageData();
				res.add(data);
				data.parse(JsonUtils.getJsonArray(jsonArray, i));
			}
		}
        return res;
	}

	@Override
	void setData(Object data) {
		this.mData = (ArrayList<ProgramDetailsPageData>)data;
	}


	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

}
