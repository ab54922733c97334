/*
 * Builds one tappable row, inflated from a layout, that offers more results for a search category,
 * using mView and mData from BaseLayout. The constructor inflates the row and binds the data at
 * once, and setData can rebind it later.
 */
package fm.toyoyo.speaker.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.SearchMoreData;
import cn.soltetro.utils.ClickUtils;

import fm.toyoyo.speaker.R;

/**
 * 搜索更多
 */
public class LayoutSearchMore extends BaseLayout{
	private TextView title;

	public LayoutSearchMore(Context context, ViewGroup viewGroup, RecomBaseData td) {
		super();
		init(context, viewGroup, td);
	}
	
	private void init(Context context, ViewGroup viewGroup, RecomBaseData td) {
		initView(context, viewGroup);
		setData(td);
	}

	private void initView(Context context, ViewGroup viewGroup) {
		mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.search_all_more, viewGroup, false);
		title = (TextView) mView.findViewById(R.id.title);
		mView.setOnClickListener(moreClick);
	}

    public View.OnClickListener moreClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// When ClickUtils reports a rapid repeat click, the tap is dropped before it reaches
        	// the data item.
        	if (ClickUtils.isFastDoubleClick()) {
        		// 快速双击
        		return;
        	}
        	if (mData != null) {
        		mData.OnClick(v);
        	}
        }
    };
    
	@Override
	public void setData(RecomBaseData td) {
		mData = td;
		if (mData != null) {
			mView.setVisibility(View.VISIBLE);
			// Any non-null data must be a SearchMoreData, or this cast throws ClassCastException.
			SearchMoreData rtd = (SearchMoreData) mData;
			title.setText("搜索更多" + rtd.title + "结果");
			// The title gets a non-breaking-space description while the row itself is described as
			// "进入" plus the category, so the row carries the spoken label.
			title.setContentDescription("\u00A0"); 
			mView.setContentDescription("进入" + rtd.title); 
		} else {
			mView.setVisibility(View.GONE);
		}
	}

}
