/*
 * Requests the getAccountInfo action with no extra parameters and no cache file, and parses the
 * returned JSON array into a list of TastUserInfo objects held in mData. Message codes 6810 to
 * 6812 identify its results to the base class.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetAccountInfoPage extends BaseProtocolPage{
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 6810;
	public static final int MSG_WHAT_FAIL = 6811;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 6812;

	public ArrayList<TastUserInfo> mData;


	public GetAccountInfoPage(String url, String filePrex, Handler handler, BaseFragmentActivity object) {
		// Passes true in the fifth base argument, the slot GeneralListPage fills from its
		// bShowWaitDialog parameter.
		super(url, filePrex, handler, object, true);
		if(mData == null)
		{
			mData = new ArrayList<TastUserInfo>();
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
		return "getAccountInfo";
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
		ArrayList<TastUserInfo> datas = new ArrayList<TastUserInfo>();
		for(int i = 0; i < jsonArray.length(); i++){
			TastUserInfo data = new TastUserInfo();
			// Each element gives exactly one entry, added before parse fills it, so the list
			// length always equals the array length.
			datas.add(data);
			data.parse(JsonUtils.getJsonArray(jsonArray, i));
		}
		return datas;
	}

	@Override
	void setData(Object data)
	{
		mData = (ArrayList<TastUserInfo>) data;
	}
}
