/*
 * Feeds a sticky-header search screen that shows three groups in one list: hot search terms,
 * current hotspot items and search history, joined in that order into a single row list. Section
 * boundaries are computed once from the three list sizes, and a parallel key list gives hot rows
 * header id 1 and all later rows id 2, so hotspot and history rows share one sticky header.
 * getView picks the row kind from those boundaries. Its click handlers call back into the host
 * activity to record or clear history, and open the radio search results screen with the chosen
 * keyword.
 */
package cn.soltetro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.tuyouyou.activity.TuuSearchRadioActivity;
import cn.soltetro.tuyouyou.activity.TuuSearchRecommendActivity;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.LogUtils;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.XCFlowLayout;
import fm.toyoyo.speaker.bean.SearchListItemData;
import fm.toyoyo.speaker.layout.BaseLayout;
import fm.toyoyo.speaker.layout.LayoutRecommAd5;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter implements
		StickyListHeadersAdapter, SectionIndexer, OnClickListener {

	private Context mContext = null;
	/**
	 * Running start offsets of the hot, hotspot and history groups plus the total count; for 2
	 * hot, 3 hotspot and 4 history items it is {0, 2, 5, 9}.
	 */
	private int[] mSectionIndices;
	private Character[] mSectionLetters;
	private LayoutInflater mInflater;
	private ArrayList<SearchListItemData> mHotList = null;
	private ArrayList<SearchListItemData> mHotspotsList = null;
	private ArrayList<SearchListItemData> mHisList = null;
	private ArrayList<SearchListItemData> dataList = null;
	/**
	 * One key per row: "1" for hot rows and "2" for every other row; getHeaderId parses it.
	 */
	private ArrayList<String> sectionList = null;
	/**
	 * Host activity; the history callbacks run only when it is a TuuSearchRecommendActivity.
	 */
	private FragmentActivity fragment;

	public SearchAdapter(Context context, ArrayList<SearchListItemData> hotList, ArrayList<SearchListItemData> hotspots,
			ArrayList<SearchListItemData> hislList, FragmentActivity fragment) {
		mContext = context;
		mHotList = hotList;
		mHotspotsList=hotspots;
		LogUtils.v("mHotspotsList size "+ mHotspotsList.size());
		mHisList = hislList;
		this.fragment = fragment;
		mInflater = LayoutInflater.from(context);
		dataList = new ArrayList<SearchListItemData>();
		sectionList = new ArrayList<String>();
		// getView and the section methods assume this order: hot rows first, then hotspots, then
		// history.
		dataList.addAll(hotList);
		dataList.addAll(hotspots);
		dataList.addAll(hislList);
		mSectionIndices = getSectionIndices();
		mSectionLetters = getSectionLetters();
		// Keys are assigned after the merge so each row index maps to its group; only the hot
		// boundary is checked.
		for (int i = 0; i < dataList.size(); i++) {
			if (i < hotList.size()) {
				sectionList.add("1");
			} else {
				sectionList.add("2");
			}
		}

	}

	private int[] getSectionIndices() {
		// The four boundaries pair with the four letters from getSectionLetters.
		int[] sections = {0,mHotList.size(),mHotspotsList.size()+mHotList.size(),mHisList.size()+mHotspotsList.size()+mHotList.size()};
	return sections;
	}

	private Character[] getSectionLetters() {
		Character[] letters = { 'a', 'b','c','d' };
		return letters;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		HistoryHolder holder;
		// Hot rows ignore convertView and inflate a new layout, then add one TextView per term, so
		// a reused view never carries old tags.
		if (position < mSectionIndices[1]) {
			convertView = mInflater.inflate(R.layout.search_content_item2,parent, false);
			XCFlowLayout tagLayout = (XCFlowLayout) convertView.findViewById(R.id.labellayout_for_serchitem);
			
				if (mHotList != null && mHotList.size() > 0) {
					String[] mNames = dataList.get(position).mNames;
					// Horizontal margins are 8 on each side and vertical margins 18; the 36 added
					// to the heights below is the two vertical margins.
					MarginLayoutParams lp = new MarginLayoutParams(	LayoutParams.WRAP_CONTENT,	LayoutParams.WRAP_CONTENT);
					lp.leftMargin = 8;
					lp.rightMargin = 8;
					lp.topMargin = 18;
					lp.bottomMargin = 18;
					for (int i = 0; i < mNames.length; i++) {
						final TextView view = new TextView(mContext);		
						view.setText(mNames[i]);										
						// Each tag gets a random background drawable and the text color that
						// setViewColor pairs with it.
						int color =getRadomShape();
						view.setBackgroundResource(color);
						setViewColor(view, color);
						view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
						// Tapping a tag uses its text as the keyword: it goes into history when
						// the host supports that, then the radio search screen opens with it under
						// "kwd" and request code 1002.
						view.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								String searchCondition = (String) ((TextView) arg0).getText();
								if (fragment instanceof TuuSearchRecommendActivity) {
									((TuuSearchRecommendActivity)fragment).addHistory(searchCondition);
								}
								// 进入电台列表结果
								Intent intent = new Intent();
								intent.setClass(mContext,TuuSearchRadioActivity.class);
								intent.putExtra("kwd",searchCondition);
								ActivityUtils.startActivityForResult((TuuSearchRecommendActivity) fragment, intent,1002);
							}
						});
						tagLayout.addView(view, lp);
					}
					// Estimates the height the flow layout needs. One row is the first tag's
					// height plus margins, and another row is added each time the summed tag
					// widths pass the screen width less 20. For a 1080-pixel screen and three
					// 400-pixel tags, the third brings the sum to 1200 > 1060, so a second row
					// starts with width 400.
					int w1 = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
					int h1 = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
					TextView text1 = (TextView) tagLayout.getChildAt(0);
					text1.measure(w1, h1);
					int hight = text1.getMeasuredHeight() + 36;
					int rowWidth = 0;
					WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
					int width = wm.getDefaultDisplay().getWidth();
					for (int i = 0; i < tagLayout.getChildCount(); i++) {
						int w = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
						int h = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
						TextView text = (TextView) tagLayout.getChildAt(i);
						text.measure(w, h);
						rowWidth += text.getMeasuredWidth();
						if (width -20 < rowWidth) {
							hight = hight + text.getMeasuredHeight() + 36;
							rowWidth = text.getMeasuredWidth();
						}

					}
					// The computed height is set explicitly so the wrapped rows fit inside the
					// list row.
					ViewGroup.LayoutParams params = tagLayout.getLayoutParams();
					params.height = hight;
					tagLayout.setLayoutParams(params);
				}

			} else {                                                               //时事热点
				if (position >= mSectionIndices[1] && position < mSectionIndices[2]) {
					// Real hotspot items are drawn by a recommendation layout with ranking turned
					// on; a row flagged nothing is a placeholder instead.
					if(!dataList.get(position).nothing){
						LogUtils.v("listview");
	
						RecomBaseData data = dataList.get(position).data;
						data.hasRank = true;
						View view = null;
						// Any row kind may come back here; only a hotspot row's view is rebound.
						if (convertView == null || !(convertView.getTag() instanceof BaseLayout)) {
							LayoutRecommAd5 bl = new LayoutRecommAd5(mContext,parent, data);
							if (bl != null) {
								view = bl.mView;
								view.setTag(bl);
							}
						} else {
							((BaseLayout) convertView.getTag()).setData(data);
							view = convertView;
						}
						return view;
					}else{
						// The placeholder reuses a recycled view only if its tag is a
						// ShowViewHolder; otherwise it inflates its own layout.
						ShowViewHolder shwoholder;
						shwoholder = null;
						if (convertView != null) {
							Object obj = convertView.getTag();
							if (obj != null && obj instanceof ShowViewHolder) {
								shwoholder = (ShowViewHolder) obj;
							}
						}
						if (shwoholder == null) {
							ShowViewHolder shwoholder1=new ShowViewHolder();
							convertView = View.inflate(mContext,R.layout.album_list_info_show2, null);
	                         shwoholder1.image=(ImageView) convertView.findViewById(R.id.image); 
						     shwoholder=shwoholder1;
						     convertView.setTag(shwoholder1);
						}
						// The placeholder shows only when the hotspot group has exactly one row,
						// meaning it is the whole group; otherwise it is hidden.
						if(mSectionIndices[1]+1 ==mSectionIndices[2]){
							   convertView.setVisibility(View.VISIBLE);
							}
							else{
				
							   convertView.setVisibility(View.GONE);

							}
						

					}
					return convertView;
				} else {
					// In the history group, type 0 is a saved keyword with a remove icon and any
					// other type is the clear-history row. Both inflate a new view each time and
					// set no holder tag.
					if (dataList.get(position).type == 0) {
						holder = new HistoryHolder();
						convertView = mInflater.inflate(R.layout.search_content_item1,parent, false);
						holder.text = (TextView) convertView.findViewById(R.id.text);
						holder.imageIcon = (ImageView) convertView.findViewById(R.id.icon);
						holder.imageIcon.setVisibility(View.VISIBLE);
						holder.mainLayout2 = (RelativeLayout) convertView.findViewById(R.id.mainLayout);

						final String title1 = dataList.get(position).title1;
						holder.text.setText(title1);
						// The icon removes this keyword from history by its title. Tapping the row
						// adds the keyword to history and dismisses the popup when the host
						// supports that, then opens the radio search.
						holder.imageIcon.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								LogUtils.v("click imageIcon");
								if (fragment instanceof TuuSearchRecommendActivity) {
									((TuuSearchRecommendActivity)fragment).removeHistoryByName(title1);
								}
							}
						});
						holder.mainLayout2.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								String searchCondition = title1;
								if (fragment instanceof TuuSearchRecommendActivity) {
									((TuuSearchRecommendActivity)fragment).addHistory(searchCondition);
									((TuuSearchRecommendActivity)fragment).dismissPop();
								}
								// 进入电台列表结果
								Intent intent = new Intent();
								intent.setClass(mContext,TuuSearchRadioActivity.class);
								intent.putExtra("kwd",searchCondition);
								ActivityUtils.startActivityForResult(fragment, intent,1002);
							}
						});
					} else {
						holder = new HistoryHolder();
						convertView = mInflater.inflate(R.layout.item_title_search,parent, false);
						holder.text = (TextView) convertView.findViewById(R.id.text);
						holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.mainLayout);

						final String title1 = dataList.get(position).title1;
						holder.text.setText(title1);
						holder.mainLayout.setContentDescription("清空搜索历史记录"+title1);
						// Clears all history through the host activity.
						holder.mainLayout.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								if (fragment instanceof TuuSearchRecommendActivity) {
									((TuuSearchRecommendActivity)fragment).clearHistory();
								}
							}
						});
					}
				}
			}
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// Header holders are reused through the view tag, unlike history rows.
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.search_header_item, parent,false);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.title_layout = (RelativeLayout) convertView.findViewById(R.id.title_layout);
			holder.delete = (TextView) convertView.findViewById(R.id.delete);
			holder.line1 = (RelativeLayout) convertView.findViewById(R.id.search_space0);
			holder.line2 = (RelativeLayout) convertView.findViewById(R.id.search_space9);
			holder.toptittle = (RelativeLayout)convertView.findViewById(R.id.search_space);		
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}


		String sectionText = "";
		// Any saved history makes every header show the search-history title with the top spacer
		// and first divider hidden, whatever the position.
		if (mHisList.size() > 0) {
			holder.toptittle.setVisibility(View.GONE);
			holder.line1.setVisibility(View.GONE);
			sectionText = "搜索记录";
		} else {
			// With no history, a hot position gets the hot title and any later one the hotspot
			// title, as the sticky header asks for the first visible row.
			if(position<mSectionIndices[1]){
				sectionText = "热门搜索";
				holder.line1.setVisibility(View.GONE);
				holder.line2.setVisibility(View.GONE);
			}else{
				if(position>=mSectionIndices[1]){
					sectionText = "时事热点";
					holder.line1.setVisibility(View.VISIBLE);
					// The second divider is hidden when there are no hotspots or the first one is
					// the placeholder.
					if(mHotspotsList.size()==0||(mHotspotsList.get(0).nothing)){
						holder.line2.setVisibility(View.GONE);			
					}else{
						holder.line2.setVisibility(View.VISIBLE);	
					}	

				}
			}
		}

		holder.text.setText(sectionText);
		holder.text.setContentDescription("\u00a0");

		// The title layout is hidden when the host is the recommendation activity.
		if (fragment instanceof TuuSearchRecommendActivity) {
			holder.title_layout.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public int getPositionForSection(int section) {
		// Clamps the section into 0..3; for example, section 7 returns the total row count and -2
		// returns 0.
		if (section >= mSectionIndices.length) {
			section = mSectionIndices.length - 1;
		} else if (section < 0) {
			section = 0;
		}
		return mSectionIndices[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns one less than the index of the first boundary above the position. With {0, 2, 5,
		// 9}, position 3 first falls below 5 at index 2 and gives section 1. Positions at or past
		// the total give 3.
		for (int i = 0; i < mSectionIndices.length; i++) {
			if (position < mSectionIndices[i]) {
				return i - 1;
			}
		}
		return mSectionIndices.length - 1;
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}

	class HeaderViewHolder {
		TextView text;
		TextView delete;
		RelativeLayout title_layout;
		RelativeLayout line1;
		RelativeLayout line2;
		RelativeLayout toptittle;
	}

	private static class ShowViewHolder {
		ImageView image;
	}

	private class HistoryHolder {
		TextView text;
		TextView text1;
		TextView text2;
		TextView text3;
		ImageView imageIcon;
		LinearLayout mainLayout;
		RelativeLayout mainLayout2;
	}

	private class HotHolder {
		TextView text;
	}

	@Override
	public long getHeaderId(int position) {
		// the header id is the section key stored for each position
		return Integer.valueOf(sectionList.get(position));
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() != null) {
			String searchCondition = (String) v.getTag();
			if (fragment instanceof TuuSearchRecommendActivity) {
				((TuuSearchRecommendActivity)fragment).addHistory(searchCondition);
			}
			// 进入电台列表结果
			Intent intent = new Intent();
			intent.setClass(mContext, TuuSearchRadioActivity.class);
			intent.putExtra("kwd", searchCondition);
			ActivityUtils.startActivityForResult(fragment, intent, 1002);
		}
	}
	
	/**
	 * Picks one of four color resources with equal chance; the index stays in 0..3 because
	 * Math.random() is below 1.
	 */
	private int getRandomColor(){
		int[] arr = {R.color.random_color1, R.color.random_color2, R.color.random_color3, R.color.random_color4};
		int index = (int) (Math.random() * arr.length);
		int rand = arr[index];
		return rand;
	}
	
	/**
	 * Picks one of nine background drawables the same way, with an index in 0..8.
	 */
	private int getRadomShape(){
		int[] arr = {R.drawable.searchhotbg0_1, R.drawable.searchhotbg0_2, R.drawable.searchhotbg0_3, R.drawable.searchhotbg0_6,
				   R.drawable.searchhotbg0_8, R.drawable.searchhotbg0_4, R.drawable.searchhotbg0_7, R.drawable.searchhotbg0_9, R.drawable.searchhotbg0_5};
		int index = (int) (Math.random() * arr.length);
		int rand = arr[index];
		return rand;
	}
   /**
    * Maps each tag background drawable id to its fixed text color; an id not listed leaves the
    * text color as it was.
    */
   private void setViewColor(TextView view,int type){
		switch ( type )
		{
		case R.drawable.searchhotbg0_1:
			view.setTextColor(Color.parseColor("#feb04c"));
			break;
		case R.drawable.searchhotbg0_2:
			view.setTextColor(Color.parseColor("#ff8400"));
			break;
		case R.drawable.searchhotbg0_3:
			view.setTextColor(Color.parseColor("#67bdff"));
			break;
		case R.drawable.searchhotbg0_4:
			view.setTextColor(Color.parseColor("#f178ff"));
			break;
		case R.drawable.searchhotbg0_5:
			view.setTextColor(Color.parseColor("#fb6962"));
			break;
		case R.drawable.searchhotbg0_6:
			view.setTextColor(Color.parseColor("#52c276"));
			break;
		case R.drawable.searchhotbg0_7:
			view.setTextColor(Color.parseColor("#4ba7fc"));
			break;
		case R.drawable.searchhotbg0_8:
			view.setTextColor(Color.parseColor("#43d064"));
			break;
		case R.drawable.searchhotbg0_9:
			view.setTextColor(Color.parseColor("#fe885d"));
			break;
		default:
			break;
		}
	}
	
}
