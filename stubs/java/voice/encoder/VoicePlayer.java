// Stand-in for the sound-wave modem SDK's player (voice.encoder.VoicePlayer), whose real work is
// done in a native library. This one makes no sound: play() runs on its own thread as the real
// player would, calls onPlayStart, "sends" the text playCount times (each send lasts as long as its
// tones would at this stand-in's tone length, followed by the delay) until done or stopped, then
// calls onPlayEnd. The sound to mix under the tones is read from the app's assets as the real
// player reads it.
package voice.encoder;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class VoicePlayer {

	/** Length of one tone (one character of the sent text), in ms. */
	public static final int TONE_MS = 50;

	private final int sampleRate;
	private int[] freqs;
	private float volume = 1f;
	private VoicePlayerListener listener;
	private volatile boolean stopped = true;
	private volatile int playedCount;
	private volatile String text;
	private byte[] mixWav;
	private Thread playThread;

	public VoicePlayer(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void setFreqs(int[] freqs) {
		this.freqs = freqs;
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}

	/** Reads a WAV from the app's assets to mix under the tones (this stand-in makes no sound). */
	public void mixAssetWav(AssetManager assets, String fileName, float volume, int interval) {
		try {
			InputStream in = assets.open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			mixWav = out.toByteArray();
		} catch (IOException e) {
			throw new IllegalArgumentException("no asset " + fileName, e);
		}
	}

	public void setListener(VoicePlayerListener listener) {
		this.listener = listener;
	}

	public boolean isStopped() {
		return stopped;
	}

	/** How many times the text was sent by the current or last play. */
	public int getPlayedCount() {
		return playedCount;
	}

	/** The text being sent by the current or last play. */
	public String getText() {
		return text;
	}

	public synchronized void play(final String text, final int playCount, final int delay) {
		if (!stopped) {
			return;
		}
		stopped = false;
		this.text = text;
		playedCount = 0;
		final long sendMs = (long) TONE_MS * (text == null ? 0 : text.length());
		playThread = new Thread("VoicePlayer") {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPlayStart(VoicePlayer.this);
				}
				try {
					for (int i = 0; i < playCount && !stopped; i++) {
						Thread.sleep(sendMs);
						playedCount++;
						if (delay > 0 && !stopped) {
							Thread.sleep(delay);
						}
					}
				} catch (InterruptedException e) {
					// stopped
				}
				stopped = true;
				if (listener != null) {
					listener.onPlayEnd(VoicePlayer.this);
				}
			}
		};
		playThread.start();
	}

	public synchronized void stop() {
		if (playThread != null && !stopped) {
			stopped = true;
			playThread.interrupt();
		}
	}
}
