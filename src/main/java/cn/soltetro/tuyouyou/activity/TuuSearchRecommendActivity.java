/*
 * Shows a list of recommendations fetched through RecommendTripleProtocol, and a full-screen
 * search popup that lists saved search history. onCreate builds the views, starts a protocol
 * refresh, and fills the list once straight away from whatever the protocol already holds. The
 * handler fills it again when the protocol reports success or unchanged data. Submitting a keyword
 * stores it in a history list of at most five entries, newest first, saved to searchHistory.dat,
 * and then opens TuuSearchRadioActivity for a result. A RESULT_OK from that screen is passed back
 * up, and this activity finishes. The history list and the three row lists are shared by the
 * popup, SearchAdapter and the history methods.
 */
package cn.soltetro.tuyouyou.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.adapter.SearchAdapter;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecomTitleData;
import cn.soltetro.protocol.RecommendTripleProtocol;
import cn.soltetro.protocol.UpRecommendTripleData;
import cn.soltetro.tuyouyou.custom.EngineLoadView;
import cn.soltetro.tuyouyou.dialog.ConfirmDialog;
import cn.soltetro.tuyouyou.dialog.CustomDialogInterface;
import cn.soltetro.tuyouyou.lib.TuuBaseFragmentActivity;
import cn.soltetro.tuyouyou.musicmanager.tools.Utils;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.ObjectUtils;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.bean.SearchListItemData;
import fm.toyoyo.speaker.lib.CommonListAdapter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TuuSearchRecommendActivity extends TuuBaseFragmentActivity {
    private PopupWindow mPopupWindow;
    /**
     * Popup rows built from searchHistory: one type 0 row per stored keyword, then one type 2 row
     * for clearing the history. Rebuilt each time the popup opens or an entry is removed.
     */
    private ArrayList<SearchListItemData> hisList = new ArrayList<SearchListItemData>(); // 历史
    /**
     * Neither this list nor hotSpotsList is filled anywhere in this class; both are only cleared
     * and handed to SearchAdapter.
     */
    private ArrayList<SearchListItemData> resList = new ArrayList<SearchListItemData>();// 电台和专辑
    private ArrayList<SearchListItemData> hotSpotsList = new ArrayList<SearchListItemData>();// 热点
    private TextView pop_title_tv, cancel_pop;
    private ImageView canceledit;// 清除
    private EditText search_edit_pop;
    private RelativeLayout cancel_lay;// 关闭
    private SearchAdapter mAdapter;// 历史adapter
    private StickyListHeadersListView hislistView;
    /**
     * Stored keywords, newest first, capped at five by addHistory. When the popup opens, this is
     * replaced by the list loaded from savePath.
     */
    private ArrayList<String> searchHistory = new ArrayList<String>(); // 历史
    /**
     * Assigned in showSearchPop and removeHistoryByName. addHistory and clearHistory write to
     * whatever value it holds at that moment.
     */
    private String savePath;// 文件存取路径
    private EngineLoadView loadView;// 加载页面
    private ConfirmDialog promptDialog;

    /**
     * 输入框监听器
     */
    private TextWatcher watcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        // The label set here also carries state: cancel_lay's click handler compares it with
        // R.string.Warn_No1 to choose between closing the popup and running a search.
        @Override
        public void afterTextChanged(Editable s) {
            // Non-empty input turns the label into the search button and shows the clear icon.
            // Empty input restores the Warn_No1 label and hides the icon.
            if (s.length() > 0) {
                cancel_pop.setText(getString(R.string.button_text));
                canceledit.setVisibility(View.VISIBLE);
            } else {
                cancel_pop.setText(getString(R.string.Warn_No1));
                canceledit.setVisibility(View.GONE);
            }
        }
    };
    private ImageView searchIv;
    private ListView mListView;
    private CommonListAdapter mRecomAdapter;
    private RecommendTripleProtocol mTripleProtocol;
    /**
     * Matched in onActivityResult to recognise the result from the search screen.
     */
    public static final int REQUEST_CODE_TuuSearchRadioActivity = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_recommend);
        initViews();
    }

    private void initViews() {
        initTitleBar();
        mTitleView.setText("添加电台");

        promptDialog = new ConfirmDialog(this);

        searchIv = (ImageView) findViewById(R.id.search_iv);
        searchIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Tapping the field on this screen does not edit it in place; it opens the popup, which
        // has its own edit field.
        findViewById(R.id.search_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchPop();
            }
        });

        mListView = (ListView) findViewById(R.id.mListView);
        CommUtils.initListView(mListView);
        // The adapter must exist before mergeListData runs, because mergeListData passes its list
        // to mRecomAdapter.
        setAdapter();

        // initLoadView runs before initData so that initData can switch the view into its loading
        // state. The view's retry click calls initData again.
        initLoadView();
        initData();

        // Runs right after the refresh is requested, before the handler has reported any result,
        // so the list first shows the protocol's current data.
        mergeListData();
    }

    private void setAdapter() {
        mRecomAdapter = new CommonListAdapter(this);
        mListView.setAdapter(mRecomAdapter);
    }


    private UpRecommendTripleData upData;

    /**
     * Builds a request with rtp "popularize" and an empty rid. The protocol is created only once,
     * with mHandler as its reply target, and the same instance is refreshed again on each retry.
     */
    private void initData() {
        if (loadView != null) {
            loadView.flushLoadView(EngineLoadView.LOAD_ING);
        }
        upData = new UpRecommendTripleData();
        upData.rtp = "popularize";
        upData.rid = "";
        if (mTripleProtocol == null) {
            mTripleProtocol = new RecommendTripleProtocol(null, upData, mHandler, null);
        }
        // The wait dialog is turned off because loadView already shows progress.
        mTripleProtocol.setShowWaitDialogState(false);
        mTripleProtocol.refresh(upData);
    }

    private void initLoadView() {
        loadView = new EngineLoadView(this);
        ViewGroup mainView = (ViewGroup) findViewById(R.id.rl_root);
        loadView.creatView(mainView, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initData();
            }
        });

    }

    /**
     * A keyword that is empty or only whitespace shows a toast. Any other keyword is stored and
     * sent untrimmed: " jazz " keeps its spaces, while "   " gives the toast.
     */
    protected void handleSearchText(String kwd) {
        if (!TextUtils.isEmpty(kwd.toString().trim())) {
            addHistory(kwd);
            Intent intent = new Intent();
            intent.setClass(this, TuuSearchRadioActivity.class);
            intent.putExtra("kwd", kwd);
            ActivityUtils.startActivityForResult(this, intent, REQUEST_CODE_TuuSearchRadioActivity);
        } else {
            CommUtils.showToast(this,
                    getResources().getString(R.string.edit_search_title));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_TuuSearchRadioActivity:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
        }

    }

    @Override
    public void onResponseCallBack(TaskInfo taskInfo) {

    }

    @Override
    public void initHandler() {
        // Messages that arrive after the activity has started finishing are dropped. MSG_WHAT_OK
        // and MSG_WHAT_DATA_NOT_CHANGE are handled the same way.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (TuuSearchRecommendActivity.this == null || TuuSearchRecommendActivity.this.isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case RecommendTripleProtocol.MSG_WHAT_OK:
                    case RecommendTripleProtocol.MSG_WHAT_DATA_NOT_CHANGE:
                        if (loadView != null) {
                            loadView.flushLoadView(EngineLoadView.LOAD_SUCCESS);
                        }
                        mergeListData();
                        break;
                    case RecommendTripleProtocol.MSG_WHAT_FAIL:
                        if (loadView != null) {
                            loadView.flushLoadView(EngineLoadView.LOAD_FAIL);
                        }
                        // On failure the load view always shows its failure state. The network
                        // dialog, with only a close button, appears only when no network is
                        // reachable.
                        if (!Utils.isNetworkAccessible(TuuSearchRecommendActivity.this)) {
                            if (promptDialog != null) {
                                promptDialog.showOnlyCancel("网络异常",
                                        "无法访问网络，请检查网络设置",
                                        "关闭", new CustomDialogInterface.onCancelListener() {

                                            @Override
                                            public void onClick(View dialog) {
                                            }
                                        });
                            }
                        }
                        break;
                }
            }
        };
    }

    public void hideKeySoft() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.isActive();
    }

    protected ArrayList<RecomBaseData> dataList;

    /**
     * Works on the protocol's own list object. Ad entries lose their rank, and title entries lose
     * the underline and get the fixed title "贴心推荐"; other entry types are untouched. Because the
     * changes always set the same values, running it twice gives the same result.
     */
    protected void mergeListData() {
        dataList = mTripleProtocol.mData.dataList;
        for (RecomBaseData d : dataList) {
            if (d instanceof RecomAdData) {
                RecomAdData rad = (RecomAdData) d;
                rad.hasRank = false;
            } else if (d instanceof RecomTitleData) {
                RecomTitleData rtd = (RecomTitleData) d;
                rtd.under_line = false;
                rtd.title = "贴心推荐";
            }
        }
        mRecomAdapter.setRecomBaseDataList(dataList);
    }


    /**
     * 弹出搜索框并显示历史搜索记录
     */
    private void showSearchPop() {
        // The keyboard toggle fires from a timer 500 ms later, once the popup has been shown.
        openKeyboard();// 弹出键盘
        // The popup layout is inflated anew on every call, so all the popup view fields point at
        // the newest popup.
        View popupView = LayoutInflater.from(
                this).inflate(R.layout.popsearchhislayout_tuu, null);
        pop_title_tv = (TextView) popupView
                .findViewById(R.id.pop_title_tv);
        cancel_pop = (TextView) popupView
                .findViewById(R.id.cancel_pop);
        cancel_lay = (RelativeLayout) popupView
                .findViewById(R.id.cancel_lay);
        cancel_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The label reads Warn_No1 only when the field is empty, so an empty field just
                // closes the popup. Otherwise the field's text is searched and the popup is
                // closed.
                if (cancel_pop.getText().toString()
                        .equals(getString(R.string.Warn_No1))) {
                    dismissPop();
                } else {
                    String kwd = search_edit_pop.getText().toString();
                    handleSearchText(kwd);
                    dismissPop();
                }
            }
        });
        pop_title_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPop();
            }
        });
        canceledit = (ImageView) popupView
                .findViewById(R.id.canceledit);
        // Starts hidden because a new popup's field is empty; the watcher shows the icon once text
        // is typed.
        canceledit.setVisibility(View.GONE);
        search_edit_pop = (EditText) popupView
                .findViewById(R.id.search_edit_pop);
        search_edit_pop
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Only the keyboard's search action triggers a search. Returning false
                        // lets the default editor handling run as well.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            String kwd = search_edit_pop.getText()
                                    .toString();
                            handleSearchText(kwd);
                            dismissPop();
                        }
                        return false;
                    }
                });
        // The same watcher instance is attached to each newly inflated field.
        search_edit_pop.addTextChangedListener(watcher);
        canceledit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                search_edit_pop.setText("");
            }
        });
        hislistView = (StickyListHeadersListView) popupView
                .findViewById(R.id.hislistView);
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the popup fills the screen; true makes it
        // focusable so the field can take input.
        mPopupWindow = new PopupWindow(popupView, -1, -1, true);
        savePath = FileUtils.getAppBasePath()
                + "searchHistory.dat";
        // 如果搜索历史文件里有搜索历史相关信息则读取
        Object data = ObjectUtils.loadObjectData(savePath);
        // If nothing is loaded, the in-memory history from earlier in this session is kept.
        if (data != null) {
            searchHistory = (ArrayList<String>) data;
        }
        hisList = new ArrayList<SearchListItemData>();
        // The clear row is added only when at least one keyword exists, so an empty history shows
        // no rows. For example, ["a","b"] gives the rows a (type 0), b (type 0) and clear (type
        // 2).
        if (searchHistory.size() > 0) {
            // 生成历史列表项
            for (int i = 0; i < searchHistory.size(); i++) {
                SearchListItemData d = new SearchListItemData();
                d.title1 = searchHistory.get(i);
                d.type = 0;
                hisList.add(d);
            }
            SearchListItemData d = new SearchListItemData();
            d.title1 = getString(R.string.clear_his);
            d.type = 2;
            hisList.add(d);
        }

        mAdapter = new SearchAdapter(this, resList,
                hotSpotsList, hisList, this);
        hislistView.setAdapter(mAdapter);
        mPopupWindow
                .setTouchable(true);
        mPopupWindow
                .setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(true);
        // Since the popup is full screen, anchoring it at the bottom with zero offsets covers the
        // whole activity.
        mPopupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 点击搜索后出现输入法
     */
    private void openKeyboard() {
        // The task cancels its own timer after its single run, so the timer's thread stops after
        // toggling the keyboard once.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) TuuSearchRecommendActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }
        }, 500L);
    }

    /**
     * An existing keyword is moved to the front; a new one is inserted at the front and the oldest
     * is dropped past five. For example, [a,b,c,d,e] plus "c" gives [c,a,b,d,e], and plus "f"
     * gives [f,a,b,c,d]. The popup rows are not rebuilt here.
     */
    public void addHistory(String condition) {
        if (searchHistory.contains(condition)) {
            searchHistory.remove(condition);
        }
        searchHistory.add(0, condition);
        if (searchHistory.size() > 5) {
            searchHistory.remove(searchHistory.size() - 1);
        }
        ObjectUtils.saveObjectData(searchHistory, savePath);
    }

    /**
     * @param condition
     * @Description 删除历史搜索条件
     */
    public void removeHistoryByName(String condition) {
        if (searchHistory.contains(condition)) {
            searchHistory.remove(condition);
        }
        // The list is saved first and then read back from the same file, so the rows below are
        // built from what was saved.
        ObjectUtils.saveObjectData(searchHistory, savePath);
        // 重新读文件，更新数据
        savePath = FileUtils.getAppBasePath()
                + "searchHistory.dat";
        // 如果搜索历史文件里有搜索历史相关信息则读取
        Object data = ObjectUtils.loadObjectData(savePath);
        if (data != null) {
            searchHistory = (ArrayList<String>) data;
        }
        hisList = new ArrayList<SearchListItemData>();
        if (searchHistory.size() > 0) {
            // 生成历史列表项
            for (int i = 0; i < searchHistory.size(); i++) {
                SearchListItemData d = new SearchListItemData();
                d.title1 = searchHistory.get(i);
                d.type = 0;
                hisList.add(d);
            }
            SearchListItemData d = new SearchListItemData();
            d.title1 = getString(R.string.clear_his);
            d.type = 2;
            hisList.add(d);
        }
        // The result and hot-spot rows are emptied, so the new adapter shows only history rows.
        resList.clear();
        hotSpotsList.clear();
        // A new adapter is built around the new hisList, because the old adapter still holds the
        // previous list object.
        mAdapter = new SearchAdapter(this, resList,
                hotSpotsList, hisList, this);
        hislistView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * @Description 清空历史搜索条件
     */
    public void clearHistory() {
        // With no history, nothing happens. Cancel closes the dialog without any change.
        if (searchHistory.size() > 0) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.showCancelAndConfirm("清空历史", "确定要清空搜索历史吗?",
                    "取消", "确定", new CustomDialogInterface.onCancelListener() {

                        @Override
                        public void onClick(View v) {

                        }
                    }, new CustomDialogInterface.onConfirmListener() {

                        @Override
                        public void onClick(View v) {
                            // The empty list is saved before the popup is rebuilt, so
                            // showSearchPop loads an empty file and shows no history rows.
                            searchHistory.clear();
                            ObjectUtils.saveObjectData(searchHistory,
                                    savePath);
                            hisList.clear();
                            resList.clear();
                            hotSpotsList.clear();
                            dismissPop();
                            showSearchPop();
                        }
                    }
            );
        }
    }

    /**
     * Does nothing if no popup has been created yet.
     */
    public void dismissPop() {
        if (mPopupWindow != null)
            mPopupWindow.dismiss();
    }
}
