/*
 * Share content that init fills from a GeneralBaseData and that ThirdPartyCommon.share reads;
 * every field starts empty.
 */
package cn.soltetro.thirdparty;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.tuyouyou.bean.ShareDataYQYJ;

import java.io.Serializable;

/**
 * 要分享的内容：标题、副标题、图片和链接
 */
public class SharedData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title = "";
	public String subTitle = "";
	public String image_url = "";
	public String url = "";

	/**
	 * 从数据填写分享内容，返回自身以便连写
	 */
	public SharedData init(GeneralBaseData data) {
		// A null source leaves the fields as they are and still returns this.
		if (data == null) {
			return this;
		}
		// Branches are tried in order and the first match wins; the last branch uses getTitle and
		// getSubLine1 of any other row.
		if (data instanceof ShareDataYQYJ) {
			ShareDataYQYJ sd = (ShareDataYQYJ) data;
			title = sd.title;
			subTitle = sd.subtitle;
			image_url = sd.logo;
			url = sd.url;
		} else if (data instanceof cn.soltetro.protocol.SharedData) {
			cn.soltetro.protocol.SharedData sd = (cn.soltetro.protocol.SharedData) data;
			title = sd.title;
			subTitle = sd.subtitle;
			image_url = sd.logo;
			url = sd.url;
		} else {
			title = data.getTitle();
			subTitle = data.getSubLine1();
			image_url = data.logo;
			url = data.url;
		}
		return this;
	}
}
