/*
 * Drives the app's extra screens end to end under Robolectric against the server returned by
 * TestEnv.server(). Each test builds activities, clicks their views, then reads the activities and
 * services they start and what the server recorded. Tests change server behaviour by setting
 * standin.* system properties and then calling server.reset(). tearDown clears those properties
 * and, after an update offer, reloads the app-wide configuration. Replies come from worker
 * threads, so await keeps settling until a condition holds; it returns silently after 10 s, and
 * the assertion after it is what reports a timeout.
 */
package cn.soltetro.tuyouyou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.soltetro.protocol.PushMsgData;
import cn.soltetro.tuyouyou.adapter.TUUImagePagerAdapter;
import cn.soltetro.tuyouyou.custom.ActiveSlide;
import cn.soltetro.tuyouyou.manager.AdManager;
import cn.soltetro.tuyouyou.manager.RedDotManager;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.tuyouyou.responsebean.LoginResponseData;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.SettingManager;
import cn.soltetro.utils.UpdateService;
import fm.toyoyo.speaker.DebugTestActivity;
import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.SolteTro_Action;
import fm.toyoyo.speaker.TestEnv;
import fm.toyoyo.speaker.lib.CustomViewpager;
import standin.StandInServer;

/** Ads, wallet red dot, about, feedback, contact us, opened push messages and the version check. */
@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {
	/**
	 * The phone and password logIn registers and signs in with; the wallet test also keys the
	 * account money and the wallet page's fsp parameter by this phone.
	 */
	private static final String PHONE = "13800138010";
	private static final String PASS = "abc123";

	/**
	 * Taken from TestEnv.server() before each test; tests read its records (feedback texts, push
	 * clicks, SMS codes) and reset it after changing a standin property.
	 */
	private StandInServer server;

	@Before
	public void setUp() {
		server = TestEnv.server();
		// the managers are app-wide; a new user starts with fresh ones, as after exitLogin
		AdManager.getInstance().release();
		RedDotManager.getInstance().release();
	}

	@After
	public void tearDown() throws Exception {
		// Read before the properties are cleared below; checked after them it would always be
		// false. Only the version tests set this property, so only they pay for a configuration
		// reload.
		boolean confChanged = System.getProperty("standin.apkVersion") != null;
		System.clearProperty("standin.ads");
		System.clearProperty("standin.apkVersion");
		System.clearProperty("standin.forceUpdate");
		System.clearProperty("standin.updateText");
		if (confChanged) {
			// the configuration is app-wide too: leave no update offer behind
			server.reset();
			loadConf();
		}
	}

	@Test
	public void loginRechargeOpensSlidesThatAutoSlideRunTheirActionAndClose() throws Exception {
		// The property is set before server.reset(), the order every test here uses when it
		// changes a standin property.
		System.setProperty("standin.ads", "true");
		server.reset();
		TuuLoginActivity login = Robolectric.buildActivity(TuuLoginActivity.class).setup().get();
		// showAd turns to 1 once the ad request made while the login screen opened has been
		// answered.
		await(() -> AdManager.getInstance().showAd == 1);
		assertEquals(1, AdManager.getInstance().showAd);

		login.findViewById(R.id.tv_recharge).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(AdvertisementActivity.class.getName(), next.getComponent().getClassName());

		AdvertisementActivity ad = Robolectric.buildActivity(AdvertisementActivity.class, next).setup().get();
		CustomViewpager pager = (CustomViewpager) ad.findViewById(R.id.advertisement_viewpager);
		ActiveSlide dots = (ActiveSlide) ad.findViewById(R.id.page_indicator);
		assertEquals(View.VISIBLE, dots.getVisibility());
		// The indicator's first child holds one dot per slide: two dots mean two slides, and dot 0
		// is focused when the screen opens.
		LinearLayout dotRow = (LinearLayout) dots.getChildAt(0);
		assertEquals(2, dotRow.getChildCount());
		assertEquals(R.drawable.slidview_circle_focus, drawableRes(dotRow.getChildAt(0)));
		int first = pager.getCurrentItem();

		// Five seconds of main-looper time give exactly one auto-slide: the pager moves from first
		// to first + 1 and the focus passes from dot 0 to dot 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(first + 1, pager.getCurrentItem());
		assertEquals(R.drawable.slidview_circle_focus, drawableRes(dotRow.getChildAt(1)));
		assertEquals(R.drawable.slidview_circle_unfocus, drawableRes(dotRow.getChildAt(0)));

		// instantiateItem for the current position returns that page's view, since the click
		// target lives inside the page rather than on the activity.
		View page = (View) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		page.findViewById(R.id.clickview).performClick();
		Intent web = shadowOf(ad).getNextStartedActivity();
		assertEquals(SolteTro_Action.class.getName(), web.getComponent().getClassName());
		// The slide's action opens the in-app web screen, with its page passed in the action_page
		// extra.
		assertEquals("http://api.example:5101/web/yqyj.html", web.getStringExtra("fm.toyoyo.speaker.action_page"));

		ad.findViewById(R.id.iv_close).performClick();
		assertTrue(ad.isFinishing());
	}

	@Test
	public void walletDotShowsForNewAmountsAndTheOpenedWalletShowsTheUsersAmounts() throws Exception {
		logIn();
		// Set before the main screen loads, so its first account-money reply already carries
		// 12.50.
		server.setAccountMoney(PHONE, "12.50", "0.00", "12.50");
		TuuMainActivity main = startMain(() -> GetConf.getInstance().isShowMywalletInvitePrize());
		View dot = main.findViewById(R.id.iv_my_wallet_dot);
		// The dot appears only after the money reply arrives, hence the wait before the checks.
		await(() -> dot.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, dot.getVisibility());
		assertEquals("12.50", TuuUserManager.getInstance().getAccountMoney().getAm());

		// One click both starts the wallet page and hides the dot.
		main.findViewById(R.id.rl_my_wallet).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals("http://api.example:5101/web/wdqb.html", web.getStringExtra("fm.toyoyo.speaker.action_page"));
		assertEquals(View.GONE, dot.getVisibility());

		// Building SolteTro_Action from the same intent loads its URL into the WebView; that URL
		// carries the phone as fsp, and fetching it from the server shows the balance row with
		// 12.50.
		SolteTro_Action wallet = Robolectric.buildActivity(SolteTro_Action.class, web).setup().get();
		String page = shadowOf((WebView) wallet.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(page, page.contains("&fsp=" + PHONE));
		try (InputStream in = new URL(page).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<td>账户余额</td><td>12.50 元</td>"));
		}
	}

	@Test
	public void aClosedMainScreenIsNoLongerToldOfTheWalletDot() throws Exception {
		logIn();
		server.setAccountMoney(PHONE, "12.50", "0.00", "12.50");
		TuuMainActivity open = startMain(() -> GetConf.getInstance().isShowMywalletInvitePrize());
		// Waits until the manager marks the wallet dot, so a second main screen built now shows it
		// at once.
		await(() -> RedDotManager.getInstance().DOT_MY_WALLET == 1);
		ActivityController<TuuMainActivity> closed = Robolectric.buildActivity(TuuMainActivity.class).setup();
		View closedDot = closed.get().findViewById(R.id.iv_my_wallet_dot);
		assertEquals(View.VISIBLE, closedDot.getVisibility());
		// The second screen is taken through its whole lifecycle to destroy before the dot is
		// cleared.
		closed.pause().stop().destroy();

		// Clearing the dot from the open screen hides its own dot, while the destroyed screen's
		// dot keeps the VISIBLE it had.
		open.findViewById(R.id.rl_my_wallet).performClick();

		assertEquals(View.GONE, open.findViewById(R.id.iv_my_wallet_dot).getVisibility());
		assertEquals(View.VISIBLE, closedDot.getVisibility());
	}

	@Test
	public void aboutShowsVersionOpensSuggestionAndEightLogoTapsOpenDebugFacts() throws Exception {
		// No configuration condition: the about screen needs only the launcher to have handed
		// over.
		TuuMainActivity main = startMain(() -> true);
		main.findViewById(R.id.rl_about).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		TuuAboutActivity about = Robolectric.buildActivity(TuuAboutActivity.class, next).setup().get();
		assertEquals("V1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

		about.findViewById(R.id.rl_suggestion).performClick();
		assertEquals(TuuFeedbackActivity.class.getName(),
				shadowOf(about).getNextStartedActivity().getComponent().getClassName());

		// Seven logo taps start nothing; the eighth opens DebugTestActivity.
		for (int i = 0; i < 7; i++) {
			about.findViewById(R.id.iv_logo).performClick();
		}
		assertNull(shadowOf(about).getNextStartedActivity());
		about.findViewById(R.id.iv_logo).performClick();
		Intent debug = shadowOf(about).getNextStartedActivity();
		assertEquals(DebugTestActivity.class.getName(), debug.getComponent().getClassName());

		DebugTestActivity facts = Robolectric.buildActivity(DebugTestActivity.class, debug).setup().get();
		String text = ((TextView) facts.findViewById(R.id.debug_info)).getText().toString();
		assertTrue(text, text.contains("版本：1.0"));
		// The debug text lists the version and the server's base URL.
		assertTrue(text, text.contains("http://api.example:5101/z/"));
	}

	@Test
	public void feedbackIsSentThanksAndCloses() throws Exception {
		logIn();
		TuuFeedbackActivity feedback = Robolectric.buildActivity(TuuFeedbackActivity.class).setup().get();
		String text = "音箱连上网络以后播放电台偶尔会停顿，希望能改进。";
		((EditText) feedback.findViewById(R.id.et_userAsk)).setText(text);
		feedback.findViewById(R.id.tv_commit).performClick();
		// Waiting on isFinishing covers the round trip: afterwards the server holds exactly this
		// one text and the success toast has shown.
		await(() -> feedback.isFinishing());

		assertEquals(List.of(text), server.feedbackTexts());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void feedbackTooShortIsRefusedAndAFailureSaysSo() throws Exception {
		TuuFeedbackActivity feedback = Robolectric.buildActivity(TuuFeedbackActivity.class).setup().get();
		EditText ask = (EditText) feedback.findViewById(R.id.et_userAsk);
		// A four-character text is refused before any request: a dialog titled "字数不够" opens and
		// the server records nothing.
		ask.setText("声音太小");
		feedback.findViewById(R.id.tv_commit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog refused = ShadowDialog.getLatestDialog();
		assertTrue(refused.isShowing());
		assertEquals("字数不够", ((TextView) refused.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(server.feedbackTexts().isEmpty());
		// textViewSingle is the refusal dialog's one button, answered before the second attempt.
		refused.findViewById(R.id.textViewSingle).performClick();

		// the server cannot be reached
		System.setProperty("http.proxyPort", "9");
		try {
			ask.setText("音箱连上网络以后播放电台偶尔会停顿，希望能改进。");
			feedback.findViewById(R.id.tv_commit).performClick();
			await(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// TestEnv.server() runs in finally so its setup is applied again after the proxy port
			// was overridden, even when the wait throws.
			TestEnv.server();
		}
		// Since await does not fail on timeout, this assertion is the real check; the screen stays
		// open for another try.
		assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void contactUsConfirmCallsTheNumber() throws Exception {
		TuuMainActivity main = startMain(() -> true);
		main.findViewById(R.id.rl_contact_us).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		TuuContactUsActivity contact = Robolectric.buildActivity(TuuContactUsActivity.class, next).setup().get();
		contact.findViewById(R.id.rl_phone).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog ask = ShadowDialog.getLatestDialog();
		// The dialog asks first: nothing starts until textView2 confirms, then ACTION_CALL dials
		// the number.
		assertNull(shadowOf(contact).getNextStartedActivity());
		ask.findViewById(R.id.textView2).performClick();

		Intent call = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4001234567", call.getDataString());
	}

	@Test
	public void openedPushMessageSendsFeedbackReportsTheClickAndRunsItsLink() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The feedback list is shared across tests, so its size now is the index of the first
		// feedback this test causes.
		int feedbacksBefore = PushManager.getInstance().getFeedbacks().size();

		// the notification opens the main screen with the message (in_link, _do 13)
		Intent open = new Intent(app, TuuMainActivity.class);
		// pushMessage sets fb_click to 90001, which is why the click feedback's third field is
		// "90001".
		open.putExtra("fm.toyoyo.speaker.action_pushdata", pushMessage(701, "task-1", "msg-1",
				"{\"event\":\"click\",\"do\":\"in_link\",\"in_link\":{\"name\":\"新功能\",\"url\":\"http://api.example:5101/web/help.html\"}}"));
		TuuMainActivity main = Robolectric.buildActivity(TuuMainActivity.class, open).setup().get();
		// The click report reaches the server from a worker thread, so the test waits on its count
		// before checking.
		await(() -> server.pushClicks("701") > 0);

		// A feedback entry holds task id, message id, then the feedback code.
		String[] fb = PushManager.getInstance().getFeedbacks().get(feedbacksBefore);
		assertEquals("task-1", fb[0]);
		assertEquals("msg-1", fb[1]);
		assertEquals("90001", fb[2]);
		assertEquals(1, server.pushClicks("701"));
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(SolteTro_Action.class.getName(), web.getComponent().getClassName());
		assertEquals("http://api.example:5101/web/help.html", web.getStringExtra("fm.toyoyo.speaker.action_page"));

		// handed on to the login screen (out_link, _do 12): the browser opens
		Bundle bundle = new Bundle();
		// This time the message travels as a serializable inside a Bundle under
		// "TuuMainActivityBundle", the way the login screen receives it.
		bundle.putSerializable("fm.toyoyo.speaker.action_pushdata", pushMessage(702, "task-2", "msg-2",
				"{\"event\":\"click\",\"do\":\"out_link\",\"out_link\":{\"name\":\"网页\",\"url\":\"http://api.example:5101/web/help.html\"}}"));
		Intent login = new Intent(app, TuuLoginActivity.class);
		login.putExtra("TuuMainActivityBundle", bundle);
		TuuLoginActivity loginScreen = Robolectric.buildActivity(TuuLoginActivity.class, login).setup().get();
		await(() -> server.pushClicks("702") > 0);
		// Two new feedbacks in all, one click for each message.
		assertEquals(feedbacksBefore + 2, PushManager.getInstance().getFeedbacks().size());
		assertEquals(1, server.pushClicks("702"));
		// An out_link runs as ACTION_VIEW with the URL as data, going to the browser instead of
		// SolteTro_Action.
		Intent browser = shadowOf(loginScreen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://api.example:5101/web/help.html", browser.getDataString());
	}

	@Test
	public void deliveredPushMessageShowsANotificationThatOpensItsPage() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		int feedbacksBefore = PushManager.getInstance().getFeedbacks().size();
		// fb_show 90002 is reported when the notification is shown and fb_click 90001 when it is
		// opened.
		String payload = "{\"id\":703,\"title\":\"使用帮助\",\"subtitle\":\"看看音箱的新玩法\",\"fb_show\":90002,"
				+ "\"fb_click\":90001,\"action\":[{\"event\":\"click\",\"do\":\"in_link\",\"in_link\":"
				+ "{\"name\":\"帮助\",\"url\":\"http://api.example:5101/web/help.html\"}}]}";
		// The payload goes in as UTF-8 bytes with its task and message ids; idling the looper lets
		// the notification be posted.
		PushManager.getInstance().deliverMessage(app, "task-3", "msg-3", payload.getBytes(StandardCharsets.UTF_8));
		shadowOf(Looper.getMainLooper()).idle();

		String[] shown = PushManager.getInstance().getFeedbacks().get(feedbacksBefore);
		assertEquals("task-3", shown[0]);
		assertEquals("msg-3", shown[1]);
		assertEquals("90002", shown[2]);
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("使用帮助", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("看看音箱的新玩法", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// opening it starts the main screen with the message: click reported, its page opened
		Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		TuuMainActivity main = Robolectric.buildActivity(TuuMainActivity.class, open).setup().get();
		await(() -> server.pushClicks("703") > 0);
		assertEquals(1, server.pushClicks("703"));
		// The click feedback follows the show feedback at the next index.
		assertEquals("90001", PushManager.getInstance().getFeedbacks().get(feedbacksBefore + 1)[2]);
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(SolteTro_Action.class.getName(), web.getComponent().getClassName());
		assertEquals("http://api.example:5101/web/help.html", web.getStringExtra("fm.toyoyo.speaker.action_page"));
	}

	@Test
	public void newVersionDialogShowsTheTextUpgradeDownloadsAndTheBoxTurnsTheCheckOff() throws Exception {
		// The server offers version 2, with an update text split by '|'.
		System.setProperty("standin.apkVersion", "2");
		System.setProperty("standin.updateText", "版本 2.0|新增广告页|修正了一些问题");
		server.reset();
		// Waits until the configuration holds an APK path, the sign here that an update is
		// offered.
		TuuMainActivity main = startMain(() -> !GetConf.getInstance().getApkFilePath().isEmpty());

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String msg = ((TextView) dialog.findViewById(R.id.custom_dialog_msg)).getText().toString();
		// Worked example: "版本 2.0|新增广告页|修正了一些问题" ends the message as "\n\n版本
		// 2.0\n新增广告页\n修正了一些问题\n", a blank line and then each '|' part followed by a newline.
		assertTrue(msg, msg.endsWith("\n\n版本 2.0\n新增广告页\n修正了一些问题\n"));
		CheckBox box = (CheckBox) dialog.findViewById(R.id.custom_dialog_check);
		assertFalse(box.isChecked());
		// Ticking the unchecked box turns the stored update check off at once, before any button
		// is pressed.
		box.performClick();
		assertFalse(SettingManager.getInstance().isCheckUpdate());

		Button upgrade = (Button) dialog.findViewById(R.id.custom_dialog_btn_right);
		assertEquals("升级", upgrade.getText().toString());
		upgrade.performClick();
		assertFalse(dialog.isShowing());
		// Other services started earlier may be queued ahead, so the loop skips until the
		// UpdateService intent or the end of the queue.
		Intent service = shadowOf(main).getNextStartedService();
		while (service != null && !UpdateService.class.getName().equals(service.getComponent().getClassName())) {
			service = shadowOf(main).getNextStartedService();
		}
		assertNotNull(service);

		// Robolectric only creates the service; onStartCommand is called by hand with start id 1
		// to begin the download.
		UpdateService update = Robolectric.buildService(UpdateService.class, service).create().get();
		update.onStartCommand(service, 0, 1);
		// Waits until an activity is queued on the application, which is where the install intent
		// appears.
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// Opening the downloaded file as a zip with a manifest entry shows it is an APK archive.
		try (ZipFile zip = new ZipFile(apk)) {
			assertNotNull(zip.getEntry("META-INF/MANIFEST.MF"));
		}
		assertFalse(main.isFinishing());
	}

	@Test
	public void forcedUpdateClosedWithoutUpgradingExits() throws Exception {
		System.setProperty("standin.apkVersion", "2");
		// With a forced update the check box is hidden and closing the dialog finishes the main
		// screen.
		System.setProperty("standin.forceUpdate", "true");
		server.reset();
		TuuMainActivity main = startMain(() -> !GetConf.getInstance().getApkFilePath().isEmpty());

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(View.GONE, dialog.findViewById(R.id.custom_dialog_check).getVisibility());
		Button close = (Button) dialog.findViewById(R.id.custom_dialog_btn_left);
		assertEquals("关闭", close.getText().toString());
		close.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	// ---- helpers ----

	/** The launcher (which loads the configuration) opens the main screen once confLoaded holds. */
	private static TuuMainActivity startMain(BooleanSupplier confLoaded) throws Exception {
		// The launcher class is taken from the manifest's launch intent rather than named here.
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity welcome = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// welcome finishing means it has started the next screen; confLoaded is the caller's sign
		// that the configuration it needs has arrived.
		await(() -> welcome.isFinishing() && confLoaded.getAsBoolean());
		Intent next = shadowOf(welcome).getNextStartedActivity();
		TuuMainActivity main = Robolectric.buildActivity(TuuMainActivity.class, next).setup().get();
		// One idle lets main's posted startup work run before callers look at its views.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Runs the main looper until the condition holds (replies come from worker threads), at most 10 s. */
	private static void await(BooleanSupplier condition) throws Exception {
		// Worked example: a condition that never holds gives about 200 rounds of settle(50) before
		// the loop gives up.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			TestEnv.settle(50);
		}
	}

	/** Fetches the configuration now, as the launcher does, and waits for it. */
	private static void loadConf() throws Exception {
		// Starts the fetch, then waits while an APK path is still set, up to 3 s in 20 ms sleeps;
		// it returns silently on timeout.
		GetConf.getInstance().refreshDataNoLimit();
		long end = System.currentTimeMillis() + 3000;
		while (!GetConf.getInstance().getApkFilePath().isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
	}

	/** A pushed message as its payload names it. */
	private static PushMsgData pushMessage(int id, String task, String msg, String action) throws Exception {
		PushMsgData data = new PushMsgData();
		// Builds a payload with a fixed title "通知" and subtitle, wrapping action in the action
		// array; the ids and fb_click are then set on the parsed object.
		data.parse(new org.json.JSONObject("{\"id\":" + id + ",\"title\":\"通知\",\"subtitle\":\"有新内容\",\"action\":[" + action + "]}"));
		data.gt_task_id = task;
		data.gt_msg_id = msg;
		data.fb_click = 90001;
		return data;
	}

	/** Registers PHONE on the stand-in server, signs in and saves the user as TuuLoginActivity does. */
	private void logIn() throws Exception {
		// Three form POSTs in order: request a code for PHONE, register with the code the server
		// last sent by SMS, then sign in.
		call("http://base.api.verify.example/?action=verifycode.req_send_code&app_id=YOUR_APP_ID",
				"req_info=" + PHONE + "&is_check=1");
		call("http://chat.service.example:5101/z/register",
				"loginkey=" + PHONE + "&pass=" + PASS + "&verify_code=" + server.lastSmsCode(PHONE));
		JSONObject reply = call("http://chat.service.example:5101/z/userlogin",
				"loginkey=" + PHONE + "&password=" + URLEncoder.encode(PASS, "UTF-8"));
		// code 0 is the success reply; anything else stops the test here.
		assertEquals(0, reply.getIntValue("code"));
		LoginResponseData data = JSON.parseObject(reply.getString("data"), LoginResponseData.class);
		// The token comes beside the user in the reply, so it is copied into the user before
		// saving.
		data.getUser().setToken(data.getToken());
		TuuUserManager.getInstance().saveUserToLocal(data.getUser());
		TuuUserManager.getInstance().saveUserPwdToLocal(PASS);
	}

	private static JSONObject call(String url, String form) throws Exception {
		// POSTs the form as a UTF-8 URL-encoded body and parses the whole reply as one JSON
		// object.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream os = conn.getOutputStream()) {
			os.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = conn.getInputStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private static int drawableRes(View v) {
		// The resource id the ImageView's drawable was created from, compared against the focus
		// and unfocus dot drawables.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}
}
