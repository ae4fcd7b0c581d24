package com.dradebex.hailiaosdk.constant;

// 北斗信号: whether a message can be sent now
public enum BdSignalType {
	BDSIGNAL_GOOD("信号良好"), BDSIGNAL_WEAK("信号弱"), BDSIGNAL_BAD("无信号");

	private String _str;

	private BdSignalType(String pValue) {
		_str = pValue;
	}

	public String str() {
		return _str;
	}
}
