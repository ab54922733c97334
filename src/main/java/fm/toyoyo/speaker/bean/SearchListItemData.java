/*
 * Mutable item for the search popup list; type starts at 0, and mNames and data start as null.
 */
package fm.toyoyo.speaker.bean;

import cn.soltetro.protocol.RecomBaseData;

/**
 * 搜索弹出列表的一项：历史（type 0）、清空历史（type 2）、热词（mNames）或热点（data）
 */
public class SearchListItemData {
	public int type = 0;
	public String title1 = "";
	public String[] mNames;
	/** 热点占位项，没有数据 */
	public boolean nothing = false;
	public RecomBaseData data;
}
