package com.raldeza.communication;

/**
 * What one sound-wave exchange carries: on sending, the Wi-Fi name and password, how many times to
 * play them and the pause between plays; on receiving, the recognised text.
 */
public class SoundCommunicationData {
	/** 播放次数 */
	private int playCount;
	/** 数据类型 */
	private byte type;
	private String ssid;
	private String pwd;
	/** 识别出的数据 */
	private String dataStr;
	/** 每次播放之间的间隔，毫秒 */
	private int delay;

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setDataStr(String dataStr) {
		this.dataStr = dataStr;
	}

	public int getDelay() {
		return delay;
	}
}
