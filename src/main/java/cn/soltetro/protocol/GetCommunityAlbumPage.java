/*
 * Loads the GetCommunityAlbum listing for the value given to refresh, sent as the amd parameter,
 * and parses every element of the response array into a PostsCommunityInfo stored in mDatas.
 * Unlike GetAllCommunityPage it has no more marker, so every element becomes a list entry whatever
 * its type. Caching is off, and the message codes are 23150 to 23152.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCommunityAlbumPage extends BaseProtocolPage{

	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 23150;
	public static final int MSG_WHAT_FAIL = 23151;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 23152;

	public ArrayList<PostsCommunityInfo> mDatas;


	public GetCommunityAlbumPage(Handler handler) {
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
		return "GetCommunityAlbum";
	}

	@Override
	public String getExtParam(Object upload)
	{
		// The upload must be non-null, since its toString text is the parameter string.
		return upload.toString();
	}
	
	@Override
	public Object parserJson(byte[] response) {
		JSONArray jsonArray = getJsonArray(response);
		if (jsonArray == null){
			return null;
		}
		ArrayList<PostsCommunityInfo> datas = new ArrayList<PostsCommunityInfo>();
		for(int i = 0; i < jsonArray.length(); i++){
			// An element is parsed as a post even when its type is more.
			JSONObject jo = JsonUtils.getJsonArray(jsonArray, i);
			PostsCommunityInfo data = new PostsCommunityInfo();
			data.parse(jo);
			datas.add(data);
		}
		return datas;
	}

	@Override
	void setData(Object data)
	{
		mDatas = (ArrayList<PostsCommunityInfo>) data;
	}

	public void refresh(String amd)
	{
		StringBuffer s = new StringBuffer();
		CommUtils.addParam(s, "amd", amd);
		super.refresh(s.toString());
	}
}
