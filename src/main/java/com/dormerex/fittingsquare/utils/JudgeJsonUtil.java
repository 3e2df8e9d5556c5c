/*
 * Classifies a string as JSON object or array from its first character alone.
 */
package com.dormerex.fittingsquare.utils;

public class JudgeJsonUtil {

	public static JSON_TYPE getJsonType(String str) {
		if (StringUtils.isNull(str)) {
			return JSON_TYPE.JSON_TYPE_ERROR;
		}

		// With no parsing, "{" alone counts as an object, while " {}" with a leading space is an
		// error.
		final char firstChar = str.charAt(0);

		return (firstChar == '{') ? JSON_TYPE.JSON_TYPE_OBJECT : ((firstChar == '[') ? JSON_TYPE.JSON_TYPE_ARRAY
				: JSON_TYPE.JSON_TYPE_ERROR);
	}
}
