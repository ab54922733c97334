/*
 * Loads one page of the getAllCommunity listing, requested with a pno parameter that refresh
 * builds. parserJson splits the returned array: an element whose type string is more becomes the
 * moreData marker, and every other element becomes a PostsCommunityInfo in the returned list,
 * which setData stores into mDatas. No URL, upload, activity or cache file is used.
 */
package cn.soltetro.protocol;

import android.os.Handler;
import android.text.TextUtils;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAllCommunityPage extends BaseProtocolPage{

	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 24150;
	public static final int MSG_WHAT_FAIL = 24151;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 24152;

	public ArrayList<PostsCommunityInfo> mDatas;
	public MoreData moreData;

	public GetAllCommunityPage(Handler handler) {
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
		return "getAllCommunity";
	}

	@Override
	public String getExtParam(Object upload)
	{
		// The upload must be non-null, because its toString text is sent as the parameter string.
		return upload.toString();
	}
	
	@Override
	public Object parserJson(byte[] response) {
		JSONArray jsonArray = getJsonArray(response);
		if (jsonArray == null){
			return null;
		}
		ArrayList<PostsCommunityInfo> datas = new ArrayList<PostsCommunityInfo>();
		// Cleared before each parse so a more marker from an earlier page does not survive a
		// response that lacks one; if several elements are marked more, the last one wins.
		moreData = null;
		for(int i = 0; i < jsonArray.length(); i++){
			JSONObject jo = JsonUtils.getJsonArray(jsonArray, i);
			if(TextUtils.equals(JsonUtils.getString(jo, "type"), "more"))
			{
				moreData = new MoreData();
				moreData.parse(jo);
			}
			else
			{
				PostsCommunityInfo data = new PostsCommunityInfo();
				data.parse(jo);
				datas.add(data);
			}
		}
		return datas;
	}

	@Override
	void setData(Object data)
	{
		mDatas = (ArrayList<PostsCommunityInfo>) data;
	}

	public void refresh(String page)
	{
		StringBuffer s = new StringBuffer();
		CommUtils.addParam(s, "pno", page);
		super.refresh(s.toString());
	}
}
