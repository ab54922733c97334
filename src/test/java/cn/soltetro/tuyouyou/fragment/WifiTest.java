/*
 * Exercises Wi-Fi setup by sound, the saved Wi-Fi list, data usage and quick recharge through real
 * activities and fragments under Robolectric. setUp clears the user held by TuuUserManager and
 * sets the phone's current network to HomeNet, so the Wi-Fi name field starts filled. Tests that
 * need an account call loginWithDevice, which registers, logs in and binds a device over HTTP on
 * TestEnv's local server, then stores the result through TuuUserManager. Sound output is checked
 * by reading SoundCommunication's private player through reflection and decoding its text with
 * DataDecoder. Main-looper work is flushed with idle, and background requests are waited out with
 * TestEnv.settle.
 */
package cn.soltetro.tuyouyou.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raldeza.communication.SoundCommunication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import cn.soltetro.tuyouyou.activity.SendVoiceActivity;
import cn.soltetro.tuyouyou.activity.TuuLoginActivity;
import cn.soltetro.tuyouyou.activity.TuuMainActivity;
import cn.soltetro.tuyouyou.activity.TuuQuickRechargeActivity;
import cn.soltetro.tuyouyou.bean.UserBean;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.SolteTro_Action;
import fm.toyoyo.speaker.TestEnv;
import fm.toyoyo.speaker.fragments.WiFiConfigureFragment;
import fm.toyoyo.speaker.lib.PullDownListView;
import standin.StandInServer;
import voice.decoder.DataDecoder;
import voice.SSIDWiFiInfo;
import voice.encoder.VoicePlayer;

/** Wi-Fi by sound, the saved Wi-Fi entries, data usage and quick recharge, through the screens. */
@RunWith(RobolectricTestRunner.class)
public class WifiTest {
	/**
	 * One day in milliseconds (86,400,000); the long literal keeps products such as 91 * DAY_MS =
	 * 7,862,400,000 from overflowing int.
	 */
	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	private StandInServer server;

	@Before
	public void setUp() {
		server = TestEnv.server();
		// Drops any user left by an earlier test, so tests that never call loginWithDevice run
		// logged out.
		TuuUserManager.getInstance().release();
		// Every test starts with the phone on HomeNet, which is the name the Wi-Fi tab and the add
		// dialog prefill.
		phoneOnWifi("HomeNet");
	}

	@Test
	public void wifiTabSendsNameAndPasswordAsSoundAndLocksTabs() throws Exception {
		TuuMainActivity main = Robolectric.buildActivity(TuuMainActivity.class).setup().get();
		// The second tab puts WiFiConfigureFragment into client_layout.
		main.findViewById(R.id.root_tab_2).performClick();
		idle();
		WiFiConfigureFragment wifi = (WiFiConfigureFragment) main.getSupportFragmentManager()
				.findFragmentById(R.id.client_layout);
		EditText name = (EditText) main.findViewById(R.id.et_wifi_name);
		TextView button = (TextView) main.findViewById(R.id.btn_control);
		// The name field is filled from the phone's current connection.
		assertEquals("HomeNet", name.getText().toString());

		((EditText) main.findViewById(R.id.et_wifi_pwd)).setText("secret99");
		// An 8-character password enables the send button; the next test shows that 7 characters
		// do not.
		assertTrue(button.isEnabled());
		button.performClick();
		idle();

		// State 1 means sending: the button reads stop, the connecting gif is shown and the player
		// is active.
		assertEquals(1, wifi.getState());
		assertEquals("停止", button.getText().toString());
		assertEquals(R.drawable.gif_connect, shadowOf(((android.widget.ImageView) main.findViewById(R.id.giv_state))
				.getDrawable()).getCreatedFromResId());
		assertSending("HomeNet", "secret99");

		// the tab bar is locked while sending
		touch(main.findViewById(R.id.root_tab_1));
		// A real down/up touch, not performClick, is sent to the first tab, and the client area
		// still holds the Wi-Fi fragment afterwards.
		idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.client_layout) instanceof WiFiConfigureFragment);

		button.performClick();
		idle();
		// Stopping returns the state to 0 and stops the player, and the same touch then switches
		// to MusicFragment.
		assertEquals(0, wifi.getState());
		assertEquals("发送", button.getText().toString());
		assertTrue(player().isStopped());
		touch(main.findViewById(R.id.root_tab_1));
		idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.client_layout) instanceof MusicFragment);
	}

	@Test
	public void tooShortPasswordIsRefused() throws Exception {
		TuuMainActivity main = Robolectric.buildActivity(TuuMainActivity.class).setup().get();
		main.findViewById(R.id.root_tab_2).performClick();
		idle();
		((EditText) main.findViewById(R.id.et_wifi_pwd)).setText("secret9");
		// Seven characters leave the send button disabled.
		assertFalse(main.findViewById(R.id.btn_control).isEnabled());

		// the saved-entry dialog refuses it too and sends nothing
		String[] user = loginWithDevice("13800000002", "TUU00002");
		NetFragment net = showNetFragment(main);
		// Page 1 is the saved Wi-Fi list; page 0, the default, is the data usage page.
		net.changePage(1);
		idle();
		net.wifiSettingFragment.getView().findViewById(R.id.rl_add_wifi).performClick();
		idle();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.revise_remark_remark)).setText("Office");
		((EditText) add.findViewById(R.id.revise_remark_remark2)).setText("1234567");
		// dialog_right is the dialog's confirm button; the short password gets an error text, the
		// dialog stays open and nothing reaches the server.
		add.findViewById(R.id.dialog_right).performClick();
		TestEnv.settle(500);
		assertEquals("请输入至少8位密码。", ((TextView) add.findViewById(R.id.tv_error)).getText().toString());
		assertTrue(add.isShowing());
		assertEquals(0, serverWifis(user).size());
	}

	@Test
	public void savedWifiListShowsTheUsersEntries() throws Exception {
		String[] user = loginWithDevice("13800000003", "TUU00003");
		// Entries are added on the server before the main screen is built, so the list loads them
		// when page 1 opens.
		serverAddWifi(user, "Home", "homepass1");
		serverAddWifi(user, "Office", "officepass");
		TuuMainActivity main = Robolectric.buildActivity(TuuMainActivity.class).setup().get();
		NetFragment net = showNetFragment(main);
		net.changePage(1);
		TestEnv.settle(1500);

		// Rows follow the server's order and read "name password".
		assertEquals(List.of("Home homepass1", "Office officepass"), rows(net));
	}

	@Test
	public void addWifiShowsTheNewRowWithTheServersId() throws Exception {
		String[] user = loginWithDevice("13800000004", "TUU00004");
		serverAddWifi(user, "Home", "homepass1");
		TuuMainActivity main = Robolectric.buildActivity(TuuMainActivity.class).setup().get();
		NetFragment net = showNetFragment(main);
		net.changePage(1);
		TestEnv.settle(1500);

		net.wifiSettingFragment.getView().findViewById(R.id.rl_add_wifi).performClick();
		idle();
		Dialog add = ShadowDialog.getLatestDialog();
		// The add dialog is prefilled with the phone's current network name.
		assertEquals("HomeNet", ((EditText) add.findViewById(R.id.revise_remark_remark)).getText().toString());
		((EditText) add.findViewById(R.id.revise_remark_remark2)).setText("netpass88");
		add.findViewById(R.id.dialog_right).performClick();
		TestEnv.settle(1500);

		assertFalse(add.isShowing());
		// The new entry is appended after the existing one.
		assertEquals(List.of("Home homepass1", "HomeNet netpass88"), rows(net));
		JSONObject saved = serverWifis(user).getJSONObject(1);
		assertEquals("HomeNet", saved.getString("name"));
		// The local list entry at index 1 carries the id the server assigned.
		assertEquals(saved.getIntValue("id"), TuuUserManager.getInstance().wifiList.get(1).getId());
	}

	@Test
	public void changeAndDeleteASavedEntry() throws Exception {
		String[] user = loginWithDevice("13800000005", "TUU00005");
		serverAddWifi(user, "Home", "homepass1");
		serverAddWifi(user, "Office", "officepass");
		TuuMainActivity main = Robolectric.buildActivity(TuuMainActivity.class).setup().get();
		NetFragment net = showNetFragment(main);
		net.changePage(1);
		TestEnv.settle(1500);

		// Tapping a row opens an options dialog; rl_other leads to the edit dialog.
		row(net, "Home").findViewById(R.id.rl_wifi_list).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_other).performClick();
		idle();
		Dialog revise = ShadowDialog.getLatestDialog();
		((EditText) revise.findViewById(R.id.revise_remark_remark2)).setText("newhome99");
		revise.findViewById(R.id.dialog_right).performClick();
		TestEnv.settle(1500);
		assertFalse(revise.isShowing());
		assertEquals(List.of("Home newhome99", "Office officepass"), rows(net));
		// The edit is both shown in the list and stored on the server.
		assertEquals("newhome99", serverWifis(user).getJSONObject(0).getString("password"));

		row(net, "Office").findViewById(R.id.rl_wifi_list).performClick();
		idle();
		// rl_confirm leads to a delete confirmation, whose revise_remark_revise button confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_confirm).performClick();
		idle();
		Dialog delete = ShadowDialog.getLatestDialog();
		delete.findViewById(R.id.revise_remark_revise).performClick();
		TestEnv.settle(1500);
		assertFalse(delete.isShowing());
		assertEquals(List.of("Home newhome99"), rows(net));
		// The server keeps only the remaining entry.
		assertEquals(1, serverWifis(user).size());
	}

	@Test
	public void sendASavedEntryAsSoundUntilClosed() throws Exception {
		String[] user = loginWithDevice("13800000006", "TUU00006");
		serverAddWifi(user, "Office", "officepass");
		TuuMainActivity main = Robolectric.buildActivity(TuuMainActivity.class).setup().get();
		NetFragment net = showNetFragment(main);
		net.changePage(1);
		TestEnv.settle(1500);

		// The row's send button starts SendVoiceActivity with that entry's name and password.
		row(net, "Office").findViewById(R.id.tv_send_voice).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SendVoiceActivity.class.getName(), next.getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<SendVoiceActivity> send =
				Robolectric.buildActivity(SendVoiceActivity.class, next).setup();
		idle();
		assertEquals("Office", ((TextView) send.get().findViewById(R.id.tv_wifi_name)).getText().toString());
		assertEquals("officepass", ((TextView) send.get().findViewById(R.id.tv_wifi_pwd)).getText().toString());
		assertSending("Office", "officepass");

		// Taking the activity through pause, stop and destroy must leave the player stopped.
		send.pause().stop().destroy();
		assertTrue(player().isStopped());
	}

	@Test
	public void dataUsageShowsRemainingTotalExpiryAndTheWayToBuy() throws Exception {
		loginWithDevice("13800000007", "TUU00007");
		long expiry = System.currentTimeMillis() + 30 * DAY_MS;
		// The values 50 and 1024 appear on the page as the 50MB and 1024MB fields.
		server.setFlow("TUU00007", 50, 1024, expiry);
		TuuMainActivity main = Robolectric.buildActivity(TuuMainActivity.class).setup().get();
		NetFragment net = showNetFragment(main);
		// The data usage page is NetFragment's default, so no changePage call is made.
		TestEnv.settle(1500);

		View page = net.dataQueryFragment.getView();
		assertEquals("TUU00007", text(page, R.id.tv_query_sn));
		assertEquals("50MB", text(page, R.id.tv_query_syll));
		assertEquals("1024MB", text(page, R.id.tv_query_zll));
		// The expiry is shown in the default time zone in the pattern yyyy-MM-dd HH:mm:ss.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(expiry)),
				text(page, R.id.tv_query_edate));
		// With 50 of 1024 left, the page shows the running-out state text.
		assertEquals("您的流量即将用尽。", text(page, R.id.tv_query_state));

		page.findViewById(R.id.tv_query_buy).performClick();
		Intent buy = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		// Buying opens an ACTION_VIEW Intent whose URL contains appljgm.html.
		assertTrue(buy.getDataString().contains("appljgm.html"));

		// the title button opens the main screen's side menu
		net.getView().findViewById(R.id.title_left_img).performClick();
		idle();
		assertTrue(main.findViewById(R.id.rl_account_info).isShown());
	}

	@Test
	public void mainScreenTellsWhenTheDevicesDataIsUsedUp() throws Exception {
		loginWithDevice("13800000010", "TUU00010");
		server.setFlow("TUU00010", 0, 1024, System.currentTimeMillis() + 30 * DAY_MS);
		// Only building the main screen with a logged-in device whose value is 0 brings up the
		// used-up prompt after settle.
		Robolectric.buildActivity(TuuMainActivity.class).setup();
		TestEnv.settle(1500);

		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals("流量已经用尽", ((TextView) prompt.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void quickRechargeOpensTheBuyPageForTheDeviceWithin90DaysOfExpiry() throws Exception {
		server.addDevice("TUU00008", true);
		// The expiry is 30 days in the past, inside the 90-day window the test name allows.
		server.setFlow("TUU00008", 0, 1024, System.currentTimeMillis() - 30 * DAY_MS);
		TuuQuickRechargeActivity recharge = openQuickRecharge();

		((EditText) recharge.findViewById(R.id.et_xuliehao)).setText("TUU00008");
		recharge.findViewById(R.id.tv_next).performClick();
		TestEnv.settle(2000);

		Intent web = shadowOf(recharge).getNextStartedActivity();
		assertEquals(SolteTro_Action.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("fm.toyoyo.speaker.action_page").endsWith("ljgm.html"));
		// The serial number is kept in TuuUserManager, and the loading dialog is closed before the
		// web screen opens.
		assertEquals("TUU00008", TuuUserManager.getInstance().getQuickRechargeTsn());
		assertFalse(recharge.loadingDialog.isShowing());

		SolteTro_Action buy = Robolectric.buildActivity(SolteTro_Action.class, web).setup().get();
		// The WebView shadow reports the last URL loaded; its query must carry the tsn parameter.
		URL page = new URL(shadowOf((WebView) buy.findViewById(R.id.webview)).getLastLoadedUrl());
		assertTrue(page.getQuery(), page.getQuery().contains("&tsn=TUU00008"));
		// getFile() is the path plus the query, fetched again from the local server to check that
		// the page body names the device.
		assertTrue(call(page.getFile()).contains("为设备 <b>TUU00008</b> 购买流量套餐"));
	}

	@Test
	public void quickRechargeRefusesADeviceExpiredOver90Days() throws Exception {
		server.addDevice("TUU00009", true);
		// Expired 91 days ago, one day past the 90-day window.
		server.setFlow("TUU00009", 0, 1024, System.currentTimeMillis() - 91 * DAY_MS);
		TuuQuickRechargeActivity recharge = openQuickRecharge();

		((EditText) recharge.findViewById(R.id.et_xuliehao)).setText("TUU00009");
		recharge.findViewById(R.id.tv_next).performClick();
		TestEnv.settle(2000);

		assertFalse(recharge.loadingDialog.isShowing());
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("该设备已过期，无法继续购买套餐。", ((TextView) prompt.findViewById(R.id.content)).getText().toString());
		assertNull(shadowOf(recharge).getNextStartedActivity());
	}

	@Test
	public void quickRechargeOfAnUnknownDeviceClosesLoadingAndSaysSo() throws Exception {
		TuuQuickRechargeActivity recharge = openQuickRecharge();

		((EditText) recharge.findViewById(R.id.et_xuliehao)).setText("NOSUCH999");
		recharge.findViewById(R.id.tv_next).performClick();
		// The loading dialog shows as soon as the button is tapped, before any reply comes back.
		assertTrue(recharge.loadingDialog.isShowing());
		TestEnv.settle(2000);

		// After the reply the loading dialog is closed, a prompt explains, and no screen is
		// started.
		assertFalse(recharge.loadingDialog.isShowing());
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals("此设备不存在，请重新输入。", ((TextView) prompt.findViewById(R.id.content)).getText().toString());
		assertNull(shadowOf(recharge).getNextStartedActivity());
	}

	// ---- helpers ----

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The phone is joined to this Wi-Fi network. */
	private static void phoneOnWifi(String ssid) {
		// Sets Robolectric's WifiManager shadow to report a connection with this SSID.
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wm).setConnectionInfo(info);
	}

	/** A tap (down and up) on the view. */
	private static void touch(View v) {
		// The down and up events share a downTime and are 10 ms apart, at (1,1) in the view's
		// coordinates; they go through dispatchTouchEvent, so touch handling and interception run
		// as they would for a finger.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static VoicePlayer player() throws Exception {
		// Reads the private player field of the app-wide SoundCommunication instance through
		// reflection; if the field is renamed, the lookup throws NoSuchFieldException.
		Field f = SoundCommunication.class.getDeclaredField("player");
		f.setAccessible(true);
		return (VoicePlayer) f.get(SoundCommunication.getInstance(RuntimeEnvironment.getApplication()));
	}

	/** The sound player is sending this name and password. */
	private static void assertSending(String ssid, String pwd) throws Exception {
		VoicePlayer p = player();
		assertFalse(p.isStopped());
		// The player's text bytes must decode to info type 1 before decodeSSIDWiFi reads the name
		// and password from them.
		byte[] sent = p.getText().getBytes();
		assertEquals(1, DataDecoder.decodeInfoType(sent));
		SSIDWiFiInfo info = DataDecoder.decodeSSIDWiFi(0, sent);
		assertEquals(ssid, info.ssid);
		assertEquals(pwd, info.pwd);
	}

	/** NetFragment shown in the main screen's client_layout, as a host would show it. */
	private static NetFragment showNetFragment(TuuMainActivity main) {
		NetFragment net = new NetFragment();
		// Idling lets the commit run, so the fragment's view and child pages exist when the caller
		// uses them.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.client_layout, net).commit();
		idle();
		return net;
	}

	private static ListView wifiList(NetFragment net) {
		// Assumes the saved-list page has already been created, since its view is read directly.
		return ((PullDownListView) net.wifiSettingFragment.getView().findViewById(R.id.wifi_list_pullList)).mListView;
	}

	/** The saved-entry rows, as "name password". */
	private static List<String> rows(NetFragment net) {
		ListView list = wifiList(net);
		List<String> rows = new ArrayList<String>();
		// getCount includes header and footer views, so only positions between them are data rows;
		// each row is built fresh with a null convertView.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.tv_name) + " " + text(row, R.id.tv_pwd));
		}
		return rows;
	}

	/**
	 * Returns the first data row whose name matches exactly, or throws an AssertionError.
	 */
	private static View row(NetFragment net, String name) {
		ListView list = wifiList(net);
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(text(row, R.id.tv_name))) {
				return row;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** The login screen's recharge link opens quick recharge. */
	private static TuuQuickRechargeActivity openQuickRecharge() {
		Activity login = Robolectric.buildActivity(TuuLoginActivity.class).setup().get();
		// The recharge link on the login screen starts TuuQuickRechargeActivity, which is then
		// built from that Intent.
		login.findViewById(R.id.tv_recharge).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(TuuQuickRechargeActivity.class.getName(), next.getComponent().getClassName());
		TuuQuickRechargeActivity recharge = Robolectric.buildActivity(TuuQuickRechargeActivity.class, next).setup().get();
		idle();
		return recharge;
	}

	// ---- a logged-in user with a bound device, made on the stand-in server ----

	/**
	 * Registers a user and binds a device on the stand-in server, then saves them the way
	 * TuuLoginActivity does. Answers {user_id, token}.
	 */
	private String[] loginWithDevice(String phone, String sn) throws Exception {
		// The code request is not checked, but the register step below fails unless it stored an
		// SMS code.
		call("/?action=verifycode.req_send_code&req_info=" + phone + "&is_check=1");
		ok(call("/z/register?loginkey=" + phone + "&pass=pass123&verify_code=" + server.lastSmsCode(phone)));
		// The login reply's data holds the user object and the token side by side.
		JSONObject login = ok(call("/z/userlogin?loginkey=" + phone + "&password=pass123")).getJSONObject("data");
		UserBean user = JSON.parseObject(login.getJSONObject("user").toJSONString(), UserBean.class);
		// The token is not part of the user object, so it is set on the bean separately.
		user.setToken(login.getString("token"));
		String[] u = {user.getUser_id(), user.getToken()};
		server.addDevice(sn, true);
		// Binding uses the id and token from login, after the device exists on the server.
		ok(call("/z/userbinding?ouid=" + u[0] + "&token=" + u[1] + "&sn=" + sn + "&vcode=1234"));
		// The raw device list reply is kept and saved as JSON, unchanged.
		String devices = call("/z/getuserbindinginfo?ouid=" + u[0] + "&token=" + u[1]);
		ok(devices);
		TuuUserManager.getInstance().saveUserToLocal(user);
		TuuUserManager.getInstance().saveUserPwdToLocal("pass123");
		TuuUserManager.getInstance().saveDeviceListJsonToLocal(devices);
		TuuUserManager.getInstance().goloList = null; // the app sets it with the saved list
		// The current device must resolve from the saved device list.
		assertNotNull(TuuUserManager.getInstance().getCurrentDevice());
		return u;
	}

	private void serverAddWifi(String[] u, String name, String pwd) throws Exception {
		// Only the name and password are URL-encoded; the id and token are appended as they are.
		ok(call("/z/adduserwifi?ouid=" + u[0] + "&token=" + u[1] + "&name=" + URLEncoder.encode(name, "UTF-8")
				+ "&password=" + URLEncoder.encode(pwd, "UTF-8")));
	}

	private JSONArray serverWifis(String[] u) throws Exception {
		// Returns the data array of the reply in server order, after ok has checked the code.
		return ok(call("/z/getuserwifis?ouid=" + u[0] + "&token=" + u[1])).getJSONArray("data");
	}

	private static JSONObject ok(String reply) {
		JSONObject o = JSON.parseObject(reply);
		// Requires code 0 and uses the whole reply as the failure message.
		assertEquals(reply, 0, o.getIntValue("code"));
		return o;
	}

	/**
	 * Unlike RadioTest's get, this call streams the body in 4 KB chunks and always disconnects in
	 * finally.
	 */
	private String call(String pathAndQuery) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + pathAndQuery)
				.openConnection(java.net.Proxy.NO_PROXY);
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			c.disconnect();
		}
	}
}
