/*
 * Holds the server time string read from the now key; a null object leaves it empty, and getNow is
 * the only way to read it.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 服务器时间，now 格式为 "yyyy-MM-dd HH:mm:ss.SSS"
 */
public class ServerTimeData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String now = "";

	public void parse(JSONObject jo) {
		if (jo != null) {
			now = JsonUtils.getString(jo, "now");
		}
	}

	public String getNow() {
		return now;
	}
}
