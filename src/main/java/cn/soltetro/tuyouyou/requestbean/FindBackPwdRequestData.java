/*
 * Request bean for the resetpass action. It carries req, a verification code, the new password and
 * its confirmation, and has no ouid or token. The constructor sets the endpoint, action and appid.
 */
package cn.soltetro.tuyouyou.requestbean;

import engine.net.BaseRequest;

public class FindBackPwdRequestData extends BaseRequest {
	private static final long serialVersionUID = 1L;
	private String req;
	private String verify_code;
	private String pass;
	private String confirm_pass;
	private int appid;

	public FindBackPwdRequestData() {
		this.setDomainName("http://chat.service.example:5101/z/");
		this.setAction("resetpass");
		this.setAppid(3621);
	}

	public String getReq() {
		return req;
	}

	public void setReq(String req) {
		this.req = req;
	}

	public String getVerify_code() {
		return verify_code;
	}

	public void setVerify_code(String verify_code) {
		this.verify_code = verify_code;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getConfirm_pass() {
		return confirm_pass;
	}

	public void setConfirm_pass(String confirm_pass) {
		this.confirm_pass = confirm_pass;
	}

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}
}
