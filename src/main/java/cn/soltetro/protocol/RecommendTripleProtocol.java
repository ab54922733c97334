/*
 * Request page for the getRecommendTriple action, sending the same UpRecommendTripleData
 * parameters as the slide page. parserJson builds a RecommendTripleData whose rows keep the reply
 * order, and setData stores it in mData. No cache file is used, and results carry message codes
 * 280 to 282.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐列表，参数为 UpRecommendTripleData；带 content 数组的项是内容行，其余是标题行
 */
public class RecommendTripleProtocol extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 280;
	public static final int MSG_WHAT_FAIL = 281;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 282;

	public RecommendTripleData mData;

	public RecommendTripleProtocol(String url, UpRecommendTripleData param, Handler handler, BaseFragmentActivity activity) {
		super(url, param, handler, activity);
		// Because mData has no initializer, a value set during the super constructor survives;
		// only a missing one is replaced by an empty holder.
		if (mData == null) {
			mData = new RecommendTripleData();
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
		return "getRecommendTriple";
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
		RecommendTripleData ret = new RecommendTripleData();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = JsonUtils.getJsonArray(ja, i);
			// Entries for which no object comes back are skipped, so they add no row.
			if (jo == null) {
				continue;
			}
			RecomBaseData item;
			// Example: {"content":[...]} becomes a RecomAdData, while {"type":1,"title":"Hot"}
			// becomes a RecomTitleData.
			if (jo.has("content")) {
				item = new RecomAdData();
			} else {
				item = new RecomTitleData();
			}
			item.parse(jo);
			ret.dataList.add(item);
		}
		return ret;
	}

	@Override
	void setData(Object data) {
		mData = (RecommendTripleData) data;
	}
}
