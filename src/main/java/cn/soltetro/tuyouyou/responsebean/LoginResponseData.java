/*
 * Carries the three parts of a successful login reply: the user record, the token string and the
 * xmpp string. All three are set through the setters and read back unchanged.
 */
package cn.soltetro.tuyouyou.responsebean;

import cn.soltetro.tuyouyou.bean.UserBean;

import java.io.Serializable;

/**
 * userlogin 返回的data：用户信息、令牌和xmpp信息，由fastjson按字段名填充。
 */
public class LoginResponseData implements Serializable{

	private static final long serialVersionUID = 1L;
	private UserBean user;
	private String token;
	private String xmpp;
	
	public UserBean getUser() {
		return user;
	}
	public void setUser(UserBean user) {
		this.user = user;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getXmpp() {
		return xmpp;
	}
	public void setXmpp(String xmpp) {
		this.xmpp = xmpp;
	}
}
