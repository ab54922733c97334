package cn.soltetro.utils;

import fm.toyoyo.speaker.lib.SolteTroApplication;

/**
 * The province the user chose in place of the located one (preference "custom_province").
 */
public class LocationKeeper {

	/**
	 * The chosen province, or "" when none was chosen.
	 */
	public static String getCustomProvince() {
		if (SolteTroApplication.mContext == null) {
			return "";
		}
		return PrefUtils.getPrefString(SolteTroApplication.mContext, "custom_province", "");
	}
}
