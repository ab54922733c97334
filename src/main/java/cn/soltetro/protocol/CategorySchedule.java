/*
 * Schedule entry; all of its data and behaviour come from GeneralBaseData.
 */
package cn.soltetro.protocol;

/**
 * 直播节目单栏目（列表 type 23）
 */
public class CategorySchedule extends GeneralBaseData {
	private static final long serialVersionUID = 1L;
}
