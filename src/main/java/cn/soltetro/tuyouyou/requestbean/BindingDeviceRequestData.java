/*
 * Carries the parameters of a device-binding call: owner id, serial number, token, verification
 * code, app id and gender. The constructor fills in the domain, the "userbinding" action and app
 * id 3621, so a caller only sets the per-user fields.
 */
package cn.soltetro.tuyouyou.requestbean;

import engine.net.BaseRequest;

public class BindingDeviceRequestData extends BaseRequest {
	private static final long serialVersionUID = 1L;

	/**
	 * ouid is an int here, while several other beans in this package keep it as a String.
	 */
	private int ouid;
	private String sn;
	private String token;
	private String vcode;
	private int appid;
	private int gender;

	/**
	 * Sets all three values here; setAppid can still replace 3621 after construction.
	 */
	public BindingDeviceRequestData() {
		this.setDomainName("http://chat.service.example:5101/z/");
		this.setAction("userbinding");
		this.setAppid(3621);
	}

	public int getOuid() {
		return ouid;
	}

	public void setOuid(int ouid) {
		this.ouid = ouid;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getVcode() {
		return vcode;
	}

	public void setVcode(String vcode) {
		this.vcode = vcode;
	}

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}
}
