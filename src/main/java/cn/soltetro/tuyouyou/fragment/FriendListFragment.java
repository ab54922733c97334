/*
 * Shows the signed-in user's friend list, fetched from the network, sorted, and grouped under
 * sort-key letters with a side letter bar for jumping between groups. onCreateView builds the UI
 * once through iniUI, which ends by calling requestFriend; NetManager answers through
 * onResponseCallBack, which replaces mList, sorts it and rebinds FriendAdapter. mList is the one
 * list shared by the adapter, the search screen, the add-friend dialog and the friend dialog.
 * Reloads come from pull-down, the retry tap, a successful add and handler message 100002. Header
 * and row taps open the advertisement activity instead whenever AdManager's showAd is 1.
 */
package cn.soltetro.tuyouyou.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.tuyouyou.activity.FriendSearchResultActivity;
import cn.soltetro.tuyouyou.bean.FriendListBean;
import cn.soltetro.tuyouyou.bean.UserBean;
import cn.soltetro.tuyouyou.custom.EngineLoadView;
import cn.soltetro.tuyouyou.dialog.AddFriendDialog;
import cn.soltetro.tuyouyou.dialog.ConfirmDialog;
import cn.soltetro.tuyouyou.dialog.CustomDialogInterface;
import cn.soltetro.tuyouyou.dialog.FriendSelectDialog;
import cn.soltetro.tuyouyou.lib.TuuBaseFragment;
import cn.soltetro.tuyouyou.manager.AdManager;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.tuyouyou.musicmanager.view.SideBar;
import cn.soltetro.tuyouyou.requestbean.GetFriendListRequest;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;

import engine.net.HttpTypeEnum;
import engine.net.NetManager;
import engine.net.ReturnDataClassTypeEnum;
import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.lib.PullDownListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FriendListFragment extends TuuBaseFragment implements View.OnClickListener, SideBar.OnTouchingLetterChangedListener, AdapterView.OnItemClickListener, PullDownListView.OnRefreshListioner {
    private SideBar sidebar;
    private PullDownListView mPullDownView;
    private ListView mListView;
    private FriendAdapter adapter;
    /**
     * Full-page load view over load_main_layout: shows the spinner on a first load and takes retry
     * taps.
     */
    private EngineLoadView loadView;

    /**
     * Starts empty so the adapter and the letter bar work before any response; each successful
     * response replaces this reference with the returned list.
     */
    private List<FriendListBean> mList = new ArrayList<FriendListBean>();
    /**
     * Empty-state view placed in the list itself, used only to show or hide the "no friends"
     * background.
     */
    private EngineLoadView nodataView;

    @Override
    public void onResponseCallBack(TaskInfo taskInfo) {
        // Only responses for the "newgetusercontact" action are handled; any other action leaves
        // every view untouched.
        String action = taskInfo.getRequestModel().getAction();
        if (action != null) {
            if(action.equals("newgetusercontact")){
                if (taskInfo.getCode() == 0) {
                    Object returnObj = taskInfo.getReturnModel();
                    if (returnObj != null) {
                        // Clears the old list, which the adapter still holds until setAdapter
                        // below hands it the new one.
                        mList.clear();
                        mList = (List<FriendListBean>) returnObj;
                        // Sorting relies on FriendListBean's natural order; getView and the letter
                        // jump both assume equal sort keys end up next to each other.
                        Collections.sort(mList);
                        setAdapter();
                        // An empty but non-null result shows the add-friend empty picture; a null
                        // result on success changes neither empty view.
                        if (mList.size() <= 0) {
                            nodataView.flushLoadView(EngineLoadView.LOAD_NODATA);
                            nodataView.setNoDataBg(R.drawable.icon_add_friend_empty, EngineLoadView.MODE_ADD_FRIEND);
                        } else {
                            nodataView.flushLoadView(EngineLoadView.LOAD_SUCCESS);
                        }
                    }
                } else {
                    nodataView.flushLoadView(EngineLoadView.LOAD_SUCCESS);
                    // Code -100 ends the request without the network-error dialog; any other
                    // failure shows it.
                    if (taskInfo.getCode() != -100) {
                        ConfirmDialog promptDialog = new ConfirmDialog(getActivity());
                        promptDialog.showOnlyCancel("网络异常", "无法访问网络，请检查手机网络后，下拉刷新此页。",
                                "关闭",
                                new CustomDialogInterface.onCancelListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                    }
                }
                // Runs after success and failure alike, so both the pull-down indicator and the
                // full-page spinner are always cleared.
                mPullDownView.onRefreshComplete();
                loadView.flushLoadView(EngineLoadView.LOAD_SUCCESS);
            }
        }
    }

    protected void initHandler() {
        // Replaces the inherited mHandler; message 100002 reloads the list without the full-page
        // spinner.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 100002:
                        requestFriend(false);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is inflated and wired only once; later calls reuse it, so iniUI never runs
        // twice and no second request is sent.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_friend, container, false);
            iniUI();
        }
        if (mRootView != null) {
            // A View can have only one parent, so the reused root is detached from its old
            // container before Android attaches it again.
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        return mRootView;
    }

    /**
     * Order matters: the header is added before setAdapter, and initLoadView runs before
     * requestFriend, because requestFriend may call loadView.flushLoadView.
     */
    private void iniUI() {
        sidebar = (SideBar) mRootView.findViewById(R.id.friend_sidebar);
        mPullDownView = (PullDownListView) mRootView.findViewById(R.id.friend_list_pullList);
        mPullDownView.setRefreshListioner(this);
        mListView = mPullDownView.mListView;

        sidebar.setOnTouchingLetterChangedListener(this);
        sidebar.setTextView((TextView) mRootView.findViewById(R.id.sidebar_center));

        initHeadView();
        initLoadView();
        setAdapter();
        requestFriend(true);
    }

    private void initLoadView() {
        loadView = new EngineLoadView(getActivity());
        ViewGroup mainView = (ViewGroup) mRootView.findViewById(R.id.load_main_layout);
        // Tapping the load view's retry area repeats the request with the spinner shown.
        loadView.creatView(mainView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestFriend(true);
            }
        });

        // 好友列表空数据view
        nodataView = new EngineLoadView(getActivity());
        nodataView.creatView(mListView);
    }

    private void initHeadView() {
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_friend_header, null);
        // The header becomes row 0 of the ListView, so list positions sit one past mList indexes;
        // onTouchingLetterChanged makes up for this.
        mListView.addHeaderView(headView);
        headView.findViewById(R.id.friendlist_head_addfriend_layout).setOnClickListener(this);
        TextView searchTextView = (TextView) headView.findViewById(R.id.resultText);
        searchTextView.setOnClickListener(this);
        headView.findViewById(R.id.result_layout).setOnClickListener(this);
    }

    /**
     * Creates the adapter on the first call; afterwards it only swaps in the current mList and
     * refreshes.
     */
    private void setAdapter() {
        if (adapter == null) {
            adapter = new FriendAdapter(mList);
            mListView.setAdapter(adapter);
        } else {
            adapter.setData(mList);
        }
    }

    /**
     * Sends the friend-list request as a GET that expects a list of FriendListBean, with this
     * fragment as the callback. With no signed-in user nothing is sent, and no spinner is shown.
     */
    private void requestFriend(boolean isShowLoading) {
        UserBean ub = TuuUserManager.getInstance().getUser();
        if (ub != null) {
            String ouid = ub.getUser_id();
            String token = ub.getToken();
            // A missing id or token is sent as an empty string rather than null.
            if (ouid == null)
                ouid = "";
            if (token == null)
                token = "";
            GetFriendListRequest getFriendListRequest = new GetFriendListRequest();
            getFriendListRequest.setToken(token);
            getFriendListRequest.setOuid(ouid);

            NetManager.getInstance(getActivity()).requestCustom(getFriendListRequest, FriendListBean.class, this, HttpTypeEnum.get, ReturnDataClassTypeEnum.list, true);
            // The spinner covers the page only when there is no data yet and the caller asked for
            // it. A reload with friends already listed stays silent.
            if (mList.size() <= 0 && isShowLoading) {
                loadView.flushLoadView(EngineLoadView.LOAD_ING);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.resultText:
            case R.id.result_layout:
                if (AdManager.getInstance().showAd == 1) {
                    ActivityUtils.startAdvertisementActivity(getActivity());
                } else {
                    Intent intent = new Intent(getActivity(), FriendSearchResultActivity.class);
                    // The cast needs mList's runtime type to be Serializable for putExtra to
                    // accept it.
                    intent.putExtra("list", (Serializable) mList);
                    ActivityUtils.startActivity(getActivity(), intent);
                }
                break;
            case R.id.friendlist_head_addfriend_layout:
                if (AdManager.getInstance().showAd == 1) {
                    ActivityUtils.startAdvertisementActivity(getActivity());
                } else {
                    AddFriendDialog afd = new AddFriendDialog(getActivity());
                    afd.setAddFriendListener(new AddFriendDialog.AddFriendListener() {
                        @Override
                        public void addReturn(FriendListBean friendListBean) {
                            // After the dialog reports an added friend, the list is fetched again
                            // silently rather than changed in place.
                            requestFriend(false);
                        }
                    });
                    afd.setList(mList);
                    afd.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the friend from the row's tag, not from position, so the header offset plays no
        // part. Rows whose tag is not a FriendListBean are ignored.
        Object obj = view.getTag();
        if (obj != null && (obj instanceof FriendListBean)) {
            FriendListBean data = (FriendListBean) obj;
            if (data != null) {
                FriendSelectDialog fsd = new FriendSelectDialog(getActivity());
                fsd.setFriendListBean(data);
                fsd.setList(mList);
                fsd.showDialog();
            }
        }
    }

    /**
     * Returns false, so key events are never consumed here.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * The scan returns the first row whose key matches the touched letter, ignoring case. Because
     * the list is sorted, that row starts the group. If no row matches, the list goes to its first
     * friend. The header row comes before the friends, so it is added to the position.
     */
    @Override
    public void onTouchingLetterChanged(String s) {
        if (mList != null && !mList.isEmpty()) {
            int position = 0;
            for (int i = 0; i < mList.size(); i++) {
                // Appending "" turns the sort key into a String. For example, a touched "b"
                // matches key "B", and with one header row a match at index 3 selects list row 4.
                if (s.equalsIgnoreCase(mList.get(i).getSortKey() + "")) {
                    position = i;
                    break;
                }
            }
            mListView.setSelection(position + mListView.getHeaderViewsCount());
        }
    }

    /**
     * Reloads without the full-page spinner; onResponseCallBack ends the pull indicator through
     * onRefreshComplete.
     */
    @Override
    public void onRefresh() {
        requestFriend(false);
    }

    @Override
    public void onLoadMore() {
    }

    public class FriendAdapter extends BaseAdapter {
        /**
         * Holds the caller's list reference as given, so clearing or sorting that list changes
         * what the adapter shows.
         */
        private List<FriendListBean> musics;

        public FriendAdapter(List<FriendListBean> musics) {
            this.musics = musics;
        }

        public void setData(List<FriendListBean> musics) {
            this.musics = musics;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return musics == null ? 0 : musics.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null only for an empty list; an out-of-range position on a non-empty list
            // still reaches get.
            return musics.size() > 0 ? musics.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as the id, because friends carry no id of their own here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Positions here are adapter indexes, which the ListView already keeps apart from the
            // header row.
            final FriendListBean music = musics.get(position);
            Holder holder;
            // A recycled row brings back its Holder from the tag, so findViewById runs only once
            // for each inflated row.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_friendlist_item, null);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.friendlist_item_layout);
                holder.sortText = (TextView) convertView.findViewById(R.id.friendlist_item_sort);
                holder.nameText = (TextView) convertView.findViewById(R.id.friendlist_item_name);
                holder.codeText = (TextView) convertView.findViewById(R.id.friendlist_item_num);
                holder.headView = (ImageView) convertView.findViewById(R.id.friendlist_item_head);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // 排序部分
            if (position > 0) {
                FriendListBean preMusic = musics.get(position - 1);
                if (music.getSortKey() == preMusic.getSortKey()) {
                    holder.sortText.setVisibility(View.GONE);
                } else {
                    holder.sortText.setVisibility(View.VISIBLE);
                }
            } else {
                holder.sortText.setVisibility(View.VISIBLE);
            }
            holder.sortText.setText(music.getSortKey() + "");

            holder.nameText.setText(music.getNickname());
            // Prefixing "" passes setText a String made from getSn.
            holder.codeText.setText("" + music.getSn());

            String imageUrl = music.getFace_url();
            CommUtils.SetImageForTUU(holder.headView, imageUrl, 2);

            // A new listener is bound on each bind, capturing this row's friend, so a recycled row
            // never opens the dialog for its previous friend.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AdManager.getInstance().showAd == 1) { // 弹出广告
                        ActivityUtils.startAdvertisementActivity(getActivity());
                    } else {
                        FriendSelectDialog fsd = new FriendSelectDialog(getActivity());
                        fsd.setFriendListBean(music);
                        fsd.setList(mList);
                        fsd.showDialog();
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches the row's child views once per inflated row.
         */
        class Holder {
            RelativeLayout itemLayout;
            TextView sortText;
            TextView nameText;
            TextView codeText;
            ImageView headView;
        }
    }
}
