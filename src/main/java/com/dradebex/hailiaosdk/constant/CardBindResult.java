/*
 * Lists card-binding outcomes; get scans values() for an exact, case-sensitive constant name and
 * returns null for null or unknown input.
 */
package com.dradebex.hailiaosdk.constant;

public enum CardBindResult {
	SUCCESS, FAILED, NOTACTIVE, TOKEN_INVALID, ;

	public static CardBindResult get(String value) {
		for (CardBindResult bt : CardBindResult.values()) {
			if (bt.toString().equals(value)) {
				return bt;
			}
		}
		return null;
	}
}
