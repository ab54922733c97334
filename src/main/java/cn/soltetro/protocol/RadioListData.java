/*
 * Serializable list of station entries that starts empty; it holds GeneralBaseData, so subtypes
 * can be stored.
 */
package cn.soltetro.protocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 电台播放列表（保存为本地默认电台）
 */
public class RadioListData implements Serializable {
	private static final long serialVersionUID = 1L;
	public ArrayList<GeneralBaseData> mList = new ArrayList<GeneralBaseData>();
}
