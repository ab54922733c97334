/*
 * Recommendation card parsed from three nested objects, each read by the same Element parser. The
 * title and subtitle texts feed getTitle and getSubLine1. A click runs only the background
 * element's actions.
 */
package cn.soltetro.protocol;

import android.view.View;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 由背景、标题、副标题组成的推荐内容：
 * {"background":{"pic_url":"","action":[...]},"title":{"text":""},"subtitle1":{"text":""}}
 */
public class Content extends ContentBaseData {
	private static final long serialVersionUID = 1L;

	/**
	 * One part of a card; parse leaves the empty defaults when given null.
	 */
	public static class Element implements Serializable {
		private static final long serialVersionUID = 1L;
		public String text = "";
		public String pic_url = "";
		public ArrayList<Action> actionList = new ArrayList<Action>();

		public void parse(JSONObject jo) {
			if (jo != null) {
				text = JsonUtils.getString(jo, "text");
				pic_url = JsonUtils.getString(jo, "pic_url");
				JsonUtils.parseActionArray(actionList, jo);
			}
		}
	}

	public Element background = new Element();
	public Element title = new Element();
	public Element subtitle1 = new Element();

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			background.parse(JsonUtils.getJSONObject(jo, "background"));
			title.parse(JsonUtils.getJSONObject(jo, "title"));
			subtitle1.parse(JsonUtils.getJSONObject(jo, "subtitle1"));
		}
	}

	@Override
	public String getTitle() {
		return title.text;
	}

	@Override
	public String getSubLine1() {
		return subtitle1.text;
	}

	@Override
	public void OnClick(View v) {
		// The actions on title and subtitle1 are parsed but not used for clicks.
		Action.actionOnClick(background.actionList, v);
	}
}
