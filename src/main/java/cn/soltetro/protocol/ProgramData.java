/*
 * Program entry that also parses an optional nested radio object into a RadioData, and appends
 * each element of the dj array as a DjData.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 节目数据（Action program_details，列表 type 3）
 */
public class ProgramData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;
	public ArrayList<DjData> dj = new ArrayList<DjData>();
	/** 所属电台（RadioData） */
	public GeneralBaseData radio;

	@Override
	public void parse(JSONObject jb) {
		if (jb != null) {
			super.parse(jb);
			JSONObject jo = JsonUtils.getJSONObject(jb, "radio");
			if (jo != null) {
				radio = new RadioData();
				radio.parse(jo);
			}
			// A JSONException while reading the dj array is logged and stops the loop, keeping the
			// DJs already added.
			try {
				JSONArray jArray = JsonUtils.getJSONArray(jb, "dj");
				if (jArray != null) {
					for (int i = 0; i < jArray.length(); i++) {
						DjData item = new DjData();
						item.parse((JSONObject) jArray.get(i));
						dj.add(item);
					}
				}
			} catch (JSONException e) {
				LogUtils.PST(e);
			}
		}
	}
}
