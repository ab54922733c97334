/*
 * Runs the community search tab. It shows results in a pull-down list and pages through them on
 * demand. search() or onActivityCreated sends the keyword and pageIndex through SearchPage, and
 * the Handler built in initUI receives each reply. A reply at pageIndex 0 rebuilds mData and adds
 * summary entries to SearchActivity's listCommunityData before calling haveAllsearch. Later
 * replies only append to mData. pageIndex is shared by every request path and moves forward after
 * each successful reply.
 */
package fm.toyoyo.speaker;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.SearchAllHeaderData;
import cn.soltetro.protocol.SearchPage;
import cn.soltetro.protocol.UploadSearchData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

import fm.toyoyo.speaker.lib.BaseFragment;
import fm.toyoyo.speaker.lib.BaseFragmentActivity;
import fm.toyoyo.speaker.lib.CommonListAdapter;
import fm.toyoyo.speaker.lib.PullDownListView;

import java.util.ArrayList;

/**
 * 搜索-社区
 */
public class SearchCommunityFragment extends BaseFragment implements
        PullDownListView.OnRefreshListioner {
    /**
     * Inflated once and reused, so later onCreateView calls return the same list instead of
     * building a new one.
     */
    private View mRootView;

    private PullDownListView mPullDownView;
    private ListView listView;
    private TextView showText;// 如果搜不到任何有关的数据，提示消息
    private LinearLayout failLayout;
    private Handler handler;
    /**
     * Results bound to the list adapter; emptied when a first-page reply arrives and in clearList.
     */
    private ArrayList<GeneralBaseData> mData = new ArrayList<GeneralBaseData>();
    private CommonListAdapter listAdapter;

    private SearchPage searchPage;
    private String kwd = "";
    private UploadSearchData uploadData;
    /**
     * Offset sent with each request. 0 marks a first-page request, and every successful reply adds
     * CommUtils.IntegerObject("20000") to it, so onLoadMore asks for the next page.
     */
    private int pageIndex = 0;
    private final String searchtype = "community";// 搜索类型

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.search_fragment_layout_4_3, container, false);
            initUI(mRootView);
        }
        if (mRootView != null) {
            // A cached view that is still attached to its old container cannot be added to a new
            // one, so it is detached before being returned.
            ViewGroup tempParent = (ViewGroup) mRootView.getParent();
            if (tempParent != null) {
                tempParent.removeView(mRootView);
            }
        }
        return mRootView;
    }

    private void initUI(View view) {
        mPullDownView = (PullDownListView) view.findViewById(R.id.pullDownList);
        mPullDownView.setRefreshListioner(this);

        listView = mPullDownView.mListView;
        CommUtils.initListView(listView);

        showText = (TextView) view.findViewById(R.id.showText);
        failLayout = (LinearLayout) view.findViewById(R.id.failLayout);
        CommUtils.setCacheImageResource((ImageView) view.findViewById(R.id.failImage), R.drawable.search_fail_shequ);

        Bundle b = getArguments();
        if (b != null) {
            kwd = b.getString("kwd");
        }

        // Created while initUI runs on the main thread, so SearchPage replies are handled there.
        // The two guards drop replies that arrive after the activity is gone or finishing.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (getActivity() == null) {
                    return;
                }
                if (getActivity().isFinishing()) {
                    return;
                }
                if (msg.what == SearchPage.MSG_WHAT_OK) {
                    LogUtils.DebugLog("station搜索成功");

                    // A nonzero offset means this reply answers onLoadMore: items are appended and
                    // only the footer state changes.
                    if (pageIndex != 0) {
                        mPullDownView.onLoadMoreComplete();

                        // 把获取到的每个集合加入到主集合
                        addData();

                        // A page at least as large as the offset step keeps load-more on. A
                        // shorter page switches it off for good with setHasMore(false).
                        if (searchPage.mData.size() >= CommUtils.IntegerObject("20000")) {
                            // 如果当前页数据有20000
                            mPullDownView.setMore(true);
                        } else {
                            mPullDownView.setMore(false);
                            mPullDownView.setHasMore(false);
                        }
                        pageIndex = pageIndex + CommUtils.IntegerObject("20000");

                        listAdapter.notifyDataSetChanged();
                    } else {
                        // First page: old results are dropped before the new ones are copied in.
                        mData.clear();
                        // A header entry carrying the result count goes into the activity's list
                        // ahead of the three items that addData copies there.
                        if (searchPage.mData.size() >= 1) {
                            SearchAllHeaderData tempdata = new SearchAllHeaderData();
                            tempdata.show_type = 0;
                            tempdata.type = 19;
                            tempdata.HowManyPigs = searchPage.mData.size();
                            tempdata.name = "社区";
                            ((SearchActivity) getActivity()).listCommunityData.add(tempdata);
                        }
                        addData();
                        // With more than three results, a type 25 entry is added after the copied
                        // items. For example, 5 results give the header, three items, then this
                        // entry, and load-more stays enabled.
                        if (searchPage.mData.size() > 3) {
                            SearchAllHeaderData tempdata = new SearchAllHeaderData();
                            tempdata.show_type = 0;
                            tempdata.type = 25;
                            tempdata.name = "社区";
                            ((SearchActivity) getActivity()).listCommunityData.add(tempdata);
                            mPullDownView.setMore(true);
                        } else {
                            mPullDownView.setMore(false);
                            mPullDownView.setHasMore(false);
                        }

                        if (searchPage.mData.size() == 0) {
                            failLayout.setVisibility(View.VISIBLE);
                            showText.setText("");
                        }

                        // The offset moves forward only after addData, because addData checks
                        // pageIndex == 0 to decide what to copy into the activity.
                        pageIndex = pageIndex + CommUtils.IntegerObject("20000");

                        ((SearchActivity) getActivity()).haveAllsearch();

                        listAdapter.notifyDataSetChanged();
                    }

                } else {
                    // Only a failed first page clears the list and shows the failure layout. A
                    // failed load-more keeps what is shown and just stops further loading.
                    if (pageIndex == 0) {
                        // 停止动画展示
                        ((BaseFragmentActivity) getActivity()).hideWaitGIF();

                        failLayout.setVisibility(View.VISIBLE);
                        showText.setText("");

                        mData.clear();
                        listAdapter.notifyDataSetChanged();
                    }
                    mPullDownView.onLoadMoreComplete();
                    mPullDownView.setMore(false);
                    LogUtils.DebugLog("station搜索失败");
                }
                // The data is rebound after every reply, whether it succeeded or failed, so the
                // adapter always holds the current mData.
                listAdapter.setGeneralBaseDataList(mData, CommonListAdapter.MODE_COMMUNITY);
            }
        };
        // getActivity() is already attached here because initUI is only called from onCreateView.
        searchPage = new SearchPage(handler, ((BaseFragmentActivity) getActivity()));
        searchPage.setShowWaitDialogState(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 初始化状态
        mPullDownView.setMore(false);
        mPullDownView.setRefresh(false);

        // 加载数据
        listAdapter = new CommonListAdapter(getActivity());
        listView.setAdapter(listAdapter);
        listAdapter.setGeneralBaseDataList(mData, CommonListAdapter.MODE_COMMUNITY);

        pageIndex = 0;
        // The first search runs only if a non-empty "kwd" came in the fragment arguments.
        // Otherwise it waits for search().
        if (TextUtils.isEmpty(kwd) == false) {
            UploadSearchData uploadData = CommUtils.setUploadSearchData(
                    searchtype, kwd, pageIndex);
            searchPage.refresh(uploadData);
        }


    }

    /**
     * Runs a new keyword from the start. Resetting pageIndex to 0 makes the handler treat the
     * reply as a first page, which clears mData and refills the activity's list.
     */
    public void search(String searchCondition) {
        // 开始请求之前隐藏显示搜索失败
        if (failLayout != null) {
            failLayout.setVisibility(View.GONE);
        }
        if (showText != null) {
            showText.setText("");
        }

        if (getActivity() != null) {
            // 开始请求之前显示加载中动画
            ((BaseFragmentActivity) getActivity()).showWaitGIF();
        }

        kwd = searchCondition;

        pageIndex = 0;
        UploadSearchData uploadData = CommUtils.setUploadSearchData(searchtype, kwd, pageIndex);
        // The SearchPage is created here if it does not exist yet.
        if (searchPage == null) {
            searchPage = new SearchPage(handler, ((BaseFragmentActivity) getActivity()));
            searchPage.setShowWaitDialogState(false);
        }
        searchPage.refresh(uploadData);
    }

    @Override
    public void onRefresh() {

    }

    // 到达底部自动调用
    @Override
    public void onLoadMore() {
        // Uses the offset the handler advanced after the last successful reply.
        UploadSearchData uploadData = CommUtils.setUploadSearchData(searchtype, kwd, pageIndex);
        searchPage.refresh(uploadData);
    }

    private void addData() {
        // Every item of the current page is appended to the list in order.
        for (int i = 0; i < searchPage.mData.size(); i++) {
            mData.add(searchPage.mData.get(i));
            // Only the first page copies its first three items into the activity's list.
            if (i < 3 && pageIndex == 0) {
                ((SearchActivity) getActivity()).listCommunityData.add(searchPage.mData.get(i));
            }
        }
    }

    /**
     * 清空集合
     */
    public void clearList() {
        // The same activity guards as the handler, so a late call does nothing.
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }
        // listAdapter is null until onActivityCreated, so nothing is cleared before then.
        if (mData != null && listAdapter != null) {
            mData.clear();
            listAdapter.setGeneralBaseDataList(mData, CommonListAdapter.MODE_COMMUNITY);
        }

        if (failLayout != null) {
            failLayout.setVisibility(View.GONE);
        }
    }
}
