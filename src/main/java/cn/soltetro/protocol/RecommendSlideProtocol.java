/*
 * Request page for the getRecommendSlide action. getExtParam turns the UpRecommendTripleData
 * argument into upload parameters, parserJson turns the reply array into slide items, and setData
 * stores that list in mData. Caching to file is switched off, and results carry message codes 480
 * to 482.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 滑屏广告，参数为 UpRecommendTripleData
 */
public class RecommendSlideProtocol extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 480;
	public static final int MSG_WHAT_FAIL = 481;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 482;

	public ArrayList<RecommendSlideItem> mData;

	public RecommendSlideProtocol(String url, UpRecommendTripleData param, Handler handler, BaseFragmentActivity activity) {
		super(url, param, handler, activity);
		// mData has no initializer, so a list stored during the super constructor is kept; the
		// check supplies an empty list only when none was set.
		if (mData == null) {
			mData = new ArrayList<RecommendSlideItem>();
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
		return "getRecommendSlide";
	}

	@Override
	public String getExtParam(Object param) {
		String ret = "";
		if (param != null) {
			ret = ((UpRecommendTripleData) param).getUploadString();
		}
		return ret;
	}

	@Override
	public Object parserJson(byte[] data) {
		JSONArray ja = getJsonArray(data);
		if (ja == null) {
			return null;
		}
		ArrayList<RecommendSlideItem> ret = new ArrayList<RecommendSlideItem>();
		for (int i = 0; i < ja.length(); i++) {
			RecommendSlideItem item = new RecommendSlideItem();
			// An entry that gives no object still adds an item with default fields, because parse
			// ignores null.
			item.parse(JsonUtils.getJsonArray(ja, i));
			ret.add(item);
		}
		return ret;
	}

	@Override
	void setData(Object data) {
		mData = (ArrayList<RecommendSlideItem>) data;
	}
}
