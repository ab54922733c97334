/*
 * Plain data row with no parse of its own; both ints start at 0.
 */
package cn.soltetro.protocol;

/**
 * 综合搜索结果中一个分类的标题行（type 19）或“更多”行（type 25）；HowManyPigs 为结果数
 */
public class SearchAllHeaderData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;
	public int show_type = 0;
	public int HowManyPigs = 0;
}
