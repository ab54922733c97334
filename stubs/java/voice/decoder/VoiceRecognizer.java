// Stand-in for the sound-wave modem SDK's recognizer (voice.decoder.VoiceRecognizer), whose real work
// is done in a native library on microphone input. This one opens no microphone and so never hears
// anything: it keeps the started/stopped/paused state the real one has.
package voice.decoder;

public class VoiceRecognizer {

	private final int sampleRate;
	private int[] freqs;
	private VoiceRecognizerListener listener;
	private volatile boolean stopped = true;
	private volatile long pausedUntil;

	public VoiceRecognizer(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void setFreqs(int[] freqs) {
		this.freqs = freqs;
	}

	public void setListener(VoiceRecognizerListener listener) {
		this.listener = listener;
	}

	public boolean isStopped() {
		return stopped;
	}

	public void start() {
		stopped = false;
	}

	public void stop() {
		stopped = true;
	}

	/** Ignores input for the given time in ms; 0 resumes at once. */
	public void pause(int ms) {
		pausedUntil = ms <= 0 ? 0 : System.currentTimeMillis() + ms;
	}

	public boolean isPaused() {
		return pausedUntil > System.currentTimeMillis();
	}
}
