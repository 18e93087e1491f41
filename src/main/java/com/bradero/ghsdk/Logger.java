/*
 * Thin static wrapper that sends a caller-chosen tag and message to Android's Log at debug or
 * error level.
 */
package com.bradero.ghsdk;

import android.util.Log;

/**
 * Writes the library's messages to {@link Log}.
 */
public class Logger {
	
	/**
	 * Logs a debug message.
	 */
	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}
	
	/**
	 * Logs an error message.
	 */
	public static void error(String tag, String message) {
		Log.e(tag, message);
	}
}
