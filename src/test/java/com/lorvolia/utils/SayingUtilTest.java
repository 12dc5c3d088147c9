/*
 * Checks that SayingUtil.getNeedSayingInfos closes the sayings database after each read. It counts
 * how many of the process's open file descriptors point at the database file before two reads and
 * after them, and the counts must match. It first waits, up to ten seconds, for the application's
 * own startup read to set its sayingInfos field, so a handle from that read can't change the count
 * partway through.
 */
package com.lorvolia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** The sayings the text screen offers, read from the database copied out of the assets. */
@RunWith(RobolectricTestRunner.class)
public class SayingUtilTest {

	@Test
	public void eachReadOfSayingsLeavesNoDatabaseOpen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The app reads its own sayings on a thread as it starts; that read ends first.
		long end = System.currentTimeMillis() + 10000;
		// Polls every 20 ms; if the field is still null after ten seconds the test goes on anyway.
		while (ReflectionHelpers.getField(app, "sayingInfos") == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		int before = openFiles(app.getDatabasePath("sayings.db"));
		assertFalse(SayingUtil.getNeedSayingInfos(20, app).isEmpty());
		SayingUtil.getNeedSayingInfos(20, app);
		assertEquals(before, openFiles(app.getDatabasePath("sayings.db")));
	}

	/** How many of this process's open files are the given one (Linux lists them in /proc). */
	private static int openFiles(File file) throws Exception {
		// The canonical path is used because the links read below hold resolved paths.
		String path = file.getCanonicalPath();
		int count = 0;
		// Each entry in /proc/self/fd is a symbolic link to the file that descriptor has open, so
		// this count works only where /proc exists.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				// A descriptor closed between the listing and this read throws, and it is skipped
				// by the catch below.
				count += Files.readSymbolicLink(fd.toPath()).toString().equals(path) ? 1 : 0;
			} catch (Exception e) {
				// closed while listed
			}
		}
		return count;
	}
}
