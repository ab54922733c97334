// Stand-in for the sound-wave modem SDK's encoder (voice.encoder.DataEncoder): turns a Wi-Fi name and
// password into the text the player sends. Its format is this stand-in's own and is read back by
// voice.decoder.DataDecoder: "<info type>,<name length>,<name><password>".
package voice.encoder;

public class DataEncoder {

	/** Info type of a Wi-Fi record. */
	public static final int INFO_TYPE_SSID_WIFI = 1;

	public static String encodeSSIDWiFi(String ssid, String pwd) {
		if (ssid == null) {
			ssid = "";
		}
		if (pwd == null) {
			pwd = "";
		}
		return INFO_TYPE_SSID_WIFI + "," + ssid.length() + "," + ssid + pwd;
	}
}
