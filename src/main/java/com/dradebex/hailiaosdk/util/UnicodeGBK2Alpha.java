/*
 * Maps each character to the first letter of its CharacterParser spelling, keeping the character
 * itself when that spelling is empty.
 */
package com.dradebex.hailiaosdk.util;

public class UnicodeGBK2Alpha {

	/**
	 * 每个字的拼音首字母，例如 "张三" 得到 "zs"；没有拼音的字符原样保留
	 */
	public static String getSimpleCharsOfString(String chs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			String selling = CharacterParser.getInstance().getSelling(chs.substring(i, i + 1));
			sb.append(selling.length() > 0 ? selling.charAt(0) : chs.charAt(i));
		}
		return sb.toString();
	}
}
