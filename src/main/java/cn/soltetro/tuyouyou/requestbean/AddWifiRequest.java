/*
 * Request bean for the adduserwifi action. It carries a network name and password for the user
 * identified by ouid and token, plus a uid string. Unlike AddFriendRequest, ouid is an int here.
 */
package cn.soltetro.tuyouyou.requestbean;

import engine.net.BaseRequest;

public class AddWifiRequest extends BaseRequest {
	private static final long serialVersionUID = 1L;
	private int ouid;
	private String token;
	private String name;
	private String password;
	private String uid;
	private int appid;

	/**
	 * The endpoint, action and appid are fixed at construction, and only appid has a setter here
	 * to change it later.
	 */
	public AddWifiRequest() {
		this.setDomainName("http://chat.service.example:5101/z/");
		this.setAction("adduserwifi");
		this.setAppid(3621);
	}

	public int getOuid() {
		return ouid;
	}

	public void setOuid(int ouid) {
		this.ouid = ouid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}
}
