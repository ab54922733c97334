/*
 * Holds registration input (password, login key, verification code and nickname) for the
 * "register" action. Unlike most beans here, appid is a String, and the constructor sets it to a
 * fixed string value instead of the number 3621.
 */
package cn.soltetro.tuyouyou.requestbean;

import engine.net.BaseRequest;

public class RegistRequestData extends BaseRequest {
	private static final long serialVersionUID = 1L;
	private String appid;
	/**
	 * pass, loginkey, verify_code and nick_name have no defaults and are null until set.
	 */
	private String pass;
	private String loginkey;
	private String verify_code;
	private String nick_name;

	public RegistRequestData() {
		this.setDomainName("http://chat.service.example:5101/z/");
		this.setAction("register");
		this.setAppid("YOUR_APP_ID");
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getLoginkey() {
		return loginkey;
	}

	public void setLoginkey(String loginkey) {
		this.loginkey = loginkey;
	}

	public String getVerify_code() {
		return verify_code;
	}

	public void setVerify_code(String verify_code) {
		this.verify_code = verify_code;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
}
