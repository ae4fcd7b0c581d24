package com.dradebex.hailiaosdk.util;

/**
 * Protocol hook that takes content and a protocol version, both as strings.
 */
public interface BaseProtocal {

	void setTrailParamsH3(String context, String protocalVersion);
}
