/*
 * Radio station search screen: a keyword from the intent, the search icon, the keyboard search
 * action or the load view's retry goes through handleSearchText, which records it in history and
 * starts a new search. SearchPage posts its result as a message to mHandler. The handler fills
 * mData, updates the load view's state and passes the list to the adapter, using each station's FM
 * frequency as its intro. pageIndex holds the offset for the next request and is used again by
 * onLoadMore. Up to five recent distinct keywords are kept, newest first, and written to a file
 * after each search.
 */
package cn.soltetro.tuyouyou.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.SearchPage;
import cn.soltetro.protocol.UploadSearchData;
import cn.soltetro.tuyouyou.custom.EngineLoadView;
import cn.soltetro.tuyouyou.dialog.ConfirmDialog;
import cn.soltetro.tuyouyou.dialog.CustomDialogInterface;
import cn.soltetro.tuyouyou.lib.TuuBaseFragmentActivity;
import cn.soltetro.tuyouyou.musicmanager.tools.Utils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.ObjectUtils;

import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.lib.CommonListAdapter;
import fm.toyoyo.speaker.lib.PullDownListView;

import java.util.ArrayList;

/**
 * Description:搜索电台
 */
public class TuuSearchRadioActivity extends TuuBaseFragmentActivity implements PullDownListView.OnRefreshListioner {
    /**
     * List shown by the adapter; it is rebuilt or extended only in the handler.
     */
    public ArrayList<GeneralBaseData> mData = new ArrayList<GeneralBaseData>();
    private EditText search_edit;
    private CommonListAdapter listAdapter;

    private String kwd;
    private ImageView searchIv;
    //下拉列表相关控件
    private PullDownListView mPullDownView;
    private ListView listView;
    //查询对象
    private SearchPage searchPage;
    private final String searchtype = "radio";
    /**
     * Start offset sent with the next request; 0 means the next reply is a fresh first page.
     */
    private int pageIndex = 0;
    //历史数据
    private ArrayList<String> searchHistory = new ArrayList<String>();
    private String savePath;
    private ConfirmDialog promptDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_search_radio);
        //历史记录
        savePath = FileUtils.getAppBasePath() + "searchHistory.dat";
        // Loads earlier history; when nothing is loaded the empty list created with the field
        // stays in use.
        Object objectTmp = ObjectUtils.loadObjectData(savePath);
        if (objectTmp != null) {//更新本地数据
            searchHistory = (ArrayList<String>) objectTmp;
        }
        // The first search below runs with this keyword, which is null if the intent carries none.
        kwd = getIntent().getStringExtra("kwd");
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        initTitleBar();
        mTitleView.setText("添加电台");
        promptDialog = new ConfirmDialog(this);
        searchIv = (ImageView) findViewById(R.id.search_iv);
        searchIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String kwd = search_edit.getText().toString().trim();
                if (TextUtils.isEmpty(kwd)) {
                    Toast.makeText(TuuSearchRadioActivity.this, "搜索内容不为空", Toast.LENGTH_LONG).show();
                } else {
                    handleSearchText(kwd);
                }
            }
        });
        search_edit = (EditText) findViewById(R.id.search_edit);
        search_edit.setText(kwd);
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String kwd = search_edit.getText().toString().trim();
                    if (TextUtils.isEmpty(kwd)) {
                        Toast.makeText(TuuSearchRadioActivity.this, "搜索内容不为空", Toast.LENGTH_LONG).show();
                    } else {
                        handleSearchText(kwd);
                    }
                }
                // Returning false reports the action as not consumed, so the editor's default
                // handling still runs.
                return false;
            }
        });

        //初始化loadview
        initLoadView();

        mPullDownView = (PullDownListView) findViewById(R.id.pullDownList);
        mPullDownView.setRefreshListioner(this);
        listView = mPullDownView.mListView;
        CommUtils.initListView(listView);
        // Pull-to-refresh and load-more start disabled; the handler turns load-more on only when a
        // page comes back full.
        mPullDownView.setMore(false);
        mPullDownView.setRefresh(false);

        listAdapter = new CommonListAdapter(this);
        listView.setAdapter(listAdapter);

        refreshData();

    }

    //刷新数据
    private void refreshData() {
        if(loadView!=null){
            loadView.flushLoadView(EngineLoadView.LOAD_ING);
        }
        // Resetting before the request makes the handler treat the reply as a first page and
        // replace mData rather than append.
        pageIndex = 0;

        UploadSearchData uploadData = CommUtils.setUploadSearchData(searchtype, kwd, pageIndex);//参数  类型、搜索关键字、起始位置
        // Created once and reused, so every later refresh and load-more posts to the same handler.
        if (searchPage == null) {
            searchPage = new SearchPage(mHandler, null);
            searchPage.setShowWaitDialogState(false);
        }
        searchPage.refresh(uploadData);

    }

    private EngineLoadView loadView;
    //初始化loadview
    private void initLoadView() {
        loadView = new EngineLoadView(this);
        ViewGroup mainView = (ViewGroup) findViewById(R.id.rl_root);
        loadView.creatView(mainView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String kwd = search_edit.getText().toString().trim();
                if (TextUtils.isEmpty(kwd)) {
                    Toast.makeText(TuuSearchRadioActivity.this, "搜索内容不为空", Toast.LENGTH_LONG).show();
                } else {
                    handleSearchText(kwd);
                }
            }

        });
    }

    protected void handleSearchText(String kwd) {

        // Stored so onLoadMore asks for further pages of the same keyword.
        this.kwd = kwd;

        addHistory(kwd);
        refreshData();
    }


    @Override
    public void onResponseCallBack(TaskInfo socketTask) {

    }

    @Override
    public void initHandler() {
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Results that arrive while the activity is finishing are dropped, so views being
                // torn down are not updated.
                if (TuuSearchRadioActivity.this == null || TuuSearchRadioActivity.this.isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case SearchPage.MSG_WHAT_OK:
                    case SearchPage.MSG_WHAT_DATA_NOT_CHANGE:
                        if(loadView!=null){
                            loadView.flushLoadView(EngineLoadView.LOAD_SUCCESS);
                        }

                        // A non-zero offset means this reply answers onLoadMore, so results are
                        // appended instead of replacing the list.
                        if (pageIndex != 0) {//下一页
                            mPullDownView.onLoadMoreComplete();
                            //添加数据
                            for (int i = 0; i < searchPage.mData.size(); i++) {
                                mData.add(searchPage.mData.get(i));
                            }
                            // Load-more stays on only if the page returned at least 20000 items,
                            // the same number used as the page step.
                            if (searchPage.mData.size() >= CommUtils.IntegerObject("20000").intValue()) {
                                mPullDownView.setMore(true);
                            } else {
                                mPullDownView.setMore(false);
                                mPullDownView.setHasMore(false);
                            }
                            // Example: a first page sent with offset 0 leaves pageIndex at 20000,
                            // which is the offset of the next load-more request.
                            pageIndex = pageIndex + CommUtils.IntegerObject("20000").intValue();
                            break;
                        }
                        mData.clear();
                        //添加数据
                        for (int i = 0; i < searchPage.mData.size(); i++) {
                            mData.add(searchPage.mData.get(i));
                        }
                        if (searchPage.mData.size() > 3) {
                            mPullDownView.setMore(false);
                            mPullDownView.setHasMore(false);
                        } else {
                            mPullDownView.setMore(false);
                            mPullDownView.setHasMore(false);
                        }
                        // An empty first page replaces the success state set above with the
                        // no-data view.
                        if (searchPage.mData.size() == 0) { //搜索无任何结果
                            if(loadView!=null){
                                loadView.flushLoadView(EngineLoadView.LOAD_NODATA);
                            }
                        }
                        pageIndex = pageIndex + CommUtils.IntegerObject("20000").intValue();
                        break;
                    case SearchPage.MSG_WHAT_FAIL:
                        // A failed first page clears the list and shows the failure view; a failed
                        // load-more keeps the items already shown.
                        if(pageIndex == 0) {
                            if(loadView!=null){
                                loadView.flushLoadView(EngineLoadView.LOAD_FAIL);
                            }
                            mData.clear();
                        }
                        mPullDownView.onLoadMoreComplete();
                        mPullDownView.setMore(false);
                        // The network dialog appears only when the device has no network access;
                        // other failures show just the load view state.
                        if(!Utils.isNetworkAccessible(TuuSearchRadioActivity.this)){
                            if(promptDialog!=null){
                                promptDialog.showOnlyCancel("网络异常", "无法访问网络，请检查网络设置", "关闭", new CustomDialogInterface.onCancelListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                            }
                        }
                        break;
                }

                // 以电台频率作为简介显示
                for (GeneralBaseData gbd : mData) {
                    gbd.intro = ((RadioData)gbd).fm_frequency;
                }

                // The adapter gets the list again after every message, so the view always matches
                // mData.
                listAdapter.setGeneralBaseDataList(mData, 6); // listview 适配
            }
        };
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Uses the current keyword and pageIndex; searchPage already exists because refreshData
        // runs at the end of initViews.
        UploadSearchData uploadData = CommUtils.setUploadSearchData(searchtype, kwd, pageIndex);//参数  类型、搜索关键字、起始位置
        searchPage.refresh(uploadData);
    }

    //添加历史
    public void addHistory(String condition) {
        // Removing the keyword before re-adding it keeps entries unique and moves a repeat to the
        // front: [a,b,c] plus c gives [c,a,b].
        if (searchHistory.contains(condition)) {
            searchHistory.remove(condition);
        }
        searchHistory.add(0, condition);
        // Capped at five by dropping the oldest: [a,b,c,d,e] plus f gives [f,a,b,c,d].
        if (searchHistory.size() > 5) {
            searchHistory.remove(searchHistory.size() - 1);
        }
        // The file is rewritten on every search, so history survives restarts and is reloaded in
        // onCreate.
        ObjectUtils.saveObjectData(searchHistory, savePath);
    }
}
