package com.telrelix.util;

/**
 * The file and app managers' logging, over android.util.Log.
 */
public class Log {
	private static final String TAG = "telrelix";

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void printStackTrace(Exception ex) {
		// Uses the fixed tag and passes ex, so the full stack trace is logged.
		android.util.Log.e(TAG, ex.toString(), ex);
	}
}
