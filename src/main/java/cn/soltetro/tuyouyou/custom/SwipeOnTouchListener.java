package cn.soltetro.tuyouyou.custom;

import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.lang.ref.WeakReference;

/**
 * Snaps swipe rows fully open or closed on release. At most one row stays open, tracked in a
 * static field shared by all instances; it holds the row weakly, so a closed screen is not kept.
 */
public class SwipeOnTouchListener implements View.OnTouchListener {

	private static WeakReference<HorizontalScrollView> _currentActiveHSV = new WeakReference<HorizontalScrollView>(null);
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean retValue = false;
		// Every view using this listener must carry a SwipeViewHolder as its tag, or this cast
		// fails.
		SwipeViewHolder holder = (SwipeViewHolder) v.getTag();
		
		// check if there is active hsv
		if (_currentActiveHSV.get() != null && _currentActiveHSV.get() != holder.hSView) {
			// Touching another row only closes the open one. That touch is not consumed and opens
			// nothing.
			_currentActiveHSV.get().smoothScrollTo(0, 0);
			_currentActiveHSV.clear();
		} else {
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				int scrollX = holder.hSView.getScrollX();
				// Child 1 of the container is the action area, and its width is the open distance.
				// With width 200, release at scrollX 99 closes and 100 opens.
				View llParent = holder.viewContainer.getChildAt(1);
				int actionW = llParent.getWidth();
				if (scrollX < (actionW / 2)) {
					holder.hSView.smoothScrollTo(0, 0);
				} else {
					holder.hSView.smoothScrollTo(actionW, 0);
					_currentActiveHSV = new WeakReference<HorizontalScrollView>(holder.hSView);

				}
				// Only ACTION_UP is consumed. Other events return false so the scroll view keeps
				// tracking the drag.
				retValue = true;
				break;

			default:
				break;
			}
		}
		return retValue;
	}

}
