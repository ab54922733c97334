/*
 * Plain serializable holder of a logged-in user's id, phone number, nickname, avatar link, sex and
 * token, each kept as a string and read or written by field name.
 */
package cn.soltetro.tuyouyou.bean;

import java.io.Serializable;

/**
 * 登录用户信息，由fastjson按字段名读写（保存在本地的userjson也是这个格式）。
 */
public class UserBean implements Serializable{

	/**
	 * Fixed version id, so serialized copies stay readable while the set of fields is unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String user_id; // 用户id
	private String mobile; // 手机号
	private String nick_name; // 昵称
	private String face_url; // 头像地址
	private String sex; // 性别
	/**
	 * All fields stay null until they are set.
	 */
	private String token; // 登录令牌
	
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getNick_name() {
		return nick_name;
	}
	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
	public String getFace_url() {
		return face_url;
	}
	public void setFace_url(String face_url) {
		this.face_url = face_url;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
}
