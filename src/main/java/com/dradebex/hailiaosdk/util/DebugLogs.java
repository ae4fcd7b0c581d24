/*
 * Static logging wrappers over android.util.Log that only log when DEBUG is true. The one-argument
 * methods all log at info level under the fixed tag, whatever their name, while the two-argument
 * methods use the caller's tag and the matching level.
 */
package com.dradebex.hailiaosdk.util;

import android.util.Log;

public class DebugLogs {

	/**
	 * A compile-time false constant, so every call here does nothing until it is changed.
	 */
	public static final boolean DEBUG = false;

	private static final String TAG = "DEBUG";

	public static void log(String logString) {
		if (DEBUG) {
			Log.i(TAG, logString);
		}
	}

	public static void d(String logString) {
		if (DEBUG) {
			Log.i(TAG, logString);
		}
	}

	public static void i(String logString) {
		if (DEBUG) {
			Log.i(TAG, logString);
		}
	}

	public static void e(String logString) {
		if (DEBUG) {
			Log.i(TAG, logString);
		}
	}

	public static void d(String tag, String logString) {
		if (DEBUG) {
			Log.d(tag, logString);
		}
	}
	public static void i(String tag, String logString) {
		if (DEBUG) {
			Log.i(tag, logString);
		}
	}

	public static void w(String tag, String logString) {
		if (DEBUG) {
			Log.w(tag, logString);
		}
	}

	public static void e(String tag, String logString) {
		if (DEBUG) {
			Log.e(tag, logString);
		}
	}

}
