/*
 * Groups local songs into an expandable list, one group per key taken from the first character of
 * each song name. setData wraps each bean in a dataHolder, sorts all holders by name with a
 * China-locale Collator, then buckets them into mHashMap under their firstLetter and sorts the
 * group keys the same way. mKeys gives the group order and mHashMap the children, so the two must
 * always be replaced together, as initData does. Child rows show the name, singer, size and a
 * selection icon, and carry their dataHolder as the view tag.
 */
package cn.soltetro.tuyouyou.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.tuyouyou.bean.LocalMusicListBean;
import cn.soltetro.tuyouyou.utils.GeneralUtils;
import cn.soltetro.utils.PinyinUtil;

import com.sina.weibo.sdk.register.mobile.PinyinUtils;

import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.lib.SolteTroApplication;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LocalMusicAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Maps each group key to its songs; every key in mKeys needs an entry here, or
	 * getChildrenCount and getChild fail with a NullPointerException.
	 */
	private HashMap<String, ArrayList<dataHolder>> mHashMap = new HashMap<String, ArrayList<dataHolder>>();
	private ArrayList<String> mKeys = new ArrayList<String>();
	/**
	 * Every holder in name order across all groups; setData empties the current list before
	 * replacing it with a new one, so a list obtained earlier from getAllData ends up empty.
	 */
	private ArrayList<dataHolder> mAllData= new ArrayList<dataHolder>();
	private Context mContext;
	
	
	public LocalMusicAdapter(Context context) {
		this.mContext = context;
	}

	
	
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	public ArrayList<dataHolder> getAllData()
	{
		return mAllData;
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		
	}

	@Override
	public int getGroupCount() {
		return mKeys.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mHashMap.get(mKeys.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns null past the last key instead of throwing, and getGroupView hides the row in
		// that case.
		if (groupPosition >= mKeys.size())
			return null;
		else
			return mKeys.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mHashMap.get(mKeys.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_elist_title, null);
		}
		
		if (getGroup(groupPosition) == null)
		{
			convertView.setVisibility(View.GONE);	
		}
		else
		{
			convertView.setVisibility(View.VISIBLE);
			TextView t = (TextView) convertView.findViewById(R.id.item_title);	
			t.setText(getGroup(groupPosition).toString());
			
		}
		
		convertView.setClickable(true);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_musiclist_item, null);
		}		
		
		// No ViewHolder is kept, so each findViewById runs on every bind; the dataHolder set as
		// the tag below lets click handlers reach the song.
		LocalMusicListBean fb = ((dataHolder)getChild(groupPosition, childPosition)).flb;
		TextView name = (TextView) convertView.findViewById(R.id.musiclist_item_name);//歌名
		name.setText(fb.getSound_name());
		TextView singerName = (TextView) convertView.findViewById(R.id.musiclist_item_singer);//歌手
		singerName.setText(fb.getSound_singer());
		TextView item_size = (TextView) convertView.findViewById(R.id.musiclist_item_item_size);//大小
		long size = fb.getSize();
		String result = GeneralUtils.bytes2kb(size);
		item_size.setText(result);
		ImageView select = (ImageView)convertView.findViewById(R.id.musiclist_item_delete_select);
		select.setVisibility(View.VISIBLE);
		// The icon follows the bean's selection flag, so changing getIsSelect and redrawing
		// updates the row.
		if (fb.getIsSelect())
			select.setImageResource(R.drawable.page_6_11);
		else
			select.setImageResource(R.drawable.page_6_12);
		convertView.setTag(getChild(groupPosition, childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		return childId;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return groupId;
	}
	
	/**
	 * Gives -1 when the key is not a group, and 0 only if mKeys is null.
	 */
	public int getIndexesPos(String index) {
		int i = 0;
		if (mKeys != null)
		{	
			i = mKeys.indexOf(index);
		}
		return i;
	}

	
	/**
	 * Serializable bundle of the same three structures that initData takes.
	 */
	public static class dataSave implements Serializable{
		private static final long serialVersionUID = 1L;
		public HashMap<String, ArrayList<dataHolder>> hashMap;
		public ArrayList<String> keys;
		public ArrayList<dataHolder> holders;
	};
	
	/**
	 * Stores the given references without copying, so a later setData clears the caller's map, key
	 * list and holder list in place.
	 */
	public void initData(HashMap<String, ArrayList<dataHolder>> hashMap, ArrayList<String> keys, ArrayList<dataHolder> mAllData)
	{
		mHashMap = hashMap;
		mKeys = keys;
		this.mAllData=mAllData;
		
	}
	
	public void setData(List<LocalMusicListBean> list) {
		// A null list leaves the current groups untouched.
		if(list == null)
			return;
		mHashMap.clear();
		mKeys.clear();
		mAllData .clear();
		mAllData = new ArrayList<dataHolder>();
		for (int i = 0; i < list.size(); i++) {
			dataHolder fb = new dataHolder(list.get(i));
			mAllData.add(fb);
		}
		
		// Sorting before grouping keeps each group's children in name order, since they are
		// appended in this sequence.
		Collections.sort(mAllData, new Custom_Comparator());
		
		
		for (dataHolder data : mAllData)
		{
			String key = data.firstLetter; //歌名首字母key
			// The first time a key is seen it gets a new list; contains is a linear scan of mKeys.
			if (mKeys.contains(key))
			{
				mHashMap.get(key).add(data);
			}
			else
			{
				mKeys.add(key);
				ArrayList<dataHolder> l = new ArrayList<LocalMusicAdapter.dataHolder>();
				l.add(data);
				mHashMap.put(key, l);
			}
		}
		
		// Group order follows the Collator, not the order in which keys were first met.
		Collections.sort(mKeys, new Custom_Comparator_String());
		
	}

	public static class dataHolder implements Serializable{
		private static final long serialVersionUID = 1L;
		
		public LocalMusicListBean flb;
		public String pinyin;
		public String firstLetter;
		public String firstLetterAll;
		
		/**
		 * Needs a non-empty sound name, since substring(0, 1) throws
		 * StringIndexOutOfBoundsException on an empty one; firstLetter becomes the group key and
		 * firstLetterAll the lower-cased spelling used in search text.
		 */
		public dataHolder(LocalMusicListBean flb)
		{
			this.flb = flb;
			String str = flb.getSound_name();
			pinyin = PinyinUtils.getInstance(SolteTroApplication.mContext).getPinyin(str);
			firstLetter = PinyinUtil.getSpell(str.substring(0, 1));
			firstLetterAll = PinyinUtil.getSpell(str).toLowerCase();
		}
		
		public String getSearchStr()
		{
			// Joins the raw name and its lower-cased spelling with a space, so one string holds
			// both forms.
			return flb.getSound_name()+ " " + firstLetterAll;
			
		}
	};
	
	//按歌名排序
		public class Custom_Comparator implements Comparator<dataHolder>{
			@Override
			public int compare(dataHolder l1, dataHolder l2) {
				Collator instance = Collator.getInstance(Locale.CHINA);
				// Collator results are clamped to -1, 0 or 1; compare runs twice, and a Collator
				// instance is fetched for each comparison.
				int result = instance.compare(l1.flb.getSound_name(), l2.flb.getSound_name()) < 0 ? -1
						: instance.compare(l1.flb.getSound_name(), l2.flb.getSound_name()) > 0 ? 1 : 0;
				

				return result;
		        }
		}
		
		public class Custom_Comparator_String implements Comparator<String>{
			@Override
			public int compare(String str1, String str2) {
				Collator instance = Collator.getInstance(Locale.CHINA);
				int result = instance.compare(str1, str2) < 0 ? -1
						: instance.compare(str1, str2) > 0 ? 1 : 0;

				return result;
		        }
		}

}
