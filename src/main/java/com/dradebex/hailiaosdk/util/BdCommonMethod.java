/*
 * Static helpers that convert between hex strings, numbers, GBK text and date strings, and that
 * compute the checksums of text sentences and binary frames. Hex strings are read two characters
 * per byte, and SendByteUtil.stringTObyte turns hex back into bytes.
 */
package com.dradebex.hailiaosdk.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.Charset;

/**
 * 北斗报文用到的进制、编码转换和校验。十六进制一律大写。
 */
public class BdCommonMethod {

	private static final Charset GBK = Charset.forName("GBK");

	/**
	 * 十六进制转十进制字符串，长度不限，例如 "00000A" 得到 "10"
	 */
	public static String castHexStringToDcmString(String strHex) {
		return new BigInteger(strHex, 16).toString();
	}

	/**
	 * 十进制字符串转十六进制，左补0到byteLen个字节，超出时只留低位字节
	 */
	public static String castDcmStringToHexString(String strDcm, int byteLen) {
		// Examples: "300" with 2 bytes gives 12C, padded to 012C. "70000" with 2 bytes gives
		// 11170, and only the last four digits, 1170, are kept.
		String strHex = new BigInteger(strDcm).toString(16).toUpperCase();
		StringBuilder sb = new StringBuilder();
		for (int i = strHex.length(); i < byteLen * 2; i++) {
			sb.append('0');
		}
		sb.append(strHex);
		return sb.substring(sb.length() - byteLen * 2);
	}

	/**
	 * 整数转2个字节的十六进制，如定位频度
	 */
	public static String castDcmIntToHexString(int dcm) {
		return castDcmStringToHexString(String.valueOf(dcm), 2);
	}

	public static String castBytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xFF turns a negative byte such as -1 into 255, which prints as FF.
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * 十六进制按GBK解码成文字
	 */
	public static String castHexStringToHanziString(String strHex) {
		return new String(SendByteUtil.stringTObyte(strHex), GBK);
	}

	/**
	 * 文字按GBK编码成十六进制
	 */
	public static String castHanziStringToHexString(String strHanzi) {
		return castBytesToHexString(strHanzi.getBytes(GBK));
	}

	/**
	 * 十六进制转二进制字符串，每位十六进制4位，例如 "05" 得到 "00000101"
	 */
	public static String castHexStringToBinary(String strHex) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < strHex.length(); i++) {
			String bits = Integer.toBinaryString(Character.digit(strHex.charAt(i), 16));
			sb.append("0000".substring(bits.length())).append(bits);
		}
		return sb.toString();
	}

	/**
	 * 经纬度：4字节有符号整数，单位为10的-scale次方度，例如 "4537E587",7 得到 "116.1234567"
	 */
	public static String castHexStringToDcmStringGalaxyTude(String strHex, int scale) {
		long value = Long.parseLong(strHex, 16);
		if (strHex.length() == 8) {
			// Casting to int sign-extends an 8-digit value, so "FFFFFFFF" becomes -1 and, with
			// scale 7, gives "-0.0000001". Values of other lengths stay unsigned.
			value = (int) value;
		}
		return BigDecimal.valueOf(value, scale).toPlainString();
	}

	/**
	 * 经纬度：度、分、秒、0.1秒各1字节，得到十进制的度
	 */
	public static String castHexStringToDcmStringNormTude(String strHex) {
		int du = Integer.parseInt(strHex.substring(0, 2), 16);
		int fen = Integer.parseInt(strHex.substring(2, 4), 16);
		int miao = Integer.parseInt(strHex.substring(4, 6), 16);
		int miao10 = Integer.parseInt(strHex.substring(6, 8), 16);
		// For example, "1E1E0000" is 30 degrees, 30 minutes and 0 seconds, which gives 30.5.
		double tude = du + fen / 60.0 + (miao + miao10 / 10.0) / 3600.0;
		return String.valueOf(tude);
	}

	/**
	 * 语句校验和：'$'之后到'*'之前（没有'*'时到末尾）各字节(GBK)的异或，两位十六进制
	 */
	public static String getCheckSum(String data) {
		int checkSum = 0;
		for (byte b : checkPart(data)) {
			checkSum ^= b;
		}
		return String.format("%02X", checkSum & 0xFF);
	}

	/**
	 * H3语句的CRC8校验（多项式0x07，初值0），范围同getCheckSum
	 */
	public static String getCRC8Checksum(String data) {
		int crc = 0;
		for (byte b : checkPart(data)) {
			crc ^= b & 0xFF;
			for (int i = 0; i < 8; i++) {
				// The register is shifted out high bit first. When the top bit was set, the
				// polynomial 0x07 is XORed in after the shift, and & 0xFF keeps the result to one
				// byte.
				crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
			}
		}
		return String.format("%02X", crc);
	}

	private static byte[] checkPart(String data) {
		// Without a '$', indexOf gives -1, so start is 0 and the range begins at the first
		// character.
		int start = data.indexOf('$') + 1;
		int end = data.indexOf('*', start);
		if (end == -1) {
			end = data.length();
		}
		return data.substring(start, end).getBytes(GBK);
	}

	/**
	 * 二进制报文加校验：返回原报文加上全部字节异或的一个字节
	 */
	public static String getCheckCode(String strHex) {
		int checkCode = 0;
		for (byte b : SendByteUtil.stringTObyte(strHex)) {
			// For example, bytes 01 and 02 XOR to 03, so "0102" is returned as "010203".
			checkCode ^= b;
		}
		return strHex + String.format("%02X", checkCode & 0xFF);
	}

	/**
	 * 北斗卡号：1到8位数字且不为0
	 */
	public static boolean isCardNumberOk(String cardNumber) {
		// The length limit keeps parseInt within int range, and the > 0 test rejects "0" and
		// "00000000".
		return cardNumber != null && cardNumber.matches("[0-9]{1,8}")
				&& Integer.parseInt(cardNumber) > 0;
	}

	/**
	 * 从start起按字节找"00"，返回其在十六进制串中的位置，找不到返回null
	 */
	public static Integer find00FromHexString(String strHex, int start) {
		// This steps in whole bytes from start, so only pairs aligned with start are checked. For
		// example, "12003400" with start 0 returns 2, a character index that is twice the byte
		// index.
		for (int i = start; i + 2 <= strHex.length(); i += 2) {
			if (strHex.substring(i, i + 2).equals("00")) {
				return i;
			}
		}
		return null;
	}

	/**
	 * 是否收到了语句结束符\r\n
	 */
	public static boolean has0D0A(String strHex) {
		return strHex.contains("0D0A");
	}

	/**
	 * 时间信息：年2字节，月日时分秒各1字节，得到 yyyy-MM-dd HH:mm:ss
	 */
	public static String castHexTimeToTimeStr(String strHex) {
		return String.format("%04d-%02d-%02d %02d:%02d:%02d",
				Integer.parseInt(strHex.substring(0, 4), 16),
				Integer.parseInt(strHex.substring(4, 6), 16),
				Integer.parseInt(strHex.substring(6, 8), 16),
				Integer.parseInt(strHex.substring(8, 10), 16),
				Integer.parseInt(strHex.substring(10, 12), 16),
				Integer.parseInt(strHex.substring(12, 14), 16));
	}

	/**
	 * $BDZDA语句的时间，得到 yyyy-MM-dd HH:mm:ss。字段为 [模式,]hhmmss.ss,日,月,年,...
	 */
	public static String beidouTime(String allDataHex) {
		String data = castHexStringToHanziString(allDataHex);
		// If "$BDZDA" is absent, indexOf returns -1 and this substring throws.
		data = data.substring(data.indexOf("$BDZDA"));
		String[] fields = data.substring(data.indexOf(",") + 1, data.indexOf("*")).split(",");
		// 首字段只有一位时是模式指示
		int i = fields[0].length() <= 1 ? 1 : 0;
		// With a mode field, the time is fields[1] and day, month and year follow in order. An
		// empty first field is treated the same way.
		String time = fields[i];
		return String.format("%04d-%02d-%02d %s:%s:%s",
				Integer.parseInt(fields[i + 3]),
				Integer.parseInt(fields[i + 2]),
				Integer.parseInt(fields[i + 1]),
				time.substring(0, 2), time.substring(2, 4), time.substring(4, 6));
	}

	/**
	 * 6字节BCD时间(yyMMddHHmmss)，得到 yyyy-MM-dd HH:mm:ss
	 */
	public static String cast6ByteTimToTimeStr(byte[] time) {
		String strTime = castBytesToHexString(time);
		// Each byte's two hex digits are read as two decimal digits, so byte 0x23 yields "23".
		// "20" is prepended as the century.
		return "20" + strTime.substring(0, 2) + "-" + strTime.substring(2, 4) + "-"
				+ strTime.substring(4, 6) + " " + strTime.substring(6, 8) + ":"
				+ strTime.substring(8, 10) + ":" + strTime.substring(10, 12);
	}
}
