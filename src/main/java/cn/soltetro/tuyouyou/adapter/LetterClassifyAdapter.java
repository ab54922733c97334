/*
 * Groups a friend list into an expandable list whose sections are keyed by the spelled first
 * letter of each friend's display name. setData wraps every FriendListBean in a dataHolder and
 * sorts by nickname under Chinese-locale collation. It then files holders by firstLetter in that
 * order and sorts the keys afterwards. Group views show the key; child views show nickname, sn and
 * a face image loaded through CommUtils. When the nickname is empty, the dataHolder uses sn as the
 * name.
 */
package cn.soltetro.tuyouyou.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.tuyouyou.bean.FriendListBean;
import cn.soltetro.utils.CommUtils;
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

public class LetterClassifyAdapter extends BaseExpandableListAdapter {
    /**
     * Maps each section key to its holders. Every key in mKeys must be present, because group and
     * child lookups index this map directly.
     */
    private HashMap<String, ArrayList<dataHolder>> mHashMap;
    private ArrayList<String> mKeys;
    private Context mContext;

    /**
     * Flat list of every holder in nickname order.
     */
    private ArrayList<dataHolder> mAllData;
    public LetterClassifyAdapter(Context context) {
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
     * The observer is not handed to the base class, so none is kept here.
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
        // A group past the end gives null, and getGroupView then hides the header row.
        return groupPosition >= mKeys.size() ? null : mKeys.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Unlike getGroup, this has no bounds check: an invalid position throws from the list
        // lookup instead of returning null.
        return mHashMap.get(mKeys.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in each section. With hasStableIds false, the list does not
        // depend on them staying fixed.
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
        if (getGroup(groupPosition) == null) {
            convertView.setVisibility(View.GONE);
        }
        else {
            convertView.setVisibility(View.VISIBLE);

            TextView tv = (TextView) convertView.findViewById(R.id.item_title);
            // The empty-string prefix turns the key object into text for the header.
            tv.setText("" + getGroup(groupPosition));
        }

        convertView.setClickable(true);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.fragment_friendlist_item, null);
        }

        // The dataHolder for this row must exist at these positions, because flb is read at once.
        FriendListBean fb = ((dataHolder) getChild(groupPosition, childPosition)).flb;

        TextView tv1 = (TextView) convertView.findViewById(R.id.friendlist_item_name);
        tv1.setText(fb.getNickname());

        TextView tv2 = (TextView) convertView.findViewById(R.id.friendlist_item_num);
        // sn is concatenated with an empty string so that setText receives text.
        tv2.setText(fb.getSn() + "");

        ImageView iv = (ImageView) convertView.findViewById(R.id.friendlist_item_head);

        String url = fb.getFace_url();
        // Loads the friend's face image from its URL into the row's ImageView through the shared
        // CommUtils helper.
        CommUtils.SetImageForTUU(iv, url, 2);

        // The row's dataHolder goes into the tag for click handlers to read back.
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
        // Reports non-empty even with no friends.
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
     * Returns -1 for an unknown key. It returns 0 only when mKeys is null, which can happen after
     * initData.
     */
    public int getIndexesPos(String keyWord) {
        if (mKeys != null) {
            return mKeys.indexOf(keyWord);
        }

        return 0;
    }

    /**
     * Adopts the caller's objects by reference without re-sorting, so the keys must arrive in
     * display order and each must have a map entry.
     */
    public void initData(HashMap<String, ArrayList<dataHolder>> hm, ArrayList<String> keys, ArrayList<dataHolder> data) {
        mHashMap = hm;
        mKeys = keys;
        mAllData = data;
    }

    /**
     * A null list keeps the current data. An empty list clears every section.
     */
    public void setData(List<FriendListBean> list) {
        if (list != null) {
            // Clearing empties whatever objects initData installed or getAllData handed out, not
            // copies of them.
            mHashMap.clear();;
            mKeys.clear();;
            mAllData.clear();

            // A new list replaces the cleared one, so earlier getAllData results stop reflecting
            // the adapter.
            mAllData = new ArrayList<dataHolder>();
            for (int i = 0; i < list.size(); i++) {
                dataHolder data = new dataHolder(list.get(i));
                mAllData.add(data);
            }
            // Sorting uses the raw nickname, while grouping uses the holder's name, which falls
            // back to sn. A friend with an empty nickname therefore sorts before the others in its
            // section but is filed under the first letter of its sn.
            Collections.sort(mAllData, new Custom_Comparator());
            // 将数据分组
            for (dataHolder data : mAllData) {
                String keyFirstLetter = data.firstLetter;// 首字母

                // Holders are appended in sorted order, so each section stays nickname-sorted. For
                // example, f1 (key "L"), f2 (key "W") and f3 (key "L") give L mapped to [f1,f3]
                // and W mapped to [f2].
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
            // Keys are in first-appearance order until this sort puts them in collation order.
            Collections.sort(mKeys, new Custom_Comparator_String());
        }
    }

    // 内部类，自定义Comparator
    public class Custom_Comparator implements Comparator<dataHolder> {
        /**
         * Compares nicknames under Chinese-locale collation and maps the result to -1, 0 or 1,
         * fetching a Collator on each call.
         */
        @Override
        public int compare(dataHolder l1, dataHolder l2) {
            // 按中文排序规则比较昵称
            Collator cmp = Collator.getInstance(Locale.CHINA);
            if (cmp.compare(l1.flb.getNickname(), l2.flb.getNickname()) < 0) {
                return -1;
            } else if (cmp.compare(l1.flb.getNickname(), l2.flb.getNickname()) > 0) {
                return 1;
            }
            return 0;
        }

    }

    public class Custom_Comparator_String implements Comparator<String> {

        /**
         * Applies the same collation to the section keys.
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
     * Holds one friend plus derived strings computed once, when the holder is built.
     */
    public static class dataHolder implements Serializable {
        private static final long serialVersionUID = 1L;
        public FriendListBean flb;
        public String pinyin;
        public String firstLetter;
        public String firstLetterAll;

        public dataHolder(FriendListBean _flb) {
            flb = _flb;
            String name = _flb.getNickname();
            // Falls back to sn when the nickname is null or empty. That fallback must itself be
            // non-empty for substring(0, 1) below.
            if (TextUtils.isEmpty(name)) {
                name = _flb.getSn();
            }
            pinyin = PinyinUtils.getInstance(
                    SolteTroApplication.mContext).getPinyin(
                    name);
            // The section key comes from the first character's spell. firstLetterAll is the full
            // spell of the name, lowercased.
            firstLetter = PinyinUtil.getSpell(name.substring(0, 1));
            firstLetterAll = PinyinUtil.getSpell(name).toLowerCase();
        }

        /**
         * Uses the nickname even when the holder fell back to sn, so the search text then holds
         * the nickname, a space and the spelled sn.
         */
        public String getSearchStr() {
            return flb.getNickname() + " " + firstLetterAll;
        }
    }
    /**
     * 存储数据类
     *
     */
    public static class dataSave implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * These fields match initData's parameters, so a saved grouping can be reinstalled without
         * rebuilding it through setData.
         */
        public HashMap<String, ArrayList<dataHolder>> hashMap;
        public ArrayList<String> keys;
        public ArrayList<dataHolder> holders;

    }
}
