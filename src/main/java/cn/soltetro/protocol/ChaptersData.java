/*
 * Chapter entry that, besides the base fields, parses a nested album object into an AlbumData;
 * album stays null when the object has none.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 专辑章节数据（Action chapter_details / chapter_play，列表 type 7）
 */
public class ChaptersData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;
	/** 所属专辑（AlbumData） */
	public GeneralBaseData album;

	@Override
	public void parse(JSONObject jb) {
		if (jb != null) {
			super.parse(jb);
			JSONObject jo = JsonUtils.getJSONObject(jb, "album");
			if (jo != null) {
				album = new AlbumData();
				album.parse(jo);
			}
		}
	}
}
