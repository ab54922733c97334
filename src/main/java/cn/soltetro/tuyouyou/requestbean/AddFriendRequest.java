/*
 * Request bean for the newaddusercontact action. The constructor fixes the endpoint, the action
 * and the appid, and the caller fills ouid, token, sn and nickname through the setters.
 */
package cn.soltetro.tuyouyou.requestbean;

import engine.net.BaseRequest;

public class AddFriendRequest extends BaseRequest {
	private static final long serialVersionUID = 1L;
	private String ouid;
	private String token;
	private String sn;
	private String nickname;
	private int appid;

	/**
	 * Every instance starts with these three values, and setAppid can still replace the id
	 * afterwards.
	 */
	public AddFriendRequest() {
		this.setDomainName("http://chat.service.example:5101/z/");
		this.setAction("newaddusercontact");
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

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}
}
