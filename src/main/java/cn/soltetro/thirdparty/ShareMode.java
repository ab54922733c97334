package cn.soltetro.thirdparty;

/**
 * 分享目标
 */
public enum ShareMode {
	/** 微信好友 */
	WECHAT,
	/** 微信朋友圈 */
	WECHATRINF,
	/** 新浪微博 */
	SINA,
	/** QQ 好友 */
	QQ,
	/** QQ 空间 */
	QQZONE,
	/** 腾讯微博 */
	QQ_WB
}
