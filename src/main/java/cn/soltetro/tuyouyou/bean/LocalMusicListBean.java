/*
 * Serializable record of one song on local storage: its duration, size, name, singer, file path
 * and album, plus a selection flag. Each accessor stores or returns the value unchanged, with no
 * validation.
 */
package cn.soltetro.tuyouyou.bean;

import java.io.Serializable;

public class LocalMusicListBean implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private int duration ; // 时长
	/**
	 * Held as a long, so values past the int maximum of 2147483647 fit.
	 */
	private long size; // 大小
	private String sound_name; // 歌名
	private String sound_singer; // 歌手
	private String local_path; // 本地路径
	private String album;  // 唱片集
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
	public void setSound_name(String sound_name) {
		this.sound_name = sound_name;
	}
	public String getSound_name() {
		return sound_name;
	}
	public void setSound_singer(String sound_singer) {
		this.sound_singer = sound_singer;
	}
	public String getSound_singer() {
		return sound_singer;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public long getSize() {
		return size;
	}
	public void setLocal_path(String local_path) {
		this.local_path = local_path;
	}
	public String getLocal_path() {
		return local_path;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public int getDuration() {
		return duration;
	}
	public void setAlbum(String album) {
		this.album = album;
	}
	public String getAlbum() {
		return album;
	}
}
