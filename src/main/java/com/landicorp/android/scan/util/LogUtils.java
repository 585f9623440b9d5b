/*
 * Thin pass-throughs to android.util.Log at info, debug, warning and error level, each writing
 * unconditionally.
 */
package com.landicorp.android.scan.util;

import android.util.Log;

/**
 * 日志输出. 标签可能超过23个字符(TAG + getMethodLine()), 所以不调用Log.isLoggable
 */
public class LogUtils {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
