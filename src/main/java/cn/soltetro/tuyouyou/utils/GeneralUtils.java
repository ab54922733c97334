/*
 * Small stateless helpers for phone-number checks, file-size text and hiding the soft keyboard.
 */
package cn.soltetro.tuyouyou.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;
import java.util.regex.Pattern;

public class GeneralUtils {

	/**
	 * 是否是手机号：1开头，第二位3-9，共11位数字。
	 */
	public static boolean isMobileNO(String mobiles) {
		if (TextUtils.isEmpty(mobiles)) {
			return false;
		}
		// Example: an 11-digit string starting with 13 matches, while one starting with 12, or one
		// of 12 digits, does not.
		Pattern p = Pattern.compile("^1[3-9]\\d{9}$");
		return p.matcher(mobiles).matches();
	}

	/**
	 * 文件大小转成显示文字：不足1MB显示KB，否则显示MB，保留两位小数，如 "512.00KB"、"3.50MB"。
	 */
	public static String bytes2kb(long bytes) {
		// Examples: 524288 gives "512.00KB" and 1048576 gives "1.00MB". Locale.US keeps '.' as the
		// decimal separator whatever the device language.
		double mb = 1024 * 1024;
		if (bytes >= mb) {
			return String.format(Locale.US, "%.2fMB", bytes / mb);
		}
		return String.format(Locale.US, "%.2fKB", bytes / 1024.0);
	}

	/**
	 * 隐藏软键盘（context为Activity时，按当前焦点所在窗口隐藏）。
	 */
	public static void hideKeySoft(Context context) {
		if (context == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			View view = activity.getCurrentFocus();
			// With no focused view, the decor view's window token is used so the keyboard can
			// still be hidden. Contexts that are not an Activity do nothing.
			if (view == null && activity.getWindow() != null) {
				view = activity.getWindow().getDecorView();
			}
			if (view != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}
}
