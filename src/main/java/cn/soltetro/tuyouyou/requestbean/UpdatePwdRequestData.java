/*
 * Request bean for the setpass action. It carries the user's ouid and token, the current password
 * in pass, the new one in newpass, and ver. The constructor sets the endpoint, action and appid
 * before the setters fill the rest.
 */
package cn.soltetro.tuyouyou.requestbean;

import engine.net.BaseRequest;

public class UpdatePwdRequestData extends BaseRequest {
	private static final long serialVersionUID = 1L;
	private String ouid;
	private String token;
	private String pass;
	private String newpass;
	private String ver;
	private int appid;

	public UpdatePwdRequestData() {
		this.setDomainName("http://chat.service.example:5101/z/");
		this.setAction("setpass");
		this.setAppid(3621);
	}

	public String getOuid() {
		return ouid;
	}

	public void setOuid(String ouid) {
		this.ouid = ouid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getNewpass() {
		return newpass;
	}

	public void setNewpass(String newpass) {
		this.newpass = newpass;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}
}
