/*
 * Marks a message as sent out or received, with a label. getFromString matches the constant name
 * ("IN" or "OUT"), returns null otherwise and throws NullPointerException on null.
 */
package com.dradebex.hailiaosdk.constant;

// io_type
public enum IOType {
	OUT("发出"), IN("收到");

	private String _str;

	private IOType(String pValue) {
		_str = pValue;
	}

	public String str() {
		return _str;
	}

	public static IOType getFromString(String s) {
		if (s.equals(IOType.OUT.toString())) {
			return OUT;
		} else if (s.equals(IOType.IN.toString())) {
			return IN;
		} else {
			return null;
		}
	}

}
