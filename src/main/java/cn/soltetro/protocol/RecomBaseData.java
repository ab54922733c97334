/*
 * A serializable list row that reads its int type and its actions from JSON, and on click hands
 * the action list and the view to Action.actionOnClick.
 */
package cn.soltetro.protocol;

import android.view.View;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 推荐列表的一行（标题行 RecomTitleData 或内容行 RecomAdData）
 */
public class RecomBaseData implements Serializable {
	private static final long serialVersionUID = 1L;
	public int type = 0;
	/** 内容前是否显示名次 */
	public boolean hasRank = false;
	public ArrayList<Action> actionList = new ArrayList<Action>();

	/**
	 * A null object leaves every field at its default, and hasRank is not read here.
	 */
	public void parse(JSONObject jo) {
		if (jo != null) {
			type = JsonUtils.getInt(jo, "type");
			JsonUtils.parseActionArray(actionList, jo);
		}
	}

	public void OnClick(View v) {
		Action.actionOnClick(actionList, v);
	}
}
