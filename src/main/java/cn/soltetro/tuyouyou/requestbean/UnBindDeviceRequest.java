/*
 * Request bean for the userunbinding action. It names the device by sn and the user by ouid (an
 * int) and token, and the constructor sets the endpoint, action and appid.
 */
package cn.soltetro.tuyouyou.requestbean;

import engine.net.BaseRequest;

public class UnBindDeviceRequest extends BaseRequest {
	private static final long serialVersionUID = 1L;
	private int ouid;
	private String sn;
	private String token;
	private int appid;

	public UnBindDeviceRequest() {
		this.setDomainName("http://chat.service.example:5101/z/");
		this.setAction("userunbinding");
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

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}
}
