package cn.soltetro.protocol;

/**
 * 分类数据（Action general_list / radio_areas / radio_types / category_list，列表 type 1、26）
 */
public class CategoryData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;
}
