package cn.soltetro.protocol;

/**
 * 分类数据，show_type 不为 0 时使用（列表 type 1、31、32）
 */
public class NewCategoryData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;
}
