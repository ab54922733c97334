/*
 * Entry for the DJ list with no additions to GeneralBaseData.
 */
package cn.soltetro.protocol;

/**
 * 主播列表入口（Action dj_list）
 */
public class DJListData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;
}
