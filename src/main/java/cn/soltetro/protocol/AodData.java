package cn.soltetro.protocol;

/**
 * 点播节目数据（Action aod_details / aod_play，列表 type 5）
 */
public class AodData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;
}
