/*
 * A test of the editor's Random button. roll taps it, checks that it is locked right after the
 * tap, advances the main looper three seconds and checks that it is clickable again, so every roll
 * waits out the lock. The test rolls until three different theme file paths have been seen,
 * checking the text colour and typeface on each roll, then sets a background of the user's own and
 * checks that five more rolls leave it in place.
 */
package com.lorvolia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;

import com.lorvolia.MyApp;
import com.lorvolia.activities.EditorTestSupport;
import com.lorvolia.activities.LauncherActivity;
import com.lorvolia.activities.R;
import com.lorvolia.activities.StickerScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** Random on the main tools: a random font and theme, but a background of the user's own stays. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherBottomMainToolFragmentTest {

	private void roll(View random) {
		random.performClick();
		assertTrue(!random.isClickable());
		// Runs all main-looper work due within three seconds, which includes the task that unlocks
		// the button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(random.isClickable());
	}

	@After
	public void tearDown() {
		StickerScreen.closeAll();
	}

	@Test
	public void randomPicksFontAndThemeButKeepsOwnBackground() throws Exception {
		LauncherActivity editor = EditorTestSupport.startEditor(new Intent().putExtra("text", "Roll the dice"));
		View random = editor.findViewById(R.id.btnRandom);
		Set<String> themes = new HashSet<String>();
		// Stops at three distinct themes, or after forty rolls if the random draw keeps repeating.
		for (int i = 0; i < 40 && themes.size() < 3; i++) {
			roll(random);
			themes.add(MyApp.get().getCurrentBg().filePath);
			// The text takes the colour of the theme drawn.
			assertEquals(MyApp.get().getCurrentBg().getBgColor(), editor.getCustomWriteView().getStyleTextView().getCurrentTextColor());
			assertNotSame(Typeface.DEFAULT, editor.getCustomWriteView().getStyleTextView().getTypeface());
		}
		// Three is the number of bundled themes in the first group, as the cutify tests also
		// expect.
		assertEquals(3, themes.size());

		// EditorTestSupport sets a plain magenta background as the user's own.
		EditorTestSupport.ownBackground(editor, Color.MAGENTA);
		String own = MyApp.get().getCurrentBg().filePath;
		random = editor.findViewById(R.id.btnRandom); // the main tools are shown anew
		for (int i = 0; i < 5; i++) {
			roll(random);
			assertEquals(own, MyApp.get().getCurrentBg().filePath);
		}
	}
}
