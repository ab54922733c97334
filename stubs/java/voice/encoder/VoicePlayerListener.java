// Stand-in for the sound-wave modem SDK's player callbacks (voice.encoder.VoicePlayerListener).
package voice.encoder;

public interface VoicePlayerListener {
	void onPlayStart(VoicePlayer player);

	void onPlayEnd(VoicePlayer player);
}
