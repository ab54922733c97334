/*
 * Adds a title and an underline flag to the base row, after super.parse has filled type and
 * actions.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 推荐列表的标题行
 */
public class RecomTitleData extends RecomBaseData {
	private static final long serialVersionUID = 1L;
	public String title = "";
	/** 标题下是否显示分隔线 */
	public boolean under_line = true;

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
			title = JsonUtils.getString(jo, "title");
			// optBoolean gives true when under_line is missing or cannot be read as a boolean.
			under_line = jo.optBoolean("under_line", true);
		}
	}
}
