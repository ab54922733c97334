/*
 * Search parameters that getUploadString writes in the order type, kwd, start; start becomes text
 * through String.valueOf, so 20 is sent as "20".
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 搜索请求参数：type 搜索类型（radio / dj / community），kwd 关键字，start 起始位置
 */
public class UploadSearchData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String type = "";
	public String kwd = "";
	public int start = 0;

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "type", type);
		CommUtils.addParam(sb, "kwd", kwd);
		CommUtils.addParam(sb, "start", String.valueOf(start));
		return sb.toString();
	}
}
