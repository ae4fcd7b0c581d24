package com.dradebex.hailiaosdk.util;

/**
 * Protocol hook that takes the trail frequency and the on/off switch, both as strings.
 */
public interface BaseProtocal {

	void setTrailParamsH3(String freq, String open);
}
