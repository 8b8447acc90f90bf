package cn.belririx.libtest.util;

public class StringUtils {
	/**
	 * Exactly length characters: s padded with spaces on the right, or cut.
	 */
	public static String fixedLengthString(String s, int length) {
		if (s.length() >= length) return s.substring(0, length);
		StringBuilder sb = new StringBuilder(s);
		while (sb.length() < length) {
			sb.append(' ');
		}
		return sb.toString();
	}
}
