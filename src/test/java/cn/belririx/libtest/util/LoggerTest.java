/*
 * Checks Logger under Robolectric, where ShadowLog captures console output and ShadowEnvironment
 * sets whether external storage is mounted. The console tests read messages back by Logger's
 * common tag. The file tests switch storage on, log enough entries to start a batch or call
 * flushCached2File, and then poll the folder at LibConstants.LOG_FILE_PATH. Each file test first
 * calls emptyCacheAndFolder, so the file and line counts it asserts start from zero.
 */
package cn.belririx.libtest.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Log;

import cn.belririx.libtest.LibConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
	private static final File DIR = new File(LibConstants.LOG_FILE_PATH);

	@Test
	public void everyLevelReachesAndroidLogUnderCommonTag() {
		Throwable tr = new RuntimeException("boom");
		Logger.v("A", "1"); Logger.vv("A", "2"); Logger.d("A", "3"); Logger.dd("A", "4"); Logger.i("A", "5");
		Logger.ii("A", "6"); Logger.w("A", "7"); Logger.ww("A", "8"); Logger.e("A", "9"); Logger.ee("A", "10");
		Logger.v("B", "1", tr); Logger.vv("B", "2", tr); Logger.d("B", "3", tr); Logger.dd("B", "4", tr); Logger.i("B", "5", tr);
		Logger.ii("B", "6", tr); Logger.w("B", "7", tr); Logger.ww("B", "8", tr); Logger.e("B", "9", tr); Logger.ee("B", "10", tr);
		// Each doubled-letter method logs at the same level as its single-letter pair, so the
		// levels repeat in pairs, and i % 10 indexes both the plain half and the throwable half.
		int[] levels = {Log.VERBOSE, Log.VERBOSE, Log.DEBUG, Log.DEBUG, Log.INFO, Log.INFO, Log.WARN, Log.WARN, Log.ERROR, Log.ERROR};
		// Every message goes out under the tag Love, with the caller's tag moved into a bracketed
		// prefix: tag A with message 3 becomes "[A] 3".
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Love");
		assertEquals(20, logs.size());
		for (int i = 0; i < 20; i++) {
			ShadowLog.LogItem item = logs.get(i);
			assertEquals(levels[i % 10], item.type);
			assertEquals((i < 10 ? "[A] " : "[B] ") + (i % 10 + 1), item.msg);
			// The first ten calls pass no throwable, so their captured items carry none.
			assertSame(i < 10 ? null : tr, item.throwable);
		}
	}

	@Test
	public void formattedLogFallsBackToTheTemplate() {
		// Arguments are applied as with String.format. A template without arguments keeps a lone
		// %, and a conversion that does not match its argument leaves the raw template.
		Logger._d("F", "%d-%s", 7, "x");
		Logger._d("F", "100%");
		Logger._d("F", "%d", "not a number");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Love");
		assertEquals("[F] 7-x", logs.get(0).msg);
		assertEquals("[F] 100%", logs.get(1).msg);
		assertEquals("[F] %d", logs.get(2).msg);
	}

	@Test
	public void fiveHundredthEntryWritesABatchOnlyWithStorage() throws Exception {
		emptyCacheAndFolder();
		assertEquals(0, logFiles().length);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A blank tag is written as Logger, and a two-line message becomes two file lines.
		Logger.i(" ", "first\nsecond");
		Logger.w("Tag", "caught", new IllegalStateException("bad"));
		// Together with the calls above, these entries bring the cache to the batch size, so the
		// write starts without a flush.
		fill(496, "line");
		List<String> lines = waitForFile("line 495");
		File file = logFiles()[0];
		// The name is .fljl- followed by the filename date pattern and a _1 suffix.
		assertTrue(file.getName(), file.getName().matches("\\.fljl-\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d_1\\.txt"));
		// Each line starts with month.day_hour:minute:second_millis and a space.
		String stamp = "\\d\\d\\.\\d\\d_\\d\\d:\\d\\d:\\d\\d_\\d{3} ";
		assertTrue(lines.get(0), lines.get(0).matches(stamp + "INFO  \\[Logger\\] {17}first"));
		assertTrue(lines.get(1), lines.get(1).matches(stamp + "INFO  \\[Logger\\] {17}second"));
		// The level is padded to six characters and the bracketed tag to 25: [Logger] is 8 plus 17
		// spaces, [Tag] 5 plus 20, and [Test] 6 plus 19.
		assertTrue(lines.get(2), lines.get(2).matches(stamp + "WARN  \\[Tag\\] {20}caught"));
		// The throwable follows its message as a WARN line carrying its class and text.
		assertTrue(lines.get(3), lines.get(3).matches(stamp + "WARN.*IllegalStateException: bad"));
		// Verbose entries are written as TRACE.
		assertTrue(lines.get(lines.size() - 1), lines.get(lines.size() - 1).matches(stamp + "TRACE \\[Test\\] {19}line 495"));
		// lines cached while the batch was written stay for the next write
		file.delete();
		Logger.flushCached2File();
		// The wait ends when the last line ends with _1.txt, the suffix of the log file name.
		lines = waitForFile("_1.txt");
		assertEquals(2, lines.size());
		assertTrue(lines.get(0), lines.get(0).endsWith("have writable external storage, write log file"));
	}

	@Test
	public void writingRemovesLogFilesTwoDaysOld() throws Exception {
		emptyCacheAndFolder();
		SimpleDateFormat format = new SimpleDateFormat(DateUtils.PATTERN_DATETIME_FILENAME);
		long now = System.currentTimeMillis();
		// Both names use the real file pattern: one file is three days old, beyond the two-day
		// limit, and the other is an hour old.
		File old = new File(DIR, ".fljl-" + format.format(new Date(now - 3 * 24 * 3600 * 1000L)) + "_1.txt");
		File recent = new File(DIR, ".fljl-" + format.format(new Date(now - 3600 * 1000L)) + "_1.txt");
		assertTrue(old.createNewFile() && recent.createNewFile());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		fill(500, "line");
		// The old file is deleted during the background write, so this polls up to 200 times at 50
		// ms, about 10 seconds.
		for (int i = 0; i < 200 && old.exists(); i++) {
			Thread.sleep(50);
		}
		assertFalse(old.exists());
		assertTrue(recent.exists());
	}

	@Test
	public void flushWritesPendingLinesAfterABatchWithoutStorage() throws Exception {
		emptyCacheAndFolder();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Logger.i("Flush", "one");
		Logger.w("Flush", "two");
		Logger.d("Flush", "three");
		// Three entries are far below the batch size, so only the flush writes them.
		Logger.flushCached2File();
		List<String> lines = waitForFile("three");
		// Exactly three lines show that emptyCacheAndFolder left nothing cached.
		assertEquals(3, lines.size());
		assertTrue(lines.get(0).endsWith(" one") && lines.get(1).endsWith(" two"));
	}

	/** Empties the log folder, then the cache through a batch without storage, whatever earlier tests left. */
	private static void emptyCacheAndFolder() {
		// With storage removed, the 500-entry batch below reaches no file. Running it therefore
		// clears the cache without creating anything in the folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		DIR.mkdirs();
		for (File file : logFiles()) {
			file.delete();
		}
		fill(500, "removed");
		// Handles any remainder the same way, since storage is still removed.
		Logger.flushCached2File();
	}

	private static void fill(int count, String msg) {
		for (int i = 0; i < count; i++) {
			Logger.v("Test", msg + " " + i);
		}
	}

	private static File[] logFiles() {
		File[] files = DIR.listFiles();
		// listFiles returns null when the folder is missing or unreadable. An empty array keeps
		// the callers' length checks working.
		return files == null ? new File[0] : files;
	}

	/** Files are written on a background thread: waits until the one log file ends with its last line. */
	private static List<String> waitForFile(String last) throws Exception {
		for (int i = 0; i < 200; i++) {
			File[] files = logFiles();
			// Exactly one file is required, so a stray second file keeps the wait going until it
			// times out.
			if (files.length == 1) {
				List<String> lines = Files.readAllLines(files[0].toPath());
				if (!lines.isEmpty() && lines.get(lines.size() - 1).endsWith(last)) return lines;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no log file ending with " + last);
	}
}
