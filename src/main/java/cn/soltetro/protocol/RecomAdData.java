/*
 * Recommendation row. After the base parse, each object in the content array is typed by whether
 * it has a data key, then appended to contentList in array order.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐列表的内容行：content 数组中带 "data" 的项是 ContentGeneralBaseData，其余是 Content
 */
public class RecomAdData extends RecomBaseData {
	private static final long serialVersionUID = 1L;
	public ArrayList<ContentBaseData> contentList = new ArrayList<ContentBaseData>();

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
			JSONArray ja = JsonUtils.getJSONArray(jo, "content");
			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject item = JsonUtils.getJsonArray(ja, i);
					// Null entries are skipped, so contentList can be shorter than the array.
					if (item == null) {
						continue;
					}
					ContentBaseData cbd;
					if (item.has("data")) {
						cbd = new ContentGeneralBaseData();
					} else {
						cbd = new Content();
					}
					cbd.parse(item);
					contentList.add(cbd);
				}
			}
		}
	}
}
