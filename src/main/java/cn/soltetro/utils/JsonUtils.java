package cn.soltetro.utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.soltetro.protocol.Action;

/**
 * Reads values from org.json objects without throwing: a missing or null value gives "", 0, or
 * null for objects and arrays.
 */
public class JsonUtils {

	public static String getString(JSONObject jb, String key) {
		if (jb == null || key == null || jb.isNull(key)) {
			return "";
		}
		return jb.optString(key, "");
	}

	public static int getInt(JSONObject jb, String key) {
		if (jb == null || key == null || jb.isNull(key)) {
			return 0;
		}
		return jb.optInt(key, 0);
	}

	public static long getLong(JSONObject jb, String key) {
		if (jb == null || key == null || jb.isNull(key)) {
			return 0;
		}
		return jb.optLong(key, 0);
	}

	public static JSONObject getJSONObject(JSONObject jb, String key) {
		if (jb == null || key == null) {
			return null;
		}
		return jb.optJSONObject(key);
	}

	public static JSONArray getJSONArray(JSONObject jb, String key) {
		if (jb == null || key == null) {
			return null;
		}
		return jb.optJSONArray(key);
	}

	/**
	 * The object at the index of the array, or null.
	 */
	public static JSONObject getJsonArray(JSONArray ja, int index) {
		if (ja == null) {
			return null;
		}
		return ja.optJSONObject(index);
	}

	/**
	 * Parses each object of the "action" array of jb into an Action and adds it to the list.
	 */
	public static void parseActionArray(ArrayList<Action> actionList, JSONObject jb) {
		JSONArray ja = getJSONArray(jb, "action");
		if (ja == null || actionList == null) {
			return;
		}
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = getJsonArray(ja, i);
			if (jo != null) {
				Action action = new Action();
				action.parse(jo);
				actionList.add(action);
			}
		}
	}
}
