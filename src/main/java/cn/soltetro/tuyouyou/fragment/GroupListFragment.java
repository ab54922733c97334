/*
 * Shows a sectioned list of chat groups, with the user's own groups above the public groups and
 * create/join buttons in a footer. Loading runs as a chain. requestPublicData starts the recommend
 * page, whose result reaches mHandler (or onResponseCallBack for the "getpopradio" action); either
 * path rebuilds the public entries in mListData and then calls requestMineData. That request's
 * response swaps the user's groups in at the front of the list. requestPublicDataCode carries the
 * public outcome forward so that the mine response shows a network dialog only when both requests
 * failed. The adapter reads the very same mListData object, so that list is changed in place and
 * never replaced.
 */
package cn.soltetro.tuyouyou.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.protocol.GetRecommendRadioPage;
import cn.soltetro.tuyouyou.activity.GroupDetailActivity;
import cn.soltetro.tuyouyou.bean.GoloDeviceBean;
import cn.soltetro.tuyouyou.bean.MineGroupBean;
import cn.soltetro.tuyouyou.bean.MineGroupListBean;
import cn.soltetro.tuyouyou.bean.TuuRecomChildBean;
import cn.soltetro.tuyouyou.bean.TuuRecommendRadioBean;
import cn.soltetro.tuyouyou.bean.UserBean;
import cn.soltetro.tuyouyou.custom.EngineLoadView;
import cn.soltetro.tuyouyou.dialog.ConfirmDialog;
import cn.soltetro.tuyouyou.dialog.CreateGroupDialog;
import cn.soltetro.tuyouyou.dialog.CustomDialogInterface;
import cn.soltetro.tuyouyou.dialog.JoinGroupDialog;
import cn.soltetro.tuyouyou.lib.TuuBaseFragment;
import cn.soltetro.tuyouyou.manager.AdManager;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.tuyouyou.requestbean.MineGroupRequest;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;

import engine.net.NetManager;
import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.lib.PullDownListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to clicks on the two footer buttons and to pull-down refresh of the list.
 */
public class GroupListFragment extends TuuBaseFragment implements View.OnClickListener, PullDownListView.OnRefreshListioner {

    /**
     * Set once in iniUI; requestMineData reads the user again instead of using this field.
     */
    private UserBean ub;

    /**
     * The entries the last mine response put into mListData, kept so the next response can remove
     * exactly those with removeAll before inserting fresh ones.
     */
    private List<MineGroupListBean> mineGroup = new ArrayList<MineGroupListBean>();

    /**
     * Entries of the public section; together with mineGroup its size decides between the success
     * and no-data views.
     */
    private List<MineGroupListBean> publicGroup = new ArrayList<MineGroupListBean>();

    /**
     * Shared with the adapter through setData and never reassigned, only cleared and added to, so
     * notifyDataSetChanged is enough to show changes. Mine entries always precede public ones.
     */
    private List<MineGroupListBean> mListData = new ArrayList<MineGroupListBean>();

    private PullDownListView mPullDownView;
    private ListView mListView;
    private EngineLoadView loadView;

    private GroupListAdapter groupListAdapter;

    /**
     * Routes network results by action name: "getmyalltalk" fills the mine section, "getpopradio"
     * fills the public section and then chains to the mine request.
     */
    @Override
    public void onResponseCallBack(TaskInfo taskInfo) {
        String action = taskInfo.getRequestModel().getAction();
        if (action != null) {
            if (action.equals("getmyalltalk")) {
                if (taskInfo.getCode() == 0) {
                    Object returnObj = taskInfo.getReturnModel();
                    if (returnObj != null) {
                        if (returnObj instanceof MineGroupBean) {
                            MineGroupBean mineGroupBean = (MineGroupBean) returnObj;
                            // List.removeAll matches by equals, dropping the previous mine entries
                            // so a repeated refresh does not duplicate them.
                            mListData.removeAll(mineGroup);
                            mineGroup = mineGroupBean.getList();
                            for (MineGroupListBean bean : mineGroup) {
                                bean.setPinnedSectionName("我的群");
                            }
                            // Inserted at index 0 so the mine section sits above the public one.
                            // For example, [mine A, mine B, public C] gets section headers at
                            // positions 0 and 2 in getView.
                            mListData.addAll(0, mineGroup);
                            flushList();
                            // 有数据加载成功？或者没数据加载数据空。
                            if (publicGroup.size() <= 0 && mineGroup.size() <= 0) {
                                loadView.flushLoadView(EngineLoadView.LOAD_NODATA);
                            } else {
                                loadView.flushLoadView(EngineLoadView.LOAD_SUCCESS);
                            }
                        }
                    }
                } else {
                    // A dialog appears only when the public request also failed (a non-zero stored
                    // code); a failure code of -100 never shows it.
                    if (requestPublicDataCode != 0 && taskInfo.getCode() != -100) {
                        ConfirmDialog promptDialog = new ConfirmDialog(
                                getActivity());
                        promptDialog.showOnlyCancel(
                                "网络异常",
                                "无法访问网络，请检查手机网络后，下拉刷新此页。",
                                "关闭",
                                new CustomDialogInterface.onCancelListener() {

                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                    }
                }
                // Ends the pull-down animation after both success and failure, since this response
                // closes the loading chain.
                mPullDownView.onRefreshComplete();
            } else if (action.equals("getpopradio")) {

                // The list is cleared before the code is checked, so a failed public response also
                // drops old mine entries; requestMineData then adds mine entries back.
                mListData.clear();
                if (taskInfo.getCode() == 0) {
                    Object returnObj = taskInfo.getReturnModel();
                    if (returnObj != null) {
                        publicGroup = (List<MineGroupListBean>) returnObj;
                        for (MineGroupListBean bean : publicGroup) {
                            bean.setPinnedSectionName("公共群");
                        }
                        mListData.addAll(publicGroup);
                        flushList();
                        if (publicGroup.size() > 0) {
                            loadView.flushLoadView(EngineLoadView.LOAD_SUCCESS);
                        }
                    }
                }
                // Stored before requestMineData so that the mine response can decide whether to
                // show the network dialog.
                requestPublicDataCode = taskInfo.getCode();
                requestMineData();
            }
        }
    }

    /**
     * 请求公共群数据的返回码，0 为成功；非 0 时若我的群请求也失败，需要网络错误提示
     */
    private int requestPublicDataCode = -1;

    private GetRecommendRadioPage recomPage;

    private void initLoadView() {
        loadView = new EngineLoadView(getActivity());
        ViewGroup mainView = (ViewGroup) mRootView
                .findViewById(R.id.load_main_layout);
        // The retry click reloads from the start of the chain with the loading view shown.
        loadView.creatView(mainView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPublicData(true);
            }
        });
    }

    @Override
    protected void initHandler() {
        // Receives results of the recommend page, whose GetRecommendRadioPage was built with this
        // handler, plus messages that trigger reloads or redraws.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1110:
                    case 1112:
                    {
                        // When the page or its data is missing, nothing is updated and
                        // requestMineData is not called.
                        if (recomPage == null
                                || recomPage.mData == null) {
                            return;
                        }
                        // Cleared even when the page data is empty, so then only what
                        // requestMineData adds remains.
                        mListData.clear();
                        if (recomPage.mData.size() != 0) {
                            loadView.flushLoadView(EngineLoadView.LOAD_SUCCESS);
                            ArrayList<TuuRecommendRadioBean> recomList = recomPage.mData;
                            ArrayList<MineGroupListBean> source2List = new ArrayList<MineGroupListBean>();
                            for (TuuRecommendRadioBean bean : recomList) {
                                // Only entries whose source is "SOURCE2" contribute; each of their
                                // child items is converted into one list bean.
                                if ("SOURCE2".equals(bean.getSource())) {
                                    if (bean.getUrl() != null) {
                                        ArrayList<TuuRecomChildBean> childBean = bean.getUrl();
                                        for (TuuRecomChildBean child : childBean) {
                                            MineGroupListBean data = child.convert2MineGroupListBean();
                                            source2List.add(data);
                                        }

                                    }
                                }
                            }
                            for (MineGroupListBean bean : source2List) {
                                bean.setPinnedSectionName("公共群");
                            }
                            publicGroup = source2List;
                            mListData.addAll(publicGroup);
                            flushList();
                        }
                        // Recorded as a public success, so a later mine failure shows no dialog.
                        requestPublicDataCode = 0;
                        requestMineData();
                    }
                    break;
                    case 1111: {
                        // Recorded as a public failure, so a following mine failure (other than
                        // -100) shows the network dialog.
                        requestPublicDataCode = -1;
                        requestMineData();

                    }
                    break;
                    case 100001:
                    case 100005:
                    {
                        // Reloads the whole chain without switching the load view to its loading
                        // state.
                        requestPublicData(false);
                    }
                    break;
                    case 100008: {
                        // Only redraws rows from the current data; no request is made.
                        if (groupListAdapter != null) {
                            groupListAdapter.notifyDataSetChanged();
                        }
                    }

                    break;
                    default:
                        break;
                }
            }

        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and iniUI run only once; later calls reuse the same root view.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_group, container,
                    false);
            iniUI();
        }
        if (mRootView != null) {
            // A view that still has a parent cannot be added to a new container, so the reused
            // root is first detached from the old one.
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        return mRootView;
    }

    private void iniUI() {
        ub = TuuUserManager.getInstance().getUser();
        mPullDownView = (PullDownListView) mRootView
                .findViewById(R.id.group_list_pullList);
        mPullDownView.setRefreshListioner(this);
        mListView = mPullDownView.mListView;
        // Called before setAdapter, since older Android versions require footer views to be added
        // before an adapter is set.
        initBottom();
        groupListAdapter = new GroupListAdapter();
        // Hands the adapter the same list object, not a copy.
        groupListAdapter.setData(mListData);
        mListView.setAdapter(groupListAdapter);
        initLoadView();
        // Starts the loading chain as soon as the UI exists.
        requestPublicData(true);
    }

    private void initBottom() {
        View bottomView = LayoutInflater.from(getActivity()).inflate(
                R.layout.mine_grouplist_bottom, null);
        Button creatGroupView = (Button) bottomView
                .findViewById(R.id.grouplist_bottom_creat);
        creatGroupView.setOnClickListener(this);
        Button joinGroupView = (Button) bottomView
                .findViewById(R.id.grouplist_bottom_join);
        joinGroupView.setOnClickListener(this);
        // The footer is not counted by the adapter, so getCount covers group rows only.
        mListView.addFooterView(bottomView);
    }

    /**
     * 请求公共广播数据
     */
    private void requestPublicData(boolean isShowLoading) {
        // Reset so that a success from an earlier round cannot suppress the error dialog of this
        // round.
        requestPublicDataCode = -1;

        if (recomPage == null) {
            recomPage = new GetRecommendRadioPage(null, null,
                    mHandler, null);
        }
        // Results come back asynchronously through mHandler, not from this call.
        recomPage.refresh("");

        if (loadView != null && isShowLoading) {
            loadView.flushLoadView(EngineLoadView.LOAD_ING);
        }
    }

    /**
     * 请求我的群
     */
    private void requestMineData() {
        UserBean ub = TuuUserManager.getInstance().getUser();
        GoloDeviceBean currentDevice = TuuUserManager.getInstance().getCurrentDevice();
        // The request is only sent when both a user and a current device exist; otherwise the
        // refresh ends here. A null user id or token is sent as an empty string.
        if (ub != null && currentDevice != null) {
            String ouid = ub.getUser_id();
            int uid = currentDevice.getUid();
            String token = ub.getToken();
            ouid = ouid == null ? "" : ouid;
            token = token == null ? "" : token;
            MineGroupRequest mineGroupRequest = new MineGroupRequest();
            mineGroupRequest.setToken(token);
            mineGroupRequest.setUid(uid);
            mineGroupRequest.setOuid(ouid);
            NetManager.getInstance(getActivity())
                    .requestDefault(mineGroupRequest, MineGroupBean.class, this);
        } else {
            mPullDownView.onRefreshComplete();
            // With no user or device, the view shows success if public entries were loaded,
            // otherwise no data.
            loadView.flushLoadView(mListData.size() > 0 ? EngineLoadView.LOAD_SUCCESS : EngineLoadView.LOAD_NODATA);
        }
    }

    /**
     * Re-passes mListData, which is the same object the adapter already holds, then redraws.
     */
    private void flushList() {
        if (groupListAdapter != null) {
            groupListAdapter.setData(mListData);
            groupListAdapter.notifyDataSetChanged();
        }
    }


    private class GroupListAdapter extends BaseAdapter {

        /**
         * Shadows the fragment field of the same name; setData replaces it with the fragment's
         * list.
         */
        private List<MineGroupListBean> mListData = new ArrayList<MineGroupListBean>();

        /**
         * A null list is ignored and the previous list kept.
         */
        public void setData(List<MineGroupListBean> list) {
            if (list != null) {
                mListData = list;
            }
        }

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null only for an empty list; otherwise an out-of-range position throws as
            // List.get does.
            return mListData.size() > 0 ? mListData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MineGroupListBean item = (MineGroupListBean) getItem(position);

            Holder holder;

            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.fragment_grouplist_item, null);
                holder.headView = (ImageView) convertView
                        .findViewById(R.id.grouplist_item_head);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.grouplist_item_name);
                holder.userNumView = (TextView) convertView
                        .findViewById(R.id.grouplist_item_usernum);
                holder.sortText = (TextView) convertView
                        .findViewById(R.id.grouplist_item_sort);
                holder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
                holder.grouplist_item_rl = convertView.findViewById(R.id.grouplist_item_rl);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // A section header shows on the first row and wherever the section name differs from
            // the previous row's, e.g. rows [mine, mine, public] show headers on rows 0 and 2
            // only.
            if (position > 0) {
                MineGroupListBean pre_item = mListData.get(position - 1);
                if (!item.getPinnedSectionName().equals(
                        pre_item.getPinnedSectionName())) {
                    holder.sortText.setVisibility(View.VISIBLE);
                } else {
                    holder.sortText.setVisibility(View.GONE);
                }
            } else {
                holder.sortText.setVisibility(View.VISIBLE);
            }
            holder.sortText.setText(item.getPinnedSectionName());

            String name = item.getTalkname();
            // For usernum 3 and totalnum 50 the text is "3人/50人", and the first 2 characters
            // ("3人") are colored.
            String startStr = item.getUsernum() + "人";
            String num = startStr + "/" + item.getTotalnum() + "人";
            StringBuilder str = new StringBuilder();
            str.append(num);
            SpannableString numSp = CommUtils.getColorText(str, 0, startStr.length(), R.color.group_list_item_curuser);
            // Mine rows fall back from the remark to the talk name, public rows from the remark to
            // the channel name.
            if ("我的群".equals(item.getPinnedSectionName())) {
                name = item.getRemark();
                if (TextUtils.isEmpty(name)) {
                    name = item.getTalkname();
                }
            } else {
                name = item.getRemark();
                if (TextUtils.isEmpty(name)) {
                    name = item.getChannelname();
                }
            }
            holder.nameView.setText(name);
            // The member count and arrow show only on mine rows, matching the fact that only those
            // rows react to clicks.
            if ("我的群".equals(item.getPinnedSectionName())) {
                holder.userNumView.setVisibility(View.VISIBLE);
                holder.userNumView.setText(numSp);
                holder.iv_arrow.setVisibility(View.VISIBLE);
            } else {
                holder.userNumView.setVisibility(View.GONE);
                holder.iv_arrow.setVisibility(View.GONE);
            }
            // Groups created by the current user show the user's face image; if that is empty, or
            // the group was not created by the user, the group's own image is used, with null
            // turned into "".
            String headUrl = "";
            if (item != null && item.getCreate()) {
                headUrl = TuuUserManager.getInstance().getUser().getFace_url();
            }
            if (TextUtils.isEmpty(headUrl)) {
                headUrl = item.getImageurl();
            }
            headUrl = headUrl == null ? "" : headUrl;
            CommUtils.SetImageForTUU(holder.headView, headUrl, 2);


            // Set on every bind because recycled views would otherwise keep a listener bound to an
            // older item.
            holder.grouplist_item_rl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Public rows ignore clicks; mine rows open the ad screen when showAd is 1,
                    // otherwise the detail screen with the item as an extra.
                    if ("我的群".equals(item.getPinnedSectionName())) {
                        if (AdManager.getInstance().showAd == 1) {
                            ActivityUtils.startAdvertisementActivity(getActivity());
                        } else {
                            Intent intent = new Intent(getActivity(), GroupDetailActivity.class);
                            intent.putExtra("group_list_to_detail", item);
                            ActivityUtils.startActivity(v.getContext(), intent);
                        }
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Caches a row's views in its tag so recycled rows skip findViewById.
     */
    class Holder {
        ImageView headView;
        TextView nameView;
        TextView userNumView;
        TextView sortText;
        ImageView iv_arrow;
        View grouplist_item_rl;
    }


    /**
     * Both footer buttons open the ad screen instead of their dialog when showAd is 1.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.grouplist_bottom_creat: {
                if (AdManager.getInstance().showAd == 1) {//需要显示广告
                    ActivityUtils.startAdvertisementActivity(getActivity());
                } else {
                    new CreateGroupDialog(getActivity()).showMe();
                }
            }
            break;
            case R.id.grouplist_bottom_join: {
                if (AdManager.getInstance().showAd == 1) {//需要显示广告
                    ActivityUtils.startAdvertisementActivity(getActivity());
                } else {
                    JoinGroupDialog joinGroupDialog = new JoinGroupDialog(getActivity());
                    // The join dialog receives the full list, public entries included.
                    joinGroupDialog.setGroupList(mListData);
                    joinGroupDialog.showMe();
                }
            }
            break;
            default:
                break;
        }
    }


    @Override
    public void onRefresh() {
        requestPublicData(false);
    }

    @Override
    public void onLoadMore() {

    }

}
