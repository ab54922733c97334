/*
 * DJ entry; its fields and parsing are those of GeneralBaseData.
 */
package cn.soltetro.protocol;

/**
 * 主播数据（Action dj_details，列表 type 4）
 */
public class DjData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;
}
