package com.ads.banner;

import android.util.Log;

/**
 * The package's log: every line goes to android.util.Log under one tag.
 */
final class Logger {
	/**
	 * One tag, so filtering the log by "AdSdk" shows every line the package writes.
	 */
	private static final String TAG = "AdSdk";

	private Logger() {
	}

	static void info(String message) {
		Log.i(TAG, message);
	}

	static void warn(String message) {
		Log.w(TAG, message);
	}

	static void error(String message) {
		Log.e(TAG, message);
	}

	static void warnWithCause(String message, Throwable cause) {
		Log.w(TAG, message, cause);
	}

	static void errorWithCause(String message, Throwable cause) {
		Log.e(TAG, message, cause);
	}

	/**
	 * Does nothing. Callers call it where they build a message and drop it.
	 */
	static void noOp() {
	}
}
