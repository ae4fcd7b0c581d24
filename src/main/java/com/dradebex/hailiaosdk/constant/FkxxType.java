/*
 * Models send-feedback results as constants, each with an integer code from 0 to 8 and a Chinese
 * label. getFromString recovers a constant from its name and getFromVal from its code. Both return
 * null for null or unmatched input.
 */
package com.dradebex.hailiaosdk.constant;

public enum FkxxType {
	SUCCESS(0, "发送成功"), FAIL(1, "发送失败"), SIGNLOCK(2, "信号未锁定"), SENDRETAIN(3,
			"发射被抑制"), FREQ(4, "发送频度未到"),FAIL_SECURITY(5,"加解密错误"),CRC(6,"CRC错误"),ZDRETAIN(7,"用户机被抑制"),RETAINPASS(8,"抑制解除");
	/**
	 * Codes run 0 to 8 in declaration order, so each equals the constant's ordinal.
	 */
	private int _value;
	private String _str;

	private FkxxType(int value, String str) {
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
	 * Exact, case-sensitive match on the constant name: "CRC" returns CRC, while the label or a
	 * numeric string returns null.
	 */
	public static FkxxType getFromString(String str) {
		if (str == null) {
			return null;
		}

		else if (str.equals(FkxxType.SUCCESS.toString())) {
			return FkxxType.SUCCESS;
		} else if (str.equals(FkxxType.FAIL.toString())) {
			return FkxxType.FAIL;
		} else if (str.equals(FkxxType.SIGNLOCK.toString())) {
			return FkxxType.SIGNLOCK;
		} else if (str.equals(FkxxType.SENDRETAIN.toString())) {
			return FkxxType.SENDRETAIN;
		} else if (str.equals(FkxxType.FREQ.toString())) {
			return FkxxType.FREQ;
		} else if (str.equals(FkxxType.FAIL_SECURITY.toString())) {
			return FkxxType.FAIL_SECURITY;
		} else if (str.equals(FkxxType.CRC.toString())) {
			return FkxxType.CRC;
		} else if (str.equals(FkxxType.ZDRETAIN.toString())) {
			return FkxxType.ZDRETAIN;
		} else if (str.equals(FkxxType.RETAINPASS.toString())) {
			return FkxxType.RETAINPASS;
		}
		
		else {
			return null;
		}
	}

	/**
	 * The Integer is unboxed and compared to each code in turn. For example, 6 returns CRC, while
	 * 9 or a negative value falls through every branch to null.
	 */
	public static FkxxType getFromVal(Integer _value) {
		if (_value == null) {
			return null;
		}

		else if (_value == FkxxType.SUCCESS.value()) {
			return FkxxType.SUCCESS;
		} else if (_value == FkxxType.FAIL.value()) {
			return FkxxType.FAIL;
		} else if (_value == FkxxType.SIGNLOCK.value()) {
			return FkxxType.SIGNLOCK;
		} else if (_value == FkxxType.SENDRETAIN.value()) {
			return FkxxType.SENDRETAIN;
		} else if (_value == FkxxType.FREQ.value()) {
			return FkxxType.FREQ;
		} else if (_value == FkxxType.FAIL_SECURITY.value()) {
			return FkxxType.FAIL_SECURITY;
		} else if (_value == FkxxType.CRC.value()) {
			return FkxxType.CRC;
		} else if (_value == FkxxType.ZDRETAIN.value()) {
			return FkxxType.ZDRETAIN;
		} else if (_value == FkxxType.RETAINPASS.value()) {
			return FkxxType.RETAINPASS;
		}
		else {
			return null;
		}
	}
}
