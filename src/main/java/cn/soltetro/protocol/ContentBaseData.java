/*
 * No-op defaults: parse does nothing, the titles are empty and clicks are ignored, so subclasses
 * override only what their JSON carries.
 */
package cn.soltetro.protocol;

import android.view.View;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 推荐内容（RecomAdData.contentList 的一项、滑屏广告）的基类：标题、副标题和点击
 */
public class ContentBaseData implements Serializable {
	private static final long serialVersionUID = 1L;

	public void parse(JSONObject jo) {
	}

	public String getTitle() {
		return "";
	}

	public String getSubLine1() {
		return "";
	}

	public void OnClick(View v) {
	}
}
