package cn.soltetro.protocol;

/**
 * 收藏电台的一项操作，列表经 Gson 转成 UpUserPreferencePageData.pfs。
 * 添加：rtp、act=add、sn、rne 电台名、rul 播放地址、rid 电台 id；删除：act=delete、id 电台 id。
 */
public class UpCollectionBean {
	public String rtp;
	public String act;
	public String sn;
	public String rne;
	public String rul;
	public String rid;
	public String id;
}
