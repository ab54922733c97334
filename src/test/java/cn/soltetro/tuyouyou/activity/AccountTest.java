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

	// ---- helpers ----

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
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
