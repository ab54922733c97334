/*
 * ViewPager that moves forward one page every four seconds while auto-slide is on and the pager is
 * running, wrapping from the last page to the first. The host starts it with onResume and stops it
 * with onPause; detaching from the window also pauses it.
 */
package fm.toyoyo.speaker.lib;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 可自动轮播的ViewPager：开启自动轮播后，在onResume和onPause之间每隔一段时间翻到下一页。
 */
public class CustomViewpager extends ViewPager {
	/** 自动翻页间隔，毫秒 */
	private static final long SLIDE_INTERVAL = 4000;

	private boolean autoSlide = false;
	private boolean running = false;
	/**
	 * Created with no looper argument, so slideTask runs on the thread that built the view.
	 */
	private final Handler mHandler = new Handler();

	private final Runnable slideTask = new Runnable() {
		@Override
		public void run() {
			// Checked again on each run, so a post left from before a pause or setAutoSlide(false)
			// does nothing and does not reschedule.
			if (!running || !autoSlide) {
				return;
			}
			PagerAdapter adapter = getAdapter();
			// With zero or one page nothing moves, but the task still reschedules itself. Example
			// with 3 pages while on page 2: next is 3, which wraps to 0.
			if (adapter != null && adapter.getCount() > 1) {
				int next = getCurrentItem() + 1;
				if (next >= adapter.getCount()) {
					next = 0;
				}
				setCurrentItem(next, true);
			}
			mHandler.postDelayed(this, SLIDE_INTERVAL);
		}
	};

	public CustomViewpager(Context context) {
		super(context);
	}

	public CustomViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAutoSlide(boolean autoSlide) {
		this.autoSlide = autoSlide;
		if (autoSlide) {
			onResume();
		} else {
			onPause();
		}
	}

	/**
	 * 开始（或继续）自动轮播
	 */
	public void onResume() {
		// Removing pending posts first keeps repeated calls from stacking several timers.
		mHandler.removeCallbacks(slideTask);
		running = true;
		if (autoSlide) {
			mHandler.postDelayed(slideTask, SLIDE_INTERVAL);
		}
	}

	/**
	 * 暂停自动轮播
	 */
	public void onPause() {
		running = false;
		mHandler.removeCallbacks(slideTask);
	}

	@Override
	protected void onDetachedFromWindow() {
		onPause();
		super.onDetachedFromWindow();
	}
}
