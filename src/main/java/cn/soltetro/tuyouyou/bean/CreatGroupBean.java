/*
 * Serializable holder for a room's integer id, name and verification text; each setter stores its
 * value unchecked, and unset fields stay 0 or null.
 */
package cn.soltetro.tuyouyou.bean;

import java.io.Serializable;

public class CreatGroupBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int tid; // 房间ID
	private String talkname; // 房间名称
	private String auth; // 房间验证信息
	public void setTid(int tid) {
		this.tid = tid;
	}
	public int getTid() {
		return tid;
	}
	public void setTalkname(String talkname) {
		this.talkname = talkname;
	}
	public String getTalkname() {
		return talkname;
	}
	public void setAuth(String auth) {
		this.auth = auth;
	}
	public String getAuth() {
		return auth;
	}
	
}
