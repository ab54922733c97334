/*
 * Bean for changing a talk's auth string. It uses the "modifytalkmessage" action, the same action
 * as the info and remark beans, and differs from them by carrying auth without remark. The
 * constructor presets the domain, the action and app id 3621.
 */
package cn.soltetro.tuyouyou.requestbean;

import engine.net.BaseRequest;

public class ReviseGroupAuthCodeRequest extends BaseRequest {
	private static final long serialVersionUID = 1L;
	private String ouid;
	private int uid;
	private String auth;
	/**
	 * tid selects the talk to modify and stays 0 unless setTid is called.
	 */
	private int tid;
	private String token = "";
	private int appid;

	public ReviseGroupAuthCodeRequest() {
		this.setDomainName("http://chat.service.example:5101/z/");
		this.setAction("modifytalkmessage");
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

	public void setTid(int tid) {
		this.tid = tid;
	}

	public int getTid() {
		return tid;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getAuth() {
		return auth;
	}

}
