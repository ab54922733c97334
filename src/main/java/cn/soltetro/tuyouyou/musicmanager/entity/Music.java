/*
 * Holds one audio file's metadata plus its upload state, and derives display and sorting fields in
 * its setters. setTitle computes a pinyin form and an upper-case sort key, setSonger a pinyin form
 * of the singer, and setFileSize a megabyte label. Identity is key_id alone, used by equals,
 * hashCode and list lookups, while compareTo orders by sort key with '#' placed last.
 */
package cn.soltetro.tuyouyou.musicmanager.entity;

import android.text.TextUtils;

import cn.soltetro.tuyouyou.musicmanager.socket.SocketLogic;
import cn.soltetro.tuyouyou.musicmanager.tools.Utils;

import java.io.Serializable;

public class Music implements Serializable, Comparable<Music> {
	private static final long serialVersionUID = -5828605342283529783L;

	private String title;

	private String md5Name;

	private String extension;

	private String songer;

	private String filePath;

	public long fileSize;

	private String titlePY;

	private String songPy;

	private char sortKey;

	private String sizeText;

	/**
	 * Stays -1 until set, so all unset instances are equal to each other.
	 */
	private int key_id = -1;

	private boolean isSelected = false;

	public String getTitle() {
		return title;
	}

	/**
	 * An empty title keeps the previous pinyin and sort key.
	 */
	public void setTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			this.titlePY = Utils.getPingYin(title);
			this.sortKey = titlePY.toUpperCase().charAt(0);
		}
		this.title = title;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
		// Rounds to one decimal: 3,000,000 bytes is about 2.86 MB, times 10 rounds to 29, giving
		// "2.9M".
		float size = fileSize / 1024.0F / 1024.0F;
		sizeText = String.valueOf(Math.round(size * 10.0F) / 10.0F) + "M";
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getMd5Name() {
		return md5Name;
	}

	public void setMd5Name(String md5Name) {
		this.md5Name = md5Name;
	}

	public String getSonger() {
		return songer;
	}

	public void setSonger(String songer) {
		if (!TextUtils.isEmpty(songer)) {
			this.songPy = Utils.getPingYin(songer);
		}
		this.songer = songer;
	}

	public String getTitlePY() {
		return titlePY;
	}

	public String getSongPy() {
		return songPy;
	}

	public int getKey_id() {
		return key_id;
	}

	public void setKey_id(int key_id) {
		this.key_id = key_id;
	}

	public char getSortKey() {
		return sortKey;
	}

	public String getSizeText() {
		return sizeText;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	// ---------------------表示上传状态与进度---------------------------------//

	public int packageSize;

	// 0 未上传, 1 上传中, 2 等待上传, 3 上传完成
	public int state;

	/**
	 * Below state 3, progress is computed from fileSize, the last chunk index kept in packageSize,
	 * and the socket buffer size.
	 */
	public int getProgress() {
		if (this.state == 3) {
			return 100;
		} else {
			return Utils.getProgress(this.fileSize, packageSize,
					SocketLogic.BUFFER_MAX_SIZE);
		}
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	/**
	 * Equal keys give 0, a '#' key sorts after any other key, and otherwise the lower character
	 * comes first; for example 'A' comes before 'B' and 'Z' comes before '#'.
	 */
	@Override
	public int compareTo(Music another) {
		int flag = 1;
		if (sortKey == '#') {
			flag = another != null && another.sortKey == '#' ? 0 : 1;
		} else if (another != null && another.sortKey == '#') {
			flag = -1;
		} else if (sortKey <= another.sortKey) {
			flag = sortKey == another.sortKey ? 0 : -1;
		}
		return flag;
	}

	/**
	 * Equality is by key_id only, so two objects for different files with the same id count as the
	 * same for contains and remove.
	 */
	@Override
	public boolean equals(Object o) {
		Music other = (Music) o;
		return other.getKey_id() == this.key_id;
	}

	@Override
	public int hashCode() {
		return key_id;
	}

}
