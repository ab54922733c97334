/*
 * Sends the feedbackQuestion action with parameters from UploadUserFeedBackData and parses the
 * reply into a single FeedBackData. parserJson logs the raw reply, reads element 0 of the JSON
 * array and returns it; setData stores that object in the public mData field. Message codes are
 * 456, 457 and 458.
 */
package cn.soltetro.protocol;

import android.os.Handler;
import android.util.Log;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpUserFeedbackPage extends BaseProtocolPage
{

	private static final long serialVersionUID = 1L;

	public static final int MSG_WHAT_OK = 456;
	public static final int MSG_WHAT_FAIL = 457;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 458;

	public FeedBackData mData;

	public UpUserFeedbackPage(String cacheFile, UploadUserFeedBackData param,
			Handler handler, BaseFragmentActivity fragmentActivity)
	{
		// param is the type that getExtParam casts, so it must be an UploadUserFeedBackData.
		super(cacheFile, param, handler, fragmentActivity);
		if (mData == null)
		{
			// Readers see an empty FeedBackData rather than null before the first reply.
			mData = new FeedBackData();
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
	public String getActionName()
	{
		return "feedbackQuestion";
	}

	@Override
	public String getExtParam(Object p)
	{
		String ret = "";
		if (p != null)
		{
			UploadUserFeedBackData page = (UploadUserFeedBackData) p;
			ret = page.getUploadString();
		}
		return ret;
	}

	@Override
	public Object parserJson(byte[] buf)
	{
		// Logs the raw reply, or a null marker, before parsing.
		if(buf != null)
    	{
	    	String s = CommUtils.byteToString(buf);
	    	Log.d("", "yhj:json:" + s);
    	}
    	else
    	{
    		Log.d("", "yhj:json:null");
    	}
		JSONArray jsonArray = getJsonArray(buf);
		if (jsonArray == null)
		{
			return null;
		}
		else
		{
			FeedBackData data = new FeedBackData();
			// Only the first array element is parsed; any later elements are ignored.
			JSONObject jsonCode = JsonUtils.getJsonArray(jsonArray, 0);
			data.parse(jsonCode);
			return data;
		}
	}

	@Override
	void setData(Object data)
	{
		// Expects the FeedBackData that parserJson builds; any other type throws
		// ClassCastException.
		this.mData = ((FeedBackData) data);
	}

	@Override
	public int getMsgWhatDataNotChange()
	{
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

}
