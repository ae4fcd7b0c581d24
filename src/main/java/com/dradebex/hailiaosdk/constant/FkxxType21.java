/*
 * Maps feedback carried in a hex-encoded frame to a result constant; each constant holds a string
 * code and a Chinese label. getFromVal reads three fields from the frame, converts each with
 * BdCommonMethod.castHexStringToHanziString and picks the constant. getFromString recovers a
 * constant from its name, returning null for null or unknown input.
 */
package com.dradebex.hailiaosdk.constant;

import com.dradebex.hailiaosdk.util.BdCommonMethod;

public enum FkxxType21 {
	SUCCESS("Y", "发送成功"), FAIL("N", "发送失败"), SENDRETAIN("3","发射被抑制"),LOWPOWER("2","电量不足导致抑制"),ZDRETAIN("1","用户机系统被抑制"),RETAINPASS("0","抑制解除"),FREQ("0000", "发送频度未到");

	private String _value;
	private String _str;

	private FkxxType21(String value, String str) {
		_value = value;
		_str = str;
	}

	public String value() {
		return _value;
	}

	public String str() {
		return _str;
	}

	public static FkxxType21 getFromString(String str) {
		if (str == null) {
			return null;
		}

		else if (str.equals(FkxxType21.SUCCESS.toString())) {
			return FkxxType21.SUCCESS;
		} else if (str.equals(FkxxType21.FAIL.toString())) {
			return FkxxType21.FAIL;
		} else if (str.equals(FkxxType21.LOWPOWER.toString())) {
			return FkxxType21.LOWPOWER;
		} else if (str.equals(FkxxType21.SENDRETAIN.toString())) {
			return FkxxType21.SENDRETAIN;
		} else if (str.equals(FkxxType21.FREQ.toString())) {
			return FkxxType21.FREQ;
		} 
		else if (str.equals(FkxxType21.ZDRETAIN.toString())){
			return FkxxType21.ZDRETAIN;
		}
		else if (str.equals(FkxxType21.RETAINPASS.toString())){
			return FkxxType21.RETAINPASS;
		}
		
		else {
			return null;
		}
	}

	/**
	 * dataHex must be non-null and at least 42 characters long, or substring throws. The status
	 * field decides first: "1", "2" or "3" return ZDRETAIN, LOWPOWER or SENDRETAIN, whatever the
	 * other fields hold. Any other status, "0" included, goes to default, so this method never
	 * returns RETAINPASS.
	 */
	public static FkxxType21 getFromVal(String dataHex) {
		String status=dataHex.substring(30, 32);
		status=BdCommonMethod.castHexStringToHanziString(status);
		//用户机状态不为空时，判断数据状态发送是否失败
		String statusType=dataHex.substring(22,24);
		statusType=BdCommonMethod.castHexStringToHanziString(statusType);
		//判断发送频度是否到达
		String freq=dataHex.substring(34, 42);
		freq=BdCommonMethod.castHexStringToHanziString(freq);
		switch (status) {
		case "1":
			return FkxxType21.ZDRETAIN;
		case "2":
			return FkxxType21.LOWPOWER;
		case "3":
			return FkxxType21.SENDRETAIN;
		default:
			// FREQ's value "0000" serves as the marker. Only a freq of "0000" lets statusType
			// decide: "Y" gives SUCCESS, "N" gives FAIL and anything else gives null. Any other
			// freq returns FREQ.
			if(freq.equals(FkxxType21.FREQ.value())){
				if (statusType.equals(FkxxType21.SUCCESS.value())) {
					return FkxxType21.SUCCESS;
				} else if (statusType.equals(FkxxType21.FAIL.value())) {
					return FkxxType21.FAIL;
				}
				else {
					return null;
				}
			}
			else {
				return FkxxType21.FREQ;
			}
		}
	}
}
