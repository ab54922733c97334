/*
 * Holds the current province in one shared, lazily created instance; the province is an empty
 * string until setProvince is called.
 */
package fm.toyoyo.speaker.bean;

/**
 * 当前定位信息（单例）
 */
public class LocationItem {
	private static LocationItem gInstance = null;
	private String province = "";

	public static LocationItem getInstance() {
		if (gInstance == null) {
			gInstance = new LocationItem();
		}
		return gInstance;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}
}
