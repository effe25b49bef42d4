package org.brivovo.android.photobar;

import android.util.Log;

/**
 * Writes to the Android log only in debug builds (AppBuild.DEBUG). A message without a tag is
 * logged under the app's tag.
 */
public class Logger {
	private static final String TAG = "PhotoBar";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (AppBuild.DEBUG) Log.d(tag, msg);
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (AppBuild.DEBUG) Log.e(tag, msg);
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (AppBuild.DEBUG) Log.i(tag, msg);
	}

	public static void v(String msg) {
		v(TAG, msg);
	}

	public static void v(String tag, String msg) {
		if (AppBuild.DEBUG) Log.v(tag, msg);
	}

	public static void w(String msg) {
		w(TAG, msg);
	}

	public static void w(String tag, String msg) {
		if (AppBuild.DEBUG) Log.w(tag, msg);
	}
}
