/*
 * Hosts a list view inflated from a caller-chosen layout, plus optional wait and failure overlays,
 * inside a FrameLayout. The four-argument constructor inflates the layout into this view and
 * points the list's show/hide callbacks back at this class. It then hands the list the
 * recommendation and rank data. Lifecycle, refresh and scroll calls go to the list only when it
 * exists, so after the one-argument constructor they do nothing until init runs. Tapping the
 * failure view hides it, shows the wait indicator and asks the list to reload.
 */
package fm.toyoyo.speaker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.soltetro.protocol.UpRankListData;
import cn.soltetro.protocol.UpRecommendTripleData;

import fm.toyoyo.speaker.lib.BaseFindListView;
import fm.toyoyo.speaker.lib.BaseListView;

public class BaseFrameLayout extends FrameLayout implements InterfaceShowWaitOrFail{
	public Context mContext;
	public BaseListView mListView;
	private FrameLayout wait_progress;
	private View failLayout;

	public BaseFrameLayout(Context context, int layoutid, UpRecommendTripleData RecomData, UpRankListData upData) {
		super(context);
		init(context, layoutid, RecomData, upData);
	}
	
	public BaseFrameLayout(Context context) {
		super(context);
	}

	private BaseFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private BaseFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void init(Context context, int layoutid, UpRecommendTripleData RecomData, UpRankListData upData) {
		mContext = context;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View select_radio_view = layoutInflater.inflate(layoutid, this);
		// The view with id pullDownList in the given layout must be a BaseFindListView, or this
		// cast throws ClassCastException.
		mListView = (BaseFindListView) select_radio_view.findViewById(R.id.pullDownList);
		mListView.setFastScrollEnabled(true);
		// Lets the list drive this layout's wait and failure overlays through the
		// InterfaceShowWaitOrFail methods below.
		mListView.setInterfaceShowWaitOrFail(this);
		mListView.initRecomListView(mContext, RecomData, upData);
		
		// Missing wait_progress or failLayout ids leave those fields null, and the show/hide
		// methods then quietly do nothing.
		initWaitAndFailView(select_radio_view, this);
	}

	/**
	 * The retry target is a parameter rather than fixed to this, so a caller can route the failure
	 * tap to another handler.
	 */
	protected void initWaitAndFailView(View view, final InterfaceShowWaitOrFail showWaitOrFail) {
		wait_progress = (FrameLayout) view.findViewById(R.id.wait_progress);
		failLayout = view.findViewById(R.id.failLayout);
		if (failLayout != null) {
			failLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Hiding the failure view before showing the spinner means only the spinner is
					// visible while the reload runs.
					showWaitOrFail.hideFail();
					showWaitOrFail.showWait();
					showWaitOrFail.downRefreshData();
				}
			});
		}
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

	@Override
	public void hideWait() {
		if (wait_progress != null) {
			wait_progress.setVisibility(View.GONE);
		}
	}

	@Override
	public void showFail() {
		// Hiding the spinner first keeps the wait and failure views from showing at the same time.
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
