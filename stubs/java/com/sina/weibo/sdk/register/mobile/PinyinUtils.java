// Stand-in for the Weibo SDK's pinyin helper (com.sina.weibo.sdk.register.mobile.PinyinUtils), which
// is not served by Maven Central: spells Chinese characters in pinyin (lower case, no tones) with
// pinyin4j, which is on the class path; other characters are kept.
package com.sina.weibo.sdk.register.mobile;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class PinyinUtils {

	private static PinyinUtils instance;
	private final HanyuPinyinOutputFormat format;

	private PinyinUtils() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static synchronized PinyinUtils getInstance(Context context) {
		if (instance == null) {
			instance = new PinyinUtils();
		}
		return instance;
	}

	public String getPinyin(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String[] spells = null;
			try {
				spells = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				spells = null;
			}
			if (spells != null && spells.length > 0) {
				sb.append(spells[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
