/*
 * Share request parsed from a page action: super.parse fills the base fields, then three share
 * strings are read. thirdparty.SharedData.init copies title and subtitle from it, along with the
 * inherited logo and url.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 网页请求分享（Action share）。shareto：1 微信好友 2 微信朋友圈 3 QQ 4 新浪微博，其他值弹出分享菜单
 */
public class SharedData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;
	public String shareto = "";
	public String title = "";
	public String subtitle = "";

	@Override
	public void parse(JSONObject jb) {
		if (jb != null) {
			super.parse(jb);
			shareto = JsonUtils.getString(jb, "shareto");
			title = JsonUtils.getString(jb, "title");
			subtitle = JsonUtils.getString(jb, "subtitle");
		}
	}
}
