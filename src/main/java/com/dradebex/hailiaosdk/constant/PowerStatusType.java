/*
 * Describes the power system state as constants holding a numeric code and a Chinese label.
 * getFromString looks a constant up by name and getFromVal by code.
 */
package com.dradebex.hailiaosdk.constant;

public enum PowerStatusType {
	DISCHARGE(2, "系统放电"), 
	NORMAL(0, "正常"), 
	CHARGING(1, "电源充电"), 
	ERROR(255, "电源系统异常"),
	ERROR2(3, "电源系统异常"),;
	/**
	 * Codes are not in declaration order and differ from ordinals: NORMAL is 0 but declared
	 * second, ERROR is 255 and ERROR2 is 3. ERROR and ERROR2 share one label, so str() alone
	 * cannot tell them apart.
	 */
	private int _value;
	private String _str;

	private PowerStatusType(int value, String str) {
		_value = value;
		_str = str;
	}

	public int value() {
		return _value;
	}

	public String str() {
		return _str;
	}

	/**
	 * Matches the constant name only and returns null for null input: "ERROR2" returns ERROR2,
	 * while "3" returns null.
	 */
	public static PowerStatusType getFromString(String str) {
		if (str == null) {
			return null;
		}
		else if (str.equals(PowerStatusType.DISCHARGE.toString())) {
			return PowerStatusType.DISCHARGE;
		} else if (str.equals(PowerStatusType.NORMAL.toString())) {
			return PowerStatusType.NORMAL;
		} else if (str.equals(PowerStatusType.CHARGING.toString())) {
			return PowerStatusType.CHARGING;
		} else if (str.equals(PowerStatusType.ERROR.toString())) {
			return PowerStatusType.ERROR;
		} else if (str.equals(PowerStatusType.ERROR2.toString())) {
			return PowerStatusType.ERROR2;
		}
		else {
			return null;
		}
	}

	/**
	 * Unboxed for each comparison. Only 0, 1, 2, 3 and 255 map to a constant; null and any other
	 * value return null.
	 */
	public static PowerStatusType getFromVal(Integer _value) {
		if (_value == null) {
			return null;
		}

		else if (_value == PowerStatusType.DISCHARGE.value()) {
			return PowerStatusType.DISCHARGE;
		} else if (_value == PowerStatusType.NORMAL.value()) {
			return PowerStatusType.NORMAL;
		} else if (_value == PowerStatusType.CHARGING.value()) {
			return PowerStatusType.CHARGING;
		} else if (_value == PowerStatusType.ERROR.value()) {
			return PowerStatusType.ERROR;
		} else if (_value == PowerStatusType.ERROR2.value()) {
			return PowerStatusType.ERROR2;
		}
		else {
			return null;
		}
	}
}
