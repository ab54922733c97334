/*
 * Builds the push-click upload parameters from hid alone, through CommUtils.addParam into a fresh
 * buffer on each call.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 推送点击上报参数：hid 推送 id
 */
public class UpClickPushData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String hid = "";

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "hid", hid);
		return sb.toString();
	}
}
