/*
 * Writes at info level with log, at debug level with print, and at debug under the fixed tag OLog
 * with d.
 */
package com.ralnevio.xinyijintian.core.utils;

import android.util.Log;

public class OLog {

	private static final String TAG = "OLog";

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void print(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
