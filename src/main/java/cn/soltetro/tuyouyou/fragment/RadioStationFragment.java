/*
 * Builds and keeps one list of radio stations. Recommended stations come from
 * GetRecommendRadioPage first. The user's saved stations from GetSavListPage are then sorted and
 * inserted at the top, and each group gets its own header row (viewType 1, dataType 3). Every
 * network page replies through mHandler, and the handler's case for recommended data starts the
 * saved-list request, so refresh, retry and a successful add all just call initData. Adding and
 * deleting go through UserPreferencePage with a JSON payload. radioList is the one model handed to
 * RadioAdapter after each change.
 */
package cn.soltetro.tuyouyou.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.soltetro.adapter.RadioAdapter;
import cn.soltetro.protocol.GetRecommendRadioPage;
import cn.soltetro.protocol.GetSavListData;
import cn.soltetro.protocol.GetSavListPage;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.UpCollectionBean;
import cn.soltetro.protocol.UpUserPreferencePageData;
import cn.soltetro.protocol.UserPreferencePage;
import cn.soltetro.tuyouyou.activity.TuuSearchRecommendActivity;
import cn.soltetro.tuyouyou.bean.TuuRecomChildBean;
import cn.soltetro.tuyouyou.bean.TuuRecommendRadioBean;
import cn.soltetro.tuyouyou.custom.EngineLoadView;
import cn.soltetro.tuyouyou.dialog.ConfirmDialog;
import cn.soltetro.tuyouyou.dialog.CustomDialogInterface;
import cn.soltetro.tuyouyou.lib.TuuBaseFragment;
import cn.soltetro.tuyouyou.manager.AdManager;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.NewLogUtils;

import com.google.gson.Gson;

import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.lib.PullDownListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RadioStationFragment extends TuuBaseFragment implements PullDownListView.OnRefreshListioner  {
	public static final int REQUEST_CODE_TuuSearchRecommendActivity = 1001;

	private RadioAdapter madapter;
	private PullDownListView mPullDownView;
	private ListView listView;
	private ArrayList<GetSavListData> radioList = new ArrayList<GetSavListData>();
	private EngineLoadView loadView;
	private GetSavListPage mPage; 
	/**
	 * addRadio is the row built from the search result. deleteRadio is kept until the reply
	 * arrives so the same object can be removed from radioList.
	 */
	private GetSavListData addRadio,deleteRadio;
	/**
	 * Set to "add" or "delete" just before the matching request, because replies 640, 641 and 642
	 * are shared by both operations and only this field tells which toast and list update apply.
	 */
	private String addOrDelete = "";
	private GetRecommendRadioPage recomPage;

	@Override
	public void onResponseCallBack(TaskInfo taskInfo) {
		NewLogUtils.i("dbg", "", taskInfo.getReturnJson());
	}

	@Override
	protected void initHandler() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// This runs for every message before the switch, so the loading dialog and load
				// view are cleared on failures too; case 1661 then overrides the view with
				// LOAD_FAIL.
				closeLoading();
				if(loadView != null)
					loadView.flushLoadView(EngineLoadView.LOAD_SUCCESS);
				switch (msg.what) {
				case 640://添加/删除电台成功
				case 642:
					// A successful add reloads both lists from the server instead of inserting
					// addRadio locally, so the new station appears in its sorted position.
					if(!TextUtils.isEmpty(addOrDelete) && addOrDelete.equals("add") ){
						initData();
						CommUtils.showToast(getActivity(), "添加成功");
					}else if(!TextUtils.isEmpty(addOrDelete) && addOrDelete.equals("delete")){
						// A delete is applied locally, without a reload.
						if(deleteRadio != null && radioList.contains(deleteRadio)){
							radioList.remove(deleteRadio);
							// When no row with dataType 0 remains, the section's header row is
							// removed as well, so an empty section does not keep its title.
							if(isExistCustomType(radioList) == -1){
								int index = isExistTitle(radioList,"我的电台");
								if(index != -1){
									radioList.remove(index);
								}
							}
							madapter.updateAdapter(radioList);
							CommUtils.showToast(getActivity(), "删除成功");
						}
					}
					break;
				case 641://添加/删除电台失败
					if(!TextUtils.isEmpty(addOrDelete) && addOrDelete.equals("add") ){
						CommUtils.showToast(getActivity(), "添加失败");
					}else if(!TextUtils.isEmpty(addOrDelete) && addOrDelete.equals("delete")){
						CommUtils.showToast(getActivity(), "删除失败");
					}
					break;
				case 1110://推荐电台数据
				case 1112:
					// If mData is null nothing happens here, not even the saved-list request. An
					// empty mData still clears radioList and then loads the saved list.
					if(recomPage != null && recomPage.mData != null){
						radioList.clear();
						if(recomPage.mData.size() != 0){
							ArrayList<TuuRecommendRadioBean> recomList = recomPage.mData;
							ArrayList<GetSavListData> source0List = new ArrayList<GetSavListData>();
							ArrayList<GetSavListData> source1List = new ArrayList<GetSavListData>();
							for(TuuRecommendRadioBean bean : recomList){
								// Children of SOURCE0 entries form a group with a header and come
								// first. SOURCE1 children follow without a header. Any other
								// source, or a null url list, is skipped.
								if("SOURCE0".equals(bean.getSource()) && bean.getUrl() != null){
									ArrayList<TuuRecomChildBean> childBean = bean.getUrl();
									for(TuuRecomChildBean child : childBean){
										GetSavListData data = child.convert2SavListData();
										source0List.add(data);
									}									
								}else if("SOURCE1".equals(bean.getSource()) && bean.getUrl() != null){
									ArrayList<TuuRecomChildBean> childBean = bean.getUrl();
									for(TuuRecomChildBean child : childBean){
										GetSavListData data = child.convert2SavListData();
										source1List.add(data);
									}
								}
							}
							if(source0List.size() != 0){
								GetSavListData titleData = new GetSavListData();
								titleData.viewType = 1;
								titleData.CName = "预置电台";
								titleData.dataType = 3;
								// The timestamp gives the header a non-null CID, which isExist
								// dereferences for every row.
								titleData.CID = System.currentTimeMillis()+"";
								source0List.add(0, titleData);
								radioList.addAll(source0List);
							}
							if(source1List.size() != 0){
								radioList.addAll(source1List);
							}
							
						}
						// Loading the saved list only after radioList has been rebuilt lets case
						// 1660 put the user's rows in front of the recommended ones.
						initSavListData();
					}
					break;
				case 1111://推荐电台获取失败
					radioList.clear();
					initSavListData();
					break;
				case 1660://我的电台数据
				case 1662:
					// The pull-to-refresh animation ends here because a refresh starts with the
					// recommended request and finishes only with this reply.
					mPullDownView.onRefreshComplete();
					if(mPage != null && mPage.mData != null ){
						if(mPage.mData.size() == 0){
							madapter.updateAdapter(radioList);
						}else{
							ArrayList<GetSavListData> serverList = mPage.mData;
							// Rows are sorted by RID, largest first, then the header goes to index
							// 0 and the whole block is inserted at the front. For RIDs 3, 12 and 7
							// the list becomes header, 12, 7, 3, followed by the recommended rows.
							Collections.sort(serverList, new ComparatorListSort());
							GetSavListData localBean = new GetSavListData();
							// The header needs a non-null CID here too, for the same isExist
							// reason.
							localBean.CID = System.currentTimeMillis()+"";
							localBean.viewType = 1;
							localBean.CName = "我的电台";
							localBean.dataType = 3;
							serverList.add(0, localBean);
							radioList.addAll(0, serverList);
							
							madapter.updateAdapter(radioList);
						}
					}else{
						madapter.updateAdapter(radioList);
					}
					break;
				case 1661://无网络
					mPullDownView.onRefreshComplete();
					
					madapter.updateAdapter(radioList);
					if(loadView != null)
					loadView.flushLoadView(EngineLoadView.LOAD_FAIL);
					
					// The dialog has only a close button, and its listener does nothing; the user
					// retries by pulling down.
					final ConfirmDialog promptDialog = new ConfirmDialog(
							getActivity());
					promptDialog.showOnlyCancel("网络异常", "无法访问网络，请检查手机网络后，下拉刷新此页。","关闭",new CustomDialogInterface.onCancelListener() {
						
						@Override
						public void onClick(View v) {
						}
					});
					break;
				case 100005:
					initData();
					break;
				case 100008:
					initData();
					break;
				default:
					break;
				}
			}
		};
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached when the view is recreated, so iniUI and the first data load
		// run once. Detaching it from any old parent lets the same view be returned to a new
		// container.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_radiostation, container, false);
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
		
		mPullDownView = (PullDownListView) mRootView
				.findViewById(R.id.radio_list_pullList);
		mPullDownView.setRefreshListioner(this);
		
		listView = mPullDownView.mListView;
		listView.addFooterView(getFooterView());
		
		madapter = new RadioAdapter(getActivity(),this);
		listView.setAdapter(madapter);
		
		initLoadView();
		if(loadView != null)
			loadView.flushLoadView(EngineLoadView.LOAD_ING);
		
		initData();
	}
	
	private void initLoadView() {
		loadView = new EngineLoadView(getActivity());
		ViewGroup mainView = (ViewGroup) mRootView.findViewById(R.id.rl_root);
		loadView.creatView(mainView, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loadView != null) {
					loadView.flushLoadView(EngineLoadView.LOAD_ING);
				}
				initData();
			}
		});					
	}
	
	private View getFooterView(){
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.header_radio_list, null);
		view.findViewById(R.id.v_add_radio).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// When AdManager's showAd flag is 1, the ad screen opens instead of the search
				// screen.
				if(AdManager.getInstance().showAd == 1){
					ActivityUtils.startAdvertisementActivity(getActivity());
				}else{
					Intent intent = new Intent(getActivity(), TuuSearchRecommendActivity.class);
					ActivityUtils.startActivityForResult(getActivity(),intent,REQUEST_CODE_TuuSearchRecommendActivity);
				}
				
			}});
		
		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Takes the RadioData returned under "radiodata" and converts it to a list row. The add
	 * request is sent only when no row with the same CID is already in radioList; otherwise a
	 * toast names the station.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if ( Activity.RESULT_OK == resultCode ) {
			RadioData rd = (RadioData) data.getSerializableExtra("radiodata");
			if(rd != null){
				addRadio = new GetSavListData();
				addRadio.radioDataConvert2CollectData(rd);

				if(isExist(radioList,addRadio) != -1){
					Toast.makeText(getActivity(), "您已添加过"+addRadio.CName, Toast.LENGTH_SHORT).show();	
				}else{
					addRadioRequest();
				}
			}
		}
	}		
	
	/**
	 * Sends a one-element JSON array in pfs with mHandler as the reply target. The showLoading
	 * call is undone by closeLoading at the start of handleMessage.
	 */
	private void addRadioRequest(){
		addOrDelete = "add";
		ArrayList<UpCollectionBean> list = new ArrayList<UpCollectionBean>();
		UpCollectionBean bean = new UpCollectionBean();
		bean.rtp = "radio";
		bean.act = addOrDelete;
		bean.sn = "5";
		bean.rne = addRadio.CName;
		bean.rul = addRadio.CAddr;
		bean.rid = addRadio.RID+"";
		list.add(bean);
		
		UpUserPreferencePageData d = new UpUserPreferencePageData();
		Gson gson = new Gson();
		d.pfs = gson.toJson(list);
		UserPreferencePage upPage = new UserPreferencePage(d,mHandler,null);
		upPage.refresh(d);
		showLoading();		
	}
	
	/**
	 * Only act and the row's RID are sent. The row stays in radioList until a success reply (640
	 * or 642) arrives.
	 */
	public void deleteRadioRequest(GetSavListData bean){
		addOrDelete = "delete";
		deleteRadio = bean;
		ArrayList<UpCollectionBean> list = new ArrayList<UpCollectionBean>();
		UpCollectionBean upbean = new UpCollectionBean();
			upbean.act = addOrDelete;
			upbean.id = deleteRadio.RID+"";
		list.add(upbean);
		UpUserPreferencePageData d = new UpUserPreferencePageData();
		Gson gson = new Gson();
		d.pfs = gson.toJson(list);
		UserPreferencePage upPage = new UserPreferencePage(d,mHandler,null);
		upPage.refresh(d);
		showLoading();
	}
	
	/**
	 * One GetSavListPage is reused, with mHandler re-registered on it and its wait dialog turned
	 * off before each load.
	 */
	private void initSavListData(){
		if (mPage == null) {
			mPage = new GetSavListPage(mHandler);
		}
		mPage.setShowWaitDialogState(false);
		mPage.addHandler(mHandler);
		mPage.refresh("");
	}
	
	/**
	 * Entry point for every full reload. Only the recommended request is sent here, and its reply
	 * chains into initSavListData.
	 */
	private void initData() {
		if(recomPage == null){
			recomPage = new GetRecommendRadioPage(null,null,mHandler,null);
		}
		recomPage.refresh("");
	}
	
	/**
	 * Returns the index of the first row whose dataType is 0, or -1 for a null, empty or unmatched
	 * list.
	 */
	private int isExistCustomType(ArrayList<GetSavListData> list){
		int index = -1;
		if(list == null || list.size() == 0){
			return index;
		}
		for(int i = 0; i < list.size(); i++){
			if(list.get(i).dataType == 0){
				index = i;
				break;
			}
		}
		
		return index;
	}
	
	/**
	 * Matches rows by CID and returns the first index, or -1; every row in the list needs a
	 * non-null CID.
	 */
	private int isExist(ArrayList<GetSavListData> list,GetSavListData bean){
		int index = -1;
		if(list == null || list.size() == 0 || bean == null){
			return index;
		}
		for(int i = 0; i < list.size(); i++){
			if(list.get(i).CID.equals(bean.CID)){
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Matches only header rows (viewType 1) by exact name, and returns -1 for an empty title.
	 */
	private int isExistTitle(ArrayList<GetSavListData> list,String title){
		int index = -1;
		if(list == null || list.size() == 0 || TextUtils.isEmpty(title)){
			return index;
		}
		for(int i = 0; i < list.size(); i++){
			if(list.get(i).viewType == 1 && list.get(i).CName.equals(title)){
				index = i;
				break;
			}
		}
		return index;
	}
	public class ComparatorListSort implements Comparator<GetSavListData> {

		/**
		 * 按RID从大到小排序
		 */
		@Override
		public int compare(GetSavListData o1, GetSavListData o2) {
			int w1 = CommUtils.convert2int(o1.RID);
			int w2 = CommUtils.convert2int(o2.RID);
			// Returning -1 when w1 is larger puts higher RIDs first.
			return w1 > w2 ? -1 : (w1 < w2) ? 1 : 0;
		}

	}

	@Override
	public void onRefresh() {
		initData();
	}

	@Override
	public void onLoadMore() {
		
	}

}
