/*
 * Holds one record of user data-flow information as strings, filled by parse from the keys of a
 * JSON object.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class getUserFlowData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String syll	="";//剩余流量
	public String zll	="";//总流量
	public String edate	="";//到期日
	public String jhdate ="";
	public String ishf	="";//是否开启缓冲
	public String interval="";//间隔时间
	public String isorder ="";
	public String bandwidth ="";
	public String dosub="";
	public String time ="";
	public String dstate ="";
	public String actstate ="";
	/**
	 * A null object leaves every field at its empty-string default. Otherwise all twelve fields
	 * are overwritten through JsonUtils.getString, using keys that match the field names.
	 */
	public void parse(JSONObject jo){
		if(jo != null){

			dosub = JsonUtils.getString(jo, "dosub");
			ishf = JsonUtils.getString(jo, "ishf");
			dstate = JsonUtils.getString(jo, "dstate");
			syll = JsonUtils.getString(jo, "syll");
			zll = JsonUtils.getString(jo, "zll");
			edate = JsonUtils.getString(jo, "edate");
			jhdate = JsonUtils.getString(jo, "jhdate");
			interval = JsonUtils.getString(jo, "interval");
			isorder = JsonUtils.getString(jo, "isorder");
			bandwidth = JsonUtils.getString(jo, "bandwidth");
			time = JsonUtils.getString(jo, "time");
			actstate = JsonUtils.getString(jo, "actstate");
			
		}
	}
}
