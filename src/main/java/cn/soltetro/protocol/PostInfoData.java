/*
 * Post detail entry with nothing beyond GeneralBaseData.
 */
package cn.soltetro.protocol;

/**
 * 帖子详情（Action post_info）
 */
public class PostInfoData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;
}
