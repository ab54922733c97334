/*
 * Provides a friend search box. It inflates its own layout, filters a list of friends by nickname
 * as the user types, and shows the matches in a list or a "no result" text when there are none.
 * mListData is the full source list, and the adapter holds whatever is currently shown. When new
 * text extends the previous text, filtering runs only over the current results instead of the
 * whole list. Data comes from init, updateAdpater or changeListFlush.
 */
package cn.soltetro.tuyouyou.custom;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.tuyouyou.bean.FriendListBean;
import cn.soltetro.tuyouyou.dialog.FriendSelectDialog;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

import fm.toyoyo.speaker.R;

import java.util.ArrayList;
import java.util.List;

public class FriendListSearch extends RelativeLayout implements
		TextWatcher, View.OnFocusChangeListener, View.OnClickListener {

	private View mRootView;
	private Context mContext;
	private ListView mListView;
	private TextView mNoneTV;
	private List<FriendListBean> mListData = new ArrayList<FriendListBean>();
	private EditText mEditText;
	private ResultAdapter mAdapter;
	private ImageView clearView;

	public FriendListSearch(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initUI();
	}

	public FriendListSearch(Context context) {
		super(context);
		mContext = context;
		initUI();
	}

	private void initUI() {
		mRootView = LayoutInflater.from(mContext).inflate(R.layout.tuu_friend_search, this);

		mListView = (ListView) mRootView.findViewById(R.id.listView_result);
		mNoneTV = (TextView) mRootView.findViewById(R.id.no_result);

		mAdapter = new ResultAdapter(mListData);
		mListView.setAdapter(mAdapter);

		mEditText = (EditText) mRootView.findViewById(R.id.editText);
		mEditText.addTextChangedListener(this);
		mEditText.setOnFocusChangeListener(this);
		mEditText.setHint("");
		
		clearView = (ImageView) mRootView.findViewById(R.id.clear);
		clearView.setOnClickListener(this);
	}

	/**
	 * Makes the caller's list the search source but does not refresh the adapter. After this call,
	 * updateAdpater and changeListFlush clear and refill that same caller-owned list.
	 */
	public void init(List<FriendListBean> listData,
			AdapterView.OnItemClickListener itemClickListener) {
		mListData = listData;
		mListView.setOnItemClickListener(itemClickListener);
	}

	private void hideNoneText() {
		mNoneTV.setVisibility(View.GONE);
	}

	private void showNoneText() {
		mNoneTV.setVisibility(View.VISIBLE);
	}

	/**
	 * Empty text returns an empty list. A friend matches when the nickname contains s as typed, or
	 * its lower-case or upper-case form contains s. For example, "Tom" matches "tom" through the
	 * lower-case form, but matches neither "tO" nor "To " (with a trailing space). Null nicknames
	 * never match.
	 */
	private ArrayList<FriendListBean> getSearchResult(String s) {
		LogUtils.d("search afterTextChanged getSearchResult ");
		ArrayList<FriendListBean> result = new ArrayList<FriendListBean>();
		if (!TextUtils.isEmpty(s)) {
			for (FriendListBean rr : mListData) {
				if(rr.getNickname() != null 
						&& (rr.getNickname().indexOf(s) >= 0 
						|| rr.getNickname().toLowerCase().indexOf(s) >= 0
						|| rr.getNickname().toUpperCase().indexOf(s) >= 0)){
					result.add(rr);
				}
			}
		}
		return result;
	}
	
	/** 在当前显示的结果中继续筛选 */
	private ArrayList<FriendListBean> getSearchResultFromResult(String s) {
		// There is no empty check here, and indexOf("") is 0, so an empty s keeps every friend
		// whose nickname is not null.
		ArrayList<FriendListBean> result = new ArrayList<FriendListBean>();
			// Uses the same rule as the full search, so typing more never drops a friend that the
			// full search would keep.
			for (FriendListBean rr : mAdapter.getDatas()) {
				if(rr.getNickname() != null
						&& (rr.getNickname().indexOf(s) >= 0
						|| rr.getNickname().toLowerCase().indexOf(s) >= 0
						|| rr.getNickname().toUpperCase().indexOf(s) >= 0)){
					result.add(rr);
				}
			}
		return result;
	}

	private String beforeTextChanged;
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		LogUtils.d("search beforeTextChanged " + s + " -- " + start + " -- " + count);
		// The raw, untrimmed previous text is kept so afterTextChanged can tell whether the user
		// only appended characters.
		beforeTextChanged = s.toString();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		LogUtils.d("search onTextChanged " + s + " -- " + start + " -- "
				+ before + " -- " + count);

	}

	@Override
	public void afterTextChanged(Editable s) {
		String after = s.toString().trim();
		LogUtils.d("search afterTextChanged >>" + after +"<<" + TextUtils.isEmpty(after) );
		// Empty input restores the full list. If that list is empty, update shows the no-result
		// text, and the next line hides it again.
		if (TextUtils.isEmpty(after)) {
			mAdapter.update(mListData);
			mNoneTV.setVisibility(View.GONE);
		}else{
			// Going from "to" to "tom" narrows the current results. Going from "tom" to "to" runs
			// a full search. Because the saved text is untrimmed, a previous " t" is not a prefix
			// of the trimmed "to", so that case also runs a full search.
			if(TextUtils.isEmpty(beforeTextChanged) || after.indexOf(beforeTextChanged)!=0){
				mAdapter.update(getSearchResult(after));
			}else{
				mAdapter.update(getSearchResultFromResult(after));
			}
			LogUtils.d("search afterTextChanged " + after + " -- " + beforeTextChanged);
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		LogUtils.d("search onFocusChange " + hasFocus);
	}

	public class ResultAdapter extends BaseAdapter {
		private List<FriendListBean> musics;

		public ResultAdapter(List<FriendListBean> musics) {
			this.musics = musics;
		}

		public void setData(List<FriendListBean> musics) {
			this.musics = musics;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as empty, and getItem returns null when the list is empty.
			return musics == null ? 0 : musics.size();
		}

		@Override
		public Object getItem(int position) {
			return musics.size() > 0 ? musics.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public List<FriendListBean> getDatas() {
			return musics;
		}

		/**
		 * notifyDataSetChanged is called only when there are results. An empty result hides the
		 * list and shows the no-result text instead.
		 */
		public void update(List<FriendListBean> o) {
			musics = o;

			if (musics.size() <= 0) {
				mListView.setVisibility(View.GONE);
				showNoneText();
			} else {
				mListView.setVisibility(View.VISIBLE);
				notifyDataSetChanged();
				hideNoneText();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final FriendListBean music = musics.get(position);
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.fragment_friendlist_item, null);
				holder.itemLayout = (RelativeLayout) convertView
						.findViewById(R.id.friendlist_item_layout);
				holder.sortText = (TextView) convertView
						.findViewById(R.id.friendlist_item_sort);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.friendlist_item_name);
				holder.codeText = (TextView) convertView
						.findViewById(R.id.friendlist_item_num);
				holder.headView = (ImageView) convertView
						.findViewById(R.id.friendlist_item_head);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.sortText.setVisibility(View.GONE);

			holder.nameText.setText(music.getNickname());
			// Joining with "" turns the value into text before setText receives it.
			holder.codeText.setText("" + music.getSn());

			String imageUrl = music.getFace_url();
			CommUtils.SetImageForTUU(holder.headView, imageUrl, 2);

			// 点击，弹出好友选择对话框
			holder.itemLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mContext instanceof Activity) {
						final Activity activity = (Activity) mContext;
						FriendSelectDialog fsd = new FriendSelectDialog(
								activity);
						fsd.setFriendListBean(music);
						fsd.showDialog();

					}
				}
			});

			return convertView;
		}

		class Holder {
			RelativeLayout itemLayout;
			TextView sortText, nameText, codeText;
			ImageView headView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear:
			// Clearing the text goes through afterTextChanged, which shows the full list again.
			mEditText.setText("");
			break;
		default:
			break;
		}
	}
	
	/** 隐藏输入法并隐藏自身 */
	public void hideSelf() {
		InputMethodManager img2 = (InputMethodManager) mEditText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		img2.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

		// Clearing the text can make the list visible again through afterTextChanged, so the list
		// is hidden after this line.
		mEditText.setText("");
		mListView.setVisibility(View.GONE);
		this.setVisibility(View.GONE);
	}

	/** 显示自身*/
	public void show() {
		this.setVisibility(View.VISIBLE);
		mEditText.requestFocus();
		InputMethodManager imm = (InputMethodManager) mEditText
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state instead of forcing it to show.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void updateAdpater(List<FriendListBean> listData) {
		if (mAdapter != null) {
			mListData.clear();
			mListData.addAll(listData);
			mAdapter.update(mListData);
		}
	}
	
	/**
	 * Replaces the source data and then filters it by the current untrimmed text. With empty text,
	 * every friend whose nickname is not null stays visible.
	 */
	public void changeListFlush(List<FriendListBean> datas) {
		if (mAdapter != null) {
			mListData.clear();
			mListData.addAll(datas);
			mAdapter.setData(mListData);
			String curStr = mEditText.getText().toString();
			if(curStr != null){
				mAdapter.update(getSearchResultFromResult(curStr));
			}
		}
	}

}
