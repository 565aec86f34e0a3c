/*
 * Turns server date strings and unix-second timestamps into display text. Each public method
 * parses with a new SimpleDateFormat through parse and outputs through format. When parsing fails,
 * it returns the input text, or "" for null.
 */
package com.caltarel.diving.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 服务器时间格式如 "2016-4-04 18:09:00"；进出水时间为 unix 时间戳（秒）
 */
public class DateUtil {

	private static Date parse(String text, String pattern) {
		if (text == null) {
			return null;
		}
		// The ParsePosition overload returns null instead of throwing on a mismatch and ignores
		// trailing text. So "2016-4-04 18:09:00" parses under "yyyy-MM-dd" by reading only the
		// date part, and the single-digit month is accepted.
		return new SimpleDateFormat(pattern, Locale.CHINA).parse(text.trim(), new ParsePosition(0));
	}

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 日期时间 → yyyy-MM-dd
	 */
	public static String stringToStr(String time) {
		Date date = parse(time, "yyyy-MM-dd");
		if (date == null) {
			return time == null ? "" : time;
		}
		return format(date, "yyyy-MM-dd");
	}

	/**
	 * unix 时间戳（秒）或日期时间 → HH:mm
	 */
	public static String stringToStr2(String time) {
		if (time == null) {
			return "";
		}
		Date date;
		if (time.matches("\\d+")) {
			// All-digit input is treated as seconds since the epoch and multiplied by 1000 to get
			// milliseconds.
			date = new Date(Long.parseLong(time) * 1000);
		} else {
			date = parse(time, "yyyy-MM-dd HH:mm");
		}
		return date == null ? time : format(date, "HH:mm");
	}

	/**
	 * 评论时间：刚刚、N分钟前、N小时前、N天前，一个月以上显示日期
	 */
	public static String convertTimeToFormat(String time) {
		Date date = parse(time, "yyyy-MM-dd HH:mm");
		if (date == null) {
			return time == null ? "" : time;
		}
		// Counts whole minutes elapsed, so 90 gives "1小时前" and 2880 gives "2天前". From 43200
		// minutes (30 days) on, the date is shown. A future time gives a negative count, which
		// falls into "刚刚".
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		} else if (minutes < 30 * 24 * 60) {
			return minutes / (24 * 60) + "天前";
		}
		return format(date, "yyyy-MM-dd");
	}
}
