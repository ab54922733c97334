/*
 * Holds the id read from a feedback reply; parse with null keeps the empty default.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 反馈提交结果：id 反馈编号
 */
public class FeedBackData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id = "";

	public void parse(JSONObject jo) {
		if (jo != null) {
			id = JsonUtils.getString(jo, "id");
		}
	}
}
