/*
 * Checks that MyCacheMap, made with a file path and a size of 10, keeps rows queued at its head
 * and tail in RAM, writes them to the file once, and reads them back in the same order. It also
 * checks that a read at an offset past the RAM rows returns the rows stored at those lines of the
 * file. Every test starts from an empty file because setUp deletes it, and each new MyCacheMap on
 * the same path sees what earlier instances wrote.
 */
package com.lorvolia.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The feedback screen's two-level cache: rows in RAM, one row per line in a file. */
@RunWith(RobolectricTestRunner.class)
public class CacheMapTest {

	private String path;

	@Before
	public void setUp() {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "questions.cache");
		// Deleting first keeps rows from an earlier test out of the counts; on a missing file
		// delete just returns false.
		file.delete();
		path = file.getPath();
	}

	@Test
	public void rowsQueuedAroundTheFileAreWrittenOnceAndReadBackAsQueued() {
		MyCacheMap first = new MyCacheMap(null, path, 10);
		first.writeCacheEndRAM(rows(2, 2));
		first.writeCacheROM();

		// The next screen reads the file, then a post goes to the head and a page to the tail.
		MyCacheMap cache = new MyCacheMap(null, path, 10);
		cache.readCache(0);
		cache.writeCacheHeadRAM(rows(1, 1));
		cache.writeCacheEndRAM(rows(3, 3));
		cache.writeCacheROM();
		// The second writeCacheROM must add nothing: rows 2, then 1 and 3, make a count of 3, not
		// 5.
		cache.writeCacheROM();
		assertEquals(3, cache.getCacheROMCount());

		MyCacheMap again = new MyCacheMap(null, path, 10);
		// A fresh instance has only the file to count from, so 3 here shows the rows reached the
		// disk.
		assertEquals(3, again.getCacheROMCount());
		// The list read from the file must equal the one held in RAM, with the head row before the
		// file's row and the tail row after it.
		assertEquals(cache.getCacheList(), again.readCache(0));
	}

	@Test
	public void aPageReadPastRamKeepsEachRowAtItsLine() {
		MyCacheMap first = new MyCacheMap(null, path, 10);
		first.writeCacheEndRAM(rows(1, 25));
		first.writeCacheROM();

		MyCacheMap cache = new MyCacheMap(null, path, 10);
		// Offset 20 is past the 10 rows held in RAM, so rows 21 to 25 must come from those lines
		// of the file.
		assertEquals(rows(21, 25), cache.readCache(20));
		// Reading offset 0 after that page still gives rows 1 to 10, so the earlier read did not
		// shift any row.
		assertEquals(rows(1, 10), cache.readCache(0));
	}

	/** Questions from to last, as the feedback screen keeps them. */
	private static List<HashMap<String, Object>> rows(int from, int last) {
		List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		for (int id = from; id <= last; id++) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("question_id", id);
			// Only the last digit varies, as id % 10: id 12 ends in 2 and id 20 in 0, so times
			// repeat every ten rows.
			row.put("question_time", "05-01-2024 10:0" + id % 10);
			row.put("question_model", "Pixel");
			row.put("question", "What's new in 第" + id + "版?");
			row.put("report", "");
			rows.add(row);
		}
		return rows;
	}
}
