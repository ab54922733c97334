// Stand-in for the sound-wave modem SDK's player (voice.encoder.VoicePlayer), whose real work is
// done in a native library. This one makes no sound: play() runs on its own thread as the real
// player would, calls onPlayStart, "sends" the text playCount times (each send lasts as long as its
// tones would at this stand-in's tone length, followed by the delay) until done or stopped, then
// calls onPlayEnd.
package voice.encoder;

import android.content.res.AssetManager;

public class VoicePlayer {

	/** Length of one tone (one character of the sent text), in ms. */
	public static final int TONE_MS = 50;

	private final int sampleRate;
	private int[] freqs;
	private float volume = 1f;
	private VoicePlayerListener listener;
	private volatile boolean stopped = true;
	private volatile int playedCount;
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

	/** The real player mixes a sound from the app's assets under the tones; there is no mixing here. */
	public void mixAssetWav(AssetManager assets, String fileName, float volume, int interval) {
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

	public synchronized void play(final String text, final int playCount, final int delay) {
		if (!stopped) {
			return;
		}
		stopped = false;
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
