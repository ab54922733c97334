// Stand-in for the sound-wave modem SDK's recognizer callbacks (voice.decoder.VoiceRecognizerListener).
package voice.decoder;

public interface VoiceRecognizerListener {
	void onRecognizeStart(float soundTime);

	void onRecognizeEnd(float soundTime, int resultType, String result);
}
