/*
 * Builds a query string with pfs, a fixed untype of "collecttype" and the current user's id, and
 * writes pfs to the debug log each time it is built.
 */
package cn.soltetro.protocol;

import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;

public class UpUserPreferencePageData implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Defaults to an empty string, so pfs is always sent.
	 */
	public String pfs = "";
	
	public String getUploadString()
	{
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "pfs", pfs);
		CommUtils.addParam(sb, "untype", "collecttype");
		// Reads the id from TuuUserManager at call time, so a user must be set there before this
		// runs.
		CommUtils.addParam(sb, "uid", TuuUserManager.getInstance().getUser().getUser_id());
		printMe();
		return sb.toString();
	}
	
	private void printMe()
	{
		LogUtils.DebugLog("printMe " + getClass().getName());
		LogUtils.DebugLog("printMe pfs: " + pfs);
	}
}
