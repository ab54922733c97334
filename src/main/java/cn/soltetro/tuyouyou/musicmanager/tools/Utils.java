/*
 * Stateless helpers: a blank-string test, a pinyin sort key whose first character matches a
 * SideBar letter, an upload percentage and a connectivity check.
 */
package cn.soltetro.tuyouyou.musicmanager.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class Utils {

	/**
	 * null 或只有空白
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 汉字转拼音(小写, 不带声调), 其它字符不变. 不以字母开头时前面加 '#',
	 * 所以排序首字母是 A-Z 或 '#'(与 SideBar 的索引一致)
	 */
	public static String getPingYin(String inputString) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		StringBuilder output = new StringBuilder();
		String input = inputString == null ? "" : inputString.trim();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			String[] pinyin = null;
			// Only the U+4E00..U+9FA5 range is converted. Every other character, including Han
			// characters outside it, is copied unchanged.
			if (c >= '\u4e00' && c <= '\u9fa5') {
				try {
					pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			}
			if (pinyin != null && pinyin.length > 0) {
				// For characters with several readings, the first reading returned is always used.
				output.append(pinyin[0]);
			} else {
				output.append(c);
			}
		}
		// Lowercase pinyin starts with a-z, and English text may start with A-Z. Anything else
		// gets '#', so "123" gives "#123" and null or blank gives "#".
		if (output.length() == 0 || !isLetter(output.charAt(0))) {
			output.insert(0, '#');
		}
		return output.toString();
	}

	private static boolean isLetter(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	/**
	 * 上传进度(0-100): 已确认的包数 × 包大小 / 文件大小
	 */
	public static int getProgress(long fileSize, int packageSize, int bufferSize) {
		if (fileSize <= 0 || packageSize <= 0) {
			return 0;
		}
		// The multiplication is done in long to avoid int overflow. Example: 30 packages of 1024
		// bytes on a 100000-byte file give 3072000 / 100000 = 30. The cap keeps a partial last
		// package from pushing the result past 100.
		long progress = (long) packageSize * bufferSize * 100 / fileSize;
		return (int) Math.min(100, progress);
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAccessible(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Both no active network and a network that is not connected give false.
		return info != null && info.isConnected();
	}
}
