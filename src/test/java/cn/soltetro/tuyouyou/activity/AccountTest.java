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
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.soltetro.tuyouyou.manager.TuuUserManager;
import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.TestEnv;
import standin.StandInServer;

/** The account jobs through their screens and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static final String PHONE = "13800138000";
	private static final String PASS = "secret1";

	private StandInServer server;

	@Before
	public void setUp() {
		server = TestEnv.server();
		TuuUserManager.getInstance().release();
	}

	// ---- login ----

	@Test
	public void loginSavesUserLoadsDevicesAndOpensMain() throws Exception {
		server.addUser(PHONE, PASS);
		server.bindDevice("SN0001", PHONE);
		TuuLoginActivity login = start(TuuLoginActivity.class, new Intent());

		login(login, PHONE, PASS);

		TuuUserManager users = TuuUserManager.getInstance();
		assertTrue(users.isLogin());
		assertEquals(PHONE, users.getUser().getMobile());
		assertFalse(users.getUser().getToken().isEmpty());
		assertEquals(PASS, users.getUserPwd());
		assertEquals("SN0001", users.getGoloList().get(0).getSn());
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

		assertEquals("请输入正确的登录密码。", dialogText(R.id.content));
		assertFalse(TuuUserManager.getInstance().isLogin());
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginWithUnknownPhoneOffersRegister() throws Exception {
		TuuLoginActivity login = start(TuuLoginActivity.class, new Intent());

		login(login, PHONE, PASS);

		assertEquals("手机号未注册", dialogText(R.id.tv_title));
		ShadowDialog.getLatestDialog().findViewById(R.id.textView2).performClick();
		assertEquals(TuuRegisterActivity.class.getName(), nextStarted(login));
	}

	@Test
	public void loginRefusesEmptyFieldsWithoutRequest() throws Exception {
		TuuLoginActivity login = start(TuuLoginActivity.class, new Intent());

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
		assertFalse(sendButton.isEnabled());
		assertTrue(sendButton.getText().toString().endsWith("秒后重试"));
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
		assertEquals(PHONE, ((EditText) login.findViewById(R.id.userName)).getText().toString());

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
		assertEquals(PASS, server.password(PHONE));
	}

	// ---- helpers ----

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	/** Starts the activity the screen asked for, as the system would. */
	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return start(type, next);
	}

	/** Hands the finished screen's result to the screen that started it. */
	private static void returnResult(Activity to, Activity finished) {
		shadowOf(to).receiveResult(new Intent(to, finished.getClass()), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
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

	private static void login(TuuLoginActivity login, String phone, String pass) throws Exception {
		((EditText) login.findViewById(R.id.userName)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText(pass);
		login.findViewById(R.id.tv_login).performClick();
		TestEnv.settle(2000);
	}

	private static String dialogText(int id) {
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

	private static String nextStartedOrNull(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}
}
