/*
 * Shows the signed-in user's saved WiFi entries in a pull-to-refresh list, with an add row as
 * header and a footer shown only while entries exist. The list is fetched through NetManager with
 * the user's id and token. The reply arrives in onResponseCallBack, which keeps the list in the
 * field and in TuuUserManager.wifiList. Later edits arrive through updateWifiBean and are applied
 * to that shared list directly, with no refetch. loadView covers the root during the first load,
 * while nodataView sits on the list and shows the empty-state image.
 */
package cn.soltetro.tuyouyou.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.soltetro.tuyouyou.adapter.WifiListAdapter;
import cn.soltetro.tuyouyou.bean.UserBean;
import cn.soltetro.tuyouyou.bean.WifiBean;
import cn.soltetro.tuyouyou.custom.EngineLoadView;
import cn.soltetro.tuyouyou.dialog.AddWifiDialog;
import cn.soltetro.tuyouyou.dialog.ConfirmDialog;
import cn.soltetro.tuyouyou.dialog.CustomDialogInterface;
import cn.soltetro.tuyouyou.lib.TuuBaseFragment;
import cn.soltetro.tuyouyou.lib.WifiInfoChangeListener;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.tuyouyou.requestbean.WifiListRequest;
import cn.soltetro.utils.CommUtils;

import engine.net.HttpTypeEnum;
import engine.net.NetManager;
import engine.net.ReturnDataClassTypeEnum;
import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.lib.PullDownListView;

import java.util.ArrayList;

public class WifiSettingFragment extends TuuBaseFragment implements View.OnClickListener, WifiInfoChangeListener ,PullDownListView.OnRefreshListioner {

	private ListView lv_wifi_list;
	private ArrayList<WifiBean> wifiList;
	private WifiListAdapter adapter;
	private PullDownListView mPullDownView;//下拉刷新
	private EngineLoadView loadView;
	private EngineLoadView nodataView;
	/**
	 * Footer text, hidden whenever the list is empty or the request fails.
	 */
	private View footerTv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and set up once. Later calls reuse it after detaching it from its
		// old parent.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_wifi_setting, container, false);
			iniUI();
		}
		if (mRootView != null) {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null) {
				parent.removeView(mRootView);
			}
		}

		return mRootView;
	}

	private void iniUI() {
		mPullDownView = (PullDownListView) mRootView.findViewById(R.id.wifi_list_pullList);
		mPullDownView.setRefreshListioner(this);
		lv_wifi_list = mPullDownView.mListView;
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_wifi_list, null);
		headerView.findViewById(R.id.rl_add_wifi).setOnClickListener(this);
		// The header and footer are added before setAdapter, which older ListView versions
		// require. The header's add row is handled in onClick.
		lv_wifi_list.addHeaderView(headerView);
		lv_wifi_list.addFooterView(getFooterView());
		adapter = new WifiListAdapter(getActivity(),this);
		lv_wifi_list.setAdapter(adapter);
		
		initLoadView();
		
		requestWifiListData(true);
	}
	
	private View getFooterView(){
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.footer_wifi_list, null);
		footerTv = view.findViewById(R.id.tv_wifi_footer);
		
		return view;
	}
	
	private void initLoadView() {
		loadView = new EngineLoadView(getActivity());
		ViewGroup mainView = (ViewGroup) mRootView.findViewById(R.id.rl_root);
		loadView.creatView(mainView, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestWifiListData(true);
			}
		});
		nodataView = new EngineLoadView(getActivity());
		nodataView.creatView(lv_wifi_list);				
	}
	
	/**
	 * The full-screen loading state appears only when asked for and only before any list has been
	 * received. Pull-to-refresh passes false and relies on the pull indicator instead.
	 */
	private void requestWifiListData(boolean isShowLoading){
		WifiListRequest request = new WifiListRequest();
		UserBean user = TuuUserManager.getInstance().getUser();
		request.setOuid(CommUtils.convert2int(user.getUser_id()));
		request.setToken(user.getToken());
		NetManager.getInstance(getActivity()).requestCustom(request, WifiBean.class, this, HttpTypeEnum.get, ReturnDataClassTypeEnum.list,true);
		if(wifiList == null && isShowLoading)
			loadView.flushLoadView(EngineLoadView.LOAD_ING);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * WiFi列表请求返回
	 */
	@Override
	public void onResponseCallBack(TaskInfo info) {
		// Only the getuserwifis action is handled; other replies to this listener are ignored.
		if (info.getRequestModel().getAction().equals("getuserwifis")) {
			mPullDownView.onRefreshComplete();
			if (info.getCode() == 0) {
				// On success the same list object becomes TuuUserManager's shared list, which
				// updateWifiBean later edits in place.
				wifiList = (ArrayList<WifiBean>) info.getReturnModel();
				TuuUserManager.getInstance().wifiList = wifiList;
				// A null list changes nothing here beyond ending the refresh.
				if(wifiList != null && wifiList.size() != 0){
					if(footerTv != null) footerTv.setVisibility(View.VISIBLE);
					adapter.updateAdapter(wifiList);
					nodataView.flushLoadView(EngineLoadView.LOAD_SUCCESS);					
				}else if(wifiList != null && wifiList.size() == 0){
					if(footerTv != null) footerTv.setVisibility(View.GONE);
					if(nodataView != null){
						nodataView.flushLoadView(EngineLoadView.LOAD_NODATA);
						nodataView.setNoDataBg(R.drawable.icon_add_wifi_empty, EngineLoadView.MODE_ADD_WIFI);
					}	
				}
			} else {// 请求失败
				if(footerTv != null) footerTv.setVisibility(View.GONE);
				nodataView.flushLoadView(EngineLoadView.LOAD_SUCCESS);
				// Code -100 skips the network dialog, while other failure codes show it; the
				// footer is hidden in both cases.
				if(info.getCode() != -100){
					ConfirmDialog promptDialog = new ConfirmDialog(
							getActivity());
					promptDialog.showOnlyCancel("网络异常", "无法访问网络，请检查手机网络后，下拉刷新此页。","关闭",new CustomDialogInterface.onCancelListener() {
						
						@Override
						public void onClick(View v) {
						}
					});
				}
			}

			// The loading cover is cleared for every getuserwifis reply, whether it succeeded or
			// not.
			if(loadView != null)
				loadView.flushLoadView(EngineLoadView.LOAD_SUCCESS);
		}
	}

	@Override
	protected void initHandler() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_add_wifi:
			AddWifiDialog dialog = new AddWifiDialog(getActivity());
			dialog.setOnWifiInfoChangeListener(this);
			dialog.showMe();
			break;

		default:
			break;
		}
	}

	@Override
	public void updateWifiBean(WifiBean bean,int mode) {
		// Looks up the matching entry in the shared list first. Delete and edit do nothing when it
		// is not found, while add appends without this check.
		int index = TuuUserManager.getInstance().isExist(TuuUserManager.getInstance().wifiList, bean,1);
		switch (mode) {
		case 0://删除
			if(index != -1){
				TuuUserManager.getInstance().wifiList.remove(index);
			}
			break;
		case 1://修改
			if(index != -1){
				// An edit copies name, password and update time into the existing object, so the
				// list the adapter holds sees the change.
				WifiBean wb = TuuUserManager.getInstance().wifiList.get(index);
				wb.setName(bean.getName());
				wb.setPassword(bean.getPassword());
				wb.setUpdatetime(bean.getUpdatetime());
			}
			break;
		case 2://添加
			TuuUserManager.getInstance().wifiList.add(bean);
			break;
		default:
			break;
		}
		// Reads back the shared list, which must already exist, and redraws the footer, empty
		// state and adapter from it.
		wifiList = TuuUserManager.getInstance().wifiList;
		if(wifiList.size() == 0) {
			if(footerTv != null) footerTv.setVisibility(View.GONE);
			nodataView.flushLoadView(EngineLoadView.LOAD_NODATA);
			nodataView.setNoDataBg(R.drawable.icon_add_wifi_empty, EngineLoadView.MODE_ADD_WIFI);
		} else {
			nodataView.flushLoadView(EngineLoadView.LOAD_SUCCESS);
			if(footerTv != null) footerTv.setVisibility(View.VISIBLE);
		}
		if(adapter != null){			
			adapter.updateAdapter(wifiList);
		}

		loadView.flushLoadView(EngineLoadView.LOAD_SUCCESS);
	}

	@Override
	public void onRefresh() {
		// A refresh skips the full-screen loading cover.
		requestWifiListData(false);		
	}

	@Override
	public void onLoadMore() {
		
	}

}
