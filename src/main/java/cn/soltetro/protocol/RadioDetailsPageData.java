/*
 * Serializable holder for one RadioData, which starts as a non-null default.
 */
package cn.soltetro.protocol;

import java.io.Serializable;

/**
 * 电台回听的播放数据：所属电台
 */
public class RadioDetailsPageData implements Serializable {
	private static final long serialVersionUID = 1L;
	public RadioData radio = new RadioData();
}
