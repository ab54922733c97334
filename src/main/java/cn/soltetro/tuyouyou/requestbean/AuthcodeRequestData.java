/*
 * Holds the fields of an authcode request as plain getters and setters on a BaseRequest subclass.
 */
package cn.soltetro.tuyouyou.requestbean;

import engine.net.BaseRequest;

public class AuthcodeRequestData extends BaseRequest {
	private static final long serialVersionUID = 1L;
	private String req_info;
	private String is_check;
	private int isres;

	public int getIsres() {
		return isres;
	}

	public void setIsres(int isres) {
		this.isres = isres;
	}

	/**
	 * Starts isres at 3 rather than the int default of 0, so callers that never call setIsres read
	 * 3.
	 */
	public AuthcodeRequestData() {
		this.setIsres(3);
	}

	public String getReq_info() {
		return req_info;
	}

	public void setReq_info(String req_info) {
		this.req_info = req_info;
	}

	public String getIs_check() {
		return is_check;
	}

	public void setIs_check(String is_check) {
		this.is_check = is_check;
	}

}
