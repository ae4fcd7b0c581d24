/*
 * Formats the current local time as a digits-only timestamp, to the second or to the millisecond.
 * Each call builds a new formatter.
 */
package com.dradebex.hailiaosdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarUtils {

	/**
	 * 当前时间 yyyyMMddHHmmss
	 */
	public static String getMsgTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/**
	 * 当前时间到毫秒 yyyyMMddHHmmssSSS
	 */
	public static String getMillionSecTime() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	}
}
