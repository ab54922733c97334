/*
 * Lists the phone's audio files, lets the user select some, and passes them to the shared
 * UpLoadLogic for import to a device, showing each song's upload state. MusicLoader sends the
 * scanned list back through onMessageReceive, which sorts it, clears the selections and binds it
 * to MusicAdapter. The same callback also receives connection, progress and completion messages
 * from UpLoadLogic. Row taps and the select-all control set flags on Music objects and keep
 * selectList in step. The send button runs each selected song through progressClickLogic and
 * checkWifi, which either queues the song for upload or parks it in waitList until a device check
 * replies. While an upload runs, a one-second timer rebinds the adapter so progress text
 * refreshes, and isUpload disables the bottom buttons.
 */
package cn.soltetro.tuyouyou.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.tuyouyou.custom.LoadingDialog;
import cn.soltetro.tuyouyou.lib.TuuBaseFragmentActivity;
import cn.soltetro.tuyouyou.musicmanager.entity.Music;
import cn.soltetro.tuyouyou.musicmanager.logic.BaseLogic;
import cn.soltetro.tuyouyou.musicmanager.logic.UpLoadLogic;
import cn.soltetro.tuyouyou.musicmanager.tools.MusicLoader;
import cn.soltetro.tuyouyou.musicmanager.tools.PropertyListener;
import cn.soltetro.tuyouyou.musicmanager.view.SideBar;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.WifiUtils;

import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 本地音乐界面
 */
public class LocalMusicListActivity extends TuuBaseFragmentActivity implements
		View.OnClickListener, PropertyListener, SideBar.OnTouchingLetterChangedListener {
	private SideBar sidebar;
	private ListView mListView;
	private TextView returnView;
	private TextView sendSelectView; 
	private TextView selectAllButton; // 全选按钮，字体提示
	private ImageView selectIconView; // 全选按钮,选中图标提示
	private View selectLayout; // 全选按钮,选中图标提示
	private LoadingDialog loadingDialog;
	private MusicLoader musicLoader;
	/**
	 * Replaced by the loader's list when a scan arrives, so every refresh goes through setAdapter,
	 * which hands the adapter the current reference.
	 */
	private List<Music> mList = new ArrayList<Music>(); // 设备音频文件集合
	/**
	 * Holds the same Music instances as mList that are currently selected; it is emptied after a
	 * send and rebuilt by allListSelect.
	 */
	private List<Music> selectList = new ArrayList<Music>();
	/**
	 * Every logic registered through addListener is recorded here so onDestroy can unregister this
	 * activity from it.
	 */
	private List<BaseLogic> observedLogics;
	private MusicAdapter mAdapter;
	private UpLoadLogic upLoadLogic;
	/**
	 * True while a device check is outstanding, so songs queued meanwhile only join waitList and
	 * no second checkDevice is sent; it is cleared when the connection reply arrives.
	 */
	private boolean isOpen;
	/**
	 * Both timer fields are non-null only while polling; startPoll uses timerTask to avoid
	 * scheduling a second task.
	 */
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Index and song from the latest checkWifi call; music also supplies the title for the
	 * ADD_UPLOAD_FILE toast.
	 */
	private int position;
	private Music music;
	private List<Music> waitList = new ArrayList<Music>(); // 等待设备检测后添加的歌曲
	private boolean isAllSelect = false;
	/**
	 * Set on a send tap and cleared on ALL_COMPLETION or a failed connection; while it is true,
	 * the bottom buttons are greyed and their taps ignored.
	 */
	private boolean isUpload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_music);
		initData();
		initViews();
	}

	/**
	 * Does nothing for a null logic or an empty message list; otherwise it registers this activity
	 * for the given codes plus -3 and -4. A logic added twice is recorded twice.
	 */
	protected void addListener(BaseLogic baseLogic, int... msgs) {
		if (null == baseLogic || null == msgs || 0 == msgs.length) {
			return;
		}

		if (null == observedLogics) {
			observedLogics = new ArrayList<BaseLogic>();
		}

		baseLogic.addListener(this, -3, -4);
		baseLogic.addListener(this, msgs);
		observedLogics.add(baseLogic);
	}

	private void initData() {
		upLoadLogic = UpLoadLogic.getInstance();
		upLoadLogic.closeConnection = false;
		addListener(upLoadLogic, UpLoadLogic.CONNECTION_DEVICE, UpLoadLogic.ALL_COMPLETION,
				UpLoadLogic.REFRESH, UpLoadLogic.SINGLE_COMPLETION, UpLoadLogic.ADD_UPLOAD_FILE);
		musicLoader = new MusicLoader();
		musicLoader.addListener(this, 1);
		// The scan result arrives later as MusicLoader message 1, whose handler also closes the
		// loading dialog.
		loadMusicList();
	}

	private void initViews() {
		initTitleBar();
		TextView title = (TextView) findViewById(R.id.sec_title_tv);
		title.setText("导入歌曲");
		returnView = (TextView) findViewById(R.id.local_music_return);
		selectAllButton = (TextView) findViewById(R.id.local_music_allselect);
		sendSelectView = (TextView) findViewById(R.id.local_music_send);
		selectIconView = (ImageView) findViewById(R.id.local_music_utils_select_icon);
		selectLayout = findViewById(R.id.local_music_utils_select_layout);
		returnView.setOnClickListener(this);
		selectLayout.setOnClickListener(this);
		sendSelectView.setOnClickListener(this);
		sidebar = (SideBar) findViewById(R.id.music_sidebar);
		TextView dialog = (TextView) findViewById(R.id.musiclist_item_sort);
		sidebar.setTextView(dialog);
		mListView = (ListView) findViewById(R.id.music_list);
		sidebar.setOnTouchingLetterChangedListener(this);
		dialog = (TextView) findViewById(R.id.sidebar_center);
		sidebar.setTextView(dialog);

		selectIconView.setImageResource(R.drawable.ic_unchoose_yellow);

		// Binds the still-empty list so the ListView has an adapter before the scan result
		// arrives.
		setAdapter();
		showLoading("正在查找手机的音频文件请稍后......");
	}

	/**
	 * Creates the adapter once and afterwards only swaps in mList and notifies; because it ends
	 * with flushBottomView, every list refresh also recolours the buttons and the select-all icon.
	 */
	private void setAdapter() {
		if (mAdapter == null) {
			mAdapter = new MusicAdapter(mList);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setData(mList);
		}
		flushBottomView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (null != observedLogics && !observedLogics.isEmpty()) {
			for (BaseLogic baseLogic : observedLogics) {
				baseLogic.removeListener(this);
			}
		}

		if (null != musicLoader) {
			musicLoader.removeListener(this);
		}

		// Without this, the timer thread would keep posting setAdapter to a destroyed activity.
		stopPolling();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.local_music_utils_select_layout: {
			if (!isUpload) {
				allListSelect();
				setAdapter();
			}
		}
			break;
		case R.id.local_music_return: {
			if (!isUpload) {
				ActivityUtils.finishActivity(this);
			}
		}
			break;
		case R.id.local_music_send: {
			if (!isUpload) {
				// Each song goes through progressClickLogic, which acts by state, so a song
				// already queued or imported is removed rather than added again.
				if (selectList.size() > 0) {
					isUpload = true;
					for (Music mc : selectList) {
						progressClickLogic(mc);
					}
					// Only the list is emptied; the rows keep their selected flags until
					// ALL_COMPLETION calls resetListSelect.
					selectList.clear();
				}
			}
		}
			break;

		default:
			break;
		}
	}

	@Override
	public void onResponseCallBack(TaskInfo taskInfo) {
	}

	@Override
	public void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * 重置 所有列表项为未选中状态
	 */
	private void resetListSelect() {
		// Clears only the flags; selectList is left as it is.
		for (Music mc : mList) {
			mc.setSelected(false);
		}
		isAllSelect = false;
	}

	/**
	 * 是否 全体列表项为全选
	 */
	private void allListSelect() {
		// This toggles what the icon shows, so a tap while all are selected deselects everything.
		// selectList is rebuilt from scratch to mirror mList.
		isAllSelect = !isSelectAll();
		selectList.clear();
		if (isAllSelect) {
			// 需要全选
			for (Music mc : mList) {
				mc.setSelected(true);
			}
			selectList.addAll(mList);
		} else {
			// 需要全不选
			for (Music mc : mList) {
				mc.setSelected(false);
			}
		}
	}

	private void loadMusicList() {
		// Passes UpLoadLogic's decode flag through to the loader.
		musicLoader.getMp3Infos(getContentResolver(), upLoadLogic.isDecode());
	}

	/**
	 * 刷新底部栏
	 */
	private void flushBottomView() {
		if (!isUpload) {
			returnView.setTextColor(getResources().getColor(
					R.color.tuu_music_bottom_return));
			selectAllButton.setTextColor(getResources().getColor(
					R.color.tuu_toast_dialog_title));
			sendSelectView.setTextColor(getResources().getColor(
					R.color.tuu_toast_dialog_title));
		} else {
			returnView.setTextColor(getResources().getColor(
					R.color.tuu_music_bottom_unclick));
			selectAllButton.setTextColor(getResources().getColor(
					R.color.tuu_music_bottom_unclick));
			sendSelectView.setTextColor(getResources().getColor(
					R.color.tuu_music_bottom_unclick));
		}

		// isSelectAll returns true on an empty mList, so the checked icon shows when there are no
		// songs.
		if (isSelectAll()) {
			selectIconView.setImageResource(R.drawable.icon_chose_yellow);
		} else {
			selectIconView.setImageResource(R.drawable.ic_unchoose_yellow);
		}
	}

	/**
	 * 判断 列表项 是否为全选
	 * 
	 * @return
	 */
	private boolean isSelectAll() {
		// Starts true, so an empty list counts as all selected, and stops at the first unselected
		// song.
		boolean isAllSelected = true;
		for (Music mc : mList) {
			if (!mc.isSelected()) {
				isAllSelected = false;
				break;
			}
		}
		return isAllSelected;
	}

	// 滑动到指定音乐
	@Override
	public void onTouchingLetterChanged(String s) {
		if (mList == null || mList.isEmpty()) {
			return;
		}

		// Picks the first song whose sort key, turned into a string, matches the letter ignoring
		// case. For example, "b" matches the first song keyed 'B'. With no match, the list jumps
		// to row 0.
		int position = 0;
		for (int i = 0; i < mList.size(); i++) {
			if (s.equalsIgnoreCase("" + mList.get(i).getSortKey())) {
				position = i;
				break;
			}
		}
		mListView.setSelection(position);
	}

	@Override
	public void onMessageReceive(Object sender, int msg, Object... obj) {
		if (sender instanceof MusicLoader) {
			switch (msg) {
			case 1: {
				// obj[0] carries the result code as text and obj[1] the song list; a non-zero code
				// or an empty list resets UpLoadLogic's upload list instead of showing songs.
				int errcode = Integer.parseInt(obj[0].toString());
				if (0 == errcode) {
					mList = (List<Music>) obj[1];
					if (null != mList && !mList.isEmpty()) {
						// The row headers in getView assume that songs sharing a sort key sit next
						// to each other.
						Collections.sort(mList);
						resetListSelect();
						setAdapter();

						// Uploads already pending in UpLoadLogic restart polling so their progress
						// is shown.
						if (upLoadLogic.hasWaitUpLoad()) {
							startPoll();
						}
					} else {
						upLoadLogic.resetUploadList();
					}

				} else {
					upLoadLogic.resetUploadList();
				}

				closeLoading();
			}
				break;

			default:
				break;
			}
		} else if (sender instanceof UpLoadLogic) {
			switch (msg) {
			case UpLoadLogic.CONNECTION_DEVICE: {
				// On 0, each waiting song goes back through checkWifi. On -1, polling stops and
				// the bottom buttons are restored. After any reply, isOpen is cleared and waitList
				// is emptied, so songs not re-added are dropped.
				int errcode = Integer.parseInt(obj[0].toString());
				if (0 == errcode) {
					//  连接成功后，添加所有等待的音乐
					if (position > -1 && null != music) {
						for (Music mc : waitList) {
							checkWifi(position, mc);
						}
					}
				} else if (-1 == errcode) {
					if (!this.isFinishing()) {
						stopPolling();
						// 连接不上设备: 结束导入, 底部按钮恢复可用
						isUpload = false;
						setAdapter();
					}
				}
				isOpen = false;
				waitList.clear();
			}
				break;
			case UpLoadLogic.SINGLE_COMPLETION: {
				// 刷新列表项
				setAdapter();
			}
				break;
			// startPoll returns at once if a task is already scheduled.
			case UpLoadLogic.REFRESH: {
				startPoll();
			}
				break;
			// Ends the import: buttons become usable again, the timer stops and all row flags are
			// cleared.
			case UpLoadLogic.ALL_COMPLETION: {
				isUpload = false;
				stopPolling();
				CommUtils.showToast(LocalMusicListActivity.this, "上传成功");

				resetListSelect();
				flushBottomView();
			}
				break;
			case UpLoadLogic.ADD_UPLOAD_FILE: {
				// The code is compared as text. "0" toasts the title of the last song passed to
				// checkWifi, "1" reports a missing file, and other codes are ignored.
				String errcode = obj[0].toString();
				if (errcode.equals("0")) {
					if (null != music) {
						CommUtils.showToast(LocalMusicListActivity.this,
								music.getTitle() + "已经添加到导入列表");
					}
				} else if (errcode.equals("1")) {
					CommUtils.showToast(LocalMusicListActivity.this,
							"抱歉,该文件已经不存在,请选择其它的文件导入");
				}
			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 进度下载Icon点击逻辑
	 * 
	 * @param mmusic
	 */
	private void progressClickLogic(Music mmusic) {
		// Finds the first mList entry with the same key_id, then acts by state. State 0 (blank) is
		// queued through checkWifi. States 2 and 3 are removed from UpLoadLogic and reset to 0,
		// with a toast only for 2. State 1 stops polling, cancels the upload and resets to 0. For
		// example, a song showing 已导入 is removed silently. A song not in mList is ignored.
		if (null != mmusic) {
			int i = 0;
			Music mc = null;
			for (Music tempMusic : mList) {
				if (tempMusic.getKey_id() == mmusic.getKey_id()) {
					i = mList.indexOf(tempMusic);
					mc = tempMusic;
					break;
				}
			}

			if (null != mc) {
				if (mc.state == 0) {
					checkWifi(i, mc);
				} else if (mc.state == 2 || mc.state == 3) {
					if (mc.state == 2) {
						CommUtils.showToast(LocalMusicListActivity.this, mc
								.getTitle() + "移除导入队列");
					}
					upLoadLogic.remove(mc);
					mc.state = 0;
				} else if (mc.state == 1) {
					if (!this.isFinishing()) {
						if (mc.state == 1) {
							stopPolling();

							upLoadLogic.cancelUpload();
							mc.state = 0;
						}
					}
				}

				setAdapter();
			}
		}
	}

	// 已连接设备时直接添加音乐，否则先检测设备
	private void checkWifi(int mposition, final Music mc) {
		// Stored so the code 5 reply can add the waiting songs once the device check succeeds.
		this.position = mposition;
		this.music = mc;
		// If already connected, the song is added directly; otherwise it waits in waitList, and
		// only the first song sends checkDevice, whose answer comes back as CONNECTION_DEVICE.
		String sn = WifiUtils.getSn(this);
		if (upLoadLogic.isConnection) {
			upLoadLogic.addMusic(mc);
		} else {
			waitList.add(mc);
			if (!isOpen) {
				upLoadLogic.checkDevice(sn);
				isOpen = true;
			}
		}
	}

	public class MusicAdapter extends BaseAdapter {
		private List<Music> musics;

		public MusicAdapter(List<Music> musics) {
			// Keeps the caller's list reference, so changes to Music flags and states show on the
			// next notify.
			this.musics = musics;
			notifyDataSetChanged();
		}

		public void setData(List<Music> musics) {
			this.musics = musics;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return musics == null ? 0 : musics.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null only for an empty list; an out-of-range position throws.
			return musics.size() > 0 ? musics.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Music music = musics.get(position);
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(LocalMusicListActivity.this)
						.inflate(R.layout.local_music_item_layout, null);
				holder.itemLayout = (RelativeLayout) convertView
						.findViewById(R.id.item_layout);
				holder.sortText = (TextView) convertView
						.findViewById(R.id.local_musiclist_item_sort);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.local_musiclist_item_name);
				holder.songerText = (TextView) convertView
						.findViewById(R.id.local_musiclist_item_songer);
				holder.sizeText = (TextView) convertView
						.findViewById(R.id.local_musiclist_item_size);
				holder.progressText = (TextView) convertView
						.findViewById(R.id.local_musiclist_item_download_state);
				holder.progressText.setVisibility(View.VISIBLE);
				holder.selectView = (ImageView) convertView
						.findViewById(R.id.local_musiclist_item_select);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// A header shows on the first row and wherever the sort key differs from the row
			// above. For example, keys A, A, B show headers on rows 0 and 2.
			if (position > 0) {
				Music prev = musics.get(position - 1);
				if (music.getSortKey() == prev.getSortKey()) {
					holder.sortText.setVisibility(View.GONE);
				} else {
					holder.sortText.setVisibility(View.VISIBLE);
				}
			} else {
				holder.sortText.setVisibility(View.VISIBLE);
			}
			holder.sortText.setText("" + music.getSortKey());
			holder.nameText.setText(music.getTitle());
			String songer = music.getSonger();
			String size = music.getSizeText();
			holder.songerText.setText(songer);
			holder.sizeText.setText(size);

			// States 0 to 3 map to blank, a percentage, 未导入 and 已导入; any other value leaves the
			// recycled view's previous text.
			if (0 == music.state) {
				holder.progressText.setText("");
			} else if (1 == music.state) {
				holder.progressText.setText(music.getProgress() + "%");
				holder.progressText.setTextColor(LocalMusicListActivity.this
						.getResources().getColor(
								R.color.tuu_music_upload_loading));
			} else if (2 == music.state) {
				holder.progressText.setText("未导入");
				holder.progressText.setTextColor(LocalMusicListActivity.this
						.getResources().getColor(R.color.tuu_music_upload_no));
			} else if (3 == music.state) {
				holder.progressText.setText("已导入");
				holder.progressText.setTextColor(LocalMusicListActivity.this
						.getResources()
						.getColor(R.color.tuu_music_upload_finish));
			}

			if (music.isSelected()) {
				holder.selectView.setImageResource(R.drawable.icon_chose_yellow);
			} else {
				holder.selectView
						.setImageResource(R.drawable.ic_unchoose_yellow);
			}

			// Finds the song by file path, not by position, and toggles its flag. The bottom icon
			// reads the flags, so it is correct even though selectList is updated after
			// setAdapter.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					for (Music mc : mList) {
						if (null != mc.getFilePath()
								&& mc.getFilePath().equals(music.getFilePath())) {
							mc.setSelected(!mc.isSelected());
							// 刷新列表
							setAdapter();
							
							if (mc.isSelected()) {
								selectList.add(mc);
							} else {
								selectList.remove(mc);
							}
							break;
						}
					}
				}
			});

			return convertView;
		}

		class Holder {
			TextView sortText, nameText, songerText, sizeText, progressText;
			RelativeLayout itemLayout;
			ImageView selectView;
		}
	}

	public void startPoll() {
		if (timer == null) {
			timer = new Timer();
		}

		if (timerTask == null) {
			// The task first runs immediately and then every 1000 ms on the Timer thread, posting
			// setAdapter to the main looper because views may only be changed there.
			timerTask = new TimerTask() {
				@Override
				public void run() {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							setAdapter();
						}

					});
				}
			};
		} else {
			return;
		}
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * Can be called when not polling. It nulls both fields because a cancelled Timer cannot be
	 * scheduled again, so the next startPoll builds fresh ones.
	 */
	public void stopPolling() {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
}
