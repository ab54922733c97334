/*
 * Subtype of AlbumData that adds no fields or behaviour of its own.
 */
package cn.soltetro.protocol;

/**
 * 收藏的专辑
 */
public class AlbumCollectData extends AlbumData {
	private static final long serialVersionUID = 1L;
}
