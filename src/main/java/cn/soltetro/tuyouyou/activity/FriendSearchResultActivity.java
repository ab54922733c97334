/*
 * Shows friend search results handed over in the intent's "list" extra inside a FriendListSearch
 * view. When a NOTIFY_FRIEND_SEARCH_RESULT_FLUSH message arrives, its list replaces the shown one.
 * Network responses are ignored.
 */
package cn.soltetro.tuyouyou.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.soltetro.tuyouyou.bean.FriendListBean;
import cn.soltetro.tuyouyou.custom.FriendListSearch;
import cn.soltetro.tuyouyou.lib.TuuBaseFragmentActivity;
import cn.soltetro.tuyouyou.manager.MessageNotifyManager;

import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;

import java.util.ArrayList;
import java.util.List;

public class FriendSearchResultActivity extends TuuBaseFragmentActivity {

    private FriendListSearch friendListSearch;
    private List<FriendListBean> mList = new ArrayList<>();

    @Override
    public void onResponseCallBack(TaskInfo taskInfo) {

    }

    @Override
    public void initHandler() {
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // 搜索成功
                    case MessageNotifyManager.NOTIFY_FRIEND_SEARCH_RESULT_FLUSH:
                        // A null msg.obj keeps the current list, and that list is sent to the view
                        // again.
                        Object returnObj = msg.obj;
                        if (returnObj != null) {
                            mList.clear();
                            mList = (List<FriendListBean>)returnObj;
                        }
                        if (friendListSearch != null) {
                            friendListSearch.changeListFlush(mList);
                        }

                        break;

                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_search_result);
        // Replaces the empty initial list with the extra; mList becomes null when the intent
        // carries no "list" extra.
        mList = (List<FriendListBean>) getIntent().getSerializableExtra("list");
        initViews();
    }

    private void initViews() {
        initTitleBar(); // 初始化标题栏设置。
        TextView title = (TextView) findViewById(R.id.sec_title_tv);
        title.setText("搜索结果");

        mRight2Btn.setVisibility(View.GONE);
        friendListSearch = (FriendListSearch) findViewById(R.id.friend_search_layout);
        // Must run after setContentView and the mList assignment in onCreate, since it fills the
        // view with that list.
        friendListSearch.updateAdpater(mList);
    }
}
