/*
 * Serializable holder for one parsed recommend list, whose dataList starts as an empty list.
 */
package cn.soltetro.protocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 推荐列表：标题行与内容行按服务器给出的顺序排列
 */
public class RecommendTripleData implements Serializable {
	private static final long serialVersionUID = 1L;
	public ArrayList<RecomBaseData> dataList = new ArrayList<RecomBaseData>();
}
