/*
 * Starts the app from its manifest launcher and follows it into the main screen in one ordered
 * pass. It checks the push start, the default and second tab, the side menu and the back-key exit.
 * Each step idles the main looper so posted work runs before the next check.
 */
package cn.soltetro.tuyouyou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.soltetro.tuyouyou.fragment.MusicFragment;
import com.igexin.sdk.PushManager;
import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.TestEnv;
import fm.toyoyo.speaker.fragments.WiFiConfigureFragment;

/** The start: the launcher from the manifest opens the main screen with its tabs and side menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensMainScreenTabsAndSideMenu() throws Exception {
		// Called for its environment setup; the returned server is not used here.
		TestEnv.server();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity welcome = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// The launcher's first started service starts push with tig "welcome", and by then five
		// tags are registered with the push manager.
		Intent push = shadowOf(welcome).getNextStartedService();
		assertEquals("start_push_umeng", push.getAction());
		assertEquals("welcome", push.getStringExtra("tig"));
		assertEquals(5, PushManager.getInstance().getTags().size());
		// Four seconds of looper time let the launcher hand over to the main screen and finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = shadowOf(welcome).getNextStartedActivity();

		assertEquals(TuuMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		TuuMainActivity main = Robolectric.buildActivity(TuuMainActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The main screen opens on MusicFragment in client_layout; tab 2 swaps in
		// WiFiConfigureFragment and takes the checked text colour.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.client_layout) instanceof MusicFragment);

		main.findViewById(R.id.root_tab_2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.client_layout) instanceof WiFiConfigureFragment);
		assertEquals(main.getResources().getColor(R.color.tab_main_text_checked),
				((TextView) main.findViewById(R.id.root_tab_2)).getCurrentTextColor());

		View accountInfo = main.findViewById(R.id.rl_account_info);
		main.toggleSlidingMenu();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(accountInfo.isShown());
		// With the side menu open, back closes the menu and leaves the activity running.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(accountInfo.isShown());
		assertFalse(main.isFinishing());

		// With the menu closed, back asks before leaving; confirming leaves.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
