/*
 * Groups a list of Music items into an expandable list whose sections are keyed by the spelled
 * first letter of each title. setData wraps every item in a dataHolder and sorts the holders by
 * title with a Chinese-locale Collator. It then files them by firstLetter in that order, so each
 * section stays title-sorted, and finally sorts the section keys. The view methods read section
 * order from mKeys and section contents from mHashMap. initData can install prebuilt structures
 * instead, such as those carried by dataSave. In delete mode, each row shows a selection icon that
 * follows Music.isSelected.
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

import cn.soltetro.tuyouyou.musicmanager.entity.Music;
import cn.soltetro.tuyouyou.utils.GeneralUtils;
import cn.soltetro.utils.NewLogUtils;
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

public class DeviceMusicAdapter extends BaseExpandableListAdapter {
    /**
     * Maps each section key to its holders in title order. Every key in mKeys needs an entry here,
     * because getChildrenCount and getChild look it up without checking for null.
     */
    private HashMap<String, ArrayList<dataHolder>> mHashMap;
    /**
     * Section order: index i here is group position i in the list.
     */
    private ArrayList<String> mKeys;
    private Context mContext;
    /**
     * Set by setDeleteMode and read only when child views are bound, so a change shows only after
     * the rows are redrawn.
     */
    private boolean isDelete = false;
    /**
     * Flat title-sorted list of every holder, as built by setData or passed to initData.
     */
    private ArrayList<dataHolder> mAllData;
    public DeviceMusicAdapter(Context context) {
        mHashMap = new HashMap<String, ArrayList<dataHolder>>();
        mKeys = new ArrayList<String>();
        mAllData = new ArrayList<dataHolder>();
        mContext = context;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
    public ArrayList<dataHolder> getAllData(){
        return mAllData;
    }
    /**
     * The observer is not passed to the base class, so no observer is kept by this adapter.
     */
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
        // An out-of-range position gives null instead of throwing, and getGroupView turns that
        // into a hidden row.
        return groupPosition >= mKeys.size() ? null : mKeys.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        NewLogUtils.d("KSZ5", "","groupPosition >= mKeys.size()="+(groupPosition >= mKeys.size()));
        // Either index being out of range yields null. The log lines record which of the three
        // branches was taken.
        if ( groupPosition >= mKeys.size() ) {
            NewLogUtils.d("KSZ5", "","getChild111111");
            return null;
        } else if (childPosition >= mHashMap.get(mKeys.get(groupPosition)).size()) {
            NewLogUtils.d("KSZ5", "","getChild22222");
            return null;
        } else {
            NewLogUtils.d("KSZ5", "","getChild33333");
            return mHashMap.get(mKeys.get(groupPosition)).get(childPosition);
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; since hasStableIds is false, the list does not rely on them
        // across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every section, and getCombinedChildId returns this same value,
        // so combined ids repeat across sections.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_elist_title, null);
        }
        // Reuses the inflated header row but hides it when the group position has no key.
        if (getGroup(groupPosition) == null) {
            convertView.setVisibility(View.GONE);
        }
        else {
            convertView.setVisibility(View.VISIBLE);

            TextView tv = (TextView) convertView.findViewById(R.id.item_title);
            tv.setText(getGroup(groupPosition).toString());

        }

        convertView.setClickable(true);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.fragment_musiclist_item, null);
        }

        // Positions must be valid here: getChild returns null when they are out of range, and the
        // cast result is dereferenced at once.
        Music fb = ((dataHolder) getChild(groupPosition, childPosition)).flb;

        TextView tv1 = (TextView) convertView.findViewById(R.id.musiclist_item_name);
        tv1.setText(fb.getTitle());

        TextView tv2 = (TextView) convertView.findViewById(R.id.musiclist_item_singer);
        tv2.setText(fb.getSonger());

        TextView tv3 = (TextView) convertView.findViewById(R.id.musiclist_item_item_size);
        long fileSize = fb.getFileSize();
        String strSize = GeneralUtils.bytes2kb(fileSize);
        tv3.setText(strSize);

        ImageView selImage = (ImageView) convertView.findViewById(R.id.musiclist_item_delete_select);
        // Outside delete mode the icon is hidden. Inside it, one of two drawables shows whether
        // this Music is selected.
        if (isDelete) {
            selImage.setVisibility(View.VISIBLE);
            if (fb.isSelected()) {
                selImage.setImageResource(R.drawable.page_6_11);
            }
            else {
                selImage.setImageResource(R.drawable.page_6_12);
            }
        }
        else {
            selImage.setVisibility(View.GONE);
        }

        // The view's tag holds the dataHolder, so click handlers can recover the row's item from
        // the view.
        convertView.setTag(getChild(groupPosition, childPosition));

        return convertView;
    }

    public void setDeleteMode(boolean isDel) {
        this.isDelete = isDel;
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
        // Always reports non-empty, even when there are no sections.
        return false;    }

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
     * Returns the group position of a section key, or -1 when the key is absent. It returns 0 only
     * when mKeys is null, which initData allows.
     */
    public int getIndexesPos(String keyWord) {
        if (mKeys != null) {
            return mKeys.indexOf(keyWord);
        }

        return 0;
    }

    /**
     * Stores the caller's objects by reference and does no sorting or grouping. The keys must
     * already be in display order, and each key must be present in the map.
     */
    public void initData(HashMap<String, ArrayList<dataHolder>> hm, ArrayList<String> keys, ArrayList<dataHolder> data) {
        mHashMap = hm;
        mKeys = keys;
        mAllData = data;
    }

    /**
     * A null list leaves the current data untouched. An empty list empties every section.
     */
    public void setData(List<Music> list) {
        if (list != null) {
            // These calls empty the very objects a caller may have supplied through initData or
            // received from getAllData, so the caller's references become empty too.
            mHashMap.clear();;
            mKeys.clear();;
            mAllData.clear();

            // A fresh list replaces the one just cleared, so references handed out earlier by
            // getAllData no longer track the adapter.
            mAllData = new ArrayList<dataHolder>();
            for (int i = 0; i < list.size(); i++) {
                dataHolder data = new dataHolder(list.get(i));
                mAllData.add(data);
            }
            // Sorting before grouping is what keeps each section's holders in title order. Each
            // holder is appended to its section in sorted sequence.
            Collections.sort(mAllData, new DeviceMusicAdapter.Custom_Comparator());
            // 将数据分组
            for (dataHolder data : mAllData) {
                String keyFirstLetter = data.firstLetter;// 首字母

                // For example, holders sorted as t1 (key "A"), t2 (key "B") and t3 (key "A") give
                // keys ["A","B"], with A mapped to [t1,t3] and B mapped to [t2].
                if (mKeys.contains(keyFirstLetter)) {
                    // 将分组好的装入hashmap
                    mHashMap.get(keyFirstLetter).add(data);
                } else {
                    // 将分组的key装入一个list
                    mKeys.add(keyFirstLetter);
                    // 新建一个数组
                    ArrayList<dataHolder> mArr = new ArrayList<dataHolder>();
                    mArr.add(data);
                    mHashMap.put(keyFirstLetter, mArr);
                }
            }
            // Keys are collected in order of first appearance in the title sort, so they are
            // sorted again here to fix section order.
            Collections.sort(mKeys, new DeviceMusicAdapter.Custom_Comparator_String());
        }
    }

    // 内部类，自定义Comparator
    public class Custom_Comparator implements Comparator<dataHolder> {
        /**
         * Orders holders by title under Chinese-locale collation and reduces the Collator result
         * to -1, 0 or 1. A new Collator instance is fetched on each call.
         */
        @Override
        public int compare(dataHolder l1, dataHolder l2) {
            // 按中文排序规则比较标题
            Collator cmp = Collator.getInstance(Locale.CHINA);
            if (cmp.compare(l1.flb.getTitle(), l2.flb.getTitle()) < 0) {
                return -1;
            } else if (cmp.compare(l1.flb.getTitle(), l2.flb.getTitle()) > 0) {
                return 1;
            }
            return 0;
        }

    }

    public class Custom_Comparator_String implements Comparator<String> {

        /**
         * Same collation applied directly to section keys.
         */
        @Override
        public int compare(String str1, String str2) {
            // 按中文排序规则比较
            Collator cmp = Collator.getInstance(Locale.CHINA);
            if (cmp.compare(str1, str2) < 0) {
                return -1;
            } else if (cmp.compare(str1, str2) > 0) {
                return 1;
            }
            return 0;
        }
    }
    /**
     * Wraps one Music with derived strings computed once, when the holder is built. The title must
     * be non-empty, because substring(0, 1) throws on an empty string.
     */
    public static class dataHolder implements Serializable {
        private static final long serialVersionUID = 1L;
        public Music flb;
        public String pinyin;
        public String firstLetter;
        public String firstLetterAll;

        public dataHolder(Music _flb) {
            flb = _flb;
            String name = _flb.getTitle();
            // pinyin is obtained through the Weibo SDK's PinyinUtils using the application's
            // static context, so that context must be set before any holder is made.
            pinyin = PinyinUtils.getInstance(
                    SolteTroApplication.mContext).getPinyin(
                    name);
            // The section key is the spell of the first character only. firstLetterAll spells the
            // whole title and lowercases it.
            firstLetter = PinyinUtil.getSpell(name.substring(0, 1));
            firstLetterAll = PinyinUtil.getSpell(name).toLowerCase();
        }

        /**
         * Joins the title and the full lowercase spelling with a space. For a firstLetterAll of
         * "abc" the result is the title followed by " abc".
         */
        public String getSearchStr() {
            return flb.getTitle() + " " + firstLetterAll;
        }
    }
    /**
     * 存储数据类
     *
     */
    public static class dataSave implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * These fields mirror the three arguments of initData, so a grouping built once can be
         * serialized and later restored without running setData again.
         */
        public HashMap<String, ArrayList<dataHolder>> hashMap;
        public ArrayList<String> keys;
        public ArrayList<dataHolder> holders;

    }
}
