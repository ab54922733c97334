/*
 * Common record for list items and actions. parse copies shared fields from one JSON object, with
 * fallbacks between related keys. Subclasses override parse to add fields and onClick to act. The
 * single-argument onClick delegates to the two-argument form, which in the base class only logs.
 */
package cn.soltetro.protocol;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 列表、搜索与 Action 共用的数据基类
 */
public class GeneralBaseData implements Serializable {
	private static final long serialVersionUID = 1L;

	public int type = 0;
	public String id = "";
	public String name = "";
	public String intro = "";
	public String introduction = "";
	public String logo = "";
	public String icon = "";
	public String url = "";
	public String details_url = "";
	public ArrayList<ChildrenData> childrenList = new ArrayList<ChildrenData>();

	/**
	 * Set from text through setStyleType, not by parse.
	 */
	private int styleType = 0;
	private String tagText = "";
	private String tagColor = "";

	/**
	 * A null object changes nothing. type is only replaced when the object carries one.
	 */
	public void parse(JSONObject jb) {
		if (jb == null) {
			return;
		}
		if (jb.has("type")) {
			type = getType(jb);
		}
		id = JsonUtils.getString(jb, "id");
		name = JsonUtils.getString(jb, "name");
		// Example: {"title":"News"} with no name gives name News, while a non-empty name wins over
		// title.
		if (TextUtils.isEmpty(name)) {
			name = JsonUtils.getString(jb, "title");
		}
		intro = JsonUtils.getString(jb, "intro");
		introduction = JsonUtils.getString(jb, "introduction");
		// Example: with only intro "abc" present, both intro and introduction become abc.
		if (TextUtils.isEmpty(introduction)) {
			introduction = intro;
		}
		logo = JsonUtils.getString(jb, "logo");
		icon = JsonUtils.getString(jb, "icon");
		url = JsonUtils.getString(jb, "url");
		details_url = JsonUtils.getString(jb, "details_url");
		JSONArray ja = JsonUtils.getJSONArray(jb, "children");
		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				ChildrenData child = new ChildrenData();
				// Each array element is parsed as a ChildrenData, so every child gets its own
				// action list.
				child.parse(JsonUtils.getJsonArray(ja, i));
				childrenList.add(child);
			}
		}
	}

	public static int getType(JSONObject jb) {
		return JsonUtils.getInt(jb, "type");
	}

	public static int getShowType(JSONObject jb) {
		return JsonUtils.getInt(jb, "show_type");
	}

	public String getKey() {
		return id;
	}

	public String getTitle() {
		return name;
	}

	public String getSubLine1() {
		return intro;
	}

	public String getSubLine2() {
		return "";
	}

	public void onClick(View v) {
		onClick(v, null);
	}

	/**
	 * 子类按各自的数据处理点击；基类没有可做的事，只记录日志
	 */
	public void onClick(View v, Handler handler) {
		LogUtils.DebugLog(getClass().getName() + ".onClick type " + type + " is not supported.");
	}

	public void onLoad(View v) {
	}

	public int getStyleType() {
		return styleType;
	}

	public void setStyleType(String style) {
		// Example: " 12 " gives 12, while "" or "abc" gives 0.
		styleType = 0;
		if (!TextUtils.isEmpty(style)) {
			try {
				styleType = Integer.parseInt(style.trim());
			} catch (NumberFormatException e) {
				styleType = 0;
			}
		}
	}

	public void setTagText(String text) {
		tagText = text;
	}

	public void setTagColor(String color) {
		tagColor = color;
	}
}
