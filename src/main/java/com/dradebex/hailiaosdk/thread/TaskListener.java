/*
 * Single-method callback that receives one untyped Object result through onComplete.
 */
package com.dradebex.hailiaosdk.thread;

public interface TaskListener {

	void onComplete(Object obj);
}
