/*
 * List adapter with two modes. After setGeneralBaseDataList it shows one general row per item.
 * After setRecomBaseDataList it shows recommendation rows: a title row for each RecomTitleData and
 * a LayoutRecommAd5 view for every other item. Whether mRecomList is null decides which list is
 * used. The general setter clears it, while the recommendation setter leaves the general list in
 * place but unused. Both setters copy their input and notify the list. Three view types make the
 * ListView hand a recycled row only to the binder of the same kind.
 */
package fm.toyoyo.speaker.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecomTitleData;
import cn.soltetro.utils.CommUtils;

import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.layout.BaseLayout;
import fm.toyoyo.speaker.layout.LayoutRecommAd5;

import java.util.ArrayList;

/**
 * 通用列表适配器：显示GeneralBaseData列表（每行一项：图标、标题、简介），或推荐数据列表（标题行和推荐内容）。
 */
public class CommonListAdapter extends BaseAdapter {
	/** 每行一项的列表（电台、主持人） */
	public static final int MODE_LIST = 6;
	/** 每行一项的列表（社区） */
	public static final int MODE_COMMUNITY = 7;

	/**
	 * These values come from getItemViewType and must stay within 0..2 to match getViewTypeCount.
	 */
	private static final int TYPE_GENERAL = 0;
	private static final int TYPE_RECOM_TITLE = 1;
	private static final int TYPE_RECOM = 2;

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<GeneralBaseData> mGeneralList = new ArrayList<GeneralBaseData>();
	/**
	 * Non-null means recommendation mode. getCount, getItem, getItemViewType and getView all
	 * branch on it.
	 */
	private ArrayList<RecomBaseData> mRecomList = null;
	/**
	 * Only MODE_COMMUNITY changes rendering, by hiding empty intros. Any other value renders like
	 * MODE_LIST.
	 */
	private int mMode = MODE_LIST;

	public CommonListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 显示GeneralBaseData列表，数据被复制，之后对传入列表的修改要再次调用才显示
	 */
	public void setGeneralBaseDataList(ArrayList<GeneralBaseData> list, int mode) {
		// Clearing mRecomList switches the adapter back to general mode.
		mRecomList = null;
		mGeneralList = new ArrayList<GeneralBaseData>();
		if (list != null) {
			mGeneralList.addAll(list);
		}
		mMode = mode;
		notifyDataSetChanged();
	}

	/**
	 * 显示推荐数据列表
	 */
	public void setRecomBaseDataList(ArrayList<RecomBaseData> list) {
		// A null or empty input still switches to recommendation mode, which then shows zero rows
		// rather than the old general list.
		mRecomList = new ArrayList<RecomBaseData>();
		if (list != null) {
			mRecomList.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mRecomList != null ? mRecomList.size() : mGeneralList.size();
	}

	@Override
	public Object getItem(int position) {
		return mRecomList != null ? mRecomList.get(position) : mGeneralList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		if (mRecomList == null) {
			return TYPE_GENERAL;
		}
		// For example, a RecomTitleData at position 0 gives type 1, and any other item gives type
		// 2.
		return mRecomList.get(position) instanceof RecomTitleData ? TYPE_RECOM_TITLE : TYPE_RECOM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case TYPE_RECOM_TITLE:
			return getTitleView((RecomTitleData) mRecomList.get(position), convertView, parent);
		case TYPE_RECOM:
			return getRecomView(mRecomList.get(position), convertView, parent);
		default:
			return getGeneralView(mGeneralList.get(position), convertView, parent);
		}
	}

	private View getGeneralView(final GeneralBaseData data, View convertView, ViewGroup parent) {
		GeneralHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.common_list_item, parent, false);
			holder = new GeneralHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.common_item_logo);
			holder.title = (TextView) convertView.findViewById(R.id.common_item_title);
			holder.intro = (TextView) convertView.findViewById(R.id.common_item_intro);
			convertView.setTag(holder);
		} else {
			// A recycled view of this type was inflated in the branch above, so it carries a
			// GeneralHolder tag.
			holder = (GeneralHolder) convertView.getTag();
		}
		holder.title.setText(data.getTitle());
		holder.intro.setText(data.intro);
		// The intro is hidden only in community mode and only when it is null or empty. In list
		// mode an empty intro stays visible.
		holder.intro.setVisibility(mMode == MODE_COMMUNITY && isEmpty(data.intro) ? View.GONE : View.VISIBLE);
		CommUtils.setImage(holder.logo, data.logo, SolteTroApplication.getAlbumOption());
		// A new listener is set on each bind, so a recycled row clicks through to the item it now
		// shows, not the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				data.onClick(v);
			}
		});
		return convertView;
	}

	private View getTitleView(RecomTitleData data, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.common_list_title, parent, false);
		}
		((TextView) convertView.findViewById(R.id.common_title_text)).setText(data.title);
		// Both the text and the line visibility are set on every bind, because a recycled title
		// row still holds the previous item's state.
		convertView.findViewById(R.id.common_title_line).setVisibility(data.under_line ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private View getRecomView(RecomBaseData data, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The layout object is kept as the view's tag, so a recycled row is rebound through
			// BaseLayout.setData instead of being rebuilt.
			LayoutRecommAd5 layout = new LayoutRecommAd5(mContext, parent, data);
			convertView = layout.mView;
			convertView.setTag(layout);
		} else {
			((BaseLayout) convertView.getTag()).setData(data);
		}
		return convertView;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	private static class GeneralHolder {
		ImageView logo;
		TextView title;
		TextView intro;
	}
}
