/*
 * Pair of url and code_rate strings; parse with null keeps both empty defaults, and code_rate
 * stays text rather than a number.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 电台的一个播放地址（RadioData 的 play_list 项）
 */
public class PlayUrlData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String url = "";
	public String code_rate = "";

	public void parse(JSONObject jb) {
		if (jb != null) {
			url = JsonUtils.getString(jb, "url");
			code_rate = JsonUtils.getString(jb, "code_rate");
		}
	}
}
