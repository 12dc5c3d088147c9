/*
 * Drives FeedBackActivity under Robolectric against a live feedback server. It checks posting, the
 * latest, FAQ and my-questions tabs, paging to the end, and when replies show. Every test opens
 * the screen through open() and reads rows only through the adapter wrapped in the list's
 * HeaderViewListAdapter, because the question form lives in the list's header. Server answers
 * reach the screen through the main looper, so each action is followed by waitFor, which idles
 * that looper until a condition holds; post and click build on it. serverIds reads the server
 * directly, so the order on screen can be compared with the server's own.
 */
package com.lorvolia.activities;

import static com.lorvolia.activities.StickerScreen.track;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorvolia.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** FeedBackActivity against the replacement server (stubs/server, must be running). */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

	@After
	public void tearDown() {
		// Runs after every test, pass or fail; every activity built in this class went through
		// track first.
		StickerScreen.closeAll();
	}

	@Test
	public void submittedQuestionsHeadTheListAndComeBackUnderMyQuestions() throws Exception {
		final Activity a = open();
		// The first page of latest must already be in place, so the header exists and question
		// rows start at index 0 of the wrapped adapter.
		assertTrue(rows(a) > 0);
		EditText content = (EditText) header(a).findViewById(R.id.feed_content);

		// Whitespace only counts as empty: the submit is refused with the please_input toast,
		// which also becomes toast number one for the refresh wait below.
		content.setText("   ");
		header(a).findViewById(R.id.feed_submit).performClick();
		assertEquals(a.getString(R.string.please_input), ShadowToast.getTextOfLatestToast());

		// nanoTime makes the texts unique, so questions left on the server by earlier runs can't
		// match them.
		final String q1 = "first question " + System.nanoTime(), q2 = "second question " + System.nanoTime();
		post(a, q1);
		post(a, q2);
		// A new question goes on top, so the second post sits above the first.
		assertEquals(q2, row(a, 0).get("question"));
		assertEquals(q1, row(a, 1).get("question"));

		// My questions, reloaded from the server: exactly the two posted with this install's id.
		a.findViewById(R.id.my_q).performClick();
		// Waits for exactly two rows, the install's own questions replacing the latest list.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(a) == 2;
			}
		});
		// Kept by identity: a reload fills the list with new row objects, so a changed first
		// object shows the refresh has landed even when the texts are equal.
		final Object cached = row(a, 0);
		a.findViewById(R.id.refrash).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The please_input toast is count 1, so more than 1 means the refresh raised a
				// toast of its own; either way the wait ends and the assertions decide.
				return ShadowToast.shownToastCount() > 1 || (rows(a) > 0 && row(a, 0) != cached);
			}
		});
		// After the reload the list still holds only the two questions, newest first.
		assertEquals(2, rows(a));
		assertEquals(q2, row(a, 0).get("question"));
		assertEquals(q1, row(a, 1).get("question"));
	}

	@Test
	public void loadMoreAfterAPostAndATabSwitchShowsEachQuestionOnceInTheServersOrder() throws Exception {
		// The server keeps posted questions; make sure "latest" has more than one page.
		int have = serverIds(FeedBackActivity.ALLFEEDBACK).size();
		// Posts seeds until the server holds at least LOADNUM + 1 questions, one more than a page;
		// if have is already above LOADNUM, nothing is sent. With LOADNUM 10 and 4 stored, i runs
		// from 4 to 10: seven posts, 11 stored.
		for (int i = have; i <= FeedBackActivity.LOADNUM; i++) {
			List<org.apache.http.NameValuePair> p = new ArrayList<org.apache.http.NameValuePair>();
			p.add(new org.apache.http.message.BasicNameValuePair("appname", FeedBackActivity.APP_NAME));
			p.add(new org.apache.http.message.BasicNameValuePair("author", "test-seed"));
			p.add(new org.apache.http.message.BasicNameValuePair("content", "seed question " + i));
			// Goes straight to the server's newfeedback endpoint, not through the screen, so the
			// activity has no cache yet when it opens.
			NetworkUtils.sendPost(FeedBackActivity.URLBASE + "/newfeedback", p);
		}

		Activity a = open();
		// Only one page shows at first, although the server holds more.
		assertEquals(FeedBackActivity.LOADNUM, rows(a));
		post(a, "one more question " + System.nanoTime());
		// The post adds its row on top of the shown page without a reload.
		assertEquals(FeedBackActivity.LOADNUM + 1, rows(a));
		// Back on "latest", the first page of its cache is shown; the cache holds one row more.
		click(a, R.id.faq);
		// click waits for the wrapped adapter's change notice, so the count read next belongs to
		// the latest tab.
		click(a, R.id.latest);
		assertEquals(FeedBackActivity.LOADNUM, rows(a));
		// Paging on must neither repeat the row pushed past the page boundary nor skip one: the
		// ids must equal the server's full list, in order.
		loadToTheEnd(a);
		assertEquals(serverIds(FeedBackActivity.ALLFEEDBACK), shownIds(a));
	}

	@Test
	public void aQuestionPostedOnTheFaqTabGoesToLatestAndMyQuestionsOnly() throws Exception {
		Activity a = open();
		// Remembers the FAQ rows so the post can be shown to leave them unchanged.
		click(a, R.id.faq);
		List<Object> faq = shownIds(a);
		String q = "asked on the faq tab " + System.nanoTime();
		post(a, q);
		assertEquals(faq, shownIds(a));
		// The FAQ tab keeps its own requests.
		loadToTheEnd(a);
		// Paging from the FAQ tab must still fetch the FAQ list, not the latest one the post went
		// to.
		assertEquals(serverIds(FeedBackActivity.FAQFEEDBACK), shownIds(a));

		click(a, R.id.latest);
		// The new question heads both latest and my questions.
		assertEquals(q, row(a, 0).get("question"));
		click(a, R.id.my_q);
		assertEquals(q, row(a, 0).get("question"));
	}

	@Test
	public void replyShowsOnlyWhereThereIsOneAndEveryFaqHasOne() throws Exception {
		final Activity a = open();
		// Checked on latest first, where rows with and without replies can both appear.
		assertRepliesShownOnlyWhenPresent(a);
		// Its identity tells when the FAQ page has replaced the latest rows.
		final Object latestFirst = row(a, 0);
		a.findViewById(R.id.faq).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(a) > 0 && row(a, 0) != latestFirst;
			}
		});
		for (int i = 0; i < rows(a); i++) {
			// Every FAQ row carries a non-empty report; a missing one fails with a
			// NullPointerException here.
			assertTrue(((String) row(a, i).get("report")).length() > 0);
		}
		assertRepliesShownOnlyWhenPresent(a);
	}

	/**
	 * For each row, binds a fresh view and expects question_view to be VISIBLE exactly when report
	 * is neither null nor empty, and GONE otherwise.
	 */
	private static void assertRepliesShownOnlyWhenPresent(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.question_list);
		for (int i = 0; i < rows(a); i++) {
			Object reply = row(a, i).get("report");
			boolean has = reply != null && !reply.equals("");
			// A null convertView builds a new row, so no visibility can carry over from another
			// recycled row.
			View v = adapter(a).getView(i, null, list);
			assertEquals(has ? View.VISIBLE : View.GONE, v.findViewById(R.id.question_view).getVisibility());
		}
	}

	/** Posts a question from the header and waits until its answer has come (the field is emptied). */
	private static void post(Activity a, String question) throws Exception {
		final EditText content = (EditText) header(a).findViewById(R.id.feed_content);
		content.setText(question);
		header(a).findViewById(R.id.feed_submit).performClick();
		// Waiting on the field rather than the list keeps this usable on the FAQ tab, where a post
		// adds no row.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return content.getText().length() == 0;
			}
		});
	}

	/** Clicks and waits until the list changes or a toast tells the end. */
	private static void click(Activity a, int id) throws Exception {
		// A one-element array lets the anonymous observer count, since inner classes capture only
		// final locals.
		final int[] changes = { 0 };
		// Toasts already shown are the baseline, so only a toast raised by this click ends the
		// wait.
		final int toasts = ShadowToast.shownToastCount();
		DataSetObserver observer = new DataSetObserver() {
			public void onChanged() {
				changes[0]++;
			}
		};
		// Registered before the click, so a change the click makes at once is not missed.
		adapter(a).registerDataSetObserver(observer);
		a.findViewById(id).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return changes[0] > 0 || ShadowToast.shownToastCount() > toasts;
			}
		});
		// Removed again so observers don't pile up over the repeated clicks of loadToTheEnd.
		adapter(a).unregisterDataSetObserver(observer);
	}

	private static void loadToTheEnd(Activity a) throws Exception {
		// Reset so the loop's count starts at zero and the first toast after it stops the loop.
		ShadowToast.reset();
		// At most 50 load-more clicks; each waits for new rows or a toast, and the toast that
		// stops the loop must be the_end.
		for (int n = 0; n < 50 && ShadowToast.shownToastCount() == 0; n++) {
			click(a, R.id.loading_feed);
		}
		assertEquals(a.getString(R.string.the_end), ShadowToast.getTextOfLatestToast());
	}

	private static List<Object> shownIds(Activity a) {
		List<Object> ids = new ArrayList<Object>();
		for (int i = 0; i < rows(a); i++) {
			// String.valueOf makes the ids compare equal to the strings read from the server's
			// JSON, whatever type the row holds.
			ids.add(String.valueOf(row(a, i).get("question_id")));
		}
		return ids;
	}

	/** Every question of a list, in the server's order, read page by page. */
	private static List<Object> serverIds(String list) throws Exception {
		List<Object> ids = new ArrayList<Object>();
		// An empty after asks for the first page; each reply's data.after is the cursor for the
		// next.
		String after = "";
		while (true) {
			// limit=100 reads in bigger steps than the screen's pages; only the order is compared.
			JSONObject page = new JSONObject(NetworkUtils.sendGet(FeedBackActivity.URLBASE, "appname="
					+ FeedBackActivity.APP_NAME + "&t=" + list + "&limit=100&after=" + after));
			// The loop ends only on a status other than ok; the ids read up to then are the
			// result.
			if (!"ok".equals(page.getString("status"))) {
				return ids;
			}
			JSONArray notes = page.getJSONObject("data").getJSONArray("notes");
			for (int i = 0; i < notes.length(); i++) {
				ids.add(notes.getJSONObject(i).getString("id"));
			}
			after = page.getJSONObject("data").getString("after");
		}
	}

	/** Opens the screen the way Settings does and waits for the first page of "latest". */
	private static Activity open() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class);
		// setup() runs create, start and resume; track is handed the controller before that.
		final Activity a = track(Robolectric.buildActivity(FeedBackActivity.class, intent)).setup().get();
		// The first page arrives asynchronously, so the activity is returned only once rows exist.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(a) > 0;
			}
		});
		return a;
	}

	private static ListAdapter adapter(Activity a) {
		// Unwrapping skips the header, so index 0 is the first question, not the form.
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.question_list)).getAdapter())
				.getWrappedAdapter();
	}

	private static View header(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.question_list);
		// Outer position 0 is the header. Text set on one returned header view is seen when
		// another call clicks submit, so both calls reach the same form.
		return list.getAdapter().getView(0, null, list);
	}

	private static int rows(Activity a) {
		return adapter(a).getCount();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> row(Activity a, int i) {
		// Rows are maps; the keys used here are question, report and question_id.
		return (Map<String, Object>) adapter(a).getItem(i);
	}

	/** Runs the main looper until the condition holds (10 s at most), then lets late messages in. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		// 200 rounds of about 50 ms make the 10 s limit.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				// After success, 100 ms more and one more idle let replies still in flight run
				// before the test reads on.
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			Thread.sleep(50);
		}
		// Reached only if the condition stayed false through every round.
		fail("timed out");
	}
}
