/*
 * Sends the upUserPassword action with parameters from UploadUserPasswordData and supplies message
 * codes 400, 401 and 402. No reply data is kept: parserJson returns the raw JSON array and setData
 * leaves nothing behind.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

public class UpUserPasswordPage extends BaseProtocolPage
{
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 400;
	public static final int MSG_WHAT_FAIL = 401;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 402;

	public UpUserPasswordPage(Handler handler, BaseFragmentActivity fragmentActivity)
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
		return "upUserPassword";
	}

	@Override
	public String getExtParam(Object p)
	{
		String ret = "";
		if (p != null)
		{
			// A non-null p must be an UploadUserPasswordData or this cast throws; null gives an
			// empty string.
			UploadUserPasswordData data = (UploadUserPasswordData) p;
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
