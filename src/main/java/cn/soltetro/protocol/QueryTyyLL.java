/*
 * Queries user flow for a device id. Each QueryTyy call builds a new getUserFlowProtocol with the
 * fwt "app" and refreshes it, replacing the previous protocol, so getQueryData and getDuration
 * reflect only the latest request. getInstance keeps one shared object.
 */
package cn.soltetro.protocol;

import android.content.Context;
import android.os.Handler;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

public class QueryTyyLL {
	private Context mContext = null;
	private Handler myHandler = null;
	private getUserFlowProtocol protocol = null;
	/**
	 * This is both the fallback and the floor for getDuration.
	 */
	public static final int DefalutPushDuration = 60;

	private static QueryTyyLL gInstance = null;
	
	public QueryTyyLL(Context context, Handler handler) {
		mContext = context;
		myHandler = handler;
	}
	
	/**
	 * The first caller's context and handler are kept, and later calls ignore their arguments.
	 */
	public static QueryTyyLL getInstance(Context context, Handler handler) {
		if (gInstance == null) {
			gInstance = new QueryTyyLL(context, handler);
		}
		return gInstance;
	}
	
	public getUserFlowData getQueryData() {
		getUserFlowData ret = null;
		// The result is null until a query has been made and its reply holds at least one entry.
		if (protocol != null && protocol.mData.size() > 0) {
			ret = protocol.mData.get(0);
		}
		return ret;
	}
	
	public int getDuration() {
		int ret = DefalutPushDuration;
		getUserFlowData qd = getQueryData();
		if (qd != null) {
			// For example, a time of "30" is raised to 60, while "120" stays 120.
			ret = CommUtils.convert2int(qd.time);
			if (ret < DefalutPushDuration) {
				ret = DefalutPushDuration;
			}
			LogUtils.v("--------xbb getDuration " + ret);
		}
		return ret;
	}
	
	public void QueryTyy(String id) {
		protocol = new getUserFlowProtocol(null, null, myHandler, null);
		getUserFolwParam data = new getUserFolwParam();
		data.tsn = id;
		data.fwt = "app";
		protocol.refresh(data);
	}
	
	/**
	 * Same as the one-argument form, but replies go to the given handler instead of the stored
	 * one.
	 */
	public void QueryTyy(String id, Handler handler) {
		protocol = new getUserFlowProtocol(null, null, handler, null);
		getUserFolwParam data = new getUserFolwParam();
		data.tsn = id;
		data.fwt = "app";
		protocol.refresh(data);
	}
}
