/*
 * Row that reads its title after super.parse has filled type and actions, so a click runs the base
 * row's actions.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import org.json.JSONObject;

/**
 * “搜索更多…结果”行：title 为分类名，点击执行 action
 */
public class SearchMoreData extends RecomBaseData {
	private static final long serialVersionUID = 1L;
	public String title = "";

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
			title = JsonUtils.getString(jo, "title");
		}
	}
}
