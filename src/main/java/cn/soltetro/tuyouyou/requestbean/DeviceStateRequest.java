/*
 * Queries online status for one uid through the "getonlinestatus" action, with the domain and app
 * id 3621 set by the constructor.
 */
package cn.soltetro.tuyouyou.requestbean;

import engine.net.BaseRequest;

public class DeviceStateRequest extends BaseRequest {

	private static final long serialVersionUID = 1L;

	private int appid;

	/**
	 * uid stays 0 until setUid is called.
	 */
	private int uid;

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public DeviceStateRequest() {
		this.setDomainName("http://chat.service.example:5101/z/");
		this.setAction("getonlinestatus");
		this.setAppid(3621);
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

}
