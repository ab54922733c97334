/*
 * Loads the user's saved stations; the request carries the current user's uid. Each element of the
 * reply's data array becomes a GetSavListData. setData replaces mData on the main thread before
 * Handlers get 1660 or 1661.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 获取我的电台（用户收藏的电台）列表，收藏由 UserPreferencePage 增删
 */
public class GetSavListPage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 1660;
	public static final int MSG_WHAT_FAIL = 1661;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 1662;

	/**
	 * Has no initializer, so a value stored by setData during the super constructor would survive.
	 * With caching off, it starts as the empty list made below.
	 */
	public ArrayList<GetSavListData> mData;

	public GetSavListPage(Handler handler) {
		// No url, no param and no activity, so the configured server is used and no wait animation
		// is shown.
		super(null, null, handler, null, false);
		if (mData == null) {
			mData = new ArrayList<GetSavListData>();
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
		return "getSavList";
	}

	@Override
	public String getExtParam(Object param) {
		// 收藏按用户保存：带上当前用户的 id（UserPreferencePage 也带）
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "uid", TuuUserManager.getInstance().getUser().getUser_id());
		return sb.toString();
	}

	@Override
	public Object parserJson(byte[] data) {
		JSONArray ja = getJsonArray(data);
		if (ja == null) {
			return null;
		}
		ArrayList<GetSavListData> ret = new ArrayList<GetSavListData>();
		for (int i = 0; i < ja.length(); i++) {
			GetSavListData item = new GetSavListData();
			item.parse(JsonUtils.getJsonArray(ja, i));
			ret.add(item);
		}
		return ret;
	}

	@Override
	void setData(Object data) {
		mData = (ArrayList<GetSavListData>) data;
	}
}
