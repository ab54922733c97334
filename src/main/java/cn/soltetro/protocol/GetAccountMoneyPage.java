/*
 * Requests the tuyyInvitation action with parameters taken from an UpGetAccountMoneyData upload,
 * and parses the response array into AccountMoneyData items kept in mData. No URL is passed to the
 * base class, no cache file is used, and results are reported under message codes 6601, 6611 and
 * 6621.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAccountMoneyPage extends BaseProtocolPage{
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 6601;
	public static final int MSG_WHAT_FAIL = 6611;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 6621;

	public ArrayList<AccountMoneyData> mData;


	public GetAccountMoneyPage(UpGetAccountMoneyData upload, Handler handler, BaseFragmentActivity object) {
		// The upload takes the second slot, which GeneralListPage fills with a file prefix, and
		// false goes in the fifth position.
		super(null, upload, handler, object, false);
		if(mData == null)
		{
			mData = new ArrayList<AccountMoneyData>();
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
		return "tuyyInvitation";
	}

	@Override
	public String getExtParam(Object upload)
	{
		// The upload must be an UpGetAccountMoneyData or null; a null upload gives an empty
		// parameter string without reaching the cast.
		return null != upload ? ((UpGetAccountMoneyData)upload).getUploadString() : "";
	}
	
	@Override
	public Object parserJson(byte[] response) {
		JSONArray jsonArray = getJsonArray(response);
		if (jsonArray == null){
			return null;
		}
		ArrayList<AccountMoneyData> datas = new ArrayList<AccountMoneyData>();
		for(int i = 0; i < jsonArray.length(); i++){
			AccountMoneyData data = new AccountMoneyData();
			JSONObject jsonCode = JsonUtils.getJsonArray(jsonArray, i);
			data.parse(jsonCode);
			datas.add(data);
		}
		return datas;
	}

	@Override
	void setData(Object data)
	{
		mData = (ArrayList<AccountMoneyData>) data;
	}
}
