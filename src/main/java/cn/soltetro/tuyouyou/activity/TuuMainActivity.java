/*
 * Main screen after login: it hosts two tabs in a radio group (a music fragment and a Wi-Fi
 * configuration fragment), a left sliding menu of account and web links, and a handler that
 * refreshes the menu's user info and shows data-plan prompts. onCreate registers listeners and
 * then runs delayOnCreate, which builds the views before it queries the plan and reads the launch
 * intent. The same intent handling runs again from onNewIntent. It can show a welcome dialog, run
 * a start action, finish the activity, report a push click or open a welcome ad. The wallet red
 * dot is kept in step through the RedDotChangedListener callback.
 */
package cn.soltetro.tuyouyou.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.soltetro.protocol.Action;
import cn.soltetro.protocol.ClickPushPage;
import cn.soltetro.protocol.PushMsgData;
import cn.soltetro.protocol.QueryTyyLL;
import cn.soltetro.protocol.UpClickPushData;
import cn.soltetro.protocol.getUserFlowData;
import cn.soltetro.protocol.getUserFlowProtocol;
import cn.soltetro.tuyouyou.bean.UserBean;
import cn.soltetro.tuyouyou.dialog.ConfirmDialog;
import cn.soltetro.tuyouyou.dialog.CustomDialogInterface;
import cn.soltetro.tuyouyou.fragment.MusicFragment;
import cn.soltetro.tuyouyou.fragment.PlaySettingFragment;
import cn.soltetro.tuyouyou.fragment.RadioStationFragment;
import cn.soltetro.tuyouyou.lib.RedDotChangedListener;
import cn.soltetro.tuyouyou.lib.TuuBaseFragmentActivity;
import cn.soltetro.tuyouyou.manager.MessageNotifyManager;
import cn.soltetro.tuyouyou.manager.RedDotManager;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.SettingManager;

import com.igexin.sdk.PushManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import engine.net.NetManager;
import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.bean.WelcomeAd;
import fm.toyoyo.speaker.fragments.WiFiConfigureFragment;
import fm.toyoyo.speaker.lib.SolteTroApplication;

import java.util.Random;

public class TuuMainActivity extends TuuBaseFragmentActivity implements
		RedDotChangedListener {

	/**
	 * Keys for extras read from the launching intent in initIntent; several constants here are
	 * only referenced from outside this class or not at all.
	 */
	public static final String ParamExit = "Exit";
	public static final String ParamBackgroundRun = "BackgroundRun";
	public static final String ParamStartappData = "StartAppData";
	public static final String ParamStartApp = "StartApplication";
	public static final String ParamStartPlayActivity = "StartPlayActivity";
	public static final String ParamStartPlayData = "StartPlayData";
	public static final String ParamStartPlayIndex = "StartPlayIndex";
	public static final String ParamWelcomeMsg = "welcomeMsg";

	/**
	 * Request code for AccountInfoActivity, checked in onActivityResult to detect a logout
	 * request.
	 */
	public static final int REQUEST_CODE_AccountInfoActivity = 101;

	private RadioGroup radioGroup;
	private MusicFragment musicFragment;
	private WiFiConfigureFragment wiFiConfigureFragment;

	private ImageView headerView;
	private TextView nickName;

	/**
	 * Created in initViews; showFlowDataPrompt does nothing until it exists.
	 */
	private ConfirmDialog promptDialog;

	private getUserFlowProtocol protocol;

	/**
	 * Captured in onAttachFragment so that onActivityResult can forward results to it.
	 */
	private PlaySettingFragment playSettingFragment;

	private SlidingMenu slidingMenu;

	/**
	 * Wallet red dot inside the sliding menu, shown or hidden by initSlidingMenu and
	 * redDotChanged.
	 */
	private ImageView iv_my_wallet_dot;

	@Override
	public void initHandler() {

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages that arrive after the activity starts finishing are dropped, so views
				// of a closing screen are not touched.
				if (!isFinishing()) {
					switch (msg.what) {
					case MessageNotifyManager.NOTIFY_USERINFO_CHANGE:
						// The menu views are created in initSlidingMenu, so they may still be null
						// when a user-info change arrives.
						if (nickName != null) {
							nickName.setText(TuuUserManager.getInstance()
									.getUser().getNick_name());
						}

						if (headerView != null) {
							CommUtils.SetImageForTUU(headerView, TuuUserManager.getInstance().getUser()
									.getFace_url(), 2);
						}

						break;
					case 880:

						// Reads the result already stored in QueryTyyLL rather than starting a new
						// request.
						getUserFlowData flowData = QueryTyyLL.getInstance(
								TuuMainActivity.this, mHandler).getQueryData();
						if (flowData != null) {
							if (!TextUtils.isEmpty(flowData.edate.trim())) {

								long edate = CommUtils
										.convert2long(flowData.edate.trim());

								long nowDate = System.currentTimeMillis();

								// An end date in the past triggers the expired prompt, and the
								// break skips the remaining-data checks so only one prompt shows.
								// A zero from convert2long is not treated as expired.
								if (edate < nowDate && edate != 0) {
									showFlowDataPrompt("流量已经过期",
											"您的流量已经过期。请在“网络”中的“流量查询”页中购买流量继续使用。");
									break;
								}

							}

							if (!TextUtils.isEmpty(flowData.syll.trim())) {
								// An unparseable value falls back to 101, which matches neither
								// check below, so no prompt is shown. For example "50" gives 50
								// and the almost-used-up prompt, "0" or "-3" gives the used-up
								// prompt, and "abc" gives 101 and nothing.
								double syll = CommUtils.convert2doubleWithDef(
										flowData.syll.trim(), 101);

								if (syll < 100 && syll > 0) {

									showFlowDataPrompt(
											"流量即将用尽",
											"您的流量即将用尽。没有流量时您可以使用设备端的“Wi-Fi网络”功能继续上网。");
								}

								if (syll == 0 || syll < 0) {
									showFlowDataPrompt(
											"流量已经用尽",
											"您的流量已经用尽。您可以使用设备端的“Wi-Fi网络”功能继续上网。");
								}

							}

						}

						break;
					}
				}
			}
		};

	}

	private void showFlowDataPrompt(String title, String content) {
		if (promptDialog != null) {
			// The confirm callback is empty, so the button adds no behaviour of its own.
			promptDialog.showOnlyConfirm(title, content, "确定",
					new CustomDialogInterface.onConfirmListener() {

						@Override
						public void onClick(View v) {

						}
					});
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// MessageNotifyManager is registered as a global network listener before any view or
		// request is set up.
		NetManager.getInstance(getApplicationContext())
				.registerGlobalListener(
						MessageNotifyManager.getInstance(getApplicationContext()));

		setContentView(R.layout.tuu_main_activity);

		// Registering before requestAccountMoney lets the resulting red-dot change reach
		// redDotChanged; onDestroy removes the listener.
		RedDotManager.getInstance().addRedDotChangedListener(this);
		RedDotManager.getInstance().requestAccountMoney();

		delayOnCreate(getIntent());

	}

	protected void onStart() {
		super.onStart();
	}

	private void delayOnCreate(Intent intent) {

		// The running flag set here is reset in onDestroy.
		SolteTroApplication.mRunning = true;

		GetConf.getInstance().refreshData(mHandler);

		// initViews creates promptDialog and the menu views that the handler and later steps rely
		// on.
		initViews();

		// The flow query needs the current device's serial number, so it is skipped when no device
		// is selected.
		if (TuuUserManager.getInstance().getCurrentDevice() != null) {
			queryFlowData();
		}

		initVersion();

		initIntent(intent);

	}

	private void queryFlowData() {
		// The same handler is passed to the singleton and to the query, so results come back on
		// mHandler.
		QueryTyyLL.getInstance(this, mHandler).QueryTyy(
				TuuUserManager.getInstance().getCurrentDevice().getSn(), mHandler);
	}

	private void initViews() {
		promptDialog = new ConfirmDialog(this);

		radioGroup = (RadioGroup) findViewById(R.id.root_tab_layout);

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						switch (checkedId) {
						case R.id.root_tab_1:
							// While the Wi-Fi fragment reports state 1 the first tab is not shown;
							// the touch listener below also blocks the press itself.
							if (wiFiConfigureFragment != null
									&& wiFiConfigureFragment.getState() == 1) {
								break;
							}
							changeRootTab(0);
							break;
						case R.id.root_tab_2:
							changeRootTab(1);
							break;
						}
					}
				});
		// Shows the music tab first; its radio button is checked inside changeRootTab.
		changeRootTab(0);

		findViewById(R.id.root_tab_1).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (wiFiConfigureFragment != null
						&& wiFiConfigureFragment.getState() == 1) {
					return true;// 当用户正在配置时，请不要切换选项卡，返回true表示响应了用户事件
				}
				return false;
			}
		});
		initSlidingMenu();
	}

	private void initSlidingMenu() {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		// With TOUCHMODE_NONE, swiping does not open the menu; it opens through toggleSlidingMenu
		// or closes through the back key.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		slidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);

		// set the menu when initializing .
		View menu_layout = LayoutInflater.from(this).inflate(
				R.layout.slidingmenu_leftmenu, null);
		headerView = (ImageView) menu_layout.findViewById(R.id.iv_headerview);
		CommUtils.SetImageForTUU(headerView, TuuUserManager.getInstance()
				.getUser().getFace_url(), 2);
		nickName = (TextView) menu_layout.findViewById(R.id.tv_nickname);

		UserBean user = TuuUserManager.getInstance().getUser();
		// When no nickname is set, the mobile number is shown in its place.
		if (TextUtils.isEmpty(user.getNick_name())) {
			nickName.setText(user.getMobile() + "");
		} else {
			nickName.setText(user.getNick_name());
		}

		iv_my_wallet_dot = (ImageView) menu_layout
				.findViewById(R.id.iv_my_wallet_dot);

		menu_layout.findViewById(R.id.rl_header).setOnClickListener(this);
		menu_layout.findViewById(R.id.rl_account_info).setOnClickListener(this);
		menu_layout.findViewById(R.id.rl_update_pwd).setOnClickListener(this);
		menu_layout.findViewById(R.id.rl_invite_prize).setOnClickListener(this);
		menu_layout.findViewById(R.id.rl_immediately_buy).setOnClickListener(this);
		menu_layout.findViewById(R.id.rl_my_wallet).setOnClickListener(this);
		menu_layout.findViewById(R.id.rl_use_help).setOnClickListener(this);
		menu_layout.findViewById(R.id.rl_contact_us).setOnClickListener(this);
		menu_layout.findViewById(R.id.rl_about).setOnClickListener(this);

		// The invite and wallet rows are hidden unless the remote config enables them; the wallet
		// dot follows the same rule as redDotChanged.
		if(GetConf.getInstance().isShowMywalletInvitePrize()){
			menu_layout.findViewById(R.id.rl_invite_prize).setVisibility(View.VISIBLE);
			menu_layout.findViewById(R.id.rl_my_wallet).setVisibility(View.VISIBLE);

			if(RedDotManager.getInstance().DOT_MY_WALLET == 1) {
				iv_my_wallet_dot.setVisibility(View.VISIBLE);
			}else {
				iv_my_wallet_dot.setVisibility(View.GONE);
			}
		}else {
			menu_layout.findViewById(R.id.rl_invite_prize).setVisibility(View.GONE);
			menu_layout.findViewById(R.id.rl_my_wallet).setVisibility(View.GONE);
		}

		slidingMenu.setMenu(menu_layout);
	}

	private void initVersion() {
		if (CommUtils.isConnect(this)) {

			// The update check runs only when a network is connected and the user setting allows
			// it.
			if (SettingManager.getInstance().isCheckUpdate()) {
				CheckNewVersion(false, true);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;
		// Back always returns true: it closes an open menu first, and otherwise asks before
		// exiting. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (slidingMenu != null && slidingMenu.isMenuShowing()) {
				slidingMenu.toggle(true);

			} else {
				CommUtils.showExitProgramDialog(this);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	protected void onDestroy() {
		super.onDestroy();
		// Stops red-dot callbacks after destruction and clears the application flags that onCreate
		// and the views rely on.
		RedDotManager.getInstance().removeRedDotChangedListener(this);
		SolteTroApplication.mRefreshRecommendList = false;
		SolteTroApplication.mRunning = false;
	}

	private void initIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		// With no extras, only the welcome flag is reset; the welcome dialog, actions, push data
		// and ads all need a bundle.
		if (bundle == null) {
			SolteTroApplication.isFromWelcome = -1;
		} else {
			bundle.getInt("TabIndex");

			boolean firstTab = bundle.getBoolean("FirstTab", false);
			if (firstTab) {
				String welcomeMsg = bundle.getString(ParamWelcomeMsg);
				if (!TextUtils.isEmpty(welcomeMsg)) {
					new AlertDialog.Builder(this).setMessage(welcomeMsg)
							.setTitle(R.string.app_name)
							.setPositiveButton(R.string.Warn_Yes, null).show();
				}
			}

			// The serialized Action runs as if a fresh view had been clicked.
			boolean startApp = bundle.getBoolean(ParamStartApp);
			if (startApp) {
				Action action = (Action) bundle
						.getSerializable(ParamStartappData);
				if (action != null) {
					action.onClick(new View(this));
				}
			}

			SolteTroApplication.isFromWelcome = -1;
			boolean exit = bundle.getBoolean(ParamExit);
			// Exit and background-run both finish the activity at once; push handling and the
			// welcome ad run only when neither flag is set.
			if (exit) {
				ActivityUtils.finishActivity(this);
			} else {
				boolean backgroundRun = bundle
						.getBoolean(ParamBackgroundRun, false);
				if (backgroundRun) {
					ActivityUtils.finishActivity(this);
				} else {

					handlePushMsg(bundle);

					WelcomeAd ad = (WelcomeAd) bundle
							.getSerializable("WelcomeAd");
					// The ad needs a non-empty click target. show_type 2 opens it in the external
					// browser, 4 opens it in the in-app web view with the ad title, and any other
					// type is ignored.
					if (ad != null && !TextUtils.isEmpty(ad.welcome_click)) {
						switch (ad.show_type) {
						case 2:
							ActivityUtils.startWapBrowser(this,
									ad.welcome_click);
							break;
						case 4:
							ActivityUtils.startWebView(this, ad.welcome_click,
									ad.title, "");
							break;
						}
					}
				}
			}
		}
	}

	private void handlePushMsg(Bundle bundle) {
		PushMsgData pushMsgData = (PushMsgData) bundle
				.getSerializable("fm.toyoyo.speaker.action_pushdata");

		if (pushMsgData != null) {

			// 反馈接受到通知，得到的payload
			if (!TextUtils.isEmpty(pushMsgData.gt_task_id)
					&& !TextUtils.isEmpty(pushMsgData.gt_msg_id)) {
				PushManager pm = PushManager.getInstance();
				pm.sendFeedbackMessage(this,
						pushMsgData.gt_task_id, pushMsgData.gt_msg_id,
						pushMsgData.fb_click);
			}

			// 反馈推送点击到web
			UpClickPushData cData = new UpClickPushData();
			cData.hid = CommUtils.StringObject(pushMsgData.pushId);
			ClickPushPage pushPage = new ClickPushPage(cData,
					mHandler, null);
			pushPage.refresh(cData);

			// 打开Webview，使用默认看做点击
			View v = new ImageView(this);
			// Only the first action's _do value is checked, and only 13 or 12 run the whole action
			// list, using a new ImageView as the clicked view. An empty or null list runs nothing.
			if (pushMsgData.actionList != null
					&& pushMsgData.actionList.size() != 0) {
				Action action = pushMsgData.actionList.get(0);
				if (action._do == 13) {
					Action.actionOnClick(pushMsgData.actionList, v);
				} else if (action._do == 12) {
					Action.actionOnClick(pushMsgData.actionList, v);
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initIntent(intent);
	}

	private void changeRootTab(int index) {

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		switch (index) {
		case 0:
			// Each fragment is created once and reused, so switching tabs replaces the container
			// with the same instance.
			if(musicFragment == null){
				musicFragment = new MusicFragment();
			}
			transaction.replace(R.id.client_layout, musicFragment);
			break;
		case 1:
			if (wiFiConfigureFragment == null)
				wiFiConfigureFragment = new WiFiConfigureFragment();
			transaction.replace(R.id.client_layout, wiFiConfigureFragment);
			break;
		}

		// commitAllowingStateLoss is tried first so a switch after state saving does not fail; a
		// plain commit is the fallback, and any second failure is only logged.
		try {
			transaction.commitAllowingStateLoss();
		}catch (Exception E){
			E.printStackTrace();
			try {
				transaction.commit();
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		// Index 0 maps to root_tab_1 and 1 to root_tab_2 only while root_tab_2's resource id is
		// exactly root_tab_1 + 1. RadioGroup.check ignores an id that is already checked, so
		// calling it from the change listener does not loop.
		radioGroup.check(R.id.root_tab_1 + index);

		// The selected tab gets the checked text colour and the other tab gets the plain one.
		switch (R.id.root_tab_1 + index) {
		case R.id.root_tab_1:

			((RadioButton) findViewById(R.id.root_tab_1))
					.setTextColor(getResources().getColor(
							R.color.tab_main_text_checked));
			((RadioButton) findViewById(R.id.root_tab_2)).setTextColor(getResources().getColor(
							R.color.write));

			break;
		case R.id.root_tab_2:
			((RadioButton) findViewById(R.id.root_tab_1)).setTextColor(getResources().getColor(
							R.color.write));
			((RadioButton) findViewById(R.id.root_tab_2))
					.setTextColor(getResources().getColor(
							R.color.tab_main_text_checked));
			break;
		}
	}

	/**
	 * Public entry for opening or closing the menu, since touch opening is disabled.
	 */
	public void toggleSlidingMenu() {
		if (slidingMenu != null) {
			slidingMenu.toggle();
		}
	}

	@Override
	public void onClick(View view) {
		// The base class handles the click first; ids with no case below, such as rl_header, get
		// no handling here.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.rl_account_info:
			Intent intent = new Intent(this, AccountInfoActivity.class);
			ActivityUtils.startActivityForResult(this, intent, REQUEST_CODE_AccountInfoActivity);
			break;
		case R.id.rl_update_pwd:
			ActivityUtils.startActivity(this, TuuUpdatePwdActivity.class);
			break;
		case R.id.rl_invite_prize:
			String invite_url = GetConf.getInstance().getCreateCommunityUrl()
					+ "yqyj.html";
			ActivityUtils.startWebView(view.getContext(), invite_url, "邀请有奖",
					"");
			break;
		case R.id.rl_immediately_buy:
			StringBuilder sb = new StringBuilder();
			// Appends four random digits 0–9 as the time parameter, for example "0473", with a
			// leading zero kept.
			for( int i=0;i<4;i++ ){
				sb.append( new Random().nextInt(10) );
			}
			String buy_url = GetConf.getInstance().getCreateCommunityUrl()
					+ "appljgm.html?time=" + sb.toString();
			ActivityUtils.startWapBrowser(view.getContext(), buy_url);
			break;
		case R.id.rl_my_wallet:
			String wallet_url = GetConf.getInstance().getCreateCommunityUrl()
					+ "wdqb.html";
			ActivityUtils.startWebView(view.getContext(), wallet_url, "账户余额", "");
			// Opening the wallet clears the wallet red dot in RedDotManager.
			RedDotManager.getInstance().removeRedDot();
			break;
		case R.id.rl_use_help:
			String help_url = GetConf.getInstance().getCreateCommunityUrl()
					+ "help.html";
			ActivityUtils.startWebView(view.getContext(), help_url, "帮助", "");
			break;
		case R.id.rl_contact_us:
			Intent contactIntent = new Intent(this, TuuContactUsActivity.class);
			startActivity(contactIntent);
			break;
		case R.id.rl_about:
			Intent aboutIntent = new Intent(this, TuuAboutActivity.class);
			startActivity(aboutIntent);
			break;
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Keeps a reference to any PlaySettingFragment that attaches, for forwarding results.
		if (fragment instanceof PlaySettingFragment) {
			playSettingFragment = (PlaySettingFragment) fragment;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_AccountInfoActivity) {
			// An OK result with exit=true logs the user out, opens the login screen with the saved
			// mobile number, and finishes this activity before anything else runs.
			if (resultCode == RESULT_OK) {
				boolean exit = data.getBooleanExtra("exit", false);
				if (exit) {
					String phonenumber = TuuUserManager.getInstance().getUser().getMobile();
					TuuUserManager.getInstance().exitLogin();
					Intent intent = new Intent(this, TuuLoginActivity.class);
					intent.putExtra("phonenumber", phonenumber);
					ActivityUtils.startActivity(this, intent);
					ActivityUtils.finishActivity(this);
					return;
				}
			}
			if (slidingMenu != null) {
				slidingMenu.isMenuShowing();
			}
		} else if (requestCode == RadioStationFragment.REQUEST_CODE_TuuSearchRecommendActivity) {
			playSettingFragment.handleActivityResult(requestCode, resultCode,
					data);
		}
	}

	@Override
	public void onResponseCallBack(TaskInfo info) {
	}

	@Override
	public void redDotChanged() {
		// The dot is shown only when the wallet flag is 1 and the config enables the wallet row.
		// It checks the same two conditions as initSlidingMenu so the row and its dot stay
		// consistent.
		if(iv_my_wallet_dot != null){
			if(RedDotManager.getInstance().DOT_MY_WALLET == 1
					&& GetConf.getInstance().isShowMywalletInvitePrize()) {
				iv_my_wallet_dot.setVisibility(View.VISIBLE);
			}else {
				iv_my_wallet_dot.setVisibility(View.GONE);
			}
		}
	}

}
