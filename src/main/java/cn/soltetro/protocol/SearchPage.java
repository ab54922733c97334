/*
 * Request page for the search action. getExtParam sends UploadSearchData as upload parameters,
 * parserJson gathers typed rows through GeneralListPage, and setData stores the list in mData. No
 * cache file is used, and results carry message codes 300 to 302.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 搜索（电台、主播、社区），参数为 UploadSearchData；每项按 type 解析（2 电台，4 主播 ...）
 */
public class SearchPage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 300;
	public static final int MSG_WHAT_FAIL = 301;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 302;

	public ArrayList<GeneralBaseData> mData;

	public SearchPage(Handler handler, BaseFragmentActivity activity) {
		super(null, null, handler, activity);
		// Keeps any list stored during the super constructor, since mData has no initializer.
		if (mData == null) {
			mData = new ArrayList<GeneralBaseData>();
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
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

	@Override
	public String getActionName() {
		return "search";
	}

	@Override
	public String getExtParam(Object param) {
		String ret = "";
		if (param != null) {
			ret = ((UploadSearchData) param).getUploadString();
		}
		return ret;
	}

	@Override
	public Object parserJson(byte[] data) {
		JSONArray ja = getJsonArray(data);
		if (ja == null) {
			return null;
		}
		// The same list is passed for every entry, so all rows parsed from the reply end up in
		// this one returned list.
		ArrayList<GeneralBaseData> ret = new ArrayList<GeneralBaseData>();
		for (int i = 0; i < ja.length(); i++) {
			// 不认识的类型跳过
			GeneralListPage.parserGeneralListPageData(JsonUtils.getJsonArray(ja, i), ret);
		}
		return ret;
	}

	@Override
	void setData(Object data) {
		mData = (ArrayList<GeneralBaseData>) data;
	}
}
