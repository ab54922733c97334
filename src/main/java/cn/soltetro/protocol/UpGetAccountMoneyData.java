/*
 * Builds the query string from the fsp field followed by a fixed tid of "3", with each pair added
 * through CommUtils.addParam.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/*
 * 获取账户余额的请求参数
 */
public class UpGetAccountMoneyData implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * No default value; set it before calling getUploadString.
	 */
	public String fsp;

	public String getUploadString()
	{
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "fsp", fsp);
		CommUtils.addParam(sb, "tid", "3");
		return sb.toString();
	}
}
