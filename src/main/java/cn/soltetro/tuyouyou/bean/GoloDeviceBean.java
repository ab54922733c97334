/*
 * Holds a bound device's serial number and numeric id as two plain fields with getters and
 * setters.
 */
package cn.soltetro.tuyouyou.bean;

/**
 * 用户绑定的设备，由fastjson按字段名读写（getuserbindinginfo 返回的列表项）。
 */
public class GoloDeviceBean {

	private String sn; // 设备序列号
	private int uid; // 设备id
	
	public String getSn() {
		return sn;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
}
