/*
 * Maps a numeric card level from 1 to 5 to a constant with a Chinese display label. Lookup goes by
 * number, and str() gives the label.
 */
package com.dradebex.hailiaosdk.constant;

// 北斗卡等级, as the card-info frame gives it
public enum CardType {
	LEVEL1(1, "一级卡"), LEVEL2(2, "二级卡"), LEVEL3(3, "三级卡"), LEVEL4(4, "四级卡"), LEVEL5(5, "五级卡");

	private int _val;
	private String _str;

	private CardType(int pVal, String pValue) {
		_val = pVal;
		_str = pValue;
	}

	public String str() {
		return _str;
	}

	/**
	 * Returns null for a level without a constant.
	 */
	public static CardType getFromVal(int val) {
		// Scans all five constants one by one; for example, getFromVal(3) returns LEVEL3, while 0
		// or 6 matches nothing.
		for (CardType cardType : values()) {
			if (cardType._val == val) {
				return cardType;
			}
		}
		return null;
	}
}
