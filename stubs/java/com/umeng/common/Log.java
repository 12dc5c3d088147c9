/*
 * Stand-in for the Umeng SDK log helper com.umeng.common.Log, which is not served by Maven Central.
 * Written for this project from its caller (JsonUtil); it is not the vendor's code. It hands on to
 * android.util.Log.
 */
package com.umeng.common;

public class Log {

	private Log() {
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
