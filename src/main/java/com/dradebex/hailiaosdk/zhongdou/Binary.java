/*
 * Packs digit strings into BCD bytes, two digits per byte with the first digit in the high nibble,
 * and splits ints into big-endian byte arrays.
 */
package com.dradebex.hailiaosdk.zhongdou;

/**
 * JT808报文用到的BCD码和整数转换，字节序均为高位在前，str2Bcd除外
 */
public class Binary {

	/**
	 * 手机号转BCD码：前补0到至少12位，低位字节在前（InstHead倒序写出后为高位在前）。
	 * 例如 "13800138000" 得到 {0x00, 0x80, 0x13, 0x00, 0x38, 0x01}
	 */
	public static byte[] str2Bcd(String str) {
		// Padding continues until the length is at least 12 and even, so an 11-digit number
		// becomes 12 digits and a 13-digit one becomes 14.
		while (str.length() < 12 || str.length() % 2 != 0) {
			str = "0" + str;
		}
		byte[] bcd = new byte[str.length() / 2];
		for (int i = 0; i < bcd.length; i++) {
			bcd[bcd.length - 1 - i] = bcdByte(str, i * 2);
		}
		return bcd;
	}

	/**
	 * 时间转8字节BCD码：取最后16位数字（不够前补0），高位在前。
	 * 例如 yyyyMMddHHmmssSSS + "0" 得到 yyMMddHHmmssSSS0
	 */
	public static byte[] str2Bcd8(String str) {
		while (str.length() < 16) {
			str = "0" + str;
		}
		str = str.substring(str.length() - 16);
		byte[] bcd = new byte[8];
		for (int i = 0; i < bcd.length; i++) {
			bcd[i] = bcdByte(str, i * 2);
		}
		return bcd;
	}

	private static byte bcdByte(String str, int index) {
		// Each character's offset from '0' fills one nibble, so "38" gives 0x38.
		return (byte) (((str.charAt(index) - '0') << 4) | (str.charAt(index + 1) - '0'));
	}

	/**
	 * 4字节，高位在前
	 */
	public static byte[] intToBytes(int value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16),
				(byte) (value >> 8), (byte) value };
	}

	/**
	 * 2字节（低16位），高位在前
	 */
	public static byte[] shortToBytes(int value) {
		return new byte[] { (byte) (value >> 8), (byte) value };
	}
}
