package cn.belririx.libtest.util;

import android.os.Environment;

public class AndroidUtil {
	/**
	 * True when external storage is mounted and writable.
	 */
	public static boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
