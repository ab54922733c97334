/*
 * Base for reusable content views: a subclass builds mView and shows new data through setData.
 */
package fm.toyoyo.speaker.layout;

import android.view.View;

import cn.soltetro.protocol.RecomBaseData;

/**
 * 列表中一块推荐内容的视图：mView是它的根视图，setData可以换成新数据重用。
 */
public abstract class BaseLayout {
	public View mView;
	public RecomBaseData mData;

	public abstract void setData(RecomBaseData data);
}
