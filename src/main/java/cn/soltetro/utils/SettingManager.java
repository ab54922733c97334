package cn.soltetro.utils;

import fm.toyoyo.speaker.lib.SolteTroApplication;

/**
 * User settings kept in preferences.
 */
public class SettingManager {
	private static final String KEY_CHECK_UPDATE = "setting_check_update";
	private static final String KEY_AVAILABLE_CHANNEL = "setting_available_channel";

	private static SettingManager gInstance;

	public static synchronized SettingManager getInstance() {
		if (gInstance == null) {
			gInstance = new SettingManager();
		}
		return gInstance;
	}

	/**
	 * Whether new versions are looked for at start-up. On by default.
	 */
	public boolean isCheckUpdate() {
		return "true".equals(PrefUtils.getPrefString(SolteTroApplication.mContext, KEY_CHECK_UPDATE, "true"));
	}

	public void SetCheckUpdate(boolean check) {
		PrefUtils.setPrefString(SolteTroApplication.mContext, KEY_CHECK_UPDATE, String.valueOf(check));
	}

	/**
	 * Whether every channel is shown as available. Off by default.
	 */
	public boolean isAvailableChannel() {
		return "true".equals(PrefUtils.getPrefString(SolteTroApplication.mContext, KEY_AVAILABLE_CHANNEL, "false"));
	}
}
