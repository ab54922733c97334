/*
 * Serializable record for one song entry: an integer key, title, singer and file size, plus a
 * selection flag. Each setter stores its value unchanged with no checks, and unset fields keep
 * their defaults.
 */
package cn.soltetro.tuyouyou.bean;

import java.io.Serializable;

public class DeviceMusicListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int key_id; // key
	private String title; // 歌名 
	private String songer; // 歌手
	/**
	 * Held as a long, so sizes past the int maximum of 2147483647 fit without overflow.
	 */
	private long fileSize;  // song_file文件大小
	/**
	 * This is not song data; it is false until set, and marks the entry during multi-select
	 * deletion.
	 */
	private boolean isSelect;//用于多选删除标识
	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	public boolean getIsSelect() {
		return isSelect;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setSonger(String songer) {
		this.songer = songer;
	}
	public String getSonger() {
		return songer;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	public long getFileSize() {
		return fileSize;
	}
	public void setKey_id(int key_id) {
		this.key_id = key_id;
	}
	public int getKey_id() {
		return key_id;
	}
}
