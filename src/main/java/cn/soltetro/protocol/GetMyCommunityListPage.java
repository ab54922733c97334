/*
 * Requests the getMyCommunityList action without extra parameters or a cache file, and turns the
 * response array into PostsCommunityInfo entries stored in mDatas. Its constructor takes only a
 * handler, passing null for URL, upload and activity, and results use codes 2150 to 2152.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetMyCommunityListPage extends BaseProtocolPage{
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 2150;
	public static final int MSG_WHAT_FAIL = 2151;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 2152;

	public ArrayList<PostsCommunityInfo> mDatas;


	public GetMyCommunityListPage(Handler handler) {
		super(null, null, handler, null);
		if(mDatas == null)
		{
			mDatas = new ArrayList<PostsCommunityInfo>();
		}
	}
	
	@Override
	public boolean supportCacheFile()
	{
		return false;
	}
	
	@Override
	public int getMsgWhatOk()
	{
		return MSG_WHAT_OK;
	}
	
	@Override
	public int getMsgWhatError()
	{
		return MSG_WHAT_FAIL;
	}
	
	@Override
	public int getMsgWhatDataNotChange()
	{
		return MSG_WHAT_DATA_NOT_CHANGE;
	}
	
	@Override
	public String getActionName()
	{
		return "getMyCommunityList";
	}

	@Override
	public String getExtParam(Object upload)
	{
		return "";
	}
	
	@Override
	public Object parserJson(byte[] response) {
		JSONArray jsonArray = getJsonArray(response);
		if (jsonArray == null){
			return null;
		}
		ArrayList<PostsCommunityInfo> datas = new ArrayList<PostsCommunityInfo>();
		for(int i = 0; i < jsonArray.length(); i++){
			PostsCommunityInfo data = new PostsCommunityInfo();
			// Every element becomes an entry with no filtering by type, so the list length matches
			// the array length.
			data.parse(JsonUtils.getJsonArray(jsonArray, i));
			datas.add(data);
		}
		return datas;
	}

	@Override
	void setData(Object data)
	{
		mDatas = (ArrayList<PostsCommunityInfo>) data;
	}
}
