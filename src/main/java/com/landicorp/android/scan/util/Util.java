/*
 * Frame 0 is getMethodLine itself, so frame 1 names the caller used as the log prefix.
 */
package com.landicorp.android.scan.util;

public class Util {
	/**
	 * 调用处的方法名和行号, 用作日志前缀, 如 "Create(103) "
	 */
	public static String getMethodLine() {
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		return caller.getMethodName() + "(" + caller.getLineNumber() + ") ";
	}
}
