/*
 * Grades the 北斗 signal in three steps, from best to worst.
 */
package com.dradebex.hailiaosdk.constant;

// 北斗信号: whether a message can be sent now
public enum BdSignalType {
	BDSIGNAL_GOOD, BDSIGNAL_WEAK, BDSIGNAL_BAD
}
