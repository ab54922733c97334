/*
 * Provides an inline search panel: an edit box whose text filters a caller-supplied list of
 * dataHolder items. Matches show in a list, or a no-result label shows when nothing matches. The
 * caller hands over the full list and an item click listener through init, which must come before
 * any text is typed, since a fresh search iterates that list. Each text change runs
 * afterTextChanged, which either searches the full list or narrows the matches the adapter already
 * holds, then pushes the result into listAdapter.update, which also toggles list and label
 * visibility. show and hideSelf open and close the panel together with the soft keyboard.
 */
package fm.toyoyo.speaker.layout;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.SelectCityAdapter.dataHolder;

import java.util.ArrayList;

public class LayoutSearch extends RelativeLayout implements TextWatcher,View.OnFocusChangeListener,View.OnClickListener
{
	private View mRootView;

	private Context mContext;

	private ListView mListView;
	private TextView mNoneTV;
	private listAdapter mAdapter;

	private EditText mEditText;

	private ImageView clearView;

	/**
	 * Full set supplied by init; fresh searches scan it, while narrowed searches scan only the
	 * adapter's current matches.
	 */
	private ArrayList<dataHolder> mListData;

	public LayoutSearch(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		initUI();

		
	}
	
	public LayoutSearch(Context context) {
		super(context);

		mContext = context;

		initUI();
	}
	
	private void initUI(){
		// With a non-null root, inflate attaches the children to this view and returns it, so
		// mRootView is this layout and the lookups below search its new children.
		mRootView = LayoutInflater.from(mContext).inflate(R.layout.layout_search, this);
		mListView	= (ListView)mRootView.findViewById(R.id.listView_result);

		mNoneTV = (TextView)mRootView.findViewById(R.id.no_result);

		mAdapter = new listAdapter();

		mListView.setAdapter(mAdapter);

		mEditText = (EditText)mRootView.findViewById(R.id.editText);
		// This view is its own text watcher, focus listener and clear-button listener, so all
		// input handling lands in the methods below.
		mEditText.addTextChangedListener(this);
		mEditText.setOnFocusChangeListener(this);

		clearView = (ImageView)mRootView.findViewById(R.id.clear);
		clearView.setOnClickListener(this);
	}
	
	public void init(ArrayList<dataHolder> listData,AdapterView.OnItemClickListener itemClickListener){
		mListData = listData;
		mListView.setOnItemClickListener(itemClickListener);
		
		
	}

	/**
	 * Adapter over the current match list; rows are plain TextViews built in code rather than
	 * inflated.
	 */
	private class listAdapter extends BaseAdapter{

		private ArrayList<dataHolder> datas;
		public listAdapter(){
			datas = new ArrayList<dataHolder>();
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		/**
		 * Keeps the given list reference instead of copying it; an empty list hides the list view
		 * and shows the no-result label, otherwise the list is shown and refreshed and the label
		 * hidden.
		 */
		public void update(ArrayList<dataHolder> datas){
			this.datas = datas;

			if(this.datas.size() <=0){
				mListView.setVisibility(View.GONE);

				showNoneText();	// 显示没有结果字眼
			}
			else{
				mListView.setVisibility(View.VISIBLE);
				notifyDataSetChanged();

				hideNoneText();
			}
		}

		public ArrayList<dataHolder> getDatas(){
			return datas;
		}

		@Override
		public dataHolder getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = createView();
			}


			TextView tv = (TextView)convertView;

			dataHolder data = getItem(position);

			tv.setText(data.text);
			
			// Each row carries its dataHolder as its tag, so code holding the row view can get the
			// item back.
			convertView.setTag(data);


			return convertView;
		}
		
		private View createView(){
			TextView tv = new TextView(mContext);
			// Row height is 50 dp converted to pixels, with AbsListView params because the row
			// sits inside a ListView.
			tv.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, CommUtils.dip2px(mContext,50)));
			
			tv.setTextSize(16);
			tv.setTextColor(getResources().getColor(R.color.default_text_0));
			tv.setBackground(getResources().getDrawable(R.drawable.selector_color_list));
			
			tv.setGravity(Gravity.CENTER_VERTICAL);
			
			tv.setPadding(CommUtils.dip2px(mContext,18), 0, 0, 0);
			
			return tv;
		}


	}


	private void hideNoneText(){
		mNoneTV.setVisibility(View.GONE);
	}

	private void showNoneText(){
		mNoneTV.setVisibility(View.VISIBLE);
	}


	private ArrayList<dataHolder> getSearchResult(String search){
		LogUtils.d("search afterTextChanged getSearchResult ");
		ArrayList<dataHolder> result = new ArrayList<dataHolder>();

		for(dataHolder data:mListData){
			// Case-sensitive substring test: an item matches when the query appears anywhere in
			// its search string.
			if(data.getSearchStr().indexOf(search)>=0){
				LogUtils.d("search afterTextChanged getSearchResult add " + data.text);
				result.add(data);
			}
		}

		return result;
	}


	/**
	 * Same test as getSearchResult but over the adapter's current matches; this is enough when the
	 * new query extends the previous text, since any item containing the longer query also
	 * contains its prefix.
	 */
	private ArrayList<dataHolder> getSearchResultFromResult(String search){
		ArrayList<dataHolder> result = new ArrayList<dataHolder>();
		
		for(dataHolder data:mAdapter.getDatas()){
			if(data.getSearchStr().indexOf(search)>=0){
				result.add(data);
			}
		}

		return result;
	}
	
	private String beforeTextChanged;
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		LogUtils.d("search beforeTextChanged " + s + " -- " + start  + " -- " + count);
		// Keeps the untrimmed text from before this edit for afterTextChanged to compare against.
		beforeTextChanged = s.toString();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		LogUtils.d("search onTextChanged " + s + " -- " + start  + " -- " + before+" -- "+count);
	}
	
	
	

	@Override
	public void afterTextChanged(Editable s) {
		String query = s.toString().trim();
		LogUtils.d("search afterTextChanged >>" + query + "<<" + TextUtils.isEmpty(query));
		// Blank or whitespace-only input hides both the list and the no-result label instead of
		// listing everything.
		if (TextUtils.isEmpty(query)) {
			mListView.setVisibility(View.GONE);
			mNoneTV.setVisibility(View.GONE);
		}
		else{
			// 新输入以上次内容开头时，只在当前结果中继续筛选
			if(TextUtils.isEmpty(beforeTextChanged) || query.indexOf(beforeTextChanged)!=0){
				// Taken when there was no previous text or the query does not start with it, e.g.
				// after deleting from "be" to "b", where "b".indexOf("be") is -1, so the whole
				// list is searched again.
				mAdapter.update(getSearchResult(query));
			}
			else{
				// Taken when the query starts with the previous text, e.g. "be" to "bei", so only
				// the current matches are filtered.
				mAdapter.update(getSearchResultFromResult(query));
			}
			LogUtils.d("search afterTextChanged " + query + " -- " + beforeTextChanged);
		}

		
		
	}


	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		LogUtils.d("search onFocusChange " + hasFocus);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Clearing the text fires afterTextChanged with an empty query, which hides the list and
		// the no-result label.
		case R.id.clear:
			// 清除编辑框内容
			mEditText.setText("");
			break;
		}
	}
	
	/**
	 * 隐藏自己
	 */
	public void hideSelf() {
        InputMethodManager imm = (InputMethodManager) mEditText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0); 
		// Clearing the text also runs afterTextChanged; the list is then hidden directly before
		// the whole panel goes.
		mEditText.setText("");
		mListView.setVisibility(View.GONE);
		setVisibility(View.GONE);
    }
    
    /**
     * 显示自己
     */
	public void show() {
        setVisibility(View.VISIBLE);
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) mEditText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard instead of forcing it open, after focus was moved to the edit
        // box so input goes there.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
    }
}
