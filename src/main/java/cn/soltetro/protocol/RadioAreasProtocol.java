/*
 * Describes the radio areas request: the "getRadioAreas" action, the "pad=" parameter, cache
 * support and its own message codes. Parsing and storing the reply are inherited from
 * GeneralListPage.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

public class RadioAreasProtocol extends GeneralListPage {

	public static final int MSG_WHAT_OK = 2520;
	public static final int MSG_WHAT_FAIL = 2521;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 2522;

	private static final long serialVersionUID = 1L;
	
	public RadioAreasProtocol(String destURL, String saveFileName, Handler tmpHandler, BaseFragmentActivity tmpActivity, boolean tmpbModifyDownLoadResource) {
		super(destURL, saveFileName, tmpHandler, tmpActivity, tmpbModifyDownLoadResource);
	}

	@Override
	public boolean supportCacheFile() {
		return true;
	}

	@Override
	public int getMsgWhatOk() {
		return MSG_WHAT_OK;
	}

	@Override
	public int getMsgWhatError() {
		return MSG_WHAT_FAIL;
	}

	@Override
	public String getActionName() {
		return "getRadioAreas";
	}

	@Override
	public String getExtParam(Object param) {
		// The param goes in through string concatenation, so any type is accepted, and null yields
		// "pad=null".
		return "pad=" + param;
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

}
