/*
 * Sends the upUserInfo action with parameters from UploadUserInfoData and supplies message codes
 * 320, 321 and 322. It keeps no reply data: parserJson returns the raw JSON array and setData does
 * nothing.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

public class UpUserInfoPage extends BaseProtocolPage
{
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 320;
	public static final int MSG_WHAT_FAIL = 321;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 322;

	public UpUserInfoPage(Handler handler, BaseFragmentActivity fragmentActivity)
	{
		// Passes no cache file name or parameter object, and supportCacheFile also returns false.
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
	public String getActionName()
	{
		return "upUserInfo";
	}

	@Override
	public String getExtParam(Object p)
	{
		String ret = "";
		if (p != null)
		{
			// A non-null p must be an UploadUserInfoData or this cast throws; null gives an empty
			// string.
			UploadUserInfoData data = (UploadUserInfoData) p;
			ret = data.getUploadString();
		}
		return ret;
	}

	@Override
	public Object parserJson(byte[] buf)
	{
		// Returns whatever getJsonArray yields, with no further parsing.
		return getJsonArray(buf);
	}

	@Override
	void setData(Object data)
	{
	}

	@Override
	public int getMsgWhatDataNotChange()
	{
		return MSG_WHAT_DATA_NOT_CHANGE;
	}
}
