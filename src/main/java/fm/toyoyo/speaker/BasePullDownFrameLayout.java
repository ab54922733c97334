/*
 * Wraps a pull-to-refresh list in a FrameLayout with wait and failure overlays, inflated from a
 * caller-chosen layout. init looks up the overlays and the PullDownListView. It registers this
 * class as the pull listener and takes the inner list view from the pull view. When the user
 * pulls, onRefresh asks the list to reload. When the list reports completion through the
 * refreshComplete callback, the pull header is told the refresh is over. The other public methods
 * forward lifecycle, data and scroll calls to the list, guarded against a null list.
 */
package fm.toyoyo.speaker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.soltetro.protocol.UpRankListData;
import cn.soltetro.protocol.UpRecommendTripleData;

import fm.toyoyo.speaker.lib.BaseListView;
import fm.toyoyo.speaker.lib.PullDownListView;
import fm.toyoyo.speaker.lib.refreshComplete;

public class BasePullDownFrameLayout extends FrameLayout implements PullDownListView.OnRefreshListioner, InterfaceShowWaitOrFail{
	public Context mContext;
	public PullDownListView mPullDownView;
	public BaseListView mListView;
	private FrameLayout wait_progress;
	private View failLayout;
	/**
	 * Not assigned anywhere in this class; the list reports to this through
	 * setInterfaceShowWaitOrFail instead.
	 */
	public InterfaceShowWaitOrFail mShowWaitOrFail;

	public BasePullDownFrameLayout(Context context, int layoutid, UpRecommendTripleData RecomData, UpRankListData upData) {
		super(context);
		init(context, layoutid, RecomData, upData);
	}
	
	private BasePullDownFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private BasePullDownFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void init(Context context, int layoutid, UpRecommendTripleData RecomData, UpRankListData upData) {
		mContext = context;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View select_radio_view = layoutInflater.inflate(layoutid, this);
		wait_progress = (FrameLayout) select_radio_view.findViewById(R.id.wait_progress);
		failLayout = select_radio_view.findViewById(R.id.failLayout);
		mPullDownView = (PullDownListView) select_radio_view.findViewById(R.id.pullDownList);
		// Pulling the list down now calls onRefresh on this layout.
		mPullDownView.setRefreshListioner(this);
		// The pull view's inner list must be a BaseListView, or this cast throws
		// ClassCastException.
		mListView = (BaseListView)mPullDownView.mListView;
		mListView.setFastScrollEnabled(true);
		mListView.setInterfaceShowWaitOrFail(this);
		mListView.initRecomListView(mContext, RecomData, upData);
		// Without this callback the pull header would stay in its refreshing state after the list
		// finishes loading.
		mListView.setrefreshCompleteListenser(new refreshComplete(){
			@Override
			public void complete() {
				mPullDownView.onRefreshComplete();
			}
		});
	}
	
	@Override
	public void onRefresh() {
		// Not null-guarded, because init assigns mListView in the same call that registers this
		// listener.
		mListView.downRefreshData();
	}
	
	@Override
	public void onLoadMore() {
	}
	
	public void refreshData(){
		if(mListView != null){
			mListView.refreshData();
		}
	}

	public void onPause(){
		if(mListView != null){
			mListView.onPause();
		}
	}
	
	public void onResume(){
		if(mListView != null){
			mListView.onResume();
		}
	}

	public void clearData() {
		// Detaches every child, including the list and both overlays, so the layout shows nothing
		// afterwards. The mListView reference is kept so its data can still be cleared.
		removeAllViews();
		if(mListView != null){
			mListView.clearData();
		}
	}
	
	public void PreferenceChanged() {
		if(mListView != null){
			mListView.PreferenceSetChanged();
		}
	}
	
	public void scroll2Top() {
		if (mListView != null) {
			mListView.setSelection(0);
		}
	}
	
	@Override
	public void showWait() {
		if (wait_progress != null) {
			wait_progress.setVisibility(View.VISIBLE);
		}
	}
	
	public void scrollBottom(){
		if(mListView != null){
			// Selects the last row by index: with 20 rows, getCount() - 1 selects position 19.
			mListView.setSelection(mListView.getCount() - 1);
		}
	}

	@Override
	public void hideWait() {
		if (wait_progress != null) {
			wait_progress.setVisibility(View.GONE);
		}
	}

	@Override
	public void showFail() {
		// Hiding the spinner first keeps the wait and failure views from showing together.
		hideWait();
		if (failLayout != null) {
			failLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hideFail() {
		if (failLayout != null) {
			failLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void downRefreshData() {
		if (mListView != null) {
			mListView.downRefreshData();
		}
	}
}
