package cn.belririx.libtest.util;

/**
 * Where Logger sends each console message, with Logger's common tag.
 */
public interface ILogger {
	void v(String tag, String msg);
	void d(String tag, String msg);
	void i(String tag, String msg);
	void w(String tag, String msg);
	void e(String tag, String msg);
	void v(String tag, String msg, Throwable tr);
	void d(String tag, String msg, Throwable tr);
	void i(String tag, String msg, Throwable tr);
	void w(String tag, String msg, Throwable tr);
	void e(String tag, String msg, Throwable tr);
}
