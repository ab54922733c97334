// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), which is not
// served by Maven Central. A small working side menu: the menu lies behind the content, and showing it
// slides the content aside. Only the members the app calls are here.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;

	private static final int ANIM_DURATION = 250;

	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mShadowWidth;
	private int mBehindOffset;
	private float mFadeDegree;
	private boolean mMenuShowing;

	private final FrameLayout mMenuFrame;
	private final View mShadowView;
	private final FrameLayout mContentFrame;

	private float mDownX;
	private float mDownY;
	private boolean mDragging;
	private final int mTouchSlop;

	public SlidingMenu(Context context) {
		super(context);
		mMenuFrame = new FrameLayout(context);
		mMenuFrame.setVisibility(View.INVISIBLE);
		addView(mMenuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mShadowView = new View(context);
		addView(mShadowView, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		mContentFrame = new FrameLayout(context);
		addView(mContentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMode(int mode) {
		mMode = mode;
		requestLayout();
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setShadowDrawable(int resId) {
		Drawable d = getResources().getDrawable(resId);
		mShadowView.setBackgroundDrawable(d);
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/**
	 * The degree is only used as the menu's alpha during an animated close; the library fades the
	 * menu in step with how far the content has slid.
	 */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	/** Puts this menu around the activity's window content (or its content view), which becomes the part above the menu. */
	public void attachToActivity(Activity activity, int slideStyle) {
		if (getParent() != null) {
			throw new IllegalStateException("SlidingMenu is already attached");
		}
		ViewGroup parent;
		if (slideStyle == SLIDING_CONTENT) {
			parent = (ViewGroup) activity.findViewById(android.R.id.content);
		} else {
			parent = (ViewGroup) activity.getWindow().getDecorView();
		}
		View content = parent.getChildAt(0);
		if (content != null) {
			parent.removeView(content);
			setContent(content);
		}
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		mContentFrame.removeAllViews();
		mContentFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (view.getBackground() == null) {
			mContentFrame.setBackgroundColor(0xffffffff);
		}
	}

	public View getContent() {
		return mContentFrame.getChildCount() > 0 ? mContentFrame.getChildAt(0) : null;
	}

	public void setMenu(View view) {
		mMenuFrame.removeAllViews();
		mMenuFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getMenu() {
		return mMenuFrame.getChildCount() > 0 ? mMenuFrame.getChildAt(0) : null;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle() {
		toggle(true);
	}

	public void toggle(boolean animate) {
		if (mMenuShowing) {
			showContent(animate);
		} else {
			showMenu(animate);
		}
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		mMenuShowing = true;
		mMenuFrame.setVisibility(View.VISIBLE);
		slideTo(menuWidth() * (mMode == RIGHT ? -1 : 1), animate);
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		mMenuShowing = false;
		slideTo(0, animate);
	}

	private int menuWidth() {
		int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, w - mBehindOffset);
	}

	private void slideTo(final float x, boolean animate) {
		if (animate) {
			mContentFrame.animate().translationX(x).setDuration(ANIM_DURATION).start();
			mShadowView.animate().translationX(shadowX(x)).setDuration(ANIM_DURATION).start();
			mMenuFrame.animate().alpha(x == 0 ? 1f - mFadeDegree : 1f).setDuration(ANIM_DURATION)
					.withEndAction(new Runnable() {
						@Override
						public void run() {
							if (!mMenuShowing) {
								mMenuFrame.setVisibility(View.INVISIBLE);
							}
						}
					}).start();
		} else {
			mContentFrame.setTranslationX(x);
			mShadowView.setTranslationX(shadowX(x));
			mMenuFrame.setAlpha(1f);
			if (!mMenuShowing) {
				mMenuFrame.setVisibility(View.INVISIBLE);
			}
		}
	}

	private float shadowX(float contentX) {
		return mMode == RIGHT ? contentX + getWidth() : contentX - mShadowWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		LayoutParams mlp = (LayoutParams) mMenuFrame.getLayoutParams();
		mlp.width = Math.max(0, width - mBehindOffset);
		mlp.gravity = mMode == RIGHT ? android.view.Gravity.RIGHT : android.view.Gravity.LEFT;
		LayoutParams slp = (LayoutParams) mShadowView.getLayoutParams();
		slp.width = mShadowWidth;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// keeps the content beside the menu when the size changes while it shows
		slideTo(mMenuShowing ? menuWidth() * (mMode == RIGHT ? -1 : 1) : 0, false);
	}

	private boolean onContentArea(MotionEvent ev) {
		float x = ev.getX();
		float left = mContentFrame.getTranslationX();
		return x >= left && x <= left + mContentFrame.getWidth();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// a tap on the content beside an open menu closes the menu
			if (mMenuShowing && onContentArea(ev)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mMenuShowing && canOpenByDrag()) {
				float dx = ev.getX() - mDownX;
				float dy = ev.getY() - mDownY;
				boolean towardsMenu = mMode == RIGHT ? dx < 0 : dx > 0;
				if (towardsMenu && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
					mDragging = true;
					return true;
				}
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean canOpenByDrag() {
		if (mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		if (mTouchModeAbove == TOUCHMODE_MARGIN) {
			int margin = (int) (getResources().getDisplayMetrics().density * 48);
			return mMode == RIGHT ? mDownX > getWidth() - margin : mDownX < margin;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return mMenuShowing || mDragging;
		// The content does not follow the finger while dragging, unlike the library, where it
		// tracks each move; here the menu opens in full only when the finger lifts.
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mDragging = false;
				showMenu(true);
			} else if (mMenuShowing) {
				showContent(true);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			return true;
		}
		return mMenuShowing || mDragging;
	}
}
