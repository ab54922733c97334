/*
 * Updates one contact through "newupdateusercontact": fuid picks the contact, nickname and state
 * carry the new values, and ouid with token identify the user. The constructor fills in the
 * domain, the action and app id 3621.
 */
package cn.soltetro.tuyouyou.requestbean;

import engine.net.BaseRequest;

public class UpdateFriendRequest extends BaseRequest {
	private static final long serialVersionUID = 1L;
	private String ouid;
	private String token = "";
	private int appid;
	/**
	 * nickname starts empty rather than null, so a bean built without setNickname holds an empty
	 * string.
	 */
	private String nickname = "";
	private int fuid;
	/**
	 * state defaults to 0 until setState is called.
	 */
	private int state;

	public UpdateFriendRequest() {
		this.setDomainName("http://chat.service.example:5101/z/");
		this.setAction("newupdateusercontact");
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

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname() {
		return nickname;
	}

	public int getFuid() {
		return fuid;
	}

	public void setFuid(int fuid) {
		this.fuid = fuid;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
