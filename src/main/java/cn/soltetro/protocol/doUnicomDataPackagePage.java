/*
 * Runs a data package request under the action doUnicomDataPackage, where the uca value of the
 * upload data names the operation. refresh records in isInit whether the request is a query and
 * then calls the superclass refresh. parserJson reads that flag and fills a
 * doUnicomDataPackageData only for queries. For a query reply that is not a single-element array,
 * it clears the saved LTKeeper state and calls SolteTroConfig.updateLTConfig. The parsed object
 * reaches mData through setData. Codes are 1310 to 1312, and no cache file is used.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.SolteTroConfig;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

import com.liantong.LTKeeper;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 联通订购产品;
 * 
 */
public class doUnicomDataPackagePage extends BaseProtocolPage {

	public static final int MSG_WHAT_OK = 1310; 
	public static final int MSG_WHAT_FAIL = MSG_WHAT_OK + 1; 
	public static final int MSG_WHAT_DATA_NOT_CHANGE = MSG_WHAT_OK + 2; 
	private static final long serialVersionUID = 1L;
	public doUnicomDataPackageData mData;
	/**
	 * True only while the latest upDoUnicomDataPackagePageData passed to refresh had uca equal to
	 * query; other param types leave it unchanged.
	 */
	private boolean isInit = false;
	
	public doUnicomDataPackagePage(Handler handler, BaseFragmentActivity context) {
		super(null, null, handler, context);
	}
	@Override
	public String getActionName() {
		return "doUnicomDataPackage";
	}

	@Override
	public String getExtParam(Object param) {
		String ret = "";
		if (param != null) {
			upDoUnicomDataPackagePageData data = (upDoUnicomDataPackagePageData)param;
			ret = data.getUploadString();
		}
		return ret;
	}

	@Override
	public boolean supportCacheFile() {
		return false;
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
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}
	@Override
	void setData(Object object) {
		// A null object is ignored, so the previous mData is kept.
		if (object != null) {
			mData = (doUnicomDataPackageData) object;
		}
	}
	@Override
	public Object parserJson(byte[] data) {
		Object ret = null;
		if (data != null) {
			LogUtils.d("LT parserJson " + new String(data));
			JSONArray ja = getJsonArray(data);
			// An empty doUnicomDataPackageData is returned even for non-query replies, so a
			// non-null data array yields a non-null result.
			doUnicomDataPackageData dd = new doUnicomDataPackageData();
			ret = dd;
			// Exactly one element is required. For a query that element fills dd, and if
			// getJSONObject throws, the result becomes an empty string instead.
			if (ja != null && ja.length() == 1) {
				try {
					LogUtils.d("LT parserJson isInit " + isInit);
					if (isInit) {
						dd.parse(ja.getJSONObject(0));					
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ret = "";
				}
			} else if (isInit) { //数据包验证为错时说明是错误的数据最好清除掉
				// For a query whose reply has no array or has other than one element, LTKeeper
				// state is saved as null before the config update.
				LTKeeper.saveSate(null);
				SolteTroConfig.updateLTConfig();
			}
		}
		return ret;
	}
	
	public static class upDoUnicomDataPackagePageData implements Serializable {
		private static final long serialVersionUID = 1L;
		public static final String TYPE_1 = "subscribe";
		public static final String TYPE_2 = "unsubscribe";
		public static final String TYPE_3 = "query";
		/**
		 * refresh compares uca with the literal operation names held in the TYPE constants, so uca
		 * must stay non-null.
		 */
		public String uca = "";
		public String prn =  "";
		public String getUploadString() {
			StringBuffer sb = new StringBuffer();
			CommUtils.addParam(sb, "uca", uca);
			CommUtils.addParam(sb, "prn", prn);
			return sb.toString();
		}
	}
	
	@Override
	public void refresh(Object param) {
		if (param instanceof upDoUnicomDataPackagePageData) {
			upDoUnicomDataPackagePageData data = (upDoUnicomDataPackagePageData)param;
			// isInit is set before super.refresh, so any parsing started within that call already
			// sees the flag for this request.
			isInit = data.uca.equals("query");
			if (data.uca.equals("subscribe")) { //如果订购把当前选择的产品更新掉
				SolteTroConfig.setCurMQuery(true);
			}
		}
		super.refresh(param);
	}

}
