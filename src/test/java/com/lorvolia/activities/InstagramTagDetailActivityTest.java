/*
 * Tests the endless tag-detail list of InstagramTagDetailActivity under Robolectric against a
 * running server. It covers the like and comment sorts, a page landing on the tab that asked for
 * it, and an empty page ending the paging. The adapter shows two media items to a row and keeps a
 * pending row, with a null item, at the end. Binding that row asks for the next page, so loadAll
 * stands in for scrolling by binding it until its item is non-null. One test parks the AsyncTask
 * fetches in a list so it can run them at chosen moments, then restores the executor.
 */
package com.lorvolia.activities;

import static com.lorvolia.activities.StickerScreen.track;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvolia.data.TagDetailBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** InstagramTagDetailActivity against the replacement server (stubs/server, must be running). */
@RunWith(RobolectricTestRunner.class)
public class InstagramTagDetailActivityTest {

	@After
	public void tearDown() {
		StickerScreen.closeAll();
	}

	@Test
	public void listsTheTagsMediaInEachSortAndOpensTheTappedOne() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstagramTagDetailActivity.class);
		// After setup the screen shows the like sort, which the first loadAll reads.
		Activity a = track(Robolectric.buildActivity(InstagramTagDetailActivity.class, intent)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView);

		// Each row gives one or two like counts, so likes is a flat list in display order.
		List<Integer> likes = loadAll(list, R.id.tv_like_cnt, R.id.tv_like_cnt2);
		// More than two items means at least two rows, so the sort check spans rows.
		assertTrue(likes.size() > 2);
		assertSortedDown(likes);

		// The comment tab lists the items ordered by comment count, highest first.
		a.findViewById(R.id.btnComment).performClick();
		assertSortedDown(loadAll(list, R.id.tv_comment_cnt, R.id.tv_comment_cnt2));

		a.findViewById(R.id.btnNew).performClick();
		// The new tab has its own order but as many items as the like tab.
		assertEquals(likes.size(), loadAll(list, R.id.tv_like_cnt, R.id.tv_like_cnt2).size());

		// Row 0 bound fresh; tapping its second item must start an ACTION_VIEW intent for an http
		// URL.
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(((TextView) row.findViewById(R.id.tv_username)).getText().length() > 0);
		row.findViewById(R.id.second_tag_layout).performClick();
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().startsWith("http://"));
	}

	@Test
	public void aPageGoesToTheTabThatAskedForIt() throws Exception {
		// The fetches wait here, so the test decides when each one runs.
		final List<Runnable> fetches = new ArrayList<Runnable>();
		// Every AsyncTask passed to execute is parked in fetches instead of running.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable fetch) {
				fetches.add(fetch);
			}
		});
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstagramTagDetailActivity.class);
		Activity a = track(Robolectric.buildActivity(InstagramTagDetailActivity.class, intent)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView);
		list.getAdapter().getView(0, null, list); // the like tab asks for its first page
		// run does the background work on a thread; the result is delivered through the main
		// looper, which isn't idled yet, so the like page hasn't landed when the tab changes.
		run(fetches);
		// The user switches tabs before that page lands; the comment tab asks for its own.
		a.findViewById(R.id.btnComment).performClick();
		list.getAdapter().getView(0, null, list);
		// Idling now delivers the like page after the switch; the comment tab must not take it.
		shadowOf(Looper.getMainLooper()).idle();
		list.getAdapter().getView(0, null, list); // its page is still on the way: no second request
		run(fetches);
		// null restores the default executor, so loadAll's later fetches run on their own.
		ShadowPausedAsyncTask.overrideExecutor(null);

		// The comment tab must be sorted by comments, which fails if the like page was added to
		// it.
		List<Integer> comments = loadAll(list, R.id.tv_comment_cnt, R.id.tv_comment_cnt2);
		assertSortedDown(comments);
		a.findViewById(R.id.btnLike).performClick();
		List<Integer> likes = loadAll(list, R.id.tv_like_cnt, R.id.tv_like_cnt2);
		assertSortedDown(likes);
		// Both tabs end with the same number of items, so no page went to the wrong tab or came
		// twice.
		assertEquals(comments.size(), likes.size());
	}

	/**
	 * Runs each parked fetch on its own thread, one after another, waiting for each to finish; the
	 * UI sees the results only once the main looper is idled.
	 */
	private static void run(List<Runnable> fetches) throws Exception {
		for (Runnable fetch : fetches) {
			Thread t = new Thread(fetch);
			t.start();
			t.join();
		}
		fetches.clear();
	}

	@Test
	public void anEmptyPageEndsThePaging() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstagramTagDetailActivity.class);
		Activity a = track(Robolectric.buildActivity(InstagramTagDetailActivity.class, intent)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView);
		ListAdapter adapter = list.getAdapter();
		// Binds the last row until there are at least two rows, a page row plus the pending row,
		// or 200 rounds pass.
		for (int i = 0; i < 200 && adapter.getCount() < 2; i++) {
			adapter.getView(adapter.getCount() - 1, null, list); // asks for the first page
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The server's answer for the next page holds no media.
		((InstagramTagDetailActivity.FetchItemsReadyListener) adapter).onItemsReady(new ArrayList<TagDetailBean>());
		// After an empty onItemsReady the last row holds real media rather than the pending null,
		// so binding it asks for nothing more.
		adapter.getView(adapter.getCount() - 1, null, list);
		assertNotNull("paging did not end", adapter.getItem(adapter.getCount() - 1));
	}

	/**
	 * Binds the pending row until the endless list stops growing (10 s at most) and reads
	 * one number of each item, two items to a row.
	 */
	private static List<Integer> loadAll(ListView list, int first, int second) throws Exception {
		// 200 rounds of 50 ms make the 10 s limit.
		for (int i = 0; i < 200; i++) {
			// Read before and after idling: if a delivery swapped the list's adapter, the check
			// starts again instead of trusting a stale one.
			ListAdapter adapter = list.getAdapter();
			shadowOf(Looper.getMainLooper()).idle();
			if (adapter == list.getAdapter() && adapter.getCount() > 0
					&& adapter.getItem(adapter.getCount() - 1) != null) {
				break; // no pending row left: the last page has come
			}
			// Binding the pending row is what asks for the next page, as scrolling to it would.
			adapter.getView(adapter.getCount() - 1, null, list);
			Thread.sleep(50);
		}
		// The adapter asks once more after the empty page; let that answer land before a tab change.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ListAdapter adapter = list.getAdapter();
		// Fails if the 10 s ran out with the pending row still last.
		assertNotNull("paging did not end", adapter.getItem(adapter.getCount() - 1));
		List<Integer> out = new ArrayList<Integer>();
		// Binds every row fresh and reads the first item's count, and the second's only when its
		// layout is visible, as a row can hold one item.
		for (int r = 0; r < adapter.getCount(); r++) {
			View row = adapter.getView(r, null, list);
			// Count texts must be plain integers; anything else throws NumberFormatException.
			out.add(Integer.valueOf(((TextView) row.findViewById(first)).getText().toString()));
			if (row.findViewById(R.id.second_tag_layout).getVisibility() == View.VISIBLE) {
				out.add(Integer.valueOf(((TextView) row.findViewById(second)).getText().toString()));
			}
		}
		return out;
	}

	private static void assertSortedDown(List<Integer> counts) {
		for (int i = 1; i < counts.size(); i++) {
			// Non-increasing: equal neighbours pass, and the message shows the whole list.
			assertTrue(counts + " not sorted", counts.get(i - 1) >= counts.get(i));
		}
	}
}
