/*
 * Reads and writes int values in the app-private "hailiao" preferences file through the MainApp
 * instance.
 */
package com.dradebex.hailiaosdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradebex.hailiaosdk.MainApp;

public class SharedPreferencesUtils {

	private static final String FILE_NAME = "hailiao";

	private static SharedPreferences getPreferences() {
		return MainApp.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 没有存过时为0
	 */
	public static int getInt(String key) {
		return getPreferences().getInt(key, 0);
	}

	public static void put(String key, int value) {
		// apply writes to disk in the background, but getInt sees the new value at once.
		getPreferences().edit().putInt(key, value).apply();
	}
}
