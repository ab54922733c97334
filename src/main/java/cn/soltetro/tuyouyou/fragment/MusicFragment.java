/*
 * Shows the song list stored on a speaker reached over a Wi-Fi hotspot, and lets the user delete
 * songs one at a time or several at once in an edit mode. checkWiFi leads into loadMusicList,
 * which either asks UpLoadLogic for the media list or first runs checkDevice. The logic's replies
 * arrive in onMessageReceive, which rebuilds mList and rebinds MusicAdapter. mList, deleteList and
 * isDelete are shared between the click handlers and the adapter rows. The subscriptions made in
 * onCreate must be in place before the first request, and onDestroy undoes them.
 */
package cn.soltetro.tuyouyou.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.tuyouyou.activity.LocalMusicListActivity;
import cn.soltetro.tuyouyou.custom.EngineLoadView;
import cn.soltetro.tuyouyou.dialog.ConfirmDialog;
import cn.soltetro.tuyouyou.dialog.CustomDialogInterface;
import cn.soltetro.tuyouyou.lib.TuuBaseFragment;
import cn.soltetro.tuyouyou.musicmanager.entity.Music;
import cn.soltetro.tuyouyou.musicmanager.logic.BaseLogic;
import cn.soltetro.tuyouyou.musicmanager.logic.UpLoadLogic;
import cn.soltetro.tuyouyou.musicmanager.tools.PropertyListener;
import cn.soltetro.tuyouyou.musicmanager.tools.Utils;
import cn.soltetro.tuyouyou.musicmanager.view.SideBar;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.NewLogUtils;
import cn.soltetro.utils.WifiUtils;

import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.lib.PullDownListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Click handling, logic events, side-bar letter jumps and pull-to-refresh all end up in the same
 * few methods that work on mList and deleteList.
 */
public class MusicFragment extends TuuBaseFragment implements View.OnClickListener, PropertyListener, SideBar.OnTouchingLetterChangedListener, PullDownListView.OnRefreshListioner {
	private PullDownListView mPullDownView;
	private ListView listView;
	private SideBar sidebar;
	private MusicAdapter adapter;
	/**
	 * Taken from UpLoadLogic.getInstance() in initData, so it is set before onCreateView and iniUI
	 * use it.
	 */
	private UpLoadLogic upLoadLogic;
	/**
	 * Every logic passed to addListener is kept here so onDestroy can detach this fragment from
	 * each one. It stays null until the first successful addListener.
	 */
	private List<BaseLogic> observedLogics;

	/**
	 * Songs currently on screen. It is replaced by CommUtils.cloneTo of the logic's device list on
	 * each reload, so the adapter must be handed the new reference.
	 */
	private List<Music> mList = new ArrayList<>();
	/**
	 * Songs ticked in edit mode. doDel sends their key ids, and its size drives tv_del's state and
	 * the check-all box.
	 */
	private List<Music> deleteList = new ArrayList<>();
	private EngineLoadView loadView;       //网络加载相关view
	private EngineLoadView nodataView;


	private ImageView iv_edit,iv_add;
	protected ConnectivityManager mConnectivityManager;
	protected NetworkInfo netInfo;
	private TextView tv_done,tv_del;
	private TextView btn_addMusic;
	private CheckBox cb_checkAll;

	/**
	 * Read by MusicAdapter.getView on every bind to choose between tick icons and the single-song
	 * delete dialog.
	 */
	private boolean isDelete;//是否显示删除
	private boolean isAllSelect;//是否全选
	private TextView btn_edit;
	private TextView btn_del;
	private TextView btn_ok;
	private View layout_error_no_music;
	private View layout_error_not_hot;

	@Override
	protected void initHandler() {
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Fragment初始化的时候调用
	 *
	 * @param savedInstanceState If the fragment is being re-created from
	 *                           a previous saved state, this is the state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered on the hosting activity here and unregistered in onDestroy,
		// so it lives as long as the fragment, not just its view.
		registerNetChangebr();
        // Subscribing before any view exists means replies to requests sent from iniUI already
        // reach onMessageReceive.
        initData();
	}

	/**
	 * Fragment 用于创建Fragment的视图的时候,被调用
	 *
	 * @param inflater           The LayoutInflater object that can be used to inflate
	 *                           any views in the fragment,
	 * @param container          If non-null, this is the parent view that the fragment's
	 *                           UI should be attached to.
	 * @param savedInstanceState If non-null, this fragment is being re-created from a
	 *                           previous saved state as given here.
	 * @return the view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is inflated once and cached; the else branch runs when the cached view is
		// handed out again.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_music, container, false);
            iniUI();
		} else {
			// Added again after a tab switch: onDestroy closed the connection, so connect again.
			checkWiFi();
		}
		// 缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		if (mRootView != null) {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null) {
				parent.removeView(mRootView);
			}
		}
		return mRootView;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		upLoadLogic = UpLoadLogic.getInstance();
		upLoadLogic.closeConnection = false;
		// 4: 设备音乐列表, 5: 设备检查, 6: 删除结果
		addListener(upLoadLogic, UpLoadLogic.GET_DEVICE_LIST, UpLoadLogic.CONNECTION_DEVICE, UpLoadLogic.DELETE_MUSIC);
	}

	private void iniUI() {
		mRootView.findViewById(R.id.tv_title).setOnClickListener(this);

		cb_checkAll = (CheckBox) mRootView.findViewById(R.id.cb_checkAll);
		tv_del = (TextView) mRootView.findViewById(R.id.tv_del);
		tv_done = (TextView) mRootView.findViewById(R.id.tv_done);
		iv_add = (ImageView) mRootView.findViewById(R.id.iv_add);
		iv_edit = (ImageView) mRootView.findViewById(R.id.iv_edit);
		layout_error_no_music = mRootView.findViewById(R.id.layout_error_no_music);
		layout_error_not_hot = mRootView.findViewById(R.id.layout_error_not_hot);

		layout_error_not_hot.setOnClickListener(this);
		layout_error_no_music.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		iv_edit.setOnClickListener(this);
		tv_del.setOnClickListener(this);
		tv_done.setOnClickListener(this);
		cb_checkAll.setOnClickListener(this);

		sidebar = (SideBar) mRootView.findViewById(R.id.music_sidebar);
	    mPullDownView = (PullDownListView)mRootView.findViewById(R.id.music_list_pullList);
		mPullDownView.setRefreshListioner(this);
		mPullDownView.setRefresh(true);
		// The pull-down view's inner ListView is used directly for the adapter, the no-data view
		// and setSelection.
		listView = mPullDownView.mListView;
		sidebar.setOnTouchingLetterChangedListener(this);
		sidebar.setTextView((TextView)mRootView.findViewById(R.id.sidebar_center));


		// Order matters: setAdapter needs listView, initLoadView attaches to listView, and
		// checkWiFi goes last because loadMusicList uses loadView.
		setAdapter();
		initLoadView();
		checkWiFi();
	}

	private void checkWiFi(){
		// The device list is requested only when WifiUtils reports the hotspot. Otherwise the
		// error layout is shown, the add button is hidden and no request is made.
		if(WifiUtils.isWiFiHot(getActivity())){
			layout_error_not_hot.setVisibility(View.GONE);
			iv_add.setVisibility(View.VISIBLE);
			loadMusicList(true);
		}else{
			layout_error_not_hot.setVisibility(View.VISIBLE);
			iv_add.setVisibility(View.GONE);
		}
	}

	/**
	 * With deleted true the list is emptied instead of being read from the logic; callers pass
	 * true for empty or failed replies. In both cases the adapter is rebound, and the empty-state
	 * layout and edit button follow whether any song remains.
	 */
	private void updateListData(boolean deleted){
       if (deleted){
		   mList.clear();
       }else{
		   mList= CommUtils.cloneTo(upLoadLogic.getDeviceMusics());
	   }
	   setAdapter();
	   if (mList !=null && mList.size()>0){
		   layout_error_no_music.setVisibility(View.GONE);
		   iv_edit.setVisibility(View.VISIBLE);
	   }else{
		   layout_error_no_music.setVisibility(View.VISIBLE);
		   iv_edit.setVisibility(View.GONE);
	   }

	}

	private void initLoadView() {
		loadView = new EngineLoadView(getActivity());
		ViewGroup mainView = (ViewGroup) mRootView.findViewById(R.id.load_main_layout);
		// Clicking the failure state of loadView retries the load with the spinner shown.
		loadView.creatView(mainView, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMusicList(true);
			}
		});

		nodataView = new EngineLoadView(getActivity());
		// A second load view is attached to the list; this class only ever sets it to
		// LOAD_SUCCESS.
		nodataView.creatView(listView);
	}



	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.iv_edit://编辑
				changeManagerFlush(true);
				break;
			case R.id.iv_add:
				ActivityUtils.startActivity(getActivity(), LocalMusicListActivity.class);
				break;

			case R.id.cb_checkAll://全选
				// The click has already toggled the box, so its new state becomes isAllSelect.
				isAllSelect = cb_checkAll.isChecked();
				deleteSelectAllClick();
				checkDelBtnState();
				break;

			case R.id.tv_done://完成
				// Leaving edit mode drops the whole selection and turns the delete button back to
				// disabled.
				changeManagerFlush(false);
				deleteList.clear();
				checkDelBtnState();
				break;

			case R.id.tv_del:
				// An empty selection shows a toast instead of opening the confirm dialog.
				if(deleteList.size()>0){
					showDelDialog();
				}else{
					CommUtils.showToast(getActivity(), "请选择要删除的文件");
			    }
				break;
			case R.id.layout_error_not_hot:
				// Tapping the no-hotspot layout retries the hotspot check.
				checkWiFi();
				break;
			default:
				break;
		}
	}

	private void showDelDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
		dialog.setTitle("确认删除");
		dialog.setContent("您确认要删除选中的文件吗？");
		dialog.setOnConfirmListener("删除", new CustomDialogInterface.onConfirmListener() {
			@Override
			public void onClick(View v) {
				doDel();
			}
		});
		dialog.setOnCancelListener("取消",null);
		dialog.setOnOtherListener("",null);
		dialog.show();
	}

	/**
	 * Builds a comma-separated id string with a trailing comma; for example, key ids 3 and 7 give
	 * "3,7,". An empty selection returns without a request. deleteList is cleared later, when the
	 * DELETE_MUSIC reply arrives.
	 */
	protected void doDel() {
		if(deleteList==null || deleteList.size()<=0)
			return;

		StringBuffer deleteIds = new StringBuffer();
		for (Music music : deleteList) {
			deleteIds.append(music.getKey_id()).append(",");
		}
		upLoadLogic.deleteMusic(deleteIds.toString());
	}

	/**
	 * 全选
	 */
	private void deleteSelectAllClick() {
		// The selection is rebuilt from scratch, so pressing select-all repeatedly never
		// duplicates entries; deselecting leaves it empty.
		deleteList.clear();
		if(isAllSelect){
			deleteList.addAll(mList);
			for (Music music : mList) {
				music.setSelected(true);
			}
		}else{
			for (Music music : mList) {
				music.setSelected(false);
			}
		}
		cb_checkAll.setChecked(isAllSelect);
		setAdapter();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Teardown unregisters the network receiver, detaches from every observed logic, then
		// calls destory on the shared upload logic.
		logoutNetChangebr();
		if (observedLogics != null) {
			for (BaseLogic baseLogic : observedLogics) {
				baseLogic.removeListener(this);
			}
		}
		if (upLoadLogic !=null)
			upLoadLogic.destory();
	}

	@Override
	public void onMessageReceive(Object sender, int eventId, Object... result) {
		if (sender instanceof UpLoadLogic) {
			switch (eventId) {
				case UpLoadLogic.GET_DEVICE_LIST://设备音乐列表
					// result[0] is parsed through toString, so an Integer or a numeric string both
					// work, while a non-numeric value throws NumberFormatException. Code 0 means
					// data, 1 means empty and -1 means failure.
					int code = Integer.parseInt(result[0].toString());
					NewLogUtils.d("KSZ7","","code="+code+":size="+upLoadLogic.getDeviceMusics().size());
					if (code == 0) {
						updateListData(false);
						if(nodataView!=null){
							nodataView.flushLoadView(EngineLoadView.LOAD_SUCCESS);
						}
                    }else if (code == 1){//空数据
						updateListData(true);
					}else if (code == -1){
						CommUtils.showToast(getActivity(),"加载失败");
						updateListData(true);
				    }
					// Whatever the code, the full-screen spinner is cleared and the
					// pull-to-refresh header is closed.
					loadView.flushLoadView(EngineLoadView.LOAD_SUCCESS);
					mPullDownView.onRefreshComplete();
					break;
				case UpLoadLogic.CONNECTION_DEVICE:
					int code1 = Integer.parseInt(result[0].toString());
					// 0 re-enters loadMusicList without the spinner, and -1 shows the fail state
					// whose click retries. Any other code leaves the loading views as they were.
					if (code1 ==0){//设备已连接
						loadMusicList(false);//去设备的数据
					} else if (code1 == -1) {//连接不上设备: 加载失败, 点击重试
						loadView.flushLoadView(EngineLoadView.LOAD_FAIL);
						mPullDownView.onRefreshComplete();
					}
					break;

				case UpLoadLogic.DELETE_MUSIC:
					//删除
					int code2 = Integer.parseInt(result[0].toString());
					if (code2 == 0) {
						CommUtils.showToast(getActivity(),"删除成功");
						loadView.flushLoadView(EngineLoadView.LOAD_SUCCESS);
						if(nodataView!=null){
							nodataView.flushLoadView(EngineLoadView.LOAD_SUCCESS);
						}
						updateListData(false);
					}else if (code2 == 1){//空
						updateListData(true);
					}else if (code2 ==-1){
						CommUtils.showToast(getActivity(),"删除失败");
					}
					// After any delete reply the selection is dropped and tv_del is disabled.
					// mList itself is rebuilt only on codes 0 and 1.
					deleteList.clear();
					checkDelBtnState();
					break;
				default:
					break;
			}
		}
	}


	/**
	 * Does nothing for a null logic or an empty id list. The logic is appended even if it is
	 * already present, so adding the same logic twice makes onDestroy remove the listener twice.
	 */
	protected void addListener(BaseLogic baseLogic, int... messageIds) {
		if (baseLogic == null || messageIds == null || messageIds.length <= 0) {
			return;
		}
		if (observedLogics == null) {
			observedLogics = new ArrayList<BaseLogic>();
		}
		baseLogic.addListener(this, BaseLogic.TIME_OUT, BaseLogic.REQUEST_EXCEPTION);
		baseLogic.addListener(this, messageIds);
		observedLogics.add(baseLogic);
	}

	/**
	 * When connected, any cached list is shown at once and a fresh list is requested. Otherwise
	 * checkDevice runs with the device serial, and its CONNECTION_DEVICE reply calls back here.
	 */
	public void loadMusicList(boolean isShowLoading) {
		String sn = WifiUtils.getSn(getActivity());
		if (upLoadLogic.isConnection) {
			if (upLoadLogic.isEmptyDevice()) {
			} else {
				updateListData(false);
			}
			upLoadLogic.getMediaList();
		} else {
			upLoadLogic.checkDevice(sn);
		}

		// The spinner is shown only when nothing is listed yet and the caller asks for it. A
		// pull-to-refresh over a filled list therefore shows no spinner.
		if (mList.size() <= 0 && isShowLoading) {
			loadView.flushLoadView(EngineLoadView.LOAD_ING);
		}

	}

	/**
	 * The adapter is created and bound once; later calls swap in the current mList reference and
	 * notify, which is needed because updateListData replaces that reference.
	 */
	private void setAdapter() {
		if (adapter == null) {
			adapter = new MusicAdapter(mList);
			listView.setAdapter(adapter);
		} else {
           adapter.setData(mList);
		}
	}

	/**
	 * 单击选择事件
	 *
	 * @param music
	 */
	private void clickSelectLogic(Music music) {

		if (music == null)
			return;

		int keyId1 = music.getKey_id();

		for (Music music2 : mList) {
			int keyId2 = music2.getKey_id();
			if (keyId1 == keyId2) {
				boolean isSelect = !music2.isSelected();
				music2.setSelected(isSelect);
				//选中歌曲，显示删除按钮
				if (isSelect) {
					deleteList.add(music2);
				} else {
					deleteList.remove(music2);
				}
			}
		}

		checkIsSelectAll();
		setAdapter();
		checkDelBtnState();
	}

	/**
	 * 检查删除按钮的状态
	 */
	private void checkDelBtnState() {
		// The button is enabled with orange text while anything is selected, and disabled with
		// white text otherwise.
		if(deleteList!=null && deleteList.size()>0){
			tv_del.setEnabled(true);
			tv_del.setTextColor(0xfffea43a);
		}else{
			tv_del.setEnabled(false);
			tv_del.setTextColor(Color.WHITE);
		}
	}

	// 是否选中了全部的item
	private void checkIsSelectAll() {
		// Only the counts are compared, so an empty mList with an empty selection (0 == 0) ticks
		// the box.
		int size1 = deleteList.size();
		int size2 = mList.size();
		if (size1 == size2) {
			// 全选中了
			cb_checkAll.setChecked(true);
		} else {
			// 没全选中
			cb_checkAll.setChecked(false);
		}
	}

	private void changeManagerFlush(boolean isDelete) {
		this.isDelete = isDelete;
		// Entering edit mode clears every tick so it starts with nothing selected; leaving goes
		// through exitEdit, which reloads mList. The final setAdapter redraws rows so tick icons
		// follow isDelete.
		if (this.isDelete) {
			for (Music music : mList) {
				music.setSelected(false);
			}
			deleteList.clear();
			isAllSelect = false;
			if (isAllSelect) {
				cb_checkAll.setChecked(true);
			} else {
				cb_checkAll.setChecked(false);
			}
			enterEdit();
		} else {
			exitEdit();
		}
		setAdapter();
	}

	/**
	 * 进入编辑模式
	 */
	private void enterEdit(){
		// Add and edit are hidden while the selection controls are shown.
		iv_edit.setVisibility(View.GONE);
		iv_add.setVisibility(View.GONE);
		cb_checkAll.setVisibility(View.VISIBLE);
		tv_del.setVisibility(View.VISIBLE);
		tv_done.setVisibility(View.VISIBLE);
	}

	/**
	 * 退出编辑模式
	 */
	private void exitEdit(){
		iv_add.setVisibility(View.VISIBLE);
		// updateListData decides whether iv_edit becomes visible again, based on whether any song
		// remains.
		updateListData(false);
		cb_checkAll.setVisibility(View.GONE);
		tv_del.setVisibility(View.GONE);
		tv_done.setVisibility(View.GONE);
	}

	/**
	 * Holds a reference to the list it is given and reads isDelete from the fragment on every
	 * bind.
	 */
	public class MusicAdapter extends BaseAdapter {

		private List<Music> musics;

		public MusicAdapter(List<Music> musics) {
			super();
			this.musics = musics;
		}

		public void setData(List<Music> musics){
			this.musics = musics;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return musics == null ? 0 : musics.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for an empty list.
			return musics.size() > 0 ? musics.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Music music = musics.get(position);
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_musiclist_item, null);
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.musiclist_item_layout);
				holder.sortText = (TextView) convertView.findViewById(R.id.musiclist_item_sort);
				holder.nameText = (TextView) convertView.findViewById(R.id.musiclist_item_name);
				holder.songerText = (TextView) convertView.findViewById(R.id.musiclist_item_singer);
				holder.selectView = (ImageView) convertView.findViewById(R.id.musiclist_item_delete_select);
				holder.sizeText = (TextView) convertView.findViewById(R.id.musiclist_item_item_size);
				holder.line = convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The sort header shows only on the first row of a run of equal sort keys, compared
			// with ==. For example, keys A, A, B show headers on rows 0 and 2 and a divider line
			// on row 1.
			if (position > 0) {
				Music preMusic = musics.get(position - 1);
				if (music.getSortKey() == preMusic.getSortKey()) {
					holder.sortText.setVisibility(View.GONE);
					holder.line.setVisibility(View.VISIBLE);
				} else {
					holder.sortText.setVisibility(View.VISIBLE);
					holder.line.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.sortText.setVisibility(View.VISIBLE);
				holder.line.setVisibility(View.INVISIBLE);
			}

			holder.sortText.setText(music.getSortKey() + "");
			holder.nameText.setText(music.getTitle());
			String songer = music.getSonger();
			holder.songerText.setText(Utils.isEmpty(songer) ? "" : songer);
			holder.selectView.setVisibility(isDelete ? View.VISIBLE : View.GONE);
			holder.sizeText.setVisibility(View.VISIBLE);//m大小
			holder.sizeText.setText(music.getSizeText());
			// Click listeners are set again on each bind because rows are recycled. In edit mode a
			// tap toggles selection; otherwise it opens a dialog that deletes just that song with
			// an id string like "5,".
			if (isDelete) {
				boolean isSelect = music.isSelected();
				holder.selectView.setImageResource(isSelect ? R.drawable.icon_chose_yellow : R.drawable.ic_unchoose_yellow);
				holder.itemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickSelectLogic(music);
					}
				});
			} else {
				holder.itemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ConfirmDialog dialog = new ConfirmDialog(v.getContext());
						dialog.setTitle("确认删除");
						dialog.setContent("您确认要删除此文件吗？");
						dialog.setOnOtherListener("",null);
						dialog.setOnCancelListener("取消",null);
						dialog.setOnConfirmListener("删除", new CustomDialogInterface.onConfirmListener() {
							@Override
							public void onClick(View v) {
								StringBuffer deleteIds = new StringBuffer();
								deleteIds.append(music.getKey_id()).append(",");
								upLoadLogic.deleteMusic(deleteIds.toString());
							}
						});
						dialog.show();
					}
				});
			}
			return convertView;
		}

		/**
		 * Caches each row's subviews via setTag, so lookups happen only when a row is first
		 * inflated.
		 */
		class Holder {
			RelativeLayout itemLayout;
			TextView nameText, songerText, sortText,sizeText;
			ImageView selectView;
			View line;
		}
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		if (mList == null || mList.isEmpty())
			return;
		int position = 0;
		for (int i = 0; i < mList.size(); i++) {
			if (s.equalsIgnoreCase(mList.get(i).getSortKey() + "")) {
				position = i;
				break;
			}
		}
		listView.setSelection(position);
	}

	@Override
	public void onResponseCallBack(TaskInfo taskInfo) {}


	/**
	 * 网络变化的监听广播
	 */
	private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every connectivity broadcast re-runs checkWiFi, so a hotspot appearing starts a load
			// and one disappearing shows the error layout.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				checkWiFi();
			}
		}
	};

	/**
	 * 注册一个网络变化的广播
	 */
	private void registerNetChangebr() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registration needs getActivity() to be non-null during onCreate.
		getActivity().registerReceiver(myNetReceiver, mFilter);
	}

	/**
	 * 注销一个网络变化的广播
	 */
	private void logoutNetChangebr() {
		if (myNetReceiver != null) {
			getActivity().unregisterReceiver(myNetReceiver);
		}
	}

	/**
	 * Clears and rebinds the list, and does nothing if it is already empty. The empty-state layout
	 * and edit button are left as they were.
	 */
	public void setAdapterEmpty() {
		if(mList==null || mList.size()==0){
			return;
		}
		mList.clear();
		setAdapter();
	}

	@Override
	public void onRefresh() {
		checkWiFi();
	}

	@Override
	public void onLoadMore() {

	}

}
