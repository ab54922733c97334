/*
 * Sends the getUpdateMessage action with no parameters and turns the reply into a list of
 * RefreshData. parserJson builds a fresh list from the JSON array, and setData stores that list in
 * the public mData field for callers to read. Its message codes 310, 311 and 312 have the same
 * values as those in UpCommentPage.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpDataMessagePage extends BaseProtocolPage{
	
	private static final long serialVersionUID = 1L;
	
	//定义三个常量
	public static final int MSG_WHAT_OK = 310;
	public static final int MSG_WHAT_FAIL = 311;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 312;
	//定义接收服务器应答的变量
	public ArrayList<RefreshData> mData;
	
	public UpDataMessagePage(Handler handler, BaseFragmentActivity fragmentActivity)
	{
		super(null, null, handler, fragmentActivity);
		// mData starts as an empty list, so readers get an empty list rather than null before any
		// reply is stored.
		if(mData == null)
		{
			mData = new ArrayList<RefreshData>();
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
		return "getUpdateMessage";
	}

	/**
	 * 请求参数，这里定义为空
	 */
	@Override
	public String getExtParam(Object p)
	{
		// Always empty, whatever p holds, so this request carries no extra parameters.
		String ret = "";
		return ret;
	}

	/**
	 * 这里专门写了一个ArrayList<RefreshData> res用来接收服务器数据
	 */
	@Override
	public Object parserJson(byte[] buf)
	{
		JSONArray jsonArray = getJsonArray(buf);
		// When the buffer yields no JSON array, parserJson returns null instead of an empty list.
		if (jsonArray == null)
		{
			return null;
		}
		else
		{
			//把字节数组转化为字符串
			String string = new String(buf);
			//并加以Log日志输出，在控制台显示
			LogUtils.d("updatemsg "+string);
			ArrayList<RefreshData> res = new ArrayList<RefreshData>();
			
			for (int i = 0; i < jsonArray.length(); i++)
			{
				RefreshData data = new RefreshData();
				// Each item is added before it is parsed, so the list has exactly one entry per
				// array element, in array order; a three-element array gives three entries.
				res.add(data);
				JSONObject jsonObj = JsonUtils.getJsonArray(jsonArray, i);
				data.parse(jsonObj);
			}

			LogUtils.d("updatemsg "+"res size "+res.size());
			return res;
		}
	}

	/**
	 * 此处将外部返回的数据赋值给mData，供外部调用
	 */
	@Override
	void setData(Object data)
	{
		// Unchecked cast: data is expected to be the list that parserJson returns. The size log on
		// the next line needs data to be non-null.
		this.mData = ((ArrayList<RefreshData>) data);
		LogUtils.d("updatemsg "+"page setData mData size "+mData.size());
	}

	@Override
	public int getMsgWhatDataNotChange()
	{
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

}
