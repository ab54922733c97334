/*
 * Requests the yzgetChannelInfo action and binds each element of the response array to a
 * TuuRecommendRadioBean with fastjson, keeping the list in mData. Caching is off, and the message
 * codes are 1110 to 1112.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.tuyouyou.bean.TuuRecommendRadioBean;
import cn.soltetro.utils.JsonUtils;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRecommendRadioPage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 1110;
	public static final int MSG_WHAT_FAIL = 1111;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 1112;

	public GetRecommendRadioPage(String url, Object upload, Handler handler, BaseFragmentActivity object)
	{
		super(url, upload, handler, object);
		// mData is declared at the end of the class without an initializer, so this check keeps a
		// list assigned during the base constructor and otherwise starts an empty one.
		if (mData == null)
		{
			mData = new ArrayList<>();
		}
	}

	@Override
	public String getActionName()
	{
		return "yzgetChannelInfo";
	}

	@Override
	public String getExtParam(Object upload)
	{
		// The upload is ignored; every request sends the fixed text &tm=999.
		return "&tm=999";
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
	void setData(Object data)
	{
		mData = (ArrayList<TuuRecommendRadioBean>) data;
	}

	@Override
	public Object parserJson(byte[] response) {
		JSONArray jsonArray = getJsonArray(response);
		if (jsonArray == null){
			return null;
		}
		ArrayList<TuuRecommendRadioBean> datas = new ArrayList<>();
		for(int i = 0; i < jsonArray.length(); i++){
			JSONObject jsonCode = JsonUtils.getJsonArray(jsonArray, i);
			// Each org.json element is written back to JSON text and parsed again by fastjson,
			// which fills the bean's fields from matching keys.
			TuuRecommendRadioBean data = com.alibaba.fastjson.JSONObject.parseObject(jsonCode.toString(), TuuRecommendRadioBean.class);
			datas.add(data);
		}
		return datas;
	}

	public ArrayList<TuuRecommendRadioBean> mData;
}
