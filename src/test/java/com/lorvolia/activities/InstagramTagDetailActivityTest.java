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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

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
		Activity a = track(Robolectric.buildActivity(InstagramTagDetailActivity.class, intent)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView);

		List<Integer> likes = loadAll(list, R.id.tv_like_cnt, R.id.tv_like_cnt2);
		assertTrue(likes.size() > 2);
		assertSortedDown(likes);

		a.findViewById(R.id.btnComment).performClick();
		assertSortedDown(loadAll(list, R.id.tv_comment_cnt, R.id.tv_comment_cnt2));

		a.findViewById(R.id.btnNew).performClick();
		assertEquals(likes.size(), loadAll(list, R.id.tv_like_cnt, R.id.tv_like_cnt2).size());

		View row = list.getAdapter().getView(0, null, list);
		assertTrue(((TextView) row.findViewById(R.id.tv_username)).getText().length() > 0);
		row.findViewById(R.id.second_tag_layout).performClick();
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().startsWith("http://"));
	}

	/**
	 * Binds the pending row until the endless list stops growing (10 s at most) and reads
	 * one number of each item, two items to a row.
	 */
	private static List<Integer> loadAll(ListView list, int first, int second) throws Exception {
		for (int i = 0; i < 200; i++) {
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
		assertNotNull("paging did not end", adapter.getItem(adapter.getCount() - 1));
		List<Integer> out = new ArrayList<Integer>();
		for (int r = 0; r < adapter.getCount(); r++) {
			View row = adapter.getView(r, null, list);
			out.add(Integer.valueOf(((TextView) row.findViewById(first)).getText().toString()));
			if (row.findViewById(R.id.second_tag_layout).getVisibility() == View.VISIBLE) {
				out.add(Integer.valueOf(((TextView) row.findViewById(second)).getText().toString()));
			}
		}
		return out;
	}

	private static void assertSortedDown(List<Integer> counts) {
		for (int i = 1; i < counts.size(); i++) {
			assertTrue(counts + " not sorted", counts.get(i - 1) >= counts.get(i));
		}
	}
}
