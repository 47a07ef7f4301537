/*
 * Formats a Date with a pattern the caller supplies, using the China locale; each call builds a
 * new formatter.
 */
package com.velsatia.frame.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class TimeFormat {

	public static String formatDateToString(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
