package fm.toyoyo.speaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cn.soltetro.tuyouyou.activity.TuuLoginActivity;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.GetConf;
import standin.StandInServer;

/** The in-app web view (SolteTro_Action) and its JavaScript bridge, opened as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
	/**
	 * Each open call replaces the fields below; controller is kept so tests can pause and resume
	 * the page as when the user leaves it for another screen.
	 */
	private StandInServer server;
	private ActivityController<SolteTro_Action> controller;
	private SolteTro_Action action;
	private WebView web;

	@Before
	public void setUp() {
		// Called before each test so codes, users and uploads from an earlier test are reset; it
		// also points the HTTP proxy properties at the server's port, so page URLs reach it.
		server = TestEnv.server();
	}

	@Test
	public void opensPageWithCommonParametersTitleAndProgress() throws Exception {
		String help = GetConf.getInstance().getCreateCommunityUrl() + "help.html";
		open(help, "帮助");

		assertEquals("帮助", ((TextView) action.findViewById(R.id.sec_title_tv)).getText().toString());
		String loaded = shadowOf(web).getLastLoadedUrl();
		// The activity appends common query parameters with sysid first, so the loaded URL is the
		// page URL followed by ?sysid=.
		assertTrue(loaded, loaded.startsWith(help + "?sysid="));
		assertTrue(loaded, loaded.contains("&versionid=") && loaded.contains("&channelid="));
		// Relies on the progress bar being the web view's first child.
		ProgressBar progress = (ProgressBar) ((android.view.ViewGroup) web).getChildAt(0);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertTrue(fetch(loaded).contains("绑定音箱"));
	}

	@Test
	public void failedLoadShowsFailLayoutAndTapReloads() {
		open(GetConf.getInstance().getCreateCommunityUrl() + "help.html", "帮助");
		View fail = action.findViewById(R.id.failLayout);
		assertEquals(View.GONE, fail.getVisibility());

		// The error is raised by hand, since the shadow web view never loads anything itself.
		client().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED",
				shadowOf(web).getLastLoadedUrl());
		idle();
		assertEquals(View.VISIBLE, fail.getVisibility());

		// A tap on the fail layout hides it and reloads once; the refresh button then makes the
		// count two.
		fail.performClick();
		idle();
		assertEquals(View.GONE, fail.getVisibility());
		assertEquals(1, shadowOf(web).getReloadInvocations());

		action.findViewById(R.id.refresh).performClick();
		assertEquals(2, shadowOf(web).getReloadInvocations());
	}

	@Test
	public void bridgeOpensLinkHidesButtonsGoesBackAndCloses() throws Exception {
		open(GetConf.getInstance().getCreateCommunityUrl() + "help.html", "帮助");

		// A del action hides both the refresh button and the left title image.
		bridge("[{\"event\":\"click\",\"do\":\"del\"}]");
		assertEquals(View.GONE, action.findViewById(R.id.refresh).getVisibility());
		assertEquals(View.GONE, action.findViewById(R.id.title_left_img).getVisibility());

		// a plain link opens in the view; the page's back action returns from it
		String first = shadowOf(web).getLastLoadedUrl();
		String faq = GetConf.getInstance().getCreateCommunityUrl() + "privacy_desc.html";
		// The client answers a plain link by loading it in the same view, as the next assertion
		// checks.
		client().shouldOverrideUrlLoading(web, faq);
		assertEquals(faq, shadowOf(web).getLastLoadedUrl());
		// The shadow does not record loads as history, so both entries are pushed by hand to give
		// the back action a page to return to.
		shadowOf(web).pushEntryToHistory(first);
		shadowOf(web).pushEntryToHistory(faq);
		bridge("[{\"event\":\"click\",\"do\":\"back\"}]");
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		String wallet = GetConf.getInstance().getCreateCommunityUrl() + "wdqb.html";
		// close_and_in_link starts a new page activity with the url and name as extras, then
		// finishes this one.
		bridge("[{\"event\":\"click\",\"do\":\"close_and_in_link\",\"close_and_in_link\":"
				+ "{\"url\":\"" + wallet + "\",\"name\":\"账户余额\"}}]");
		Intent next = shadowOf(action).getNextStartedActivity();
		assertEquals(SolteTro_Action.class.getName(), next.getComponent().getClassName());
		assertEquals(wallet, next.getStringExtra("fm.toyoyo.speaker.action_page"));
		assertEquals("账户余额", next.getStringExtra("fm.toyoyo.speaker.action_title"));
		assertTrue(action.isFinishing());

		// the linked page's own close link (as the stand-in server serves it) closes the new one
		SolteTro_Action linked = Robolectric.buildActivity(SolteTro_Action.class, next).setup().get();
		WebView linkedWeb = (WebView) linked.findViewById(R.id.webview);
		// The first app-scheme link in the served page is taken as its close link.
		String close = bridgeLinks(fetch(shadowOf(linkedWeb).getLastLoadedUrl()))[0];
		shadowOf(linkedWeb).getWebViewClient().shouldOverrideUrlLoading(linkedWeb, close);
		idle();
		assertTrue(linked.isFinishing());
	}

	@Test
	public void pageOfAnotherSiteCannotUseTheAppScheme() {
		open(GetConf.getInstance().getCreateCommunityUrl() + "help.html", "帮助");
		String other = "http://news.other.example/story.html";
		// After moving to a page on another host, app-scheme actions are ignored: no activity
		// starts, the page stays open and the last URL is still that page.
		client().shouldOverrideUrlLoading(web, other);

		bridge("[{\"event\":\"click\",\"do\":\"close_and_in_link\",\"close_and_in_link\":"
				+ "{\"url\":\"" + other + "\",\"name\":\"账户余额\"}}]");
		bridge("[{\"event\":\"click\",\"do\":\"login\",\"login\":{\"success\":\"a\",\"error\":\"b\"}}]");
		assertNull(shadowOf(action).getNextStartedActivity());
		assertFalse(action.isFinishing());
		assertEquals(other, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void loginFromPageAnswersCancelThenUserName() throws Exception {
		String phone = "13800000009";
		register(phone, "secret9");
		open(GetConf.getInstance().getCreateCommunityUrl() + "wdqb.html", "账户余额");
		String login = "[{\"event\":\"click\",\"do\":\"login\",\"login\":{\"success\":\"onLogin\",\"error\":\"onLoginError\"}}]";

		bridge(login);
		assertEquals(TuuLoginActivity.class.getName(), shadowOf(action).getNextStartedActivity().getComponent().getClassName());
		// Coming back without logging in (pause, then resume) makes the page's error function get
		// 'cancel'.
		controller.pause().resume();
		idle();
		assertEquals("javascript:onLoginError('cancel');", shadowOf(web).getLastLoadedUrl());

		bridge(login);
		Intent loginIntent = shadowOf(action).getNextStartedActivity();
		controller.pause();
		TuuLoginActivity screen = Robolectric.buildActivity(TuuLoginActivity.class, loginIntent).setup().get();
		((EditText) screen.findViewById(R.id.userName)).setText(phone);
		((EditText) screen.findViewById(R.id.password)).setText("secret9");
		screen.findViewById(R.id.tv_login).performClick();
		// Login goes over HTTP off the main thread, so time is run in steps of 200 ms, at most 50
		// rounds (about 10 seconds), until the screen finishes.
		for (int i = 0; i < 50 && !screen.isFinishing(); i++) {
			TestEnv.settle(200);
		}
		assertTrue(screen.isFinishing());
		controller.resume();
		idle();
		// After a successful login, resuming calls the success function with the user name, here
		// the phone number.
		assertEquals("javascript:onLogin('" + phone + "');", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void invitePageSharesToWeChatFriendsWithItsTitleAndLink() throws Exception {
		open(GetConf.getInstance().getCreateCommunityUrl() + "yqyj.html", "邀请有奖");
		String[] links = bridgeLinks(fetch(shadowOf(web).getLastLoadedUrl()));
		// WeChat is only registered in the package manager so the share code finds it; SENT is
		// cleared so requests from earlier tests are not counted.
		installWeChat();
		WXAPIFactory.SENT.clear();

		// The first app-scheme link of the invite page shares to WeChat friends; the expected
		// title and URL are the ones that link carries as the server serves it.
		client().shouldOverrideUrlLoading(web, links[0]);
		idle();
		assertEquals(1, WXAPIFactory.SENT.size());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("智能音箱邀请有奖", req.message.title);
		assertEquals("http://api.example:5101/web/yqyj.html", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
	}

	@Test
	public void shareMenuSendsPageToQQ() {
		open(GetConf.getInstance().getCreateCommunityUrl() + "yqyj.html", "邀请有奖");
		String page = "http://api.example:5101/web/yqyj.html";
		// shareto 0 opens a share menu popup instead of sending at once.
		bridge("[{\"event\":\"click\",\"do\":\"share\",\"share\":{\"shareto\":\"0\",\"title\":\"邀请有奖\","
				+ "\"subtitle\":\"一起领奖励\",\"url\":\"" + page + "\"}}]");
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());

		// Tapping row livelayout10 must end in a system chooser wrapping an ACTION_SEND whose text
		// holds the page URL, and must close the menu.
		menu.getContentView().findViewById(R.id.livelayout10).performClick();
		// Idled for a second of looper time rather than just idled, so delayed posts run too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent chooser = shadowOf(action).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(page));
		assertTrue(!menu.isShowing());
	}

	@Test
	public void pickedPictureIsUploadedAndPageGetsItsUrl() throws Exception {
		open(GetConf.getInstance().getCreateCommunityUrl() + "help.html", "帮助");
		// Row 1 is the gallery, which asks for content with ACTION_GET_CONTENT.
		ShadowActivity.IntentForResult pick = selPic(1);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

		// A few bytes with JPEG start and end markers; the URL the page receives must serve back
		// exactly these bytes.
		byte[] jpg = new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
		File f = File.createTempFile("pick", ".jpg");
		try (OutputStream os = new FileOutputStream(f)) {
			os.write(jpg);
		}
		shadowOf(action).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		// The upload runs off the main thread; polling stops once a javascript: callback is
		// loaded, after at most 50 rounds of 200 ms.
		for (int i = 0; i < 50 && !shadowOf(web).getLastLoadedUrl().startsWith("javascript:"); i++) {
			TestEnv.settle(200);
		}

		Matcher m = Pattern.compile("javascript:onPic\\('(.+)'\\);").matcher(shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getLastLoadedUrl(), m.matches());
		// Fetching the returned URL back and comparing bytes shows the upload reached the server
		// intact.
		assertArrayEquals(jpg, fetchBytes(m.group(1)));
	}

	@Test
	public void cancelledPickTellsPageCancel() {
		open(GetConf.getInstance().getCreateCommunityUrl() + "help.html", "帮助");
		ShadowActivity.IntentForResult pick = selPic(1);

		// A cancelled pick with no data makes the page's error function get 'cancel'.
		shadowOf(action).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals("javascript:onPicError('cancel');", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void recordingIsReturnedToPageWithDuration() throws Exception {
		open(GetConf.getInstance().getCreateCommunityUrl() + "help.html", "帮助");
		// The record action opens the recorder screen for a result with request code 1001.
		bridge("[{\"event\":\"click\",\"do\":\"record\",\"record\":{\"success\":\"onRec\",\"error\":\"onRecError\"}}]");
		ShadowActivity.IntentForResult rec = shadowOf(action).getNextStartedActivityForResult();
		assertEquals(Mp3RecordActivity.class.getName(), rec.intent.getComponent().getClassName());
		assertEquals(1001, rec.requestCode);
		// Paused so the recorder screen can take over, as when it opens on top.
		controller.pause();

		Mp3RecordActivity recorder = Robolectric.buildActivity(Mp3RecordActivity.class, rec.intent).setup().get();
		recorder.findViewById(R.id.mp3_record).performClick();
		// The shadow recorder writes nothing, so bytes are put into its output file by hand;
		// without them the file length check at the end fails.
		microphoneWrites(recorder);
		// Three seconds of looper time pass here, which the returned duration reports as dur=3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		recorder.findViewById(R.id.mp3_ok).performClick();
		assertTrue(recorder.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
		Intent result = shadowOf(recorder).getResultIntent();

		shadowOf(action).receiveResult(rec.intent, Activity.RESULT_OK, result);
		controller.resume();
		idle();
		Matcher m = Pattern.compile("javascript:onRec\\('(.+)'\\);").matcher(shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getLastLoadedUrl(), m.matches());
		// The callback argument is URL-encoded; decoded, it is a file: URI of an .m4a with the
		// duration as its query.
		String ret = URLDecoder.decode(m.group(1), "UTF-8");
		assertTrue(ret, ret.startsWith("file:") && ret.endsWith(".m4a?dur=3"));
		assertTrue(new File(Uri.parse(ret).getPath()).length() > 0);
	}

	@Test
	public void payHandsThePagesOrderToThePaySdkAndThePageGetsItsErrorFunction() throws Exception {
		open(GetConf.getInstance().getCreateCommunityUrl() + "ljgm.html", "立即购买");
		// The Alipay stub records each order and answers status 4000, so the page's error function
		// gets -1 and a failure dialog shows.
		PayTask.ORDERS.clear();
		String order = "out_trade_no=T8001&subject=月包&total_fee=10.00&sign=c2lnbg";
		bridge("[{\"event\":\"click\",\"do\":\"alipay\",\"alipay\":{\"orderInfo\":\"" + order + "\","
				+ "\"success\":\"onPaid\",\"error\":\"onPayError\"}}]");
		// pay runs off the main thread; polling stops at the first javascript: URL, after at most
		// 50 rounds of 100 ms.
		for (int i = 0; i < 50 && !shadowOf(web).getLastLoadedUrl().startsWith("javascript:"); i++) {
			TestEnv.settle(100);
		}
		assertEquals(java.util.Arrays.asList(order), PayTask.ORDERS);
		assertEquals("javascript:onPayError('-1');", shadowOf(web).getLastLoadedUrl());
		assertEquals("支付失败，请重试",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());

		// WeChat pay: the prepaid order goes to WeChat; no payment comes back when the user returns
		ShadowDialog.getLatestDialog().dismiss();
		installWeChat();
		WXAPIFactory.SENT.clear();
		// WeChat pay sends a PayReq with the prepay id; no answer comes back, so on resume the
		// error function gets -100.
		bridge("[{\"event\":\"click\",\"do\":\"wxpay\",\"wxpay\":{\"appid\":\"wx_speaker_app\",\"prepayid\":\"wx201\","
				+ "\"package\":\"Sign=WXPay\",\"success\":\"onWxPaid\",\"error\":\"onWxPayError\"}}]");
		assertEquals("wx201", ((PayReq) WXAPIFactory.SENT.get(0)).prepayId);
		controller.pause().resume();
		idle();
		assertEquals("javascript:onWxPayError('-100');", shadowOf(web).getLastLoadedUrl());
	}

	// ---- helpers

	/** Opens the page as the app does: ActivityUtils.startWebView, then the started intent. */
	private void open(String url, String title) {
		// startWebView starts the activity from the application context; the shadow application
		// records that intent, which is then used to build and set up the activity.
		Context app = RuntimeEnvironment.getApplication();
		ActivityUtils.startWebView(app, url, title, "");
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		controller = Robolectric.buildActivity(SolteTro_Action.class, intent).setup();
		action = controller.get();
		web = (WebView) action.findViewById(R.id.webview);
	}

	private void installWeChat() {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = WXAPIFactory.WECHAT_PACKAGE;
		wechat.applicationInfo = new ApplicationInfo();
		wechat.applicationInfo.packageName = WXAPIFactory.WECHAT_PACKAGE;
		shadowOf(action.getPackageManager()).installPackage(wechat);
	}

	private WebViewClient client() {
		return shadowOf(web).getWebViewClient();
	}

	/** The page follows a link in the app's scheme carrying the action list. */
	private void bridge(String json) {
		try {
			// The JSON is URL-encoded into the data parameter; idling afterwards runs whatever the
			// action posts to the main looper.
			client().shouldOverrideUrlLoading(web, "tuyouyou://action?data=" + URLEncoder.encode(json, "UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		idle();
	}

	/** The page asks for a picture; the user picks menu row "row" (0 camera, 1 gallery). */
	private ShadowActivity.IntentForResult selPic(int row) {
		bridge("[{\"event\":\"click\",\"do\":\"sel_pic\",\"sel_pic\":{\"success\":\"onPic\",\"error\":\"onPicError\"}}]");
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		ListView list = (ListView) menu.getContentView().findViewById(R.id.listView);
		// Position and id are both the row; the clicked view is null.
		list.performItemClick(null, row, row);
		idle();
		assertTrue(!menu.isShowing());
		return shadowOf(action).getNextStartedActivityForResult();
	}

	/** Plays the microphone's part: audio arrives in the file the recorder writes to. */
	private static void microphoneWrites(Mp3RecordActivity recorder) throws Exception {
		// The recorder is read by reflection, so this test depends on the private field name
		// mRecorder.
		Field f = Mp3RecordActivity.class.getDeclaredField("mRecorder");
		f.setAccessible(true);
		ShadowMediaRecorder mic = shadowOf((MediaRecorder) f.get(recorder));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
		try (OutputStream os = new FileOutputStream(mic.getOutputPath())) {
			// A minimal MP4 ftyp box header with the M4A brand, so the output file is not empty.
			os.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '});
		}
	}

	private static String[] bridgeLinks(String html) {
		// Collects each app-scheme href in page order; &amp; is turned back into & because the
		// links come from HTML.
		Matcher m = Pattern.compile("href=\"(tuyouyou://[^\"]+)\"").matcher(html);
		java.util.ArrayList<String> links = new java.util.ArrayList<String>();
		while (m.find()) {
			links.add(m.group(1).replace("&amp;", "&"));
		}
		return links.toArray(new String[0]);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String fetch(String url) throws Exception {
		return new String(fetchBytes(url), StandardCharsets.UTF_8);
	}

	private static byte[] fetchBytes(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Any status other than 200 fails the test before the body is read.
		assertEquals(200, c.getResponseCode());
		return readAll(c.getInputStream());
	}

	/** A user the stand-in server knows: code sent to the phone, then registered with it. */
	private void register(String phone, String pass) throws Exception {
		post("http://base.api.verify.example/?action=verifycode.req_send_code&app_id=YOUR_APP_ID",
				"req_info=" + phone + "&is_check=1");
		String reply = post("http://chat.service.example:5101/z/register",
				"loginkey=" + phone + "&pass=" + pass + "&verify_code=" + server.lastSmsCode(phone));
		// A reply with code 0 means the user was registered.
		assertTrue(reply, reply.contains("\"code\":0"));
	}

	private static String post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream os = c.getOutputStream()) {
			os.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new String(readAll(c.getInputStream()), StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		// Copies in 8 KB chunks until the end of the stream, then closes the stream.
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toByteArray();
	}
}
