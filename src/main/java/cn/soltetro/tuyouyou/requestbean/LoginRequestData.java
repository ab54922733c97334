/*
 * Request bean for the userlogin action, carrying the login key and password. The constructor sets
 * the endpoint, action and appid. Its reply data fits LoginResponseData.
 */
package cn.soltetro.tuyouyou.requestbean;

import engine.net.BaseRequest;

public class LoginRequestData extends BaseRequest {
	private static final long serialVersionUID = 1L;
	private String loginkey;
	private String password;
	private int appid;

	public LoginRequestData() {
		this.setDomainName("http://chat.service.example:5101/z/");
		this.setAction("userlogin");
		this.setAppid(3621);
	}

	public String getLoginkey() {
		return loginkey;
	}

	public void setLoginkey(String loginkey) {
		this.loginkey = loginkey;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}
}
