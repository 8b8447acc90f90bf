/*
 * Adapts ILogger to the platform log. Each method passes its tag, its message and, when given, its
 * throwable unchanged to the android.util.Log method with the same letter, so Logger's console
 * output shows up in logcat.
 */
package cn.belririx.libtest.util;

import android.util.Log;

/**
 * Logger's default delegate: every call goes to android.util.Log at the same level.
 */
public class DefaultLogger implements ILogger {
	public void v(String tag, String msg) {
		Log.v(tag, msg);
	}
	public void d(String tag, String msg) {
		Log.d(tag, msg);
	}
	public void i(String tag, String msg) {
		Log.i(tag, msg);
	}
	public void w(String tag, String msg) {
		Log.w(tag, msg);
	}
	public void e(String tag, String msg) {
		Log.e(tag, msg);
	}
	/**
	 * These overloads hand the throwable to Log, which appends its stack trace to the message.
	 */
	public void v(String tag, String msg, Throwable tr) {
		Log.v(tag, msg, tr);
	}
	public void d(String tag, String msg, Throwable tr) {
		Log.d(tag, msg, tr);
	}
	public void i(String tag, String msg, Throwable tr) {
		Log.i(tag, msg, tr);
	}
	public void w(String tag, String msg, Throwable tr) {
		Log.w(tag, msg, tr);
	}
	public void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
