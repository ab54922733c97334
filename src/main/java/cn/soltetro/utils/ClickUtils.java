package cn.soltetro.utils;

/**
 * Guards against double taps.
 */
public class ClickUtils {
	private static final long FAST_CLICK_TIME = 500;
	private static long lastClickTime = 0;

	/**
	 * True when this tap follows the last one within 500 ms.
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long delta = time - lastClickTime;
		lastClickTime = time;
		return delta >= 0 && delta < FAST_CLICK_TIME;
	}
}
