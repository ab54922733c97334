/*
 * Carries the tsn, ms and fwt values for a user flow request and turns them into its upload
 * string.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;

public class getUserFolwParam implements Serializable {
	private static final long serialVersionUID = 1L;
	public String tsn = "";
	public String ms = "";
	public String fwt ="";
	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		// Parameters are appended through CommUtils.addParam in the order tsn, ms, fwt, and the
		// result is logged before it is returned.
		CommUtils.addParam(sb, "tsn", tsn);
		CommUtils.addParam(sb, "ms", ms);
		CommUtils.addParam(sb, "fwt", fwt);
		LogUtils.v("Up param sb " + sb.toString());
		return sb.toString();
	}
}
