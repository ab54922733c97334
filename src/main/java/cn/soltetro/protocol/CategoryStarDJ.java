/*
 * Entry type adding nothing to GeneralBaseData's fields, parse or click.
 */
package cn.soltetro.protocol;

/**
 * 明星主播栏目（列表 type 21）
 */
public class CategoryStarDJ extends GeneralBaseData {
	private static final long serialVersionUID = 1L;
}
