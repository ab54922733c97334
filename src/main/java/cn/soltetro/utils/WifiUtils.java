package cn.soltetro.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import cn.soltetro.tuyouyou.bean.GoloDeviceBean;
import cn.soltetro.tuyouyou.manager.TuuUserManager;

/**
 * The phone's Wi-Fi connection. The speaker opens a hotspot named "TUU_" followed by its serial
 * number (for example "TUU_12345678"); a phone joined to it gets an address in 192.168.43.x.
 */
public class WifiUtils {

	/**
	 * Start of the SSID of a speaker's hotspot; the serial number follows it.
	 */
	private static final String HOT_SSID_PREFIX = "TUU_";

	/**
	 * The SSID of the Wi-Fi the phone is joined to, without quotes, or "" when there is none.
	 */
	public static String getSSID(Context context) {
		WifiInfo info = getWifiInfo(context);
		if (info == null) {
			return "";
		}
		String ssid = info.getSSID();
		if (ssid == null || "<unknown ssid>".equals(ssid) || "0x".equals(ssid)) {
			return "";
		}
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/**
	 * The phone's IPv4 address on Wi-Fi ("192.168.43.100"), or "" when it has none.
	 */
	public static String getIpAddr(Context context) {
		WifiInfo info = getWifiInfo(context);
		if (info == null || info.getIpAddress() == 0) {
			return "";
		}
		int ip = info.getIpAddress();
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}

	/**
	 * True when the phone is joined to a speaker's hotspot (its SSID is "TUU_" + serial).
	 */
	public static boolean isWiFiHot(Context context) {
		return !TextUtils.isEmpty(getHotSn(context));
	}

	/**
	 * The serial number of the speaker: the one whose hotspot the phone is joined to, otherwise
	 * the current device of the account, or "" when there is neither.
	 */
	public static String getSn(Context context) {
		String sn = getHotSn(context);
		if (TextUtils.isEmpty(sn)) {
			GoloDeviceBean device = TuuUserManager.getInstance().getCurrentDevice();
			if (device != null && device.getSn() != null) {
				sn = device.getSn();
			}
		}
		return sn;
	}

	private static String getHotSn(Context context) {
		String ssid = getSSID(context);
		if (ssid.length() > HOT_SSID_PREFIX.length() && ssid.toUpperCase().startsWith(HOT_SSID_PREFIX)) {
			return ssid.substring(HOT_SSID_PREFIX.length());
		}
		return "";
	}

	private static WifiInfo getWifiInfo(Context context) {
		if (context == null) {
			return null;
		}
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wm == null) {
			return null;
		}
		return wm.getConnectionInfo();
	}
}
