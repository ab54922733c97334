/*
 * Pairs a default room id with a list of room entries. The list starts as an empty ArrayList, but
 * setList can replace it with any list, null included, and getList hands back the stored reference
 * itself.
 */
package cn.soltetro.tuyouyou.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MineGroupBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int minitid; // 默认群id
	private List<MineGroupListBean> list = new ArrayList<>();

	public void setMinitid(int minitid) {
		this.minitid = minitid;
	}
	public int getMinitid() {
		return minitid;
	}
	public void setList(List<MineGroupListBean> list) {
		this.list = list;
	}
	public List<MineGroupListBean> getList() {
		return list;
	}

}
