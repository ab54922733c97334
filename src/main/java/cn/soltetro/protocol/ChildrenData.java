/*
 * Child entry whose click runs its action list through Action.actionOnClick and ignores the
 * Handler argument. parse fills that list from the same JSON object after the base fields.
 */
package cn.soltetro.protocol;

import android.os.Handler;
import android.view.View;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 分类下的子项（GeneralBaseData.childrenList），点击执行 action
 */
public class ChildrenData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;
	public ArrayList<Action> actionList = new ArrayList<Action>();

	@Override
	public void parse(JSONObject jb) {
		if (jb != null) {
			super.parse(jb);
			JsonUtils.parseActionArray(actionList, jb);
		}
	}

	@Override
	public void onClick(View v, Handler handler) {
		Action.actionOnClick(actionList, v);
	}
}
