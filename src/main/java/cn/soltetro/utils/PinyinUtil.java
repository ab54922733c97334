package cn.soltetro.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * Spelling initials (pinyin4j).
 */
public class PinyinUtil {

	/**
	 * The upper-case initial of each character: the first letter of the pinyin of a Chinese
	 * character, a Latin letter upper-cased, any other character as it is. "张三a1" gives "ZSA1".
	 */
	public static String getSpell(String str) {
		StringBuilder sb = new StringBuilder();
		if (str == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			String[] pinyins = null;
			if (c > 128) {
				try {
					pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (Exception e) {
					pinyins = null;
				}
			}
			if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
				sb.append(pinyins[0].charAt(0));
			} else {
				sb.append(Character.toUpperCase(c));
			}
		}
		return sb.toString();
	}
}
