package cn.soltetro.protocol;

/**
 * 推荐栏目（Action recommend / special_list，列表 type 20）
 */
public class CategoryRecommend extends GeneralBaseData {
	private static final long serialVersionUID = 1L;
}
