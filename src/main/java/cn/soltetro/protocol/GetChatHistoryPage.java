/*
 * Fetches chat room history with the getChatRoomLog action, sending parameters from an
 * UpChatHistoryData upload and turning the response array into ChatHistoryListData items stored in
 * mData. Caching is off, and results use message codes 720 to 722.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetChatHistoryPage extends BaseProtocolPage{
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 720;
	public static final int MSG_WHAT_FAIL = 721;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 722;

	public ArrayList<ChatHistoryListData> mData;


	public GetChatHistoryPage(String url, UpChatHistoryData upload, Handler handler, BaseFragmentActivity object) {
		super(url, upload, handler, object);
		if(mData == null)
		{
			mData = new ArrayList<ChatHistoryListData>();
		}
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
	public boolean supportCacheFile()
	{
		return false;
	}
	
	@Override
	public String getActionName()
	{
		return "getChatRoomLog";
	}

	@Override
	public String getExtParam(Object upload)
	{
		UpChatHistoryData uploadObject = (UpChatHistoryData)upload;
		// A null upload sends an empty parameter string; any other value must be an
		// UpChatHistoryData, as the cast above requires.
		return  uploadObject != null ? uploadObject.getUploadString() : "";
	}
	
	@Override
	public Object parserJson(byte[] response) {
		JSONArray jsonArray = getJsonArray(response);
		if (jsonArray == null){
			return null;
		}
		ArrayList<ChatHistoryListData> mDatas = new ArrayList<ChatHistoryListData>();
		for(int i = 0; i < jsonArray.length(); i++){
			JSONObject jo;
			// A JSONException from reading one element is printed and that element is skipped, so
			// the loop keeps going and the list can be shorter than the array.
			try {
				jo = (JSONObject) jsonArray.get(i);
				ChatHistoryListData data = new ChatHistoryListData();
				data.parse(jo);
				mDatas.add(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mDatas;
	}

	@Override
	void setData(Object data)
	{
		mData = (ArrayList<ChatHistoryListData>) data;
	}
}
