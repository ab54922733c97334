/*
 * Sends the reportError action with parameters from UpErrorReportParams and parses the reply into
 * a single UpErrorReportData. parserJson logs the raw reply text, reads element 0 of the JSON
 * array and returns it; setData stores that object in the public mData field. Message codes are
 * 1456, 1457 and 1458.
 */
package cn.soltetro.protocol;

import android.os.Handler;
import android.util.Log;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 错误上报
 */
public class UpErrorReportPage extends BaseProtocolPage{
	
	private static final long serialVersionUID = 1L;
	
	//定义三个常量
	public static final int MSG_WHAT_OK = 1456;
	public static final int MSG_WHAT_FAIL = 1457;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 1458;
	//定义接收服务器应答的类
	public UpErrorReportData mData;
	
	public UpErrorReportPage(String cacheFile, UpErrorReportParams param,
			Handler handler, BaseFragmentActivity fragmentActivity)
	{
		// The same param object given here is the type that getExtParam casts, so it must be an
		// UpErrorReportParams.
		super(cacheFile, param, handler, fragmentActivity);
		if(mData == null)
		{
			// mData is never null before the first reply; it holds an empty UpErrorReportData
			// until setData replaces it.
			mData = new UpErrorReportData();
		}
	}

	/**
	 * 支持存储文件
	 */
	@Override
	public boolean supportCacheFile()
	{
		return false;
	}
	
	/**
	 * 成功
	 */
	@Override
	public int getMsgWhatOk()
	{
		return MSG_WHAT_OK;
	}
	
	/**
	 * 失败
	 */
	@Override
	public int getMsgWhatError()
	{
		return MSG_WHAT_FAIL;
	}

	/**
	 * 存储文件名
	 */
	@Override
	public String getActionName()
	{
		return "reportError";
	}

	/**
	 * 请求参数，为空时返回空串
	 */
	@Override
	public String getExtParam(Object p)
	{
		String ret = "";
		if(p != null)
		{
			UpErrorReportParams page = (UpErrorReportParams)p;
			ret = page.getUploadString();
		}
		return ret;
	}

	/**
	 * 解析服务器应答为UpErrorReportData
	 */
	@Override
	public Object parserJson(byte[] buf)
	{
		// Logs the raw reply, or a null marker when there is no buffer, before it is parsed.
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
		// Returns null when the buffer holds no JSON array, so no UpErrorReportData is built.
		if (jsonArray == null)
		{
			return null;
		}
		else
		{
			// 只存一个值
			UpErrorReportData data = new UpErrorReportData();
			// Only element 0 is parsed; any further array elements are ignored.
			JSONObject jsonCode = JsonUtils.getJsonArray(jsonArray, 0);
			data.parse(jsonCode);
			return data;
		}
	}

	/**
	 * 此处将外部返回的数据赋值给mData，供外部调用
	 */
	@Override
	void setData(Object data)
	{
		// Expects the UpErrorReportData that parserJson builds; any other type throws
		// ClassCastException.
		this.mData = ((UpErrorReportData) data);
	}

	@Override
	public int getMsgWhatDataNotChange()
	{
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

}
