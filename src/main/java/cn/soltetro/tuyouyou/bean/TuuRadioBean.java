/*
 * Serializable radio channel record that can be filled from a RadioData and compared by value.
 * radioDataConvert2TuuRadio copies the id, name, logo and url and stamps the current device's
 * serial. equals and hashCode both use only audiourl, channelname and imageurl, so two beans
 * matching on those three strings are equal whatever their rid or counts, and they behave
 * consistently as keys in hash collections.
 */
package cn.soltetro.tuyouyou.bean;

import android.text.TextUtils;

import cn.soltetro.protocol.RadioData;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

public class TuuRadioBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private int rid; // 电台id 
	private String channelname; // 电台名
	private String audiourl; // 电台播放地址
	private String producer;  // 制作方
	private String compere; // 主持
	private int totalnum; // 房间人数
	private int usernum; // 在线人数
	private String imageurl; // 群封面
	private String thumburl; // 缩略图url
	private String flashimageurl; // flash大图
	private String appimageurl; // app大图
	private String actname; // 活动名
	private String sn;
	
	public String getSn() {
		return sn;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public String getAudiourl() {
		return audiourl;
	}
	public void setAudiourl(String audiourl) {
		this.audiourl = audiourl;
	}
	public int getRid() {
		return rid;
	}
	public void setRid(int rid) {
		this.rid = rid;
	}
	public String getChannelname() {
		return channelname;
	}
	public void setChannelname(String channelname) {
		this.channelname = channelname;
	}
	public String getProducer() {
		return producer;
	}
	public void setProducer(String producer) {
		this.producer = producer;
	}
	public String getCompere() {
		return compere;
	}
	public void setCompere(String compere) {
		this.compere = compere;
	}
	public int getTotalnum() {
		return totalnum;
	}
	public void setTotalnum(int totalnum) {
		this.totalnum = totalnum;
	}
	public int getUsernum() {
		return usernum;
	}
	public void setUsernum(int usernum) {
		this.usernum = usernum;
	}
	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	public String getThumburl() {
		return thumburl;
	}
	public void setThumburl(String thumburl) {
		this.thumburl = thumburl;
	}
	public String getFlashimageurl() {
		return flashimageurl;
	}
	public void setFlashimageurl(String flashimageurl) {
		this.flashimageurl = flashimageurl;
	}
	public String getAppimageurl() {
		return appimageurl;
	}
	public void setAppimageurl(String appimageurl) {
		this.appimageurl = appimageurl;
	}
	public String getActname() {
		return actname;
	}
	public void setActname(String actname) {
		this.actname = actname;
	}
	
	/**
	 * Overwrites channelname, imageurl, audiourl and sn, while producer, counts and the other
	 * fields keep their old values. rd and rd.id must be non-null, since the id is trimmed before
	 * any check.
	 */
	public void radioDataConvert2TuuRadio(RadioData rd){
		// A blank or whitespace-only id leaves rid unchanged. Otherwise the trimmed text goes to
		// CommUtils.convert2int, e.g. " 42 " is passed as "42".
		if (!TextUtils.isEmpty(rd.id.trim())) {
			rid = CommUtils.convert2int(rd.id.trim());
		}
		channelname = rd.name;
		imageurl = rd.logo;
		audiourl = rd.url;
		// Reads the device from TuuUserManager at call time, so a current device must already be
		// set.
		sn = TuuUserManager.getInstance().getCurrentDevice().getSn();
	}

	@Override
	public String toString() {
		// Lists most fields, but leaves out audiourl and sn.
		return "TuuRadioBean [rid=" + rid + ", channelname=" + channelname
				+ ", producer=" + producer + ", compere=" + compere
				+ ", totalnum=" + totalnum + ", usernum=" + usernum
				+ ", imageurl=" + imageurl + ", thumburl=" + thumburl
				+ ", flashimageurl=" + flashimageurl + ", appimageurl="
				+ appimageurl + ", actname=" + actname + "]";
	}
	
	@Override
	public int hashCode() {
		// Uses the 31-multiplier hash over the three fields that equals compares, with null
		// counting as 0. With all three null it gives 31, then 31*31 = 961, then 961*31 = 29791.
		int result = 31 + (audiourl == null ? 0 : audiourl.hashCode());
		
		result = 31 * result + (channelname == null ? 0 : channelname.hashCode());
		
		result = 31 * result  + (imageurl != null? imageurl.hashCode():0);
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing getClass means an instance of a subclass never equals a plain TuuRadioBean.
		if (getClass() != obj.getClass())
			return false;
		TuuRadioBean other = (TuuRadioBean) obj;
		// For each field, two nulls count as equal; otherwise String.equals decides, and the first
		// mismatch returns false.
		if (audiourl == null) {
			if (other.audiourl != null)
				return false;
		} else if (!audiourl.equals(other.audiourl))
			return false;
		if (channelname == null) {
			if (other.channelname != null)
				return false;
		} else if (!channelname.equals(other.channelname))
			return false;
		if (imageurl == null) {
			if (other.imageurl != null)
				return false;
		} else if (!imageurl.equals(other.imageurl))
			return false;
		
		return true;
	}
	
}
