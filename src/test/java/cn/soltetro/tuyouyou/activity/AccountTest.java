/*
 * Robolectric tests that drive the account screens end to end: login, registration with an SMS
 * code, password recovery and change, account info, avatars and forced logout. Each test seeds
 * users and devices on the server from TestEnv.server(), clicks through real activities, and
 * follows each started intent by building its target activity, handing results back with
 * returnResult. Replies from the network arrive asynchronously, so each action is followed by
 * TestEnv.settle before its effects are checked. setUp resets the user manager and two singletons
 * so no login or connection state carries over between tests.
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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import cn.soltetro.tuyouyou.manager.MessageNotifyManager;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import engine.net.NetManager;
import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.ShowHeadImageActivity;
import fm.toyoyo.speaker.TestEnv;
import standin.StandInServer;

/** The account jobs through their screens and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Seven characters, inside the 6 to 20 range the change-password screen asks for, so it is
	 * accepted where a new or old password is checked for length.
	 */
	private static final String PHONE = "13800138000";
	private static final String PASS = "secret1";

	/**
	 * Fetched again in each setUp. Tests add users, bind devices, and read back sent SMS codes,
	 * passwords and auth reports from it.
	 */
	private StandInServer server;

	@Before
	public void setUp() {
		server = TestEnv.server();
		// each test is a fresh start of the app: its singletons begin anew
		TuuUserManager.getInstance().release();
		// Clearing the static field named instance stops objects built in an earlier test from
		// being reused in this one.
		ReflectionHelpers.setStaticField(MessageNotifyManager.class, "instance", null);
		ReflectionHelpers.setStaticField(NetManager.class, "instance", null);
	}

	// ---- login ----

	@Test
	public void loginSavesUserLoadsDevicesAndOpensMain() throws Exception {
		server.addUser(PHONE, PASS);
		server.bindDevice("SN0001", PHONE);
		// logged out, the login screen is reached from the side menu: account info, log out
		TuuMainActivity main = start(TuuMainActivity.class, new Intent());
		main.findViewById(R.id.rl_account_info).performClick();
		AccountInfoActivity info = follow(main, AccountInfoActivity.class);
		info.findViewById(R.id.tv_exit_login).performClick();
		// The log-out result goes back to main, which then starts the login screen that follow
		// picks up.
		returnResult(main, info);
		TuuLoginActivity login = follow(main, TuuLoginActivity.class);

		login(login, PHONE, PASS);

		TuuUserManager users = TuuUserManager.getInstance();
		assertTrue(users.isLogin());
		assertEquals(PHONE, users.getUser().getMobile());
		assertFalse(users.getUser().getToken().isEmpty());
		assertEquals(PASS, users.getUserPwd());
		// The device bound before login appears in the list that login loads.
		assertEquals("SN0001", users.getGoloList().get(0).getSn());
		// A successful login starts the main screen and finishes the login screen itself.
		assertEquals(TuuMainActivity.class.getName(), nextStarted(login));
		assertTrue(login.isFinishing());
		// the registration record went to the server with the saved password
		assertEquals(PHONE, server.authReports().get(0));
	}

	@Test
	public void loginWithWrongPasswordShowsItsMessage() throws Exception {
		server.addUser(PHONE, PASS);
		TuuLoginActivity login = start(TuuLoginActivity.class, new Intent());

		login(login, PHONE, "wrong12");

		// The wrong password is reported in the dialog's content view, and the screen stays open
		// for another try.
		assertEquals("请输入正确的登录密码。", dialogText(R.id.content));
		assertFalse(TuuUserManager.getInstance().isLogin());
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginWithUnknownPhoneOffersRegister() throws Exception {
		TuuLoginActivity login = start(TuuLoginActivity.class, new Intent());

		login(login, PHONE, PASS);

		// An unknown phone gets a dialog with a title rather than a content message; its textView2
		// button leads to registration.
		assertEquals("手机号未注册", dialogText(R.id.tv_title));
		ShadowDialog.getLatestDialog().findViewById(R.id.textView2).performClick();
		assertEquals(TuuRegisterActivity.class.getName(), nextStarted(login));
	}

	@Test
	public void loginRefusesEmptyFieldsWithoutRequest() throws Exception {
		TuuLoginActivity login = start(TuuLoginActivity.class, new Intent());

		// Each empty field is rejected on the screen itself. The last checks confirm that no
		// screen was started and no auth report reached the server.
		login(login, "", PASS);
		assertEquals("请输入正确的手机号码。", dialogText(R.id.content));
		login(login, PHONE, "");
		assertEquals("请输入正确的登录密码。", dialogText(R.id.content));
		assertNull(nextStartedOrNull(login));
		assertTrue(server.authReports().isEmpty());
	}


	// ---- register ----

	@Test
	public void registerWithSmsCodeSavesUserAndOpensMain() throws Exception {
		TuuLoginActivity login = start(TuuLoginActivity.class, new Intent());
		login.findViewById(R.id.tv_user_regist).performClick();
		TuuRegisterActivity register = follow(login, TuuRegisterActivity.class);

		sendCode(register, PHONE);
		TextView sendButton = (TextView) register.findViewById(R.id.tv_yanzhengma);
		// Right after sending, the button is disabled and shows a countdown whose text ends with
		// the retry suffix.
		assertFalse(sendButton.isEnabled());
		assertTrue(sendButton.getText().toString().endsWith("秒后重试"));
		// The server keeps the last code it sent for each phone, so the test types the real one.
		String code = server.lastSmsCode(PHONE);
		assertNotNull(code);
		next(register, R.id.tv_regist, code);
		TuuPwdSetActivity pwdSet = follow(register, TuuPwdSetActivity.class);
		((EditText) pwdSet.findViewById(R.id.password)).setText(PASS);
		pwdSet.findViewById(R.id.tv_commit).performClick();
		TestEnv.settle(2000);

		assertTrue(pwdSet.isFinishing());
		TuuUserManager users = TuuUserManager.getInstance();
		assertTrue(users.isLogin());
		assertEquals(PHONE, users.getUser().getMobile());
		assertEquals(PASS, users.getUserPwd());
		assertEquals(PHONE, server.authReports().get(0));
		// Each finished screen passes its result back down: the password screen to registration,
		// then registration to login, which then opens main.
		returnResult(register, pwdSet);
		assertTrue(register.isFinishing());
		returnResult(login, register);
		assertEquals(TuuMainActivity.class.getName(), nextStarted(login));

		// the new account logs in with its password
		TuuUserManager.getInstance().exitLogin();
		TuuLoginActivity again = start(TuuLoginActivity.class, new Intent());
		login(again, PHONE, PASS);
		assertEquals(TuuMainActivity.class.getName(), nextStarted(again));
	}

	@Test
	public void registerWithWrongCodeShowsItsMessage() throws Exception {
		TuuRegisterActivity register = start(TuuRegisterActivity.class, new Intent());
		sendCode(register, PHONE);
		String code = server.lastSmsCode(PHONE);

		// Picks a code certain to differ from the one sent: 000000, or 111111 if 000000 was the
		// code sent.
		next(register, R.id.tv_regist, code.equals("000000") ? "111111" : "000000");

		assertEquals("验证码错误", dialogText(R.id.content));
		assertNull(nextStartedOrNull(register));
	}

	@Test
	public void registerRefusesARegisteredPhone() throws Exception {
		server.addUser(PHONE, PASS);
		TuuRegisterActivity register = start(TuuRegisterActivity.class, new Intent());

		sendCode(register, PHONE);

		assertEquals("此号码已经被注册。", dialogText(R.id.content));
		// No code is sent for a registered phone, and the send button stays enabled with no
		// countdown.
		assertNull(server.lastSmsCode(PHONE));
		assertTrue(register.findViewById(R.id.tv_yanzhengma).isEnabled());
	}

	// ---- find back password ----

	@Test
	public void findBackPasswordSetsNewOneAndFillsLogin() throws Exception {
		server.addUser(PHONE, PASS);
		TuuLoginActivity login = start(TuuLoginActivity.class, new Intent());
		login.findViewById(R.id.tv_forget_pwd).performClick();
		TuuFindBackPwdActivity findBack = follow(login, TuuFindBackPwdActivity.class);

		sendCode(findBack, PHONE);
		next(findBack, R.id.tv_findback, server.lastSmsCode(PHONE));
		TuuPwdFindSetActivity set = follow(findBack, TuuPwdFindSetActivity.class);
		((EditText) set.findViewById(R.id.password)).setText("newpass2");
		set.findViewById(R.id.tv_commit).performClick();
		TestEnv.settle(1500);

		assertTrue(set.isFinishing());
		returnResult(findBack, set);
		assertTrue(findBack.isFinishing());
		returnResult(login, findBack);
		// The recovery result fills the phone field on the login screen.
		assertEquals(PHONE, ((EditText) login.findViewById(R.id.userName)).getText().toString());

		// After recovery the old password is refused and the new one accepted.
		login(login, PHONE, PASS);
		assertEquals("请输入正确的登录密码。", dialogText(R.id.content));
		login(login, PHONE, "newpass2");
		assertEquals(TuuMainActivity.class.getName(), nextStarted(login));
	}

	@Test
	public void findBackPasswordOfUnknownPhoneOffersRegister() throws Exception {
		TuuLoginActivity login = start(TuuLoginActivity.class, new Intent());
		login.findViewById(R.id.tv_forget_pwd).performClick();
		TuuFindBackPwdActivity findBack = follow(login, TuuFindBackPwdActivity.class);

		sendCode(findBack, PHONE);

		assertEquals("此号码尚未注册，请您注册。", dialogText(R.id.content));
		ShadowDialog.getLatestDialog().findViewById(R.id.textView2).performClick();
		// Choosing to register finishes the recovery screen. Login then starts registration with
		// the phone passed in the username extra.
		assertTrue(findBack.isFinishing());
		returnResult(login, findBack);
		Intent register = shadowOf(login).getNextStartedActivity();
		assertEquals(TuuRegisterActivity.class.getName(), register.getComponent().getClassName());
		assertEquals(PHONE, register.getStringExtra("username"));
	}

	@Test
	public void findBackPasswordWithWrongCodeStays() throws Exception {
		server.addUser(PHONE, PASS);
		TuuFindBackPwdActivity findBack = start(TuuFindBackPwdActivity.class, new Intent());
		sendCode(findBack, PHONE);
		String code = server.lastSmsCode(PHONE);

		next(findBack, R.id.tv_findback, code.equals("000000") ? "111111" : "000000");

		assertEquals("请输入正确的验证码。", dialogText(R.id.content));
		assertNull(nextStartedOrNull(findBack));
		// A wrong code leaves the stored password unchanged on the server.
		assertEquals(PASS, server.password(PHONE));
	}


	// ---- change password ----

	@Test
	public void changePasswordFromSideMenu() throws Exception {
		TuuMainActivity main = loggedInMain();
		main.findViewById(R.id.rl_update_pwd).performClick();
		TuuUpdatePwdActivity update = follow(main, TuuUpdatePwdActivity.class);

		// Three rejections run on the same screen, each read from the latest dialog: a wrong old
		// password, a new one shorter than six characters, and a new one equal to the old one.
		changePassword(update, "wrong12", "newpass2");
		assertEquals("旧密码输入错误，请重试。", dialogText(R.id.content));
		changePassword(update, PASS, "new");
		assertEquals("请输入6~20位的新密码。", dialogText(R.id.content));
		changePassword(update, PASS, PASS);
		assertEquals("新密码不能与旧密码相同，请重试。", dialogText(R.id.content));
		changePassword(update, PASS, "newpass2");

		// Success shows a toast, closes the screen and updates the saved password. The logins that
		// follow show that the server changed too.
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(update.isFinishing());
		assertEquals("newpass2", TuuUserManager.getInstance().getUserPwd());
		TuuUserManager.getInstance().exitLogin();
		TuuLoginActivity login = start(TuuLoginActivity.class, new Intent());
		login(login, PHONE, PASS);
		assertEquals("请输入正确的登录密码。", dialogText(R.id.content));
		login(login, PHONE, "newpass2");
		assertEquals(TuuMainActivity.class.getName(), nextStarted(login));
	}

	// ---- account info ----

	@Test
	public void accountInfoShowsUserAndDeviceAndRenames() throws Exception {
		TuuMainActivity main = loggedInMain();
		main.findViewById(R.id.rl_account_info).performClick();
		AccountInfoActivity info = follow(main, AccountInfoActivity.class);
		TestEnv.settle(1500);

		// Until the user renames the account, the nickname shows the phone number.
		assertEquals(PHONE, text(info, R.id.tv_phone_number));
		assertEquals(PHONE, text(info, R.id.tv_nick_name));
		assertEquals("SN0001", text(info, R.id.tv_device_number));
		// The device bound in loggedInMain is reported as online.
		assertEquals("在线", text(info, R.id.tv_device_state));

		// The edit icon opens a rename dialog, whose right button sends the new name.
		info.findViewById(R.id.iv_xiepinglun).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.revise_remark_remark)).setText("小明");
		rename.findViewById(R.id.dialog_right).performClick();
		TestEnv.settle(1500);

		assertFalse(rename.isShowing());
		assertEquals("小明", TuuUserManager.getInstance().getUser().getNick_name());
		assertEquals("小明", text(info, R.id.tv_nick_name));
		// The new name appears on the account screen and on the main screen without reloading
		// either.
		assertEquals("小明", text(main, R.id.tv_nickname));
		// the server kept it: the next login brings it back
		TuuUserManager.getInstance().exitLogin();
		login(start(TuuLoginActivity.class, new Intent()), PHONE, PASS);
		assertEquals("小明", TuuUserManager.getInstance().getUser().getNick_name());
	}

	@Test
	public void avatarFromGalleryIsCroppedUploadedAndSaved() throws Exception {
		TuuMainActivity main = loggedInMain();
		main.findViewById(R.id.rl_account_info).performClick();
		AccountInfoActivity info = follow(main, AccountInfoActivity.class);

		pickAndCropAvatar(info);
		TestEnv.settle(2000);

		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The saved face URL must answer with status 200, which shows the upload was stored where
		// the URL points.
		String face = TuuUserManager.getInstance().getUser().getFace_url();
		assertTrue(face, face.startsWith("http://upload.example:5101/files/"));
		// the stored picture is the one the server answers at that address
		HttpURLConnection c = (HttpURLConnection) new URL(face).openConnection();
		assertEquals(200, c.getResponseCode());
		c.disconnect();
		// The avatar change adds a second auth report to the one from login.
		assertEquals(2, server.authReports().size());
	}

	@Test
	public void avatarUploadAnsweredByAWebPageSaysFailed() throws Exception {
		TuuMainActivity main = loggedInMain();
		main.findViewById(R.id.rl_account_info).performClick();
		AccountInfoActivity info = follow(main, AccountInfoActivity.class);
		// the phone's network answers every address with its own login page
		HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		portal.createContext("/", ex -> {
			ex.getRequestBody().readAllBytes();
			byte[] page = "<html><body>请先登录</body></html>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		portal.start();
		// The proxy port is switched to the portal only for the upload, and is restored to the
		// server's port in finally even if the upload step throws.
		System.setProperty("http.proxyPort", String.valueOf(portal.getAddress().getPort()));
		try {
			pickAndCropAvatar(info);
			TestEnv.settle(2000);
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			portal.stop(0);
		}

		// A 200 reply whose body is a web page counts as a failed upload, and the loading dialog
		// is dismissed.
		assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
		assertFalse(info.loadingDialog.isShowing());
	}

	@Test
	public void avatarFromCameraGoesToCrop() throws Exception {
		TuuMainActivity main = loggedInMain();
		main.findViewById(R.id.rl_account_info).performClick();
		AccountInfoActivity info = follow(main, AccountInfoActivity.class);

		// the phone's media store, which hands the camera a content address for the file
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		info.findViewById(R.id.rl_header).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView menu = (ListView) shadowOf(info.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		// Item 0 of the pop-up menu is the camera; pickAndCropAvatar uses item 1 for the gallery.
		menu.performItemClick(null, 0, 0);
		Intent capture = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// the camera writes the picture to the file the screen named
		File photo = new File(TuuUserManager.getInstance().getHeaderPicPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// RESULT_OK with no data intent, so the screen has to find the picture by the path it
		// chose.
		shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();

		ShowHeadImageActivity crop = follow(info, ShowHeadImageActivity.class);
		// The crop screen gets a file URI for that path, not the content URI from the provider,
		// and shows a preview of it.
		assertEquals(Uri.fromFile(photo), crop.getIntent().getData());
		assertNotNull(((ImageView) crop.findViewById(R.id.head_image_preview)).getDrawable());
	}

	/** The phone's media store: scan_file answers a content address for the file. */
	public static class MediaStoreStandIn extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * The remaining operations do nothing: queries return null and changes report zero rows.
		 */
		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void logoutReturnsToLoginWithPhone() throws Exception {
		TuuMainActivity main = loggedInMain();
		main.findViewById(R.id.rl_account_info).performClick();
		AccountInfoActivity info = follow(main, AccountInfoActivity.class);

		info.findViewById(R.id.tv_exit_login).performClick();
		assertTrue(info.isFinishing());
		returnResult(main, info);

		// Logout clears the login state and the saved password but keeps the phone number for the
		// login form.
		assertFalse(TuuUserManager.getInstance().isLogin());
		assertEquals("", TuuUserManager.getInstance().getUserPwd());
		TuuLoginActivity login = follow(main, TuuLoginActivity.class);
		assertEquals(PHONE, text(login, R.id.userName));
		assertEquals("", text(login, R.id.password));
	}

	@Test
	public void afterLogoutTheAppShowsNoDeviceOfTheFormerUser() throws Exception {
		TuuMainActivity main = loggedInMain();
		main.findViewById(R.id.rl_account_info).performClick();
		AccountInfoActivity info = follow(main, AccountInfoActivity.class);
		info.findViewById(R.id.tv_exit_login).performClick();
		returnResult(main, info);

		// the app started again, logged out
		TuuMainActivity again = start(TuuMainActivity.class, new Intent());
		again.findViewById(R.id.rl_account_info).performClick();
		assertEquals("", text(follow(again, AccountInfoActivity.class), R.id.tv_device_number));
	}

	// ---- session end ----

	@Test
	public void signInElsewhereEndsSessionAndOpensLoginWithConflict() throws Exception {
		TuuMainActivity main = loggedInMain();
		main.findViewById(R.id.rl_account_info).performClick();
		AccountInfoActivity info = follow(main, AccountInfoActivity.class);
		// The server ends this session. The app learns of it only on its next request, which is
		// the rename below.
		server.signInElsewhere(PHONE);

		info.findViewById(R.id.iv_xiepinglun).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.revise_remark_remark)).setText("小明");
		rename.findViewById(R.id.dialog_right).performClick();
		TestEnv.settle(1500);

		assertEquals("您的账号已在其他设备登录，请重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(TuuUserManager.getInstance().isLogin());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(TuuLoginActivity.class.getName(), next.getComponent().getClassName());
		// The login intent carries boottype conflict, and the login screen built from it opens
		// with the conflict dialog and the phone filled in.
		assertEquals("conflict", next.getStringExtra("boottype"));
		TuuLoginActivity login = start(TuuLoginActivity.class, next);
		assertEquals("账号冲突", dialogText(R.id.tv_title));
		assertEquals(PHONE, text(login, R.id.userName));
	}

	@Test
	public void otherServerRefusalIsToasted() throws Exception {
		TuuMainActivity main = loggedInMain();
		// the password was reset on another phone, so the one kept here is refused
		server.resetPassword(PHONE, "other99");
		main.findViewById(R.id.rl_update_pwd).performClick();
		TuuUpdatePwdActivity update = follow(main, TuuUpdatePwdActivity.class);

		changePassword(update, PASS, "newpass2");

		// This refusal comes as a toast instead of a dialog. The user stays logged in and the
		// screen stays open.
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(TuuUserManager.getInstance().isLogin());
		assertFalse(update.isFinishing());
		assertEquals("other99", server.password(PHONE));
	}

	// ---- helpers ----

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup drives the activity through create, start and resume. Idling the main looper
		// afterwards runs any work those steps posted.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	/** Starts the activity the screen asked for, as the system would. */
	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// followed only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return start(type, next);
	}

	/** Picks a picture from the gallery on the account screen and confirms the crop. */
	private static void pickAndCropAvatar(AccountInfoActivity info) throws Exception {
		info.findViewById(R.id.rl_header).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView menu = (ListView) shadowOf(info.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		// Item 1 of the menu is the gallery. The result returns a PNG written to the cache
		// directory, as a file URI.
		menu.performItemClick(null, 1, 1);
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picture = new File(info.getCacheDir(), "picked.png");
		Bitmap b = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		shadowOf(Looper.getMainLooper()).idle();
		ShowHeadImageActivity crop = follow(info, ShowHeadImageActivity.class);
		// Confirming the crop finishes the crop screen. Its result goes back to the account
		// screen, which then uploads the picture.
		crop.findViewById(R.id.head_image_ok).performClick();
		assertTrue(crop.isFinishing());
		returnResult(info, crop);
	}

	/** Hands the finished screen's result to the screen that started it. */
	private static void returnResult(Activity to, Activity finished) {
		// The result is matched to the request by the finished screen's own intent. The looper is
		// idled so the work that follows onActivityResult runs.
		shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void sendCode(Activity screen, String phone) throws Exception {
		((EditText) screen.findViewById(R.id.userName)).setText(phone);
		screen.findViewById(R.id.tv_yanzhengma).performClick();
		TestEnv.settle(1500);
	}

	private static void next(Activity screen, int button, String code) throws Exception {
		((EditText) screen.findViewById(R.id.password)).setText(code);
		screen.findViewById(button).performClick();
		TestEnv.settle(1500);
	}

	/** An account with device SN0001 (online), logged in through the login screen; its main screen. */
	private TuuMainActivity loggedInMain() throws Exception {
		// Logging in through the screen gives the user manager and the server the same state as a
		// real login.
		server.addUser(PHONE, PASS);
		server.bindDevice("SN0001", PHONE);
		TuuLoginActivity login = start(TuuLoginActivity.class, new Intent());
		login(login, PHONE, PASS);
		TuuMainActivity main = follow(login, TuuMainActivity.class);
		// Gives the main screen time to finish its first loads.
		TestEnv.settle(1000);
		return main;
	}

	private static void changePassword(TuuUpdatePwdActivity update, String old, String pass) throws Exception {
		((EditText) update.findViewById(R.id.old_password)).setText(old);
		((EditText) update.findViewById(R.id.new_password)).setText(pass);
		update.findViewById(R.id.tv_update_pwd).performClick();
		TestEnv.settle(1500);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void login(TuuLoginActivity login, String phone, String pass) throws Exception {
		((EditText) login.findViewById(R.id.userName)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText(pass);
		login.findViewById(R.id.tv_login).performClick();
		TestEnv.settle(2000);
	}

	private static String dialogText(int id) {
		// Reads only the latest dialog, which must still be showing. Text in dialogs opened
		// earlier is not checked.
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		assertTrue(d.isShowing());
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static String nextStarted(Activity a) {
		String name = nextStartedOrNull(a);
		assertNotNull(name);
		return name;
	}

	/**
	 * Consumes the next started intent, so a second call sees the one after it. Returns null when
	 * no screen was started.
	 */
	private static String nextStartedOrNull(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}
}
