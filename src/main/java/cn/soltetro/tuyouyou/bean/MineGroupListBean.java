/*
 * Serializable room entry that holds room counts, ownership, text and image URLs together with the
 * fields of a linked radio channel. It also carries a section label, and toString returns only
 * that label. Each setter stores its value unchanged.
 */
package cn.soltetro.tuyouyou.bean;

import java.io.Serializable;

public class MineGroupListBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private int tid; // 房间ID
	private int usernum; // 在线人数
	private int totalnum; // 房间人数
	/**
	 * True when the user owns the room, per its note; its getter is getCreate rather than the
	 * usual isCreate.
	 */
	private boolean create; // 是否是房主
	private String talkname; // 房间名称
	private String auth; // 群公告
	private String remark; // 群简介
	private String imageurl; // 群封面
	/**
	 * The fields from rid through flashimageurl describe a radio channel and sit in the same
	 * object as the room fields.
	 */
	private int rid; // 电台id 
	private String channelname; // 电台名
	private String producer;  // 制作方
	private String compere; // 主持
	private String thumburl; // 缩略图url
	private String flashimageurl; // flash大图
	
	/**
	 * This stays null until setPinnedSectionName is called, and toString returns it as is.
	 */
	private String pinnedSectionName = null;
	
	public void setPinnedSectionName(String pinnedSectionName) {
		this.pinnedSectionName = pinnedSectionName;
	}
	
	public String getPinnedSectionName() {
		return pinnedSectionName;
	}
	
	
	
	/**
	 * Returns only the section label, so no room field appears in the text. When no label is set
	 * this returns null, and string concatenation of the bean then yields "null".
	 */
	@Override
	public String toString() {
		
		return pinnedSectionName;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}
	public int getTid() {
		return tid;
	}
	public void setUsernum(int usernum) {
		this.usernum = usernum;
	}
	public int getUsernum() {
		return usernum;
	}
	public void setTotalnum(int totalnum) {
		this.totalnum = totalnum;
	}
	public int getTotalnum() {
		return totalnum;
	}
	public void setCreate(boolean create) {
		this.create = create;
	}
	public boolean getCreate() {
		return create;
	}
	public void setTalkname(String talkname) {
		this.talkname = talkname;
	}
	public String getTalkname() {
		return talkname;
	}
	public void setAuth(String auth) {
		this.auth = auth;
	}
	public String getAuth() {
		return auth;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getRemark() {
		return remark;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	public String getImageurl() {
		return imageurl;
	}
	public void setRid(int rid) {
		this.rid = rid;
	}
	public int getRid() {
		return rid;
	}
	public void setChannelname(String channelname) {
		this.channelname = channelname;
	}
	public String getChannelname() {
		return channelname;
	}
	public void setProducer(String producer) {
		this.producer = producer;
	}
	public String getProducer() {
		return producer;
	}
	public void setCompere(String compere) {
		this.compere = compere;
	}
	public String getCompere() {
		return compere;
	}
	public void setThumburl(String thumburl) {
		this.thumburl = thumburl;
	}
	public String getThumburl() {
		return thumburl;
	}
	public void setFlashimageurl(String flashimageurl) {
		this.flashimageurl = flashimageurl;
	}
	public String getFlashimageurl() {
		return flashimageurl;
	}
}
