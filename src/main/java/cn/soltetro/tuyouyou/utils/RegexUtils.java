/*
 * Accepts a non-empty string made only of CJK ideographs U+4E00 to U+9FA5, ASCII letters and
 * digits; null or empty gives false.
 */
package cn.soltetro.tuyouyou.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {
	/**
	 * 是否只包含中英文数字
	 * @return
	 */
	public static boolean isCnEnNum(String str) {
		if(TextUtils.isEmpty(str)) {
			return false;
		}
		Pattern pattern = Pattern.compile("^[\\u4e00-\\u9fa5a-zA-Z0-9]+$");
		final Matcher mc = pattern.matcher(str);
		return mc.matches();
	}
}
