/*
 * Requests vehicle users under the action vehicleUsers, building the extra parameter from the
 * UpVehicleUsersPageData given at construction. It uses message codes 700 to 702, supports a cache
 * file and keeps its parsed result as a list of strings in mData.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;

public class VehicleUsersPage extends BaseProtocolPage {
	public static final int MSG_WHAT_OK = 700; 
	public static final int MSG_WHAT_FAIL = MSG_WHAT_OK + 1; 
	public static final int MSG_WHAT_DATA_NOT_CHANGE = MSG_WHAT_OK + 2; 
	private static final long serialVersionUID = 1L;
	public ArrayList<String> mData;
	public VehicleUsersPage(UpVehicleUsersPageData param, Handler handler, BaseFragmentActivity context) {
		// The upload data goes to the superclass with a null URL. mData becomes an empty list only
		// if it is still null after that call.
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
		return "vehicleUsers";
	}

	@Override
	public String getExtParam(Object param) {
		String ret = "";
		if (param != null) {
			// Any non-null param must be an UpVehicleUsersPageData, or the cast throws.
			UpVehicleUsersPageData data = (UpVehicleUsersPageData)param;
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
		mData = (ArrayList<String>) object;
	}
	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}
}
