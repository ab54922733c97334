/*
 * Uploads a user photo under the action upUserPhoto, taking its extra parameter from the
 * UpUserPhotoData given at construction, with codes 390 to 392 and no cache file. It keeps no
 * parsed data: parserJson hands back the JSON array as is, and setData discards whatever it
 * receives.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

import org.json.JSONArray;

/**
 * 
 * 上传用户头像;
 */
public class upUserPhotoPage extends BaseProtocolPage {
	public static final int MSG_WHAT_OK = 390; 
	public static final int MSG_WHAT_FAIL = MSG_WHAT_OK + 1; 
	public static final int MSG_WHAT_DATA_NOT_CHANGE = MSG_WHAT_OK + 2; 
	private static final long serialVersionUID = 1L;

	public upUserPhotoPage(UpUserPhotoData param, Handler handler, BaseFragmentActivity context) {
		super(null, param, handler, context);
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
		return "upUserPhoto";
	}

	@Override
	public String getExtParam(Object param) {
		String ret = "";
		// A null param gives an empty string, and any other param must be an UpUserPhotoData.
		if (param != null) {
			UpUserPhotoData data = (UpUserPhotoData)param;
			ret = data.getUploadString();
		}
		return ret;
	}

	@Override
	public Object parserJson(byte[] data) {
		// May be null when getJsonArray finds no array; the elements are not parsed further.
		JSONArray ret = getJsonArray(data);
		return ret;
	}

	@Override
	void setData(Object object) {
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}
}
