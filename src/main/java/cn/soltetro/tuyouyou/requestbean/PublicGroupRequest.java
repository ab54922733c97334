/*
 * Uses the same fields as the talk-name bean (ouid, uid, token, appid) but with the "getpopradio"
 * action. The constructor supplies the domain, the action and app id 3621.
 */
package cn.soltetro.tuyouyou.requestbean;

import engine.net.BaseRequest;

public class PublicGroupRequest extends BaseRequest{

	private static final long serialVersionUID = 1L;
	private String ouid;
	private int uid;
	/**
	 * token defaults to an empty string rather than null.
	 */
	private String token = "";
	private int appid;

	public PublicGroupRequest(){
		this.setDomainName("http://chat.service.example:5101/z/");
		this.setAction("getpopradio");
		this.setAppid(3621);
	}
	
	public void setOuid(String ouid) {
		this.ouid = ouid;
	}

	public String getOuid() {
		return ouid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getUid() {
		return uid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public int getAppid() {
		return appid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
