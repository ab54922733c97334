/*
 * Serializable pair of a group name and a verification string, stored and returned unchanged.
 */
package cn.soltetro.tuyouyou.bean;

import java.io.Serializable;

public class GetGroupNumBean implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String talkname; // 群名称
	private String verification; //随机数
	
	public String getTalkname() {
		return talkname;
	}
	public void setTalkname(String talkname) {
		this.talkname = talkname;
	}
	public String getVerification() {
		return verification;
	}
	public void setVerification(String verification) {
		this.verification = verification;
	}
	

}
