/*
 * Ranking entry that adds nothing to GeneralBaseData.
 */
package cn.soltetro.protocol;

/**
 * 排行榜入口（Action ranking）
 */
public class RankingData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;
}
