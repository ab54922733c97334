/*
 * Fetches the getFriends action with no extra parameters and parses the response array into
 * FriendsPageData entries held in mData. It passes true in the fifth base constructor slot,
 * supports a cache file, and reports results with message codes 680 to 682.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetFriendListPage extends BaseProtocolPage{
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 680;
	public static final int MSG_WHAT_FAIL = 681;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 682;

	public ArrayList<FriendsPageData> mData;


	public GetFriendListPage(String url, String filePrex, Handler handler, BaseFragmentActivity object) {
		super(url, filePrex, handler, object, true);
		if(mData == null)
		{
			mData = new ArrayList<FriendsPageData>();
		}
	}
	
	@Override
	public boolean supportCacheFile()
	{
		return true;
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
		return "getFriends";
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
		ArrayList<FriendsPageData> datas = new ArrayList<FriendsPageData>();
		for(int i = 0; i < jsonArray.length(); i++){
			FriendsPageData data = new FriendsPageData();
			// Each element adds exactly one entry before it is parsed, so the list length matches
			// the array length.
			datas.add(data);
			data.parse(JsonUtils.getJsonArray(jsonArray, i));
		}
		return datas;
	}

	@Override
	void setData(Object data)
	{
		mData = (ArrayList<FriendsPageData>) data;
	}
}
