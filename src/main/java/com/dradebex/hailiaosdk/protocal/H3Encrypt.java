/*
 * Scrambles and unscrambles a 24-hex-digit block built from a user ID and a server number padded
 * to seven digits. Encoding adds the key digit by digit to each of four six-character sections and
 * then swaps two four-character groups. Decoding undoes the swap and then subtracts the key. The
 * static `needDec` holds the mode of the most recent encode call and decides whether decoding does
 * anything, so decode results depend on that earlier call, shared across the whole process.
 */
package com.dradebex.hailiaosdk.protocal;

public class H3Encrypt {

	private static String key = "123456";
	private static boolean needDec = true;
	/**
	 * 加密用户ID和服务器号
	 */
	public static String encUserIdAndServerNumber(String userid, String serverNumber, boolean isHLH3) {
		while (serverNumber.length() < 7) {
			serverNumber = "0" + serverNumber;
		}
		// With the 4-zero prefix, 7-digit server number and 2-digit suffix, a 24-character block
		// needs an 11-character `userid`. Only the first 24 characters are encoded.
		String rawStr = "0000" + userid + serverNumber + "90";
		// Set before the early return, so a non-H3 call also switches later decoding off.
		needDec = isHLH3;
		if(!isHLH3){
			return "0000" + userid + serverNumber + "00";
		}
		// 分成4段
		String sectionStr_1 = rawStr.substring(0, 6);
		String sectionStr_2 = rawStr.substring(6, 12);
		String sectionStr_3 = rawStr.substring(12, 18);
		String sectionStr_4 = rawStr.substring(18, 24);

		// 调用16进制加法方法,拼接成24位十六进制的字符串
		String encStr = addMethod(sectionStr_1) + addMethod(sectionStr_2) + addMethod(sectionStr_3)
				+ addMethod(sectionStr_4);

		// 切换数据位置
		String encStrSection_1 = encStr.substring(0, 4);
		String encStrSection_2 = encStr.substring(4, 8);
		String encStrSection_3 = encStr.substring(8, 14);
		String encStrSection_4 = encStr.substring(14, 18);
		String encStrSection_5 = encStr.substring(18, 24);
		// Swapping characters 4–7 with 14–17 is its own inverse, so decoding repeats the same
		// rearrangement.
		encStr = encStrSection_1 + encStrSection_4 + encStrSection_3
				+ encStrSection_2 + encStrSection_5;
		
		return encStr;
	}
	
	/**
	 * 逐位与密钥相加
	 * 
	 * @param sixNumber
	 *            要加密的六位数字(转换为16进制加密)
	 * @return 加密后的十六进制数字字符串
	 */
	private static String addMethod(String sixNumber) {

		String encSectionStr = "";// 存放加密后的数据

		// 加密
		for (int i = 0; i < 6; i++) {

			// 截取传入的数据中的第i位数
			String hexString = sixNumber.substring(i, (i + 1));
			// 取得密钥的第i位数
			String hexKey = key.substring(i, (i + 1));

			// 将16进制的字符串转换为10进制的数
			int hexInt = Integer.parseInt(hexString, 16);
			int keyInt = Integer.parseInt(hexKey, 16);
			// 相加后的数值将其转换为16进制
			int encInt = hexInt + keyInt;
			// 放进字符串中
			encSectionStr += (Integer.toHexString(encInt).toUpperCase());
		}
		return encSectionStr;
	}
	
	/**
	 * 逐位与密钥相减
	 * 
	 * @param sixNumber
	 *            要解密的六位数字(转换为16进制解密)
	 * @return 解密后的十六进制数字字符串
	 */
	private static String minusMethod(String sixNumber) {

		String decSectionStr = "";// 存放解密后的数据

		// 解密
		for (int i = 0; i < 6; i++) {
			// 截取传入的数据中的第i位数
			String hexString = sixNumber.substring(i, (i + 1));
			// 取得密钥的第i位数
			String hexKey = key.substring(i, (i + 1));

			// 将16进制的字符串转换为10进制的数
			int hexInt = Integer.parseInt(hexString, 16);
			int keyInt = Integer.parseInt(hexKey, 16);

			// A negative difference is printed by `Integer.toHexString` in two's complement, so -1
			// becomes FFFFFFFF and the section grows past six characters.
			int encInt = hexInt - keyInt;

			// 放进字符串中
			decSectionStr += (Integer.toHexString(encInt).toUpperCase());
		}
		return decSectionStr;
	}

	/**
	 * 解密用户ID和服务器号
	 * 
	 * @param data
	 * @return
	 */
	public static String decUseridAndServernumber(String data) {
		try {
			// The all-zero block is returned unchanged, whatever the mode.
			if (data.equals("000000000000000000000000"))
				return data;
			if(!needDec)
				return data;
			// 切换数据位置
			String encStrSection_1 = data.substring(0, 4);
			String encStrSection_2 = data.substring(4, 8);
			String encStrSection_3 = data.substring(8, 14);
			String encStrSection_4 = data.substring(14, 18);
			String encStrSection_5 = data.substring(18, 24);
			String decStr = encStrSection_1 + encStrSection_4 + encStrSection_3
					+ encStrSection_2 + encStrSection_5;

			// 分成4段
			String sectionStr_1 = decStr.substring(0, 6);
			String sectionStr_2 = decStr.substring(6, 12);
			String sectionStr_3 = decStr.substring(12, 18);
			String sectionStr_4 = decStr.substring(18, 24);

			// 调用16进制解密方法,拼接成24位十六进制的字符串
			decStr = minusMethod(sectionStr_1) + minusMethod(sectionStr_2)
					+ minusMethod(sectionStr_3) + minusMethod(sectionStr_4);

			return decStr;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
