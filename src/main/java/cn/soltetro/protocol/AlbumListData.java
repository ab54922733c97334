/*
 * Entry type with no members of its own beyond GeneralBaseData.
 */
package cn.soltetro.protocol;

/**
 * 专辑列表入口（Action album_list）
 */
public class AlbumListData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;
}
