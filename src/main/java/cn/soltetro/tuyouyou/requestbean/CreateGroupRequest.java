/*
 * Request bean for the createmytalk action. It holds the caller's identity (ouid as a string, uid
 * as an int, token) and the new group's details: name, verification, image URL, info and auth. The
 * constructor sets the endpoint, the action and the appid.
 */
package cn.soltetro.tuyouyou.requestbean;

import engine.net.BaseRequest;

public class CreateGroupRequest extends BaseRequest {
	private static final long serialVersionUID = 1L;
	private String ouid;
	private int uid;
	/**
	 * token is the only field with an initial value, so it is not null even if setToken is never
	 * called.
	 */
	private String token = "";
	private int appid;

	/**
	 * The remaining fields describe the group being created and stay null until their setters are
	 * called.
	 */
	private String talkname;
	private String verification;
	private String imageurl;
	private String info;
	private String auth;

	public CreateGroupRequest() {
		this.setDomainName("http://chat.service.example:5101/z/");
		this.setAction("createmytalk");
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

	public void setTalkname(String talkname) {
		this.talkname = talkname;
	}

	public String getTalkname() {
		return talkname;
	}

	public void setVerification(String verification) {
		this.verification = verification;
	}

	public String getVerification() {
		return verification;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getAuth() {
		return auth;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getInfo() {
		return info;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getImageurl() {
		return imageurl;
	}

}
