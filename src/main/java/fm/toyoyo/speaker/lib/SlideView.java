/*
 * Base for the page indicator of a sliding banner. Its three methods do nothing here, so callers
 * can invoke them on this class without effect.
 */
package fm.toyoyo.speaker.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 轮播图的页码指示器基类：子类画出指示图片。
 */
public class SlideView extends RelativeLayout {

	public SlideView(Context context) {
		super(context);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置选中和未选中的指示图片
	 */
	public void setImage(int selected, int normal) {
	}

	/**
	 * 设置指示图片的个数
	 */
	public void setTagImage(int count) {
	}

	/**
	 * 改变当前页的指示
	 */
	public void updateIndex(int curIndex) {
	}
}
