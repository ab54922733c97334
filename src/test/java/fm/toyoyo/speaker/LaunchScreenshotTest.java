/*
 * Drives the app from its launcher activity to the main screen under Robolectric with native
 * graphics and writes four PNG screenshots. It first starts a StandInServer and a SpeakerStandIn
 * on system-chosen ports. It then points the HTTP proxy and the speaker.host/port properties at
 * them and fakes the Wi-Fi connection, so everything is in place before any activity is built. The
 * test resolves the launch intent and shoots the welcome screen. It advances the main looper 4
 * seconds so the splash starts its next activity, builds that activity, and shoots it after
 * loading, after clicking the second tab and after toggling the side menu. The finally block stops
 * both servers even when an assertion fails.
 */
package fm.toyoyo.speaker;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.SpeakerStandIn;
import standin.StandInServer;

/**
 * The start command (README): starts the stand-in server and speaker on this machine, starts the
 * launcher activity from the manifest the way a launcher would, follows it to the main screen and
 * writes a PNG of each screen it reaches to target/screenshots (or -Dscreenshot.dir).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchScreenshotTest {

	@Test
	public void launchAndScreenshot() throws Exception {
		// Port 0 lets the system pick a free port; port() reports the chosen one, which is why the
		// properties below are built from it.
		StandInServer server = StandInServer.start(0);
		// The serial given here reappears in the SSID below, so the phone looks joined to this
		// speaker's hotspot.
		SpeakerStandIn speaker = SpeakerStandIn.start(0, "12345678");
		speaker.addSong("青花瓷", "周杰伦", new byte[2000]);
		speaker.addSong("Yesterday", "The Beatles", new byte[1000]);
		// These standard JVM properties route plain HTTP requests for any host through the server
		// as a proxy.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.setProperty("speaker.host", "127.0.0.1");
		System.setProperty("speaker.port", String.valueOf(speaker.port()));
		// The phone is on the speaker's Wi-Fi hotspot (its name carries the serial number).
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("TUU_12345678");
		shadowOf(wifi).setInetAddress(InetAddress.getByAddress(new byte[] {(byte) 192, (byte) 168, 43, 100}));
		// Installing the info on the application's WifiManager makes its getConnectionInfo return
		// this SSID and address.
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
				.setConnectionInfo(wifi);
		// -Dscreenshot.dir overrides the default folder; mkdirs changes nothing when the folder
		// already exists.
		File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
		dir.mkdirs();
		try {
			Context app = RuntimeEnvironment.getApplication();
			// getLaunchIntentForPackage returns null when the manifest has no MAIN/LAUNCHER
			// activity, which the assertion turns into a clear failure.
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
			// asSubclass fails with ClassCastException if the component is not an Activity;
			// setup() takes it through create, start and resume.
			Activity welcome = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			shoot(welcome, new File(dir, "1-welcome.png"));
			// idleFor moves the fake clock forward 4 seconds and runs the delayed posts due by
			// then, so the splash's delayed start must fall inside that window.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			Intent next = shadowOf(welcome).getNextStartedActivity();
			assertNotNull("the splash opened nothing", next);
			Activity main = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			settle();
			shoot(main, new File(dir, "2-main-music.png"));
			main.findViewById(R.id.root_tab_2).performClick();
			settle();
			shoot(main, new File(dir, "3-main-wifi.png"));
			main.getClass().getMethod("toggleSlidingMenu").invoke(main);
			settle();
			shoot(main, new File(dir, "4-side-menu.png"));
			System.out.println("screenshots: " + dir.getAbsolutePath());
		} finally {
			speaker.stop();
			server.stop();
		}
	}

	/**
	 * Passes 3000 to TestEnv.settle, the same wait the other tests use, so the screen's
	 * asynchronous loading can finish before each screenshot.
	 */
	private static void settle() throws InterruptedException {
		TestEnv.settle(3000);
	}

	/**
	 * Measures and lays out the decor view at the display size, then draws it into a bitmap. With
	 * xhdpi's 2x density, the 360x640 dp configuration gives a 720x1280 pixel image.
	 */
	private static void shoot(Activity activity, File out) throws Exception {
		View root = activity.getWindow().getDecorView();
		android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		// EXACTLY forces the full display size whatever the views' own layout parameters ask for.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream os = new FileOutputStream(out)) {
			// PNG is lossless, so the quality value of 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
	}
}
