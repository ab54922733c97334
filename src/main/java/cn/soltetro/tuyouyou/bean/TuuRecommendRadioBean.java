/*
 * Serializable group of recommended radio entries: a source title and a list of TuuRecomChildBean
 * items held in the field named url. That list stays null until setUrl is called.
 */
package cn.soltetro.tuyouyou.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TuuRecommendRadioBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private String source; // 标题
	private ArrayList<TuuRecomChildBean> url; // 推荐子电台JSON数据
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public ArrayList<TuuRecomChildBean> getUrl() {
		return url;
	}
	public void setUrl(ArrayList<TuuRecomChildBean> url) {
		this.url = url;
	}
}
