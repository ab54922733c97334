/*
 * Album entry whose fields and parsing all come unchanged from GeneralBaseData.
 */
package cn.soltetro.protocol;

/**
 * 专辑数据（Action album_details，列表 type 6）
 */
public class AlbumData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;
}
