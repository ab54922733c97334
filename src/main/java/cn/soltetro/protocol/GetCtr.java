/*
 * Sends the getCTR action with parameters from an UploadgetCTR upload, without a handler and with
 * the wait dialog switched off. The response content is not kept: parserJson returns null and
 * setData ignores its argument, so the class holds no data fields to read afterwards.
 */
package cn.soltetro.protocol;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

public class GetCtr extends BaseProtocolPage{
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 297;
	public static final int MSG_WHAT_FAIL = 298;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 299;

	public GetCtr(UploadgetCTR upload, BaseFragmentActivity object) {
		super(null, upload, null, object);
		setShowWaitDialogState(false);
	}
	
	@Override
	public boolean supportCacheFile()
	{
		return true;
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
		return "getCTR";
	}

	@Override
	public String getExtParam(Object upload)
	{
		UploadgetCTR uploadObject = (UploadgetCTR)upload;
		return  uploadObject != null ? uploadObject.getUploadString() : "";
	}
	
	@Override
	public Object parserJson(byte[] response) {
		return null;
	}

	@Override
	void setData(Object data)
	{
	}

}
