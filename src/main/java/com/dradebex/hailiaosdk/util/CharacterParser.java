/*
 * Turns Chinese text into pinyin through one shared ICU Transliterator; calls are serialized
 * because that single instance is shared.
 */
package com.dradebex.hailiaosdk.util;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音：小写，不带声调和空格，其他字符原样保留（字母转小写）
 */
public class CharacterParser {

	private static CharacterParser characterParser;

	/**
	 * The chain romanizes Han characters, strips accents such as tone marks down to ASCII, and
	 * then lower-cases the result.
	 */
	private final Transliterator transliterator = Transliterator
			.getInstance("Han-Latin; Latin-ASCII; Lower");

	public static synchronized CharacterParser getInstance() {
		if (characterParser == null) {
			characterParser = new CharacterParser();
		}
		return characterParser;
	}

	/**
	 * 例如 "张三" 得到 "zhangsan"
	 */
	public synchronized String getSelling(String chs) {
		return transliterator.transliterate(chs).replaceAll("\\s", "");
	}
}
