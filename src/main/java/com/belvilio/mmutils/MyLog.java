/*
 * Wraps android.util.Log so every call is dropped unless debug logging is on, and always logs
 * under one tag. Both the tag and the switch are copied from MMUtils when this class is first
 * loaded, so MMUtils.init should run before anything touches MyLog, and later changes to those
 * MMUtils fields are not seen. Each method passes its text through buildMessage.
 */
package com.belvilio.mmutils;

import android.util.Log;

public class MyLog {
	protected final static String TAG = MMUtils.Tag;
	private static boolean debug = MMUtils.Debug_Model;
	
	public static void v(final String msg) {
		if (debug) {
			Log.v(TAG, buildMessage(msg));
		}
	}

	public static void v(final String msg, final Throwable thr) {
		if (debug) {
			Log.v(TAG, buildMessage(msg), thr);
		}
	}

	public static void d(final String msg) {
		if (debug) {
			Log.d(TAG, buildMessage(msg));
		}
	}

	public static void d(final String msg, final Throwable thr) {
		if (debug) {
			Log.d(TAG, buildMessage(msg), thr);
		}
	}

	public static void i(final String msg) {
		if (debug) {
			Log.i(TAG, buildMessage(msg));
		}
	}

	public static void i(final String msg, final Throwable thr) {
		if (debug) {
			Log.i(TAG, buildMessage(msg), thr);
		}
	}

	public static void e(final String msg) {
		if (debug) {
			Log.e(TAG, buildMessage(msg));
		}
	}

	public static void w(final String msg) {
		if (debug) {
			Log.w(TAG, buildMessage(msg));
		}
	}

	public static void w(final String msg, final Throwable thr) {
		if (debug) {
			Log.w(TAG, buildMessage(msg), thr);
		}
	}
	/**
	 * Logs the throwable with an empty message, so only the stack trace carries information.
	 */
	public static void w(final Throwable thr) {
		if (debug) {
			// stack throw all time
			Log.w(TAG, buildMessage(""), thr);
		}
	}

	public static void e(final String msg, final Throwable thr) {
		if (debug) {
			Log.e(TAG, buildMessage(msg), thr);
		}
	}

	/**
	 * Returns the text unchanged; every logging method routes through here, so a change to the
	 * format applies to all of them.
	 */
	protected static String buildMessage(final String msg) {
		return msg;
	}

}
