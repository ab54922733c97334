// Stand-in for the sound-wave modem SDK's decoder (voice.decoder.DataDecoder): reads back the text
// made by voice.encoder.DataEncoder ("<info type>,<name length>,<name><password>").
package voice.decoder;

import voice.SSIDWiFiInfo;

public class DataDecoder {

	/** The info type at the head of the data, or -1 when there is none. */
	public static int decodeInfoType(byte[] data) {
		String s = data == null ? "" : new String(data);
		int comma = s.indexOf(',');
		if (comma <= 0) {
			return -1;
		}
		try {
			return Integer.parseInt(s.substring(0, comma));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public static SSIDWiFiInfo decodeSSIDWiFi(int resultType, byte[] data) {
		SSIDWiFiInfo info = new SSIDWiFiInfo();
		String s = data == null ? "" : new String(data);
		int first = s.indexOf(',');
		int second = first < 0 ? -1 : s.indexOf(',', first + 1);
		if (second < 0) {
			return info;
		}
		try {
			int len = Integer.parseInt(s.substring(first + 1, second));
			String rest = s.substring(second + 1);
			if (len <= rest.length()) {
				info.ssid = rest.substring(0, len);
				info.pwd = rest.substring(len);
			}
		} catch (NumberFormatException e) {
			// not a Wi-Fi record
		}
		return info;
	}
}
