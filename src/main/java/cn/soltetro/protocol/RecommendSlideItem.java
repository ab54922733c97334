/*
 * One slide page read from JSON: the strings below plus its actions, with getTitle returning its
 * own title and a click running those actions.
 */
package cn.soltetro.protocol;

import android.view.View;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 滑屏广告的一页：图片 pic_url，点击执行 action
 */
public class RecommendSlideItem extends ContentBaseData {
	private static final long serialVersionUID = 1L;
	public String pic_url = "";
	public String title = "";
	public String action_type = "";
	public String hint_text = "";
	public ArrayList<Action> actionList = new ArrayList<Action>();

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			pic_url = JsonUtils.getString(jo, "pic_url");
			title = JsonUtils.getString(jo, "title");
			action_type = JsonUtils.getString(jo, "action_type");
			hint_text = JsonUtils.getString(jo, "hint_text");
			JsonUtils.parseActionArray(actionList, jo);
		}
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void OnClick(View v) {
		Action.actionOnClick(actionList, v);
	}
}
