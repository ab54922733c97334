/*
 * Serializable welcome ad item whose title, display type and click target are filled in by parse.
 */
package fm.toyoyo.speaker.bean;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 欢迎页广告（getWelcomeInfo 的数据项）。show_type：2 用浏览器打开 welcome_click，4 用应用内网页打开
 */
public class WelcomeAd implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title = "";
	public int show_type = 0;
	public String welcome_click = "";

	/**
	 * A null object leaves the defaults in place. Otherwise every field is overwritten with what
	 * JsonUtils returns, including for missing keys.
	 */
	public void parse(JSONObject jo) {
		if (jo != null) {
			title = JsonUtils.getString(jo, "title");
			show_type = JsonUtils.getInt(jo, "show_type");
			welcome_click = JsonUtils.getString(jo, "welcome_click");
		}
	}
}
