/*
 * Holds the app id, serial number and channel name for the "deleteuoutingradio" action. The
 * constructor, placed after the accessors, presets the domain, the action and app id 3621.
 */
package cn.soltetro.tuyouyou.requestbean;

import engine.net.BaseRequest;

public class DeleteRadioRequest extends BaseRequest {

	private static final long serialVersionUID = 1L;
	private int appid;
	/**
	 * sn and channelname have no defaults and stay null until set.
	 */
	private String sn;
	private String channelname;

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getChannelname() {
		return channelname;
	}

	public void setChannelname(String channelname) {
		this.channelname = channelname;
	}

	public DeleteRadioRequest() {
		this.setDomainName("http://chat.service.example:5101/z/");
		this.setAction("deleteuoutingradio");
		this.setAppid(3621);
	}

}
