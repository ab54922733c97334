/*
 * Community entry with no members beyond the GeneralBaseData it extends.
 */
package cn.soltetro.protocol;

/**
 * 社区栏目（列表 type 37）
 */
public class CategoryCommunity extends GeneralBaseData {
	private static final long serialVersionUID = 1L;
}
