/*
 * Vertical layout of a pull header, a ListView and a footer holding a "more" button.
 * onInterceptTouchEvent takes over a downward drag that begins while the list is at its top.
 * onTouchEvent then grows the header to half the drag distance, and on release starts a refresh if
 * the header reached mRefreshHeight. The host must call onRefreshComplete and onLoadMoreComplete
 * when its loads end, because mRefreshing and mLoadingMore block new pulls and loads until then.
 * Loading more starts either when the footer scrolls into view or when it is clicked, in both
 * cases through loadMore.
 */
package fm.toyoyo.speaker.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新列表：列表在顶部时下拉并松开即刷新（onRefresh）；列表底部的“更多”在滑到底或点击时加载下一页（onLoadMore）。
 * 列表本身是mListView。
 */
public class PullDownListView extends LinearLayout {

	/**
	 * Called from touch, click and scroll handlers on the UI thread. Each call should be answered
	 * later by the matching complete method.
	 */
	public interface OnRefreshListioner {
		void onRefresh();

		void onLoadMore();
	}

	public ListView mListView;

	private TextView mHeaderView;
	private TextView mMoreView;
	private OnRefreshListioner mRefreshListioner;

	/** 允许下拉刷新 */
	private boolean mRefreshEnable = true;
	/** 显示“更多” */
	private boolean mMoreEnable = false;
	/** 还有下一页 */
	private boolean mHasMore = true;
	/**
	 * Set by startRefresh and cleared only by onRefreshComplete. While it is set, pulls are not
	 * intercepted and loadMore returns early.
	 */
	private boolean mRefreshing = false;
	private boolean mLoadingMore = false;

	private float mDownY;
	private float mDownX;
	/**
	 * True from an intercepted move until up or cancel; while true, onTouchEvent handles the
	 * gesture itself.
	 */
	private boolean mPulling = false;
	private final int mTouchSlop;
	/** 下拉超过此高度松开即刷新 */
	private final int mRefreshHeight;

	private static final String TEXT_PULL = "下拉刷新";
	private static final String TEXT_RELEASE = "松开刷新";
	private static final String TEXT_REFRESHING = "正在刷新...";
	private static final String TEXT_MORE = "更多";
	private static final String TEXT_LOADING = "正在加载...";

	public PullDownListView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels, for example 120 at density 2. The footer padding is a quarter of this.
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		init(context);
	}

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);

		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setText(TEXT_PULL);
		// Height 0 keeps the header hidden until a pull or a refresh gives it a height.
		addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		mListView = new MoreListView(context);
		// Height 0 with weight 1 lets the list fill the space the header leaves.
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

		FrameLayout footer = new FrameLayout(context);
		mMoreView = new TextView(context);
		mMoreView.setGravity(Gravity.CENTER);
		mMoreView.setText(TEXT_MORE);
		int pad = mRefreshHeight / 4;
		mMoreView.setPadding(pad, pad, pad, pad);
		mMoreView.setVisibility(View.GONE);
		mMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		footer.addView(mMoreView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		// Added before any adapter is set and not selectable. The footer stays in the list, and
		// only mMoreView inside it changes visibility.
		mListView.addFooterView(footer, null, false);
	}

	public void setRefreshListioner(OnRefreshListioner listioner) {
		mRefreshListioner = listioner;
	}

	/**
	 * 是否允许下拉刷新
	 */
	public void setRefresh(boolean enable) {
		mRefreshEnable = enable;
	}

	/**
	 * 是否在列表底部显示“更多”；显示时认为还有下一页
	 */
	public void setMore(boolean enable) {
		mMoreEnable = enable;
		if (enable) {
			// Turning "more" on resets mHasMore to true. Turning it off leaves mHasMore as it was.
			mHasMore = true;
		}
		updateMoreView();
	}

	/**
	 * 是否还有下一页，没有时不再加载更多
	 */
	public void setHasMore(boolean hasMore) {
		mHasMore = hasMore;
		updateMoreView();
	}

	/**
	 * 刷新完成，收起下拉头
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderView.setText(TEXT_PULL);
		setHeaderHeight(0);
	}

	/**
	 * 加载更多完成
	 */
	public void onLoadMoreComplete() {
		mLoadingMore = false;
		updateMoreView();
	}

	private void updateMoreView() {
		if (mMoreEnable && mHasMore) {
			mMoreView.setVisibility(View.VISIBLE);
			mMoreView.setText(mLoadingMore ? TEXT_LOADING : TEXT_MORE);
		} else {
			mMoreView.setVisibility(View.GONE);
		}
	}

	private void loadMore() {
		// Stops duplicate loads from repeated scroll events or clicks, and stops a load while a
		// refresh is running.
		if (!mMoreEnable || !mHasMore || mLoadingMore || mRefreshing) {
			return;
		}
		mLoadingMore = true;
		updateMoreView();
		if (mRefreshListioner != null) {
			mRefreshListioner.onLoadMore();
		}
	}

	private void startRefresh() {
		mRefreshing = true;
		mHeaderView.setText(TEXT_REFRESHING);
		setHeaderHeight(mRefreshHeight);
		if (mRefreshListioner != null) {
			mRefreshListioner.onRefresh();
		}
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		// Skips the relayout when the height has not changed, as happens on many move events while
		// the height is held at the cap.
		if (lp.height != height) {
			lp.height = height;
			mHeaderView.setLayoutParams(lp);
		}
	}

	private boolean isListAtTop() {
		if (mListView.getChildCount() == 0) {
			return true;
		}
		// A list with no children counts as at the top. Otherwise the first row must be position 0
		// and must not be scrolled up under the top padding.
		return mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			float dx = ev.getX() - mDownX;
			// Intercepts only a mostly downward move past the touch slop. Resetting mDownY makes
			// the header grow from this point instead of jumping by the slop.
			if (mRefreshEnable && !mRefreshing && dy > mTouchSlop && dy > Math.abs(dx) && isListAtTop()) {
				mPulling = true;
				mDownY = ev.getY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPulling) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The header grows at half the finger's speed and is capped at twice mRefreshHeight.
			// Example with mRefreshHeight 120: a 300 px drag gives 150, which shows the release
			// text; a 200 px drag gives 100, which collapses on release.
			int height = (int) Math.max(0, (ev.getY() - mDownY) / 2);
			height = Math.min(height, mRefreshHeight * 2);
			setHeaderHeight(height);
			mHeaderView.setText(height >= mRefreshHeight ? TEXT_RELEASE : TEXT_PULL);
			return true;
		case MotionEvent.ACTION_UP:
			mPulling = false;
			// The release decision reads the height the last move set, so a pull with no move
			// after interception collapses.
			if (mHeaderView.getLayoutParams().height >= mRefreshHeight) {
				startRefresh();
			} else {
				setHeaderHeight(0);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			setHeaderHeight(0);
			return true;
		}
		// Any other action during a pull is consumed as well.
		return true;
	}

	/**
	 * 滑到底（“更多”露出）时自动加载更多
	 */
	private class MoreListView extends ListView {
		public MoreListView(Context context) {
			super(context);
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			// Fires only when the adapter has rows besides the header and footer and the last
			// position, the footer, is visible. The call is posted so loadMore runs after the
			// scroll pass, and its own guard drops repeats.
			if (mMoreEnable && mHasMore && !mLoadingMore && getAdapter() != null
					&& getCount() > getFooterViewsCount() + getHeaderViewsCount()
					&& getLastVisiblePosition() >= getCount() - 1) {
				post(new Runnable() {
					@Override
					public void run() {
						loadMore();
					}
				});
			}
		}
	}
}
