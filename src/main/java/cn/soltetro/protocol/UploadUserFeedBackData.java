/*
 * Feedback parameters whose getUploadString adds cnq, cnt and cta in that order through
 * CommUtils.addParam, using a new buffer on each call.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 用户反馈参数：cnq 反馈类型，cnt 内容，cta 联系方式
 */
public class UploadUserFeedBackData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String cnq = "";
	public String cnt = "";
	public String cta = "";

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "cnq", cnq);
		CommUtils.addParam(sb, "cnt", cnt);
		CommUtils.addParam(sb, "cta", cta);
		return sb.toString();
	}
}
