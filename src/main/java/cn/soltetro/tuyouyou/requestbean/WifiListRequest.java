/*
 * Request bean for the getuserwifis action. It needs only the user's ouid and token, and the
 * constructor sets the endpoint, action and appid.
 */
package cn.soltetro.tuyouyou.requestbean;

import engine.net.BaseRequest;

public class WifiListRequest extends BaseRequest {
	private static final long serialVersionUID = 1L;
	private int ouid;
	private String token;
	private int appid;

	public WifiListRequest() {
		this.setDomainName("http://chat.service.example:5101/z/");
		this.setAction("getuserwifis");
		this.setAppid(3621);
	}

	public int getOuid() {
		return ouid;
	}

	public void setOuid(int ouid) {
		this.ouid = ouid;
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
