/*
 * Wraps one list item built from the data object by GeneralListPage.parserGeneralListPageData, and
 * forwards titles and clicks to it.
 */
package cn.soltetro.protocol;

import android.view.View;

import cn.soltetro.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 包装一个列表数据（电台、专辑 ...）的推荐内容：{"data":{"type":2,...}}
 */
public class ContentGeneralBaseData extends ContentBaseData {
	private static final long serialVersionUID = 1L;
	public GeneralBaseData data = new GeneralBaseData();

	@Override
	public void parse(JSONObject jo) {
		GeneralBaseData d = GeneralListPage.parserGeneralListPageData(JsonUtils.getJSONObject(jo, "data"));
		// Keeps the empty default when the nested item cannot be parsed, so the forwarding methods
		// still have an object to call.
		if (d != null) {
			data = d;
		}
	}

	@Override
	public String getTitle() {
		return data.getTitle();
	}

	@Override
	public String getSubLine1() {
		return data.getSubLine1();
	}

	@Override
	public void OnClick(View v) {
		data.onClick(v);
	}
}
