/*
 * Holds request info and a verification code for the "verifycode" action. The constructor, which
 * sits after the appid accessors, presets the domain, the action and app id 3621.
 */
package cn.soltetro.tuyouyou.requestbean;

import engine.net.BaseRequest;

public class VerifycodeRequestData extends BaseRequest {
	private static final long serialVersionUID = 1L;
	/**
	 * req_info and verify_code stay null until their setters run.
	 */
	private String req_info;
	private String verify_code;
	private int appid;

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public VerifycodeRequestData() {
		this.setDomainName("http://chat.service.example:5101/z/");
		this.setAction("verifycode");
		this.setAppid(3621);
	}

	public String getReq_info() {
		return req_info;
	}

	public void setReq_info(String req_info) {
		this.req_info = req_info;
	}

	public String getVerify_code() {
		return verify_code;
	}

	public void setVerify_code(String verify_code) {
		this.verify_code = verify_code;
	}

}
