/*
 * Subtype of RadioData with no members of its own.
 */
package cn.soltetro.protocol;

/**
 * 收藏的电台
 */
public class RadioCollectData extends RadioData {
	private static final long serialVersionUID = 1L;
}
