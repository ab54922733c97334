/*
 * Holds the parameters for removing a contact through the "newdeleteusercontact" action. It keeps
 * ouid as a String and fuid for the contact, and the constructor presets app id 3621.
 */
package cn.soltetro.tuyouyou.requestbean;

import engine.net.BaseRequest;

public class DeleteFriendRequest extends BaseRequest {
	private static final long serialVersionUID = 1L;
	private String ouid;
	/**
	 * Starts as an empty string rather than null, so getToken returns "" when no token has been
	 * set.
	 */
	private String token = "";
	private int appid;
	/**
	 * fuid defaults to 0 when setFuid is never called.
	 */
	private int fuid;

	public DeleteFriendRequest() {
		this.setDomainName("http://chat.service.example:5101/z/");
		this.setAction("newdeleteusercontact");
		this.setAppid(3621);
	}

	public void setOuid(String ouid) {
		this.ouid = ouid;
	}

	public String getOuid() {
		return ouid;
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

	public int getFuid() {
		return fuid;
	}

	public void setFuid(int fuid) {
		this.fuid = fuid;
	}

}
