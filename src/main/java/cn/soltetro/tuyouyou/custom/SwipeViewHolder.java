/*
 * Holds the horizontal scroll view of one swipe row and its inner container, which
 * SwipeOnTouchListener reads from the row's tag.
 */
package cn.soltetro.tuyouyou.custom;

import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class SwipeViewHolder {

	HorizontalScrollView hSView = null; //水平ScrollView实例
	LinearLayout viewContainer;       // Horizontal scroll view里的容器

}
