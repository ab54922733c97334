/*
 * Fetches server time with a getServerTime request that has no page-specific parameters. Each data
 * element is parsed into ServerTimeData and stored in mData.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 获取服务器当前时间（what 码与 GetAccountInfoPage 相同：6810-6812）
 */
public class GetServerTimePage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 6810;
	public static final int MSG_WHAT_FAIL = 6811;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 6812;

	public ArrayList<ServerTimeData> mData;

	public GetServerTimePage(String url, String filePrex, Handler handler, BaseFragmentActivity object) {
		// Unlike the upload pages, it shows the wait animation. filePrex would only name a cache
		// file, and caching is off here.
		super(url, filePrex, handler, object, true);
		// With caching off, this always gives an empty list until the first reply arrives.
		if (mData == null) {
			mData = new ArrayList<ServerTimeData>();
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
		return "getServerTime";
	}

	@Override
	public String getExtParam(Object upload) {
		return "";
	}

	@Override
	public Object parserJson(byte[] response) {
		JSONArray jsonArray = getJsonArray(response);
		if (jsonArray == null) {
			return null;
		}
		ArrayList<ServerTimeData> datas = new ArrayList<ServerTimeData>();
		for (int i = 0; i < jsonArray.length(); i++) {
			ServerTimeData data = new ServerTimeData();
			datas.add(data);
			data.parse(JsonUtils.getJsonArray(jsonArray, i));
		}
		return datas;
	}

	@Override
	void setData(Object data) {
		mData = (ArrayList<ServerTimeData>) data;
	}
}
