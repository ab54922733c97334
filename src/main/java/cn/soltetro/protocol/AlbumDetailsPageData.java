/*
 * Adds nothing to GeneralBaseData, so its parse and click handling apply as they are.
 */
package cn.soltetro.protocol;

/**
 * 专辑播放数据（Action album_play）
 */
public class AlbumDetailsPageData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;
}
