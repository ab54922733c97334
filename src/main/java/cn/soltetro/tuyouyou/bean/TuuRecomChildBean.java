/*
 * Holds one recommended station's id, names and image links, and turns it into either a station
 * list row or a group bean by copying the matching fields.
 */
package cn.soltetro.tuyouyou.bean;

import cn.soltetro.protocol.GetSavListData;

import java.io.Serializable;

/**
 * 推荐电台的子项（TuuRecommendRadioBean.url 里的一项），由fastjson按字段名填充。
 * SOURCE0/SOURCE1 的子项转成电台列表行，SOURCE2 的子项转成公共群。
 */
public class TuuRecomChildBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private int rid; // 电台id
	private String channelname; // 电台名
	private String audiourl; // 电台播放地址
	private String producer;  // 制作方
	private String compere; // 主持
	private String imageurl; // 封面
	private String thumburl; // 缩略图url
	private String flashimageurl; // flash大图
	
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
	public String getAudiourl() {
		return audiourl;
	}
	public void setAudiourl(String audiourl) {
		this.audiourl = audiourl;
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
	
	/**
	 * 转成电台列表的一行：预置电台（dataType 1，不能删除），CID和RID都是电台id，所以CID不会为null。
	 */
	public GetSavListData convert2SavListData(){
		GetSavListData data = new GetSavListData();
		// viewType 0 and dataType 1 are set the same way for every converted station.
		data.viewType = 0;
		data.dataType = 1;
		data.CName = channelname;
		// Joining with an empty string turns the int id into text, so rid 42 gives "42" for both
		// CID and RID, and an unset rid gives "0".
		data.CID = rid + "";
		data.RID = rid + "";
		// Only the play address goes over, as CAddr; the image links are not part of the row.
		data.CAddr = audiourl;
		return data;
	}
	
	/**
	 * 转成公共群：带上电台的各项信息，分组名由调用方设置。
	 */
	public MineGroupListBean convert2MineGroupListBean(){
		// Every field except audiourl is copied into the new bean.
		MineGroupListBean bean = new MineGroupListBean();
		bean.setRid(rid);
		bean.setChannelname(channelname);
		bean.setProducer(producer);
		bean.setCompere(compere);
		bean.setImageurl(imageurl);
		bean.setThumburl(thumburl);
		bean.setFlashimageurl(flashimageurl);
		return bean;
	}
}
