/*
 * Static logging facade: each level method sends the message to a replaceable delegate under one
 * common tag, and also adds timestamped lines to an in-memory cache. When the cache reaches 500
 * lines, or when flushCached2File is called, the list is swapped for a fresh one. The old list
 * goes to a background thread that writes it to a new numbered file in the external log directory,
 * then deletes old files. The cache, the flush flag and the date formatter are shared static
 * state, guarded by the class lock that log2File and flushCached2File take.
 */
package cn.belririx.libtest.util;

import android.util.Log;

import cn.belririx.libtest.LibConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Logger {
	private final static String TAG = "Logger";
	/**
	 * Receives every console-side call; setDelegate swaps it for all later calls.
	 */
	private static ILogger _delegate = new DefaultLogger();
	/**
	 * Android levels rise from VERBOSE to ERROR, so with VERBOSE here isLevelEnabled passes every
	 * level.
	 */
	private final static int LOG_ENABLED_LEVEL = Log.VERBOSE;
	private final static boolean INTERNAL_USE = true;
	
	private final static boolean FILE_ENABLED = true;
	// number of cached lines that triggers a write to a new log file
	private final static int MAX_LOGS_LINE_TO_WRITE_FILE = 500;
	private final static int KEEP_LATEST_LOG_FILE_DAYS = 2;
	private final static String SPACE = " ";
	
	/**
	 * Each delegate call uses this tag and puts the caller's tag in brackets inside the message:
	 * d("Net", "up") sends "[Net] up".
	 */
	private final static String COMMON_TAG = "Love";
	private final static String LEVEL_VERBOSE = "TRACE";
	private final static String LEVEL_DEBUG = "DEBUG";
	private final static String LEVEL_INFO = "INFO";
	private final static String LEVEL_WARN = "WARN";
	private final static String LEVEL_ERROR = "ERROR";
	/**
	 * Timestamp layout month.day_hour:minute:second_millis, which starts each file line.
	 */
	private final static String DATE_PATTERN = "MM.dd_HH:mm:ss_SSS";
	
	static void setDelegate(ILogger impl){
		_delegate = impl;
	}
	private static boolean isLevelEnabled(int level){
			return level >= LOG_ENABLED_LEVEL;
	}
	/**
	 * Formats only when arguments are given, and falls back to the raw template if formatting
	 * throws: ("id=%d", 7) returns "id=7", while ("%d", "x") returns "%d". A null template with
	 * arguments also falls back and returns null, which log2File then skips.
	 */
	private static String prepareLog(String templateMessage, Object... args){
		if(templateMessage != null && templateMessage.length() ==0) return "";
		
		if( args.length > 0){
			try{
				return String.format(templateMessage, args);
			}catch(Exception ae){
				ae.printStackTrace();
				return templateMessage;
			}
		}
		return templateMessage;
	}
	
	/**
	 * The only entry point that formats its message; the other level methods take a finished
	 * string. The doubled names (vv, dd, ii, ww, ee) run the same code as their single-letter
	 * partners.
	 */
	public static void _d(String tag, String templateMessage, Object... args) {
		if (isLevelEnabled(Log.DEBUG)){
			String msg = prepareLog(templateMessage, args);
			_delegate.d(COMMON_TAG, "[" + tag + "] " + msg);
			log2File(LEVEL_DEBUG, tag, msg, null);
		}
	};
	public static void v(String tag, String msg) {
		if (isLevelEnabled(Log.VERBOSE)){
			_delegate.v(COMMON_TAG, "[" + tag + "] " + msg);
			log2File(LEVEL_VERBOSE, tag, msg, null);
		}
	};
	public static void vv(String tag, String msg) {
		if (isLevelEnabled(Log.VERBOSE)){
			_delegate.v(COMMON_TAG, "[" + tag + "] " + msg);
			log2File(LEVEL_VERBOSE, tag, msg, null);
		}
	};
	public static void d(String tag, String msg) {
		if (isLevelEnabled(Log.DEBUG)){
			_delegate.d(COMMON_TAG,"[" + tag + "] " +  msg);
			log2File(LEVEL_DEBUG, tag, msg, null);
		}
	};
	public static void dd(String tag, String msg) {
		if (isLevelEnabled(Log.DEBUG)){
			_delegate.d(COMMON_TAG, "[" + tag + "] " + msg);
			log2File(LEVEL_DEBUG, tag, msg, null);
		}
	}
	public static void i(String tag, String msg) {
		if (isLevelEnabled(Log.INFO)){
			_delegate.i(COMMON_TAG, "[" + tag + "] " + msg);
			log2File(LEVEL_INFO, tag, msg, null);
		}
	};
	public static void ii(String tag, String msg) {
		if (isLevelEnabled(Log.INFO)){
			_delegate.i(COMMON_TAG, "[" + tag + "] " + msg);
			log2File(LEVEL_INFO, tag, msg, null);
		}
	};
	public static void w(String tag, String msg) {
		if (isLevelEnabled(Log.WARN)){
			_delegate.w(COMMON_TAG, "[" + tag + "] " + msg);
			log2File(LEVEL_WARN, tag, msg, null);
		}
	};
	public static void ww(String tag, String msg) {
		if (isLevelEnabled(Log.WARN)){
			_delegate.w(COMMON_TAG, "[" + tag + "] " + msg);
			log2File(LEVEL_WARN, tag, msg, null);
		}
	};
	public static void e(String tag, String msg) {
		if (isLevelEnabled(Log.ERROR)){
			_delegate.e(COMMON_TAG, "[" + tag + "] " + msg);
			log2File(LEVEL_ERROR, tag, msg, null);
		}
	};
	public static void ee(String tag, String msg) {
		if (isLevelEnabled(Log.ERROR)){
			_delegate.e(COMMON_TAG, "[" + tag + "] " + msg);
			log2File(LEVEL_ERROR, tag, msg, null);
		}
	};
	/**
	 * Throwable overloads pass the exception to the delegate and add its stack trace to the file
	 * after the message lines.
	 */
	public static void v(String tag, String msg, Throwable tr){
		if (isLevelEnabled(Log.VERBOSE)){
			_delegate.v(COMMON_TAG, "[" + tag + "] " + msg, tr);
			log2File(LEVEL_VERBOSE, tag, msg, tr);
		}
	};
	public static void vv(String tag, String msg, Throwable tr){
		if (isLevelEnabled(Log.VERBOSE)){
			_delegate.v(COMMON_TAG, "[" + tag + "] " + msg, tr);
			log2File(LEVEL_VERBOSE, tag, msg, tr);
		}
	};
	public static void d(String tag, String msg, Throwable tr) {
		if (isLevelEnabled(Log.DEBUG)){
			_delegate.d(COMMON_TAG, "[" + tag + "] " + msg, tr);
			log2File(LEVEL_DEBUG, tag, msg, tr);
		}
	};
	public static void dd(String tag, String msg, Throwable tr) {
		if (isLevelEnabled(Log.DEBUG)){
			_delegate.d(COMMON_TAG, "[" + tag + "] " + msg, tr);
			log2File(LEVEL_DEBUG, tag, msg, tr);
		}
	};
	public static void i(String tag, String msg, Throwable tr) {
		if (isLevelEnabled(Log.INFO)){
			_delegate.i(COMMON_TAG, "[" + tag + "] " + msg, tr);
			log2File(LEVEL_INFO, tag, msg, tr);
		}
	};
	public static void ii(String tag, String msg, Throwable tr) {
		if (isLevelEnabled(Log.INFO)) {
			_delegate.i(COMMON_TAG, "[" + tag + "] " + msg, tr);
			log2File(LEVEL_INFO, tag, msg, tr);
		}
	};
	public static void w(String tag, String msg, Throwable tr) {
		if (isLevelEnabled(Log.WARN)){
			_delegate.w(COMMON_TAG, "[" + tag + "] " + msg, tr);
			log2File(LEVEL_WARN, tag, msg, tr);
		}
	};
	public static void ww(String tag, String msg, Throwable tr) {
		if (isLevelEnabled(Log.WARN)){
			_delegate.w(COMMON_TAG, "[" + tag + "] " + msg, tr);
			log2File(LEVEL_WARN, tag, msg, tr);
		}
	};
	public static void e(String tag, String msg, Throwable tr) {
		if (isLevelEnabled(Log.ERROR)){
			_delegate.e(COMMON_TAG, "[" + tag + "] " + msg, tr);
			log2File(LEVEL_ERROR, tag, msg, tr);
		}
	};
	public static void ee(String tag, String msg, Throwable tr) {
		if (isLevelEnabled(Log.ERROR)){
			_delegate.e(COMMON_TAG, "[" + tag + "] " + msg, tr);
			log2File(LEVEL_ERROR, tag, msg, tr);
		}
	};
	
	/**
	 * SimpleDateFormat is not thread-safe; it is used only inside the synchronized log2File.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
	/**
	 * Replaced on each swap rather than cleared, so a list handed to saveLogs belongs to its
	 * writer thread alone.
	 */
	private static ArrayList<String> mCachedLog = new ArrayList<String>();
	private static boolean _isExternalStorageAvailable = false;
	private static boolean _isFlushing = false;

	/**
	 * The cache is swapped before saving, so new lines go to a fresh list. The swapped lines are
	 * written when storage is available now; otherwise they are dropped.
	 */
	public static synchronized void flushCached2File(){
		_isFlushing = true;
		ArrayList<String> tobeSavedLogs = mCachedLog;
		mCachedLog = new ArrayList<String>();
		_isExternalStorageAvailable = AndroidUtil.isSdcardExist();
		if(_isExternalStorageAvailable){
			saveLogs(tobeSavedLogs);
		}
		_isFlushing = false;
	}
	
	/**
	 * Splits the message on line breaks and caches one entry per text line, each with the same
	 * timestamp, padded level and tag: "a\nb" at INFO yields two entries that differ only in their
	 * text.
	 */
	private static synchronized void log2File(String level, String tag, String msg, Throwable tr){
		if(FILE_ENABLED){
			// A blank tag becomes this class's tag. A null message writes nothing to the file,
			// although the delegate call has already happened.
			if(null == tag || tag.trim().equals("")) tag = TAG;
			if (null == msg) return;
			
			String now = format.format(new Date());
			BufferedReader br = new BufferedReader(new StringReader(msg), 256);
			String line = null;
			
			tag = "[" + tag + "]";
			tag = StringUtils.fixedLengthString(tag, 24);
			
			try {
				while ((line = br.readLine()) != null) {
					line = now + SPACE + StringUtils.fixedLengthString(level, 5) + SPACE + tag + SPACE + line;
					logToFile(line);
				}
			} catch (IOException ie) {
				// Logged through this class; static synchronized locks are reentrant, so
				// re-entering log2File does not block.
				e(TAG, ie.getMessage());
			}
			if(null != tr){
				StringWriter stringWriter = new StringWriter();
				PrintWriter pw = new PrintWriter(stringWriter);
				tr.printStackTrace(pw);
				msg = stringWriter.toString();
				// The stack trace is cached as one entry, with the time and the unpadded level but
				// no tag.
				msg = now + SPACE + level + msg;
				logToFile(msg);
			}
		}
	}
	
	/**
	 * Reached only through the synchronized log2File, so a flush or another thread never swaps the
	 * cache in the middle of an add.
	 */
	private static void logToFile(String msg){
		// Lines that arrive while _isFlushing is set are dropped rather than cached.
		if(_isFlushing) return;
		
		mCachedLog.add(msg);
		// Uses == rather than >=, which relies on exactly one add per call. Storage is checked
		// here, once per 500 lines, and on each flush.
		if ( mCachedLog.size() == MAX_LOGS_LINE_TO_WRITE_FILE){
			ArrayList<String> tobeSavedLogs = mCachedLog;
			mCachedLog = new ArrayList<String>();
			_isExternalStorageAvailable = AndroidUtil.isSdcardExist();
			if(_isExternalStorageAvailable){
				// This status line goes into the fresh list, because the swap has already
				// happened.
				v(TAG, "have writable external storage, write log file");
				saveLogs(tobeSavedLogs);
			}else{
				v(TAG, "no writable external storage");
			}
		}
	}
	
	private static void saveLogs(final ArrayList<String> tobeSavedLogs) {
		// Each batch gets its own thread, so writes for different batches may overlap; log calls
		// made from this thread wait for the class lock.
		new Thread() {
			public void run() {
				BufferedWriter buf = null;
				try {
					String filename = LibConstants.LOG_FILE_NAME_PRE + "-" + DateUtils.getTodayDateTimeForFilename() + "_1.txt";
					File file = new File(filename);
					// Creates the log directory on first use; if that fails, the FileWriter below
					// throws IOException, which is logged.
					file.getParentFile().mkdirs();
					// Tries the suffixes _1, _2 and so on. Once _11 is reached, it warns and
					// stops, and the file is written to _11 even if it exists, since FileWriter
					// truncates.
					int i = 2;
					while (file.exists()) {
						filename = LibConstants.LOG_FILE_NAME_PRE + "-" + DateUtils.getTodayDateTimeForFilename() + "_" + i + ".txt";
						file = new File(filename);
						if(i > 10){
							w(TAG, "Unexpected error here, so many existed error file.");
							break;
						}else{
							i++;
						}
					}
					v(TAG, "Write log file: " + file.getName());
					
					buf = new BufferedWriter(new FileWriter(filename));
					for(String line : tobeSavedLogs){
						buf.write(line + "\n");
					}
				} catch (IOException ie) {
					e(TAG, "write logs to file error", ie);
				} catch (ClassCastException e) {
					e(TAG , "ClassCastException maybe caused by (String)(tobeSavedLogs.iterator().next())");
				} finally{
					try {
						// The batch is emptied whether or not writing succeeded, so a failed write
						// loses those lines.
						tobeSavedLogs.clear();
						if (null != buf) buf.close(); 
					} catch (IOException ie) {
						e(TAG, "close file stream error", ie);
					}
				}
				
				// Pruning runs after every batch write attempt, including a failed one.
				removeOldDebugLogFiles();
			}
		}.start();
	}
	private static void removeOldDebugLogFiles() {
		try{
			File dir = new File(LibConstants.LOG_FILE_PATH);
			
			if(!dir.exists()){
				return;
			}
			
			// file names are "<prefix>-<date>_<n>.txt"
			int begin = LibConstants.LOG_FILE_PRE.length() + 1;
			// With the ".fljl" prefix, begin is 6, just past the dash; the date field is taken to
			// be as long as the pattern string.
			int end = begin + DateUtils.PATTERN_DATETIME_FILENAME.length(); 
			
			// listFiles returns null on error, and substring throws for names shorter than end;
			// either case lands in the catch below, which logs and abandons the rest of the scan.
			for(File file : dir.listFiles()){
				String filename = file.getName();
				String dateInFilename = filename.substring(begin, end);
				Date old = DateUtils.parseDateInFilename(dateInFilename);
				// Deletes files for which DateUtils.isDaysAgo returns true with
				// KEEP_LATEST_LOG_FILE_DAYS (2); the result of delete is ignored.
				if(DateUtils.isDaysAgo(old, KEEP_LATEST_LOG_FILE_DAYS)){
					file.delete();
				}
			}
		}catch(Exception e){
			e(TAG, e.getMessage());
		}
	}
	
}
