package cn.belririx.libtest.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	/**
	 * Fixed-width fields, so the text is as long as the pattern; no ':' or '/' as it goes into file names.
	 */
	public static final String PATTERN_DATETIME_FILENAME = "yyyy-MM-dd_HH-mm-ss";
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
	
	public static String getTodayDateTimeForFilename() {
		return new SimpleDateFormat(PATTERN_DATETIME_FILENAME).format(new Date());
	}
	
	public static Date parseDateInFilename(String dateInFilename) throws ParseException {
		return new SimpleDateFormat(PATTERN_DATETIME_FILENAME).parse(dateInFilename);
	}
	
	/**
	 * True when date lies days days (24 h each) or more before now.
	 */
	public static boolean isDaysAgo(Date date, int days) {
		return System.currentTimeMillis() - date.getTime() >= days * DAY_MILLIS;
	}
}
