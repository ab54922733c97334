/*
 * Serializable holder of one saved Wi-Fi network: the server's record id, its name, its password
 * and its update time, all kept as given.
 */
package cn.soltetro.tuyouyou.bean;

import java.io.Serializable;

/**
 * 用户保存的Wi-Fi信息，由fastjson按字段名读写（getuserwifis 返回的列表项）。
 */
public class WifiBean implements Serializable{

	/**
	 * Fixed version id, so serialized copies stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private int id; // 服务端记录id
	private String name; // Wi-Fi名称
	private String password; // Wi-Fi密码
	private String updatetime; // 更新时间
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
}
