/*
 * Null-safe emptiness checks and suffix trimming for strings.
 */
package com.lc.ibps.base.core.util.string;

public class StringUtil {
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * 去掉结尾的 suffix。
	 */
	public static String trimSuffix(String s, String suffix) {
		// Removes one occurrence only: "a.zip.zip" with ".zip" gives "a.zip".
		return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
	}
}
