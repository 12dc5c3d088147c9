/*
 * Opens the settings screen the way the editor's menu does, by starting the intent that the menu
 * item fires, then lays the screen out. It checks the titles of the four rows and what each row
 * starts: the first row starts the feedback screen, and the other three start ACTION_VIEW intents.
 * It also checks that Back finishes the screen.
 */
package com.lorvolia.activities;

import static com.lorvolia.activities.StickerScreen.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvolia.utils.CommentUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

/** The settings screen, opened from the editor's menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingActivityTest {

	@After
	public void tearDown() {
		// Runs after every test, so screens opened with track do not carry over into the next
		// test.
		StickerScreen.closeAll();
	}

	@Test
	public void rowsOpenFeedbackAndPagesAndBackCloses() throws Exception {
		LauncherActivity editor = EditorTestSupport.startEditor();
		// Menu item id 0 starts the settings screen; the intent it started is read back and used
		// to build SettingActivity.
		editor.onOptionsItemSelected(new RoboMenuItem(0));
		SettingActivity settings = track(Robolectric.buildActivity(SettingActivity.class,
				shadowOf(editor).getNextStartedActivity())).setup().get();
		// Layout is needed before the checks, because the ListView has child rows only after it
		// has been laid out.
		EditorTestSupport.layout(settings);
		ListView rows = (ListView) settings.findViewById(R.id.listView);
		assertEquals(4, rows.getChildCount());
		int[] titles = { R.string.feedback, R.string.follow_instagram, R.string.like_facebook, R.string.review_googleplay };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(settings.getString(titles[i]),
					((TextView) rows.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
		}

		EditorTestSupport.savePng(settings, "settings.png");
		rows.getChildAt(0).performClick();
		assertEquals(FeedBackActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// The third page has no fixed URL, so for it the test checks only that the data ends with
		// this app's package name.
		String[] pages = { CommentUtils.INSTAGRAM_PAGE_URL, CommentUtils.FACEBOOK_PAGE_URL, null };
		for (int i = 1; i <= 3; i++) {
			rows.getChildAt(i).performClick();
			Intent view = shadowOf(settings).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			if (pages[i - 1] != null) {
				assertEquals(pages[i - 1], view.getDataString());
			} else {
				assertTrue(view.getDataString().endsWith(settings.getPackageName()));
			}
		}

		settings.findViewById(R.id.btnBack).performClick();
		// Back only finishes the screen; no further activity is checked.
		assertTrue(settings.isFinishing());
	}
}
