/*
 * Drives the device screens end to end under Robolectric against the server TestEnv provides. Each
 * test first logs a user in directly over HTTP, then opens the account screen, the device list,
 * the serial-number screen or the scanner, and checks the dialogs, started intents and server
 * records that result. Screens are chained by hand: startNext builds the activity a screen last
 * asked to start, and returnResult hands a finished screen's result back to its opener, so these
 * calls must follow the order the app would. Actions that reach the server are followed by
 * TestEnv.settle and main looper idling before any assertion.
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
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import cn.soltetro.tuyouyou.bean.UserBean;
import cn.soltetro.tuyouyou.manager.MessageNotifyManager;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.TestEnv;
import standin.StandInServer;

/**
 * Devices: the list from the account page, switching, unbinding, binding by serial number and by
 * QR code, and the device record the app reports, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	private static final String PHONE = "13800138000";
	private static final String SN1 = "TY100001";
	private static final String SN2 = "TY100002";
	private static final String SN_NEW = "TY100003";

	private StandInServer server;
	private UserBean user;

	@Before
	public void setUp() {
		// TuuUserManager is a process-wide singleton that login writes to, so it is released
		// before every test and no earlier test's user remains.
		TuuUserManager.getInstance().release();
		server = TestEnv.server();
	}

	@After
	public void tearDown() {
		// The two confirm tests set this property before recreating the server; clearing it after
		// every test keeps it from reaching the next test.
		System.clearProperty("standin.autoConfirm");
	}

	@Test
	public void deviceListShowsBoundDevicesAndRowOpensDialog() throws Exception {
		// SN1 is bound first, so it is the current device and sits in row 0.
		login(SN1, SN2);
		DeviceListActivity list = openDeviceList(openAccountInfo());

		ListView lv = (ListView) list.findViewById(R.id.lv_device_list);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("设备" + SN1, rowText(lv, 0, R.id.tv_device_sn));
		assertEquals("设备" + SN2, rowText(lv, 1, R.id.tv_device_sn));
		// Only the current device's row shows the describe label.
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.tv_device_describe).getVisibility());
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.tv_device_describe).getVisibility());

		// Row 1 is not the current device, so its dialog shows the rl_other switch option.
		tapRow(lv, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("设备" + SN2, ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_other).getVisibility());
		// The dialog is cancelled so that the next getLatestDialog returns the dialog opened by
		// the following tap.
		dialog.findViewById(R.id.rl_cancel).performClick();

		// the current device offers no switch
		tapRow(lv, 0);
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.rl_other).getVisibility());
	}

	@Test
	public void switchMakesDeviceCurrentAndReportsIt() throws Exception {
		login(SN1, SN2);
		AccountInfoActivity account = openAccountInfo();
		assertEquals(SN1, ((TextView) account.findViewById(R.id.tv_device_number)).getText().toString());
		DeviceListActivity list = openDeviceList(account);
		// Collects the what of every message delivered to the handler, to check that the change
		// broadcast was sent.
		final List<Integer> broadcasts = new ArrayList<>();
		Handler listener = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				broadcasts.add(msg.what);
			}
		};
		MessageNotifyManager.getInstance(list).addHandler(listener);

		tapRow((ListView) list.findViewById(R.id.lv_device_list), 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_other).performClick();
		// Waits for the switch's report to the server to come back before checking the outcome.
		TestEnv.settle(1500);
		// Removed right after settling so the handler takes no messages from later actions.
		MessageNotifyManager.getInstance(list).removeHandler(listener);

		assertTrue(list.isFinishing());
		assertTrue(broadcasts.contains(MessageNotifyManager.NOTIFY_CURRENT_DEVICE_SN_CHANGE));
		assertEquals(SN2, TuuUserManager.getInstance().getCurrentDevice().getSn());
		// the device record reached the server (BindingUploadProtocol, tuyyBindDevice)
		assertEquals(user.getUser_id(), server.reportedDeviceUser(SN2));

		// The list finished with a result; handing it to the account screen makes it show SN2.
		returnResult(account, list);
		assertEquals(SN2, ((TextView) account.findViewById(R.id.tv_device_number)).getText().toString());
	}

	@Test
	public void unbindRemovesDeviceAndLastOneLogsOut() throws Exception {
		login(SN1, SN2);
		DeviceListActivity list = openDeviceList(openAccountInfo());
		ListView lv = (ListView) list.findViewById(R.id.lv_device_list);

		// After SN2 is removed, the server lists only SN1 and reports an empty user for SN2.
		deleteRow(lv, 1);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("设备" + SN1, rowText(lv, 0, R.id.tv_device_sn));
		assertEquals("[" + SN1 + "]", serverDeviceList().toString());
		assertEquals("", server.reportedDeviceUser(SN2));
		assertTrue(TuuUserManager.getInstance().isLogin());

		// Removing the last device logs the user out, starts the login screen with the phone
		// number as an extra, and finishes the list.
		deleteRow(lv, 0);
		assertEquals("[]", serverDeviceList().toString());
		assertFalse(TuuUserManager.getInstance().isLogin());
		Intent login = shadowOf(list).getNextStartedActivity();
		assertEquals(TuuLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(PHONE, login.getStringExtra("phonenumber"));
		assertTrue(list.isFinishing());
	}

	@Test
	public void bindBySerialNumberOpensConfirm() throws Exception {
		login(SN1);
		// The second argument marks the device online; the offline test passes false.
		server.addDevice(SN_NEW, true);
		TuuCheckCodeActivity check = openCheckCode();

		Intent confirm = bind(check, SN_NEW);
		assertNotNull(confirm);
		assertEquals(TuuCheckCodeConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		assertEquals("TuuCheckCodeActivity", confirm.getStringExtra("fromWhere"));
		assertEquals(SN_NEW, confirm.getStringExtra("xuliehao"));
		// The auth code passed on must be exactly four digits.
		assertTrue(confirm.getStringExtra("authcode").matches("\\d{4}"));
		// The server lists the device as soon as bind succeeds, before any confirmation.
		assertTrue(serverDeviceList().contains(SN_NEW));
	}

	@Test
	public void bindAlreadyBoundDeviceIsRefused() throws Exception {
		login(SN1);
		TuuCheckCodeActivity check = openCheckCode();

		// SN1 is already bound by login, so no confirm screen is started and bind returns null.
		assertNull(bind(check, SN1));
		assertDialog("查询的设备已经被绑定，请解绑后重试。");
	}

	@Test
	public void bindOfflineDeviceIsRefused() throws Exception {
		login(SN1);
		server.addDevice(SN_NEW, false);
		TuuCheckCodeActivity check = openCheckCode();

		assertNull(bind(check, SN_NEW));
		assertDialog("查询的设备当前不在线，请将设备开机并联网后重试。");
		assertFalse(serverDeviceList().contains(SN_NEW));
	}

	@Test
	public void bindShortSerialNumberIsRefused() throws Exception {
		login(SN1);
		// The device exists and is online, so the refusal rests only on its length: six characters
		// against the eight of the accepted numbers.
		server.addDevice("TY1001", true);
		TuuCheckCodeActivity check = openCheckCode();

		assertNull(bind(check, "TY1001"));
		assertDialog("序列号的格式不正确，请重试。");
		assertFalse(serverDeviceList().contains("TY1001"));
	}

	@Test
	public void confirmSavesBoundDeviceAndListShowsIt() throws Exception {
		// With the property false, the server recreated on the next line counts a binding only
		// after confirmBinding; the next test depends on leaving it unconfirmed.
		System.setProperty("standin.autoConfirm", "false");
		server = TestEnv.server();
		login(SN1);
		server.addDevice(SN_NEW, true);
		DeviceListActivity list = openDeviceList(openAccountInfo());
		list.findViewById(R.id.v_add_device).performClick();
		TuuCheckCodeActivity check = (TuuCheckCodeActivity) startNext(list);
		// The confirm screen is built from the intent bind returned, because bind already took it
		// off the started-activity queue.
		TuuCheckCodeConfirmActivity confirm = (TuuCheckCodeConfirmActivity) startFrom(check, bind(check, SN_NEW));

		// the speaker shows the code the phone shows, and the user accepts it there
		String code = ((TextView) confirm.findViewById(R.id.tv_xuliehao)).getText().toString();
		assertEquals(server.pendingBindCode(SN_NEW), code);
		assertTrue(server.confirmBinding(SN_NEW));
		// Advancing the main looper clock by ten seconds runs the confirm screen's scheduled work;
		// settle then waits for the server replies.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		TestEnv.settle(1500);

		assertDialog("绑定成功");
		// textView2 is the dialog's button that closes it.
		ShadowDialog.getLatestDialog().findViewById(R.id.textView2).performClick();
		assertTrue(confirm.isFinishing());
		assertEquals(SN_NEW, TuuUserManager.getInstance().getCurrentDevice().getSn());
		assertEquals(user.getUser_id(), server.reportedDeviceUser(SN_NEW));
		// Results go back up the chain, confirm to check and then check to list, after which the
		// list shows the new device second and marked with the describe label.
		returnResult(check, confirm);
		assertTrue(check.isFinishing());
		returnResult(list, check);
		ListView lv = (ListView) list.findViewById(R.id.lv_device_list);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("设备" + SN_NEW, rowText(lv, 1, R.id.tv_device_sn));
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.tv_device_describe).getVisibility());
	}

	@Test
	public void confirmWithoutDeviceAcceptanceShowsFailure() throws Exception {
		System.setProperty("standin.autoConfirm", "false");
		server = TestEnv.server();
		login(SN1);
		server.addDevice(SN_NEW, true);
		TuuCheckCodeActivity check = openCheckCode();
		TuuCheckCodeConfirmActivity confirm = (TuuCheckCodeConfirmActivity) startFrom(check, bind(check, SN_NEW));

		// No confirmBinding here, so after the same wait the screen reports the failure and SN1
		// stays current.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		TestEnv.settle(1500);

		assertDialog("未收到设备端的确认，请重试。");
		ShadowDialog.getLatestDialog().findViewById(R.id.textView2).performClick();
		assertTrue(confirm.isFinishing());
		assertEquals(SN1, TuuUserManager.getInstance().getCurrentDevice().getSn());
	}

	@Test
	public void bindByQrCodeOpensConfirmAndListShowsDevice() throws Exception {
		login(SN1);
		server.addDevice(SN_NEW, true);
		DeviceListActivity list = openDeviceList(openAccountInfo());
		list.findViewById(R.id.v_add_device).performClick();
		TuuCheckCodeActivity check = (TuuCheckCodeActivity) startNext(list);
		check.findViewById(R.id.tv_scan).performClick();
		// peek leaves the intent queued, so startNext on the next line still finds it.
		Intent scan = shadowOf(check).peekNextStartedActivity();
		MipcaActivityCapture capture = (MipcaActivityCapture) startNext(check);
		assertTrue(check.isFinishing());
		// the platform: unless the scanner takes over the answer, the list gets it now
		boolean forwarded = (scan.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0;
		if (!forwarded) {
			returnResult(list, check);
		}

		// the window gives the preview its surface; the camera then hands over one frame
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
		// Iterates a copy so a callback that adds or removes callbacks does not disturb the loop.
		for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
			cb.surfaceCreated(holder);
		}
		// The camera is read from a private field by reflection, so renaming that field breaks
		// this test.
		Field f = MipcaActivityCapture.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(capture);
		// The frame is built at the camera's preview size so its length matches what the decoder
		// reads.
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(qrFrame(SN_NEW, size.width, size.height));
		TestEnv.settle(2000);

		Intent next = shadowOf(capture).peekNextStartedActivity();
		assertNotNull(next);
		assertEquals("MipcaActivityCapture", next.getStringExtra("fromWhere"));
		assertEquals(SN_NEW, next.getStringExtra("xuliehao"));
		// The confirm screen here binds without a manual confirmation, since autoConfirm is left
		// unset in this test.
		TuuCheckCodeConfirmActivity confirm = (TuuCheckCodeConfirmActivity) startNext(capture);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		TestEnv.settle(1500);
		assertDialog("绑定成功");
		ShadowDialog.getLatestDialog().findViewById(R.id.textView2).performClick();
		returnResult(capture, confirm);
		assertTrue(capture.isFinishing());
		if (forwarded) {
			// The list started check with check's own intent, so that intent identifies the
			// request the forwarded result answers.
			returnResult(list, check.getIntent(), capture);
		}

		ListView lv = (ListView) list.findViewById(R.id.lv_device_list);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("设备" + SN_NEW, rowText(lv, 1, R.id.tv_device_sn));
	}

	// ---- screens ----

	private AccountInfoActivity openAccountInfo() {
		AccountInfoActivity account = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
		// Runs work that setup posted to the main looper, so the screen is filled before it is
		// used.
		shadowOf(Looper.getMainLooper()).idle();
		return account;
	}

	private DeviceListActivity openDeviceList(AccountInfoActivity account) {
		// Tapping the current-device row makes the account screen start the device list.
		account.findViewById(R.id.rl_current_device).performClick();
		return (DeviceListActivity) startNext(account);
	}

	private TuuCheckCodeActivity openCheckCode() {
		DeviceListActivity list = openDeviceList(openAccountInfo());
		list.findViewById(R.id.v_add_device).performClick();
		return (TuuCheckCodeActivity) startNext(list);
	}

	/** Types the serial number and taps bind; returns the confirm screen's intent, or null. */
	private Intent bind(TuuCheckCodeActivity check, String sn) throws InterruptedException {
		((EditText) check.findViewById(R.id.et_xuliehao)).setText(sn);
		check.findViewById(R.id.tv_bind).performClick();
		TestEnv.settle(1500);
		// Takes the next started intent off the queue; null means the screen stayed put, as in the
		// refusal tests.
		return shadowOf(check).getNextStartedActivity();
	}

	/** Starts the screen the given one opened last. */
	private Activity startNext(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		return startFrom(from, next);
	}

	private Activity startFrom(Activity from, Intent next) {
		Activity a;
		try {
			// The activity class comes from the intent's component, and the intent is passed in so
			// the screen sees its extras.
			a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		} catch (ClassNotFoundException e) {
			// An unknown class name turns into a test failure rather than a checked exception.
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Hands the finished screen's result to the screen that opened it for a result. */
	private void returnResult(Activity opener, Activity finished) {
		returnResult(opener, finished.getIntent(), finished);
	}

	/** The same, for the screen that opener started with the intent sent. */
	private void returnResult(Activity opener, Intent sent, Activity finished) {
		ShadowActivity done = shadowOf(finished);
		// receiveResult delivers the result to the opener's onActivityResult for the request made
		// with sent; idling then runs what that triggers.
		shadowOf(opener).receiveResult(sent, done.getResultCode(), done.getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View row(ListView lv, int i) {
		// A null convertView makes the adapter build a fresh row on every call, so each call
		// returns a new view, not the one shown in the list.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String rowText(ListView lv, int i, int id) {
		return ((TextView) row(lv, i).findViewById(id)).getText().toString();
	}

	private static void tapRow(ListView lv, int i) {
		// The position also serves as the item id.
		lv.performItemClick(row(lv, i), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Row → "删除" → confirm "删除", then waits for the reply. */
	private static void deleteRow(ListView lv, int i) throws InterruptedException {
		tapRow(lv, i);
		// rl_confirm is the delete option in the row dialog; textView2 then confirms in the dialog
		// that follows.
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_confirm).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.textView2).performClick();
		TestEnv.settle(1500);
	}

	private static void assertDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		String title = ((TextView) d.findViewById(R.id.tv_title)).getText().toString();
		String content = ((TextView) d.findViewById(R.id.content)).getText().toString();
		// Passes when the text equals either the title or the content; on failure the message
		// shows both.
		assertTrue(title + " / " + content, text.equals(title) || text.equals(content));
	}

	// ---- a logged-in user ----

	/**
	 * Registers and signs in a user on the stand-in server, binds the given devices to the user there,
	 * and saves the user and the device list as TuuLoginActivity does after a login.
	 */
	private void login(String... sns) throws Exception {
		// Requests an SMS code so that registration can use the code the server recorded for this
		// phone.
		ok(post("http://base.api.verify.example/?action=verifycode.req_send_code&app_id=1",
				"req_info=" + PHONE + "&is_check=1"));
		String pass = "secret123";
		ok(get("http://chat.service.example:5101/z/register?loginkey=" + PHONE + "&nick_name=" + PHONE
				+ "&pass=" + pass + "&verify_code=" + server.lastSmsCode(PHONE)));
		JSONObject data = ok(get("http://chat.service.example:5101/z/userlogin?loginkey=" + PHONE + "&password=" + pass))
				.getJSONObject("data");
		// The user is parsed from the reply's user object; the token sits beside it in data and is
		// set separately.
		user = JSON.parseObject(data.getJSONObject("user").toJSONString(), UserBean.class);
		user.setToken(data.getString("token"));
		for (String sn : sns) {
			server.addDevice(sn, true);
			// The request uses a fixed vcode; confirmBinding on the next line completes the
			// binding on the server side.
			ok(get(chat("userbinding") + "&sn=" + sn + "&vcode=1234"));
			server.confirmBinding(sn);
		}
		TuuUserManager.getInstance().saveUserToLocal(user);
		TuuUserManager.getInstance().saveUserPwdToLocal(pass);
		// Saves the server's binding reply as is, which the device screens then read as the device
		// list.
		TuuUserManager.getInstance().saveDeviceListJsonToLocal(ok(get(chat("getuserbindinginfo"))).toJSONString());
	}

	/** The serial numbers the server has bound to the user. */
	private List<String> serverDeviceList() throws Exception {
		List<String> sns = new ArrayList<>();
		for (Object o : ok(get(chat("getuserbindinginfo"))).getJSONArray("data")) {
			sns.add(((JSONObject) o).getString("sn"));
		}
		return sns;
	}

	private String chat(String action) throws Exception {
		// The token is URL-encoded because it may contain characters reserved in a query string.
		return "http://chat.service.example:5101/z/" + action + "?ouid=" + user.getUser_id() + "&token="
				+ URLEncoder.encode(user.getToken(), "UTF-8");
	}

	private static JSONObject ok(JSONObject reply) {
		// A reply counts as success only when code is 0; the whole reply becomes the failure
		// message.
		assertEquals(reply.toJSONString(), 0, reply.getIntValue("code"));
		return reply;
	}

	private static JSONObject get(String url) throws Exception {
		return post(url, null);
	}

	/** Through the proxy settings TestEnv made, so the request reaches the stand-in server. */
	private static JSONObject post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream os = c.getOutputStream()) {
				os.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		// getInputStream throws on an HTTP error status, so a failing request fails the test;
		// disconnect runs in every case.
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			in.transferTo(bos);
			return JSON.parseObject(new String(bos.toByteArray(), StandardCharsets.UTF_8));
		} finally {
			c.disconnect();
		}
	}

	// ---- the camera frame ----

	/** An NV21 preview frame (grey chroma) showing a QR code with the text, black on white. */
	private static byte[] qrFrame(String text, int width, int height) throws Exception {
		// Example: a 640x480 preview gives side 360, and the frame holds 640*480*3/2 = 460800
		// bytes, the first 307200 of them luma.
		int side = Math.min(width, height) * 3 / 4;
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		byte[] frame = new byte[width * height * 3 / 2];
		java.util.Arrays.fill(frame, 0, width * height, (byte) 255);
		// 128 is the neutral chroma value, so the colour plane adds no tint.
		java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
		// The code is centred; for a 360-wide matrix in a 640-wide frame, left is (640-360)/2 =
		// 140.
		int left = (width - m.getWidth()) / 2;
		int top = (height - m.getHeight()) / 2;
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				if (m.get(x, y)) {
					// Only the luma plane is written, at row times width plus column; dark modules
					// become 0 on the white background.
					frame[(top + y) * width + left + x] = 0;
				}
			}
		}
		return frame;
	}
}
