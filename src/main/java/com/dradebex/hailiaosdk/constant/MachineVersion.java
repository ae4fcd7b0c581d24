/*
 * Names the supported device models, each with a display label.
 */
package com.dradebex.hailiaosdk.constant;

public enum MachineVersion {
	
	HLH1("h1"),
	HLH2("h2"),
	HLH3("h3"),
	L600("手持机"),
	W97("首欣手持机");

	private String _str;

	private MachineVersion(String pValue) {
		_str = pValue;
	}

	public String str() {
		return _str;
	}

	/**
	 * Matches the constant name, so "HLH1" returns HLH1 while its label "h1" returns null; s must
	 * be non-null because equals is called on it.
	 */
	public static MachineVersion getFromString(String s) {
		if (s.equals(MachineVersion.HLH1.toString())) {
			return HLH1;
		} else if (s.equals(MachineVersion.HLH2.toString())) {
			return HLH2;
		} else if (s.equals(MachineVersion.HLH3.toString())) {
			return HLH3;
		} else if (s.equals(MachineVersion.L600.toString())) {
			return L600;
		} else if (s.equals(MachineVersion.W97.toString())) {
			return W97;
		} else {
			return null;
		}
	}
}
