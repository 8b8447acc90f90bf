/*
 * Holds shared constants: intent names, a debug flag, and the external-storage directory and
 * file-name prefix that the logger uses to write and prune its log files.
 */
package cn.belririx.libtest;

import android.os.Environment;

import java.io.File;

public class LibConstants {
	public static final String TAG = "LibConstants";
	
	public static final boolean DEBUG_MODE = true;
	
	public static final String PATH_EXTRA = "com.fljl.info.Path";
	public static final String INTENT_ACTION_NAME = "android.intent.action.DEMOUSER_ACTION";
	public static final String INTENT_CATEGORY_NAME = "android.intent.category.DEMOUSER_CATEGORY";
	
	public static final String LOG_FILE_PRE = ".fljl";
	public static final String LOG_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + LOG_FILE_PRE + File.separator;
	/**
	 * Directory path plus the same prefix, so every log file name begins with it.
	 */
	public static final String LOG_FILE_NAME_PRE = LOG_FILE_PATH + LOG_FILE_PRE;
}
