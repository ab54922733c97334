/*
 * Parameter object for both recommend pages; getUploadString adds rtp and then rid through
 * CommUtils.addParam, building a new buffer on every call.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 推荐请求参数：rtp 推荐类型（popularize、star_dj ...），rid 栏目 id
 */
public class UpRecommendTripleData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String rtp = "";
	public String rid = "";

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "rtp", rtp);
		CommUtils.addParam(sb, "rid", rid);
		return sb.toString();
	}
}
