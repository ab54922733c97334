/*
 * One row of the saved-station list. parse reads four string keys and leaves viewType and dataType
 * at their defaults. radioDataConvert2CollectData builds a station row of the deletable kind from
 * a RadioData.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 电台列表的一行。viewType：0 电台，1 标题；dataType：0 我的电台（可删除），1 预置电台，3 标题。
 * CID 与 RID 都是电台 id。
 */
public class GetSavListData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String CID = "";
	public String RID = "";
	public String CName = "";
	public String CAddr = "";
	public int viewType = 0;
	public int dataType = 0;

	public void parse(JSONObject jo) {
		if (jo != null) {
			CID = JsonUtils.getString(jo, "CID");
			RID = JsonUtils.getString(jo, "RID");
			CName = JsonUtils.getString(jo, "CName");
			CAddr = JsonUtils.getString(jo, "CAddr");
		}
	}

	/**
	 * 用搜索到的电台填写一行我的电台
	 */
	public void radioDataConvert2CollectData(RadioData rd) {
		// Both id fields take the station id, and CAddr takes its url.
		CID = rd.id;
		RID = rd.id;
		CName = rd.name;
		CAddr = rd.url;
		viewType = 0;
		dataType = 0;
	}
}
