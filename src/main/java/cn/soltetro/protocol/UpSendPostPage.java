/*
 * parserJson hands back the raw reply array, and setData takes the new post id from it; results
 * carry message codes 340 to 342, and no cache file is used.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import org.json.JSONArray;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

/**
 * Request page for the "upSendPost" action: publishes an UpSendPostData to the community. On
 * success postId holds the id the server gave the new post.
 */
public class UpSendPostPage extends BaseProtocolPage
{
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 340;
	public static final int MSG_WHAT_FAIL = 341;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 342;

	/** 新帖子的id */
	public String postId = "";

	public UpSendPostPage(Handler handler, BaseFragmentActivity fragmentActivity)
	{
		super(null, null, handler, fragmentActivity);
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
		return "upSendPost";
	}

	@Override
	public String getExtParam(Object p)
	{
		String ret = "";
		if (p != null)
		{
			// Any non-null parameter other than UpSendPostData throws ClassCastException.
			ret = ((UpSendPostData) p).getUploadString();
		}
		return ret;
	}

	@Override
	public Object parserJson(byte[] buf)
	{
		return getJsonArray(buf);
	}

	@Override
	void setData(Object data)
	{
		JSONArray ja = (JSONArray) data;
		// Expects a non-null array. Example: [{"id":"57"}] sets postId to "57"; an empty array or
		// a non-object first entry gives "", and optString also gives "" when id is absent.
		postId = ja.length() > 0 && ja.optJSONObject(0) != null ? ja.optJSONObject(0).optString("id") : "";
	}
}
