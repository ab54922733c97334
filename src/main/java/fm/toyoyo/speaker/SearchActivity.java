/*
 * Runs a combined search for hosts and communities, each shown by its own fragment in its own
 * container, with tabs that show one container at a time. A keyword from the "kwd" extra goes to
 * both fragments as an argument; the search button sends a new keyword to both directly. Each
 * fragment reports back through haveAllsearch. After both have reported, the wait animation is
 * hidden and each tab shows its total count, read from a header item in listDjData or
 * listCommunityData.
 */
package fm.toyoyo.speaker;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.SearchAllHeaderData;
import cn.soltetro.utils.CommUtils;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

import java.util.ArrayList;

/**
 * 搜索：同时搜索主持人和社区，两个分类各一页（SearchDJFragment、SearchCommunityFragment）。
 * 两个分类把各自的标题和前几条结果放入listDjData、listCommunityData，全部返回后调用haveAllsearch。
 * 可由extra "kwd" 带入关键字。
 */
public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener {
	/** 主持人的综合结果：标题行、前三条结果、“更多”行 */
	public ArrayList<GeneralBaseData> listDjData = new ArrayList<GeneralBaseData>();
	/** 社区的综合结果：标题行、前三条结果、“更多”行 */
	public ArrayList<GeneralBaseData> listCommunityData = new ArrayList<GeneralBaseData>();

	/** 参与搜索的分类数 */
	private static final int SEARCH_COUNT = 2;
	/**
	 * Counts the fragments that have reported since the last reset; compared with SEARCH_COUNT.
	 */
	private int searchBackCount = 0;

	private EditText searchEdit;
	private TextView tabDj;
	private TextView tabCommunity;
	private View djContainer;
	private View communityContainer;
	private SearchDJFragment djFragment;
	private SearchCommunityFragment communityFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);

		searchEdit = (EditText) findViewById(R.id.search_activity_edit);
		findViewById(R.id.search_activity_btn).setOnClickListener(this);
		findViewById(R.id.search_activity_back).setOnClickListener(this);
		tabDj = (TextView) findViewById(R.id.search_tab_dj);
		tabCommunity = (TextView) findViewById(R.id.search_tab_community);
		tabDj.setOnClickListener(this);
		tabCommunity.setOnClickListener(this);
		djContainer = findViewById(R.id.search_dj_container);
		communityContainer = findViewById(R.id.search_community_container);

		String kwd = getIntent().getStringExtra("kwd");
		if (!TextUtils.isEmpty(kwd)) {
			searchEdit.setText(kwd);
		}
		Bundle args = new Bundle();
		// Both fragments get the same keyword, which may be null when no extra was passed.
		args.putString("kwd", kwd);
		djFragment = new SearchDJFragment();
		djFragment.setArguments(args);
		communityFragment = new SearchCommunityFragment();
		communityFragment.setArguments(args);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.search_dj_container, djFragment);
		ft.add(R.id.search_community_container, communityFragment);
		ft.commit();
		// The wait animation is shown only for a keyword passed in. The counter is reset so that
		// both fragments must report before it is hidden.
		if (!TextUtils.isEmpty(kwd)) {
			searchBackCount = 0;
			showWaitGIF();
		}
		// The hosts tab is shown first.
		selectTab(0);
	}

	private void selectTab(int index) {
		djContainer.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
		communityContainer.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
		tabDj.setSelected(index == 0);
		tabCommunity.setSelected(index == 1);
	}

	private void search() {
		String kwd = searchEdit.getText().toString().trim();
		if (TextUtils.isEmpty(kwd)) {
			CommUtils.showToast(this, "请输入搜索内容");
			return;
		}
		// Both shared lists and the fragments' own lists are cleared, and the counter is reset,
		// before either fragment starts the new search. This keeps old header counts from the
		// previous search out of the new tab titles.
		listDjData.clear();
		listCommunityData.clear();
		searchBackCount = 0;
		djFragment.clearList();
		communityFragment.clearList();
		djFragment.search(kwd);
		communityFragment.search(kwd);
	}

	/**
	 * 一个分类的搜索结果已返回；全部返回后结束等待，并在分类名后显示结果数
	 */
	public void haveAllsearch() {
		searchBackCount++;
		// The first report returns here. The second one, and any after it, goes on to update the
		// tabs.
		if (searchBackCount < SEARCH_COUNT) {
			return;
		}
		hideWaitGIF();
		tabDj.setText("主持人" + countText(listDjData));
		tabCommunity.setText("社区" + countText(listCommunityData));
	}

	private String countText(ArrayList<GeneralBaseData> list) {
		int count = 0;
		for (GeneralBaseData d : list) {
			// Uses HowManyPigs from the header item with type 19. If several match, the last one
			// wins; if none match, the tab shows "(0)".
			if (d instanceof SearchAllHeaderData && d.type == 19) {
				count = ((SearchAllHeaderData) d).HowManyPigs;
			}
		}
		return "(" + count + ")";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_activity_btn:
			search();
			break;
		case R.id.search_activity_back:
			finish();
			break;
		case R.id.search_tab_dj:
			selectTab(0);
			break;
		case R.id.search_tab_community:
			selectTab(1);
			break;
		}
	}
}
