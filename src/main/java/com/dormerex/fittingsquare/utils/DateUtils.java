/*
 * Parses one fixed pattern with a new SimpleDateFormat per call, so no formatter state is shared
 * between threads. Locale.CHINA fixes only the parsing symbols, not the zone. parse stops after a
 * full match, so trailing text is ignored.
 */
package com.dormerex.fittingsquare.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {

	/**
	 * "yyyy-MM-dd HH:mm:ss" (device time zone) to milliseconds; 0 for null, "" or any other text.
	 */
	public static long stringToTime(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
		} catch (Exception e) {
			return 0;
		}
	}
}
