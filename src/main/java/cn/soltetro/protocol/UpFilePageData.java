/*
 * Upload parameters for a file: only phe goes into getUploadString, while UpFilePage.doRequest
 * reads the file named by phc.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 上传文件参数：phc 本地文件路径，phe 扩展名
 */
public class UpFilePageData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String phc = "";
	public String phe = "";

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "phe", phe);
		return sb.toString();
	}
}
