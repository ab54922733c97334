/*
 * Serializable friend record that also serves as its own sort element. Setting a non-empty
 * nickname derives an uppercase first letter from Utils.getPingYin, and compareTo orders friends
 * by that letter with '#' placed last.
 */
package cn.soltetro.tuyouyou.bean;

import android.text.TextUtils;

import cn.soltetro.tuyouyou.musicmanager.tools.Utils;

import java.io.Serializable;

public class FriendListBean implements Serializable , Comparable<FriendListBean>{
	private static final long serialVersionUID = 1L;
	private int fuid;
	private String nickname;
	private String face_url;
	private String updatetime;
	private String sn;
	private int snstate;
	
	/**
	 * This is the zero char until setNickname gets a non-empty name; a later null or empty
	 * nickname keeps the previous key.
	 */
	private char sortKey; // 昵称拼音首字母，用于排序
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		if (!TextUtils.isEmpty(nickname)) {
			// Takes the first char of the uppercased pinyin; for example, if getPingYin returns
			// "zhang", the key becomes 'Z'.
			sortKey = Utils.getPingYin(nickname).toUpperCase().charAt(0);
		}
		this.nickname = nickname;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public String getFace_url() {
		return face_url;
	}
	public void setFace_url(String face_url) {
		this.face_url = face_url;
	}
	public String getSn() {
		return sn;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public int getFuid() {
		return fuid;
	}
	public void setFuid(int fuid) {
		this.fuid = fuid;
	}
	public int getSnstate() {
		return snstate;
	}
	public void setSnstate(int snstate) {
		this.snstate = snstate;
	}
	
	public char getSortKey() {
		return sortKey;
	}
	/**
	 * Orders by sortKey, with '#' placed after every other key, so 'A' comes before 'B' and 'B'
	 * comes before '#'; two '#' keys are equal.
	 */
	@Override
	public int compareTo(FriendListBean another) {
		
		if (sortKey != '#'){
			if (another != null && another.sortKey == '#'){
				return -1;
			} else {
				// The argument is dereferenced here without a null check, so callers pass non-null
				// beans; plain char order decides, e.g. 'A' < 'B' gives -1.
				if (sortKey > another.sortKey)
					return 1;
				
				return (sortKey == another.sortKey)? 0 : -1;
				
			}
		} else {
			// A '#' key sorts after null and after every non-'#' key, and ties only with another
			// '#'.
			return another != null && another.sortKey == '#' ? 0 : 1;
		}
	}
	
	
}
