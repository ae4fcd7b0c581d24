/*
 * Static helpers for time strings and time differences, phone-number checks, packing a position
 * into bytes, degree formatting and rounding, and stack-trace text.
 */
package com.dradebex.hailiaosdk.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CommonMethod {

	/**
	 * 默认的时间格式，消息和会话的时间都按它存
	 */
	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * calendar为null时取当前时间，pattern为null时用默认格式
	 */
	public static String CalendarToString(Calendar calendar, String pattern) {
		if (calendar == null) {
			calendar = Calendar.getInstance();
		}
		if (pattern == null) {
			pattern = DEFAULT_PATTERN;
		}
		// Each call builds its own formatter, so no formatter state is shared between threads.
		return new SimpleDateFormat(pattern).format(calendar.getTime());
	}

	/**
	 * 按默认格式解析，解析失败时返回当前时间
	 */
	public static Calendar StringToCalendar(String time) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat(DEFAULT_PATTERN).parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}

	/**
	 * 两个时间相差的秒数（end - begin）
	 */
	public static long CompareTime(Calendar begin, Calendar end) {
		// Integer division truncates toward zero, so 1999 ms gives 1 and -1999 ms gives -1.
		return CompareTimeToMillions(begin, end) / 1000;
	}

	/**
	 * 两个时间相差的毫秒数（end - begin）
	 */
	public static long CompareTimeToMillions(Calendar begin, Calendar end) {
		return end.getTimeInMillis() - begin.getTimeInMillis();
	}

	/**
	 * 是否是手机号码：1开头，第二位3到9，共11位
	 */
	public static boolean isMobile(String mobile) {
		return mobile != null && mobile.matches("^1[3-9][0-9]{9}$");
	}

	/**
	 * 位置转成14个字节：经度4、纬度4（有符号整数，10的-7次方度），高度2（负值为F加3位十六进制），
	 * 速度2，方向2。与DradebexMethod.castCardMessageDtoToUserMessage的解析互逆。
	 */
	public static byte[] castLocationToByte(double longitude, double latitude, double altitude,
											double speed, double direction) {
		// Eight, eight, four, four and four hex digits make up the 14 bytes. A negative coordinate
		// prints as its 32-bit two's complement; for example, -1 prints as FFFFFFFF.
		String strHex = String.format("%08X", (int) Math.round(longitude * 10000000))
				+ String.format("%08X", (int) Math.round(latitude * 10000000));
		int height = (int) Math.round(altitude);
		if (height < 0) {
			// For example, -10 becomes F00A. Below -4095 the magnitude stays at FFF.
			strHex += "F" + String.format("%03X", Math.min(-height, 0xFFF));
		} else {
			// For example, 300 becomes 012C; the mask keeps only the low 16 bits.
			strHex += String.format("%04X", height & 0xFFFF);
		}
		strHex += String.format("%04X", (int) Math.round(speed) & 0xFFFF)
				+ String.format("%04X", (int) Math.round(direction) & 0xFFFF);
		return SendByteUtil.stringTObyte(strHex);
	}

	/**
	 * 度转成度分秒，例如 116.5 得到 116°30′0.0″
	 */
	public static String convertToSexagesimal(double num) {
		double abs = Math.abs(num);
		int du = (int) Math.floor(abs);
		double temp = (abs - du) * 60;
		int fen = (int) Math.floor(temp);
		// For example, 30.2625 gives temp 15.75, fen 15 and miao 45.0.
		double miao = myRound((temp - fen) * 60, 2);
		return (num < 0 ? "-" : "") + du + "°" + fen + "′" + miao + "″";
	}

	/**
	 * 四舍五入保留scale位小数
	 */
	public static double myRound(double value, int scale) {
		// valueOf works from the double's decimal string, so 2.675 rounds to 2.68 and is not
		// thrown off by its binary form.
		return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * 异常的堆栈文字
	 */
	public static String getTrace(Throwable t) {
		StringWriter stringWriter = new StringWriter();
		PrintWriter writer = new PrintWriter(stringWriter);
		t.printStackTrace(writer);
		writer.flush();
		return stringWriter.toString();
	}
}
