package com.lorvolia.activities;

import static com.lorvolia.activities.StickerScreen.track;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorvolia.utils.NetworkUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** FeedBackActivity against the replacement server (stubs/server, must be running). */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

	@After
	public void tearDown() {
		StickerScreen.closeAll();
	}

	@Test
	public void submittedQuestionsHeadTheListAndComeBackUnderMyQuestions() throws Exception {
		final Activity a = open();
		assertTrue(rows(a) > 0);
		EditText content = (EditText) header(a).findViewById(R.id.feed_content);

		content.setText("   ");
		header(a).findViewById(R.id.feed_submit).performClick();
		assertEquals(a.getString(R.string.please_input), ShadowToast.getTextOfLatestToast());

		final String q1 = "first question " + System.nanoTime(), q2 = "second question " + System.nanoTime();
		for (final String q : new String[] { q1, q2 }) {
			content.setText(q);
			header(a).findViewById(R.id.feed_submit).performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return rows(a) > 0 && q.equals(row(a, 0).get("question"));
				}
			});
		}
		assertEquals(q1, row(a, 1).get("question"));

		// My questions, reloaded from the server: exactly the two posted with this install's id.
		a.findViewById(R.id.my_q).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(a) == 2;
			}
		});
		final Object cached = row(a, 0);
		a.findViewById(R.id.refrash).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > 1 || (rows(a) > 0 && row(a, 0) != cached);
			}
		});
		assertEquals(2, rows(a));
		assertEquals(q2, row(a, 0).get("question"));
		assertEquals(q1, row(a, 1).get("question"));
	}

	@Test
	public void loadMoreAddsPagesBelowUntilTheEnd() throws Exception {
		// The server keeps posted questions; make sure "latest" has more than one page.
		String all = NetworkUtils.sendGet(FeedBackActivity.URLBASE, "appname=" + FeedBackActivity.APP_NAME
				+ "&t=" + FeedBackActivity.ALLFEEDBACK + "&limit=100");
		int have = new JSONObject(all).getJSONObject("data").getJSONArray("notes").length();
		for (int i = have; i <= FeedBackActivity.LOADNUM; i++) {
			List<org.apache.http.NameValuePair> p = new ArrayList<org.apache.http.NameValuePair>();
			p.add(new org.apache.http.message.BasicNameValuePair("appname", FeedBackActivity.APP_NAME));
			p.add(new org.apache.http.message.BasicNameValuePair("author", "test-seed"));
			p.add(new org.apache.http.message.BasicNameValuePair("content", "seed question " + i));
			NetworkUtils.sendPost(FeedBackActivity.URLBASE + "/newfeedback", p);
		}

		final Activity a = open();
		assertEquals(FeedBackActivity.LOADNUM, rows(a));
		Object first = row(a, 0).get("question_id");
		for (int n = 0; n < 30 && !a.getString(R.string.the_end).equals(ShadowToast.getTextOfLatestToast()); n++) {
			final int before = rows(a);
			a.findViewById(R.id.loading_feed).performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return rows(a) > before || ShadowToast.shownToastCount() > 0;
				}
			});
		}
		assertEquals(a.getString(R.string.the_end), ShadowToast.getTextOfLatestToast());
		assertTrue(rows(a) > FeedBackActivity.LOADNUM);
		assertEquals(first, row(a, 0).get("question_id"));
		HashSet<Object> ids = new HashSet<Object>();
		for (int i = 0; i < rows(a); i++) {
			assertTrue("row " + i + " shown twice", ids.add(row(a, i).get("question_id")));
		}
	}

	@Test
	public void replyShowsOnlyWhereThereIsOneAndEveryFaqHasOne() throws Exception {
		final Activity a = open();
		assertRepliesShownOnlyWhenPresent(a);
		final Object latestFirst = row(a, 0);
		a.findViewById(R.id.faq).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(a) > 0 && row(a, 0) != latestFirst;
			}
		});
		for (int i = 0; i < rows(a); i++) {
			assertTrue(((String) row(a, i).get("report")).length() > 0);
		}
		assertRepliesShownOnlyWhenPresent(a);
	}

	private static void assertRepliesShownOnlyWhenPresent(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.question_list);
		for (int i = 0; i < rows(a); i++) {
			Object reply = row(a, i).get("report");
			boolean has = reply != null && !reply.equals("");
			View v = adapter(a).getView(i, null, list);
			assertEquals(has ? View.VISIBLE : View.GONE, v.findViewById(R.id.question_view).getVisibility());
		}
	}

	/** Opens the screen the way Settings does and waits for the first page of "latest". */
	private static Activity open() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class);
		final Activity a = track(Robolectric.buildActivity(FeedBackActivity.class, intent)).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(a) > 0;
			}
		});
		return a;
	}

	private static ListAdapter adapter(Activity a) {
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.question_list)).getAdapter())
				.getWrappedAdapter();
	}

	private static View header(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.question_list);
		return list.getAdapter().getView(0, null, list);
	}

	private static int rows(Activity a) {
		return adapter(a).getCount();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> row(Activity a, int i) {
		return (Map<String, Object>) adapter(a).getItem(i);
	}

	/** Runs the main looper until the condition holds (10 s at most), then lets late messages in. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}
}
