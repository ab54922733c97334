/*
 * Turns strings into Base64 text and back, using UTF-8. Null input, and input that cannot be
 * decoded, both give "".
 */
package cn.soltetro.tuyouyou.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 本地保存密码用的Base64编码/解码。
 */
public class EncryptUtil {

	/**
	 * 字符串按UTF-8转成Base64字符串，null返回""。
	 */
	public static String strToBase64Str(String str) {
		if (str == null) {
			return "";
		}
		try {
			// NO_WRAP yields one line with no line breaks, and decoding uses the same flag.
			// Example: "ab" gives "YWI=".
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Base64字符串还原成UTF-8字符串，无法解码时返回""。
	 */
	public static String base64StrToStr(String base64Str) {
		if (base64Str == null) {
			return "";
		}
		try {
			return new String(Base64.decode(base64Str, Base64.NO_WRAP), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
