/*
 * Splash screen: it shows the welcome layout, starts a location lookup, starts YtService and sets
 * up alarms and push tags, then hands over to TuuMainActivity. Control runs through mHandler.
 * onCreate posts a message after 100 ms. Handling that message starts a background thread,
 * refreshes GetConf and posts a second message 3000 ms later. The second message opens the main
 * activity and finishes this one, about 3.1 s after creation.
 */
package cn.soltetro.tuyouyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.soltetro.tuyouyou.lib.TuuBaseFragmentActivity;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.YtService;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;

import engine.net.TaskInfo;

import fm.toyoyo.speaker.Location;
import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.alarm.Alarms;
import fm.toyoyo.speaker.lib.SolteTroApplication;

public class Welcome extends TuuBaseFragmentActivity {
	private static final int MSG_WHAT_RUN_THREAD = 100;
	private static final int MSG_WHAT_START_MAIN_ACTIVITY = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_tuu);
		// mHandler must already be set by initHandler at this point, because Location receives it
		// and the delayed message below is sent through it.
		Location location = new Location(getApplicationContext(), mHandler);
		location.startLocation();

		mHandler.sendEmptyMessageDelayed(MSG_WHAT_RUN_THREAD, 100);

		initPush();
	}

	/**
	 * 启动推送
	 */
	private void initPush() {
		// YtService is started with this action and a "tig" extra of "welcome" before the alarms
		// are touched and the push SDK is initialized.
		Intent intent = new Intent(this, YtService.class);
		intent.setAction("start_push_umeng");
		intent.putExtra("tig", "welcome");
		startService(intent);
		Alarms.clearOutOfTime(this);
		Alarms.resetAlarm(this);
		//个推
		PushManager pushManager = PushManager.getInstance();
		pushManager.initialize(getApplicationContext());

		// Five tags are registered: the four application IDs turned into strings, plus their
		// concatenation. For IDs 1, 2, 3 and 4 the fifth tag would be "1234".
		Tag tag1 = new Tag();
		tag1.setName(SolteTroApplication.getSysID() + "");
		Tag tag2 = new Tag();
		tag2.setName(SolteTroApplication.getVersionID() + "");
		Tag tag3 = new Tag();
		tag3.setName(SolteTroApplication.getChannelID() + "");
		Tag tag4 = new Tag();
		tag4.setName(SolteTroApplication.getSubVersionID() + "");
		Tag tag5 = new Tag();
		tag5.setName(tag1.getName() + tag2.getName() + tag3.getName() + tag4.getName());

		Tag[] tags = new Tag[] {tag1, tag2, tag3, tag4, tag5};
		pushManager.setTag(getApplicationContext(), tags);
	}

	@Override
	public void onResponseCallBack(TaskInfo taskInfo) {

	}

	@Override
	public void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages that arrive once the activity is finishing are dropped, so a user who
				// leaves during the splash is not sent on to the main activity.
				if (!isFinishing()) {
					switch (msg.what) {
						case MSG_WHAT_RUN_THREAD:
							runBackgroundThread();
							GetConf.getInstance().refreshDataNoLimit();
							// The main activity opens on this timer, not when the background
							// thread ends, so that thread may still be running after the switch.
							mHandler.sendEmptyMessageDelayed(MSG_WHAT_START_MAIN_ACTIVITY, 3000);
							break;
						case MSG_WHAT_START_MAIN_ACTIVITY:
							ActivityUtils.startActivity(Welcome.this, TuuMainActivity.class);
							finish();
							break;
						default:
							break;
					}
				}
			}

		};
	}

	/**
	 * 重新获取服务器地址和拷贝文件
	 */
	private void runBackgroundThread() {
		// Server address lookup and asset copying run off the main thread. The thread is neither
		// kept nor joined, and it holds Welcome.this until copying ends.
		Thread thread = new Thread() {
			@Override
			public void run() {
				AppServerUtils.getInstance().reGetServerIpFromServer(false);
				CommUtils.copyAllAssetsListFile(Welcome.this);
			}
		};
		thread.start();
	}
}
