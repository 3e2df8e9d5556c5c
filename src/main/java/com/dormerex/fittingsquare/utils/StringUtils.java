/*
 * trim removes only characters at or below U+0020, so a full-width space counts as text.
 */
package com.dormerex.fittingsquare.utils;

public class StringUtils {

	/**
	 * True for null, "" and a string of blanks only.
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}
}
