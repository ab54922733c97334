/*
 * Community detail entry inheriting everything from GeneralBaseData.
 */
package cn.soltetro.protocol;

/**
 * 社区详情（Action community_info）
 */
public class CommunityInfoData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;
}
