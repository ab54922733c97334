/*
 * Runs the host (dj) search tab. It pages results through SearchPage into a pull-down list,
 * following the same request and reply flow as the community tab. Results are kept as rows in
 * mData, with one or two items per row depending on SolteTroApplication.getScreenOrientation().
 * Each reply and onActivityCreated flatten those rows into marrayDatas, which is what the adapter
 * shows. First-page replies also add summary entries to SearchActivity's listDjData and call
 * haveAllsearch, and pageIndex moves forward after each successful reply.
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

import fm.toyoyo.speaker.lib.SolteTroApplication;
import fm.toyoyo.speaker.lib.BaseFragment;
import fm.toyoyo.speaker.lib.BaseFragmentActivity;
import fm.toyoyo.speaker.lib.CommonListAdapter;
import fm.toyoyo.speaker.lib.PullDownListView;

import java.util.ArrayList;

/**
 * 搜索-主持人
 */
public class SearchDJFragment extends BaseFragment implements
        PullDownListView.OnRefreshListioner {
    /**
     * Inflated once and reused across onCreateView calls.
     */
    private View mRootView;

    private PullDownListView mPullDownView;
    private ListView listView;// 网络列表
    private TextView showText;// 如果搜不到任何有关的数据，提示消息
    private LinearLayout failLayout;
    private Handler handler;
    /**
     * Rows of results; each inner list holds one or two items, depending on orientation when
     * addData ran.
     */
    private ArrayList<ArrayList<GeneralBaseData>> mData = new ArrayList<ArrayList<GeneralBaseData>>();
    /**
     * Flat copy of every item in mData, in order, handed to the adapter in MODE_LIST.
     */
    private ArrayList<GeneralBaseData> marrayDatas = new ArrayList<GeneralBaseData>();
    private CommonListAdapter listAdapter;

    private SearchPage searchPage;
    private String kwd = "";
    private UploadSearchData uploadData;
    /**
     * Request offset: 0 means a first-page request, and each successful reply adds
     * CommUtils.IntegerObject("20000").
     */
    private int pageIndex = 0;
    private final String searchtype = "dj";// 搜索类型

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.search_fragment_layout_4_3, container, false);
            initUI(mRootView);
        }
        if (mRootView != null) {
            // The cached view is detached from any previous container so it can be attached again.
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
        CommUtils.setCacheImageResource((ImageView) view.findViewById(R.id.failImage), R.drawable.search_fail_dj);

        Bundle b = getArguments();
        if (b != null) {
            kwd = b.getString("kwd");
        }

        // Runs on the main thread because it is created during onCreateView. Replies after the
        // activity is gone or finishing are ignored.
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

                    // A load-more reply appends rows and updates only the footer.
                    if (pageIndex != 0) {
                        mPullDownView.onLoadMoreComplete();
                        addData();
                        // A page at least as long as the offset step leaves load-more enabled. A
                        // shorter one ends paging with setHasMore(false).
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
                        // First page: earlier rows are dropped.
                        mData.clear();
                        // The count header goes in first, then addData copies up to three items,
                        // then the type 25 entry is added when there are more than three.
                        if (searchPage.mData.size() >= 1) {
                            SearchAllHeaderData tempdata = new SearchAllHeaderData();
                            tempdata.show_type = 0;
                            tempdata.type = 19;
                            tempdata.HowManyPigs = searchPage.mData.size();
                            tempdata.name = "主持人";
                            ((SearchActivity) getActivity()).listDjData.add(tempdata);
                        }
                        addData();
                        if (searchPage.mData.size() > 3) {
                            SearchAllHeaderData tempdata = new SearchAllHeaderData();
                            tempdata.show_type = 0;
                            tempdata.type = 25;
                            tempdata.name = "主持人";
                            ((SearchActivity) getActivity()).listDjData.add(tempdata);
                            mPullDownView.setMore(true);
                        } else {
                            mPullDownView.setMore(false);
                            mPullDownView.setHasMore(false);
                        }

                        // No results at all shows the failure layout.
                        if (searchPage.mData.size() == 0) {
                            failLayout.setVisibility(View.VISIBLE);
                            showText.setText("");
                        }

                        // Advanced after addData, because addData copies to listDjData only while
                        // pageIndex is 0.
                        pageIndex = pageIndex + CommUtils.IntegerObject("20000");

                        ((SearchActivity) getActivity()).haveAllsearch();

                        listAdapter.notifyDataSetChanged();
                    }

                } else {
                    // Only a failed first page clears the rows. A failed load-more keeps them and
                    // disables more loading.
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

                // 为适配器设置数据
                marrayDatas.clear();

                // Flattening rows in order: rows [[a,b],[c]] give [a,b,c].
                for (int i = 0; i < mData.size(); i++) {
                    ArrayList<GeneralBaseData> tempData = mData.get(i);
                    for (int j = 0; j < tempData.size(); j++) {
                        marrayDatas.add(tempData.get(j));
                    }
                }
                listAdapter.setGeneralBaseDataList(marrayDatas, CommonListAdapter.MODE_LIST);


            }
        };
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
        // 为适配器设置数据
        marrayDatas.clear();
        // Flattens rows that may already have arrived before the adapter existed, so they show
        // once it is attached.
        for (int i = 0; i < mData.size(); i++) {
            ArrayList<GeneralBaseData> tempData = mData.get(i);
            for (int j = 0; j < tempData.size(); j++) {
                marrayDatas.add(tempData.get(j));
            }
        }
        listAdapter.setGeneralBaseDataList(marrayDatas, CommonListAdapter.MODE_LIST);


        pageIndex = 0;
        // Searches at once only if a non-empty "kwd" came in the arguments.
        if (TextUtils.isEmpty(kwd) == false) {
            UploadSearchData uploadData = CommUtils.setUploadSearchData(
                    searchtype, kwd, pageIndex);
            searchPage.refresh(uploadData);
        }


    }

    /**
     * Starts a new keyword at offset 0, so the reply is handled as a first page and the rows are
     * rebuilt.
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
        // Requests the page after the last one received, using the offset the handler advanced.
        UploadSearchData uploadData = CommUtils.setUploadSearchData(searchtype,
                kwd, pageIndex);
        searchPage.refresh(uploadData);
    }

    private void addData() {
        ArrayList<GeneralBaseData> array = null;
        // True puts one item on each row, and only this branch also copies the first three items
        // of the first page into listDjData.
        if (SolteTroApplication.getScreenOrientation()) {    // 一行一个
            for (int i = 0; i < searchPage.mData.size(); i++) {
                array = new ArrayList<GeneralBaseData>();
                array.add(searchPage.mData.get(i));
                mData.add(array);

                // Only the first page copies its first three items into the activity's list.
                if (i < 3 && pageIndex == 0) {
                    ((SearchActivity) getActivity()).listDjData.add(searchPage.mData.get(i));
                }
            }
        } else {
            // 一行两个
            for (int i = 0; i < searchPage.mData.size(); i++) {
                // The first row list is created before any item is added.
                if (i == 0) {
                    array = new ArrayList<GeneralBaseData>();
                }
                array.add(searchPage.mData.get(i));

                // An odd index finishes a pair, so the pair is stored as a row and a new row is
                // started. For example, item 1 closes [0,1].
                if (i % 2 == 1) {
                    if (i != 0) {
                        mData.add(array);
                    }

                    array = new ArrayList<GeneralBaseData>();
                }

                // 条数为奇数时，最后一条单独为一个集合加入到总集合中
                if (i == searchPage.mData.size() - 1 && i % 2 == 0) {
                    // With an odd item count, the last item has an even index and never closes a
                    // pair, so it is stored alone. For example, 3 items give [[0,1],[2]].
                    array = new ArrayList<GeneralBaseData>();
                    array.add(searchPage.mData.get(i));
                    mData.add(array);
                }
            }
        }
    }

    /**
     * 清空集合
     */
    public void clearList() {
        // Ignored when the activity is gone or finishing.
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }

        // listAdapter is null before onActivityCreated, so nothing is rebound then.
        if (mData != null && listAdapter != null) {
            mData.clear();
            marrayDatas.clear();
            // 为适配器设置数据
            for (int i = 0; i < mData.size(); i++) {
                ArrayList<GeneralBaseData> tempData = mData.get(i);
                for (int j = 0; j < tempData.size(); j++) {
                    marrayDatas.add(tempData.get(j));
                }
            }
            listAdapter.setGeneralBaseDataList(marrayDatas, CommonListAdapter.MODE_LIST);
        }
        if (failLayout != null) {
            failLayout.setVisibility(View.GONE);
        }
    }
}
