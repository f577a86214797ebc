/*
 * Thin wrappers over the android.util.Log levels. The one-argument warn and exception use the tag
 * PushLibrary, and exception logs an empty message with the throwable's stack trace.
 */
package com.pushwoosh.internal.utils;

import android.util.Log;

/**
 * The library's log, on android.util.Log.
 */
public class PWLog {
	private static final String TAG = "PushLibrary";

	public static void noise(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String msg) {
		warn(TAG, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}

	public static void exception(Throwable e) {
		error(TAG, "", e);
	}
}
