package fm.toyoyo.speaker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import standin.SpeakerStandIn;
import standin.StandInServer;

/** Starts the stand-ins on this machine and points the app at them, as the README's start does. */
public final class TestEnv {
	private static StandInServer server;
	private static SpeakerStandIn speaker;

	/** The stand-in server, started once, with its state reset; the app's HTTP goes to it. */
	public static StandInServer server() {
		if (server == null) {
			server = StandInServer.start(0);
		}
		server.reset();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/** A fresh stand-in speaker with this serial number; the app's socket goes to it. */
	public static SpeakerStandIn speaker(String sn) {
		if (speaker != null) {
			speaker.stop();
		}
		speaker = SpeakerStandIn.start(0, sn);
		System.setProperty("speaker.host", "127.0.0.1");
		System.setProperty("speaker.port", String.valueOf(speaker.port()));
		return speaker;
	}

	/** Runs the main looper until worker threads have answered (or the time is up). */
	public static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}
}
