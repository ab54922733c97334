// Stand-in for the sound-wave modem SDK's Wi-Fi record (voice.SSIDWiFiInfo), shipped by its maker as
// a jar with a native library and not served by any registry: a network name and its password.
package voice;

public class SSIDWiFiInfo {
	public String ssid;
	public String pwd;
}
