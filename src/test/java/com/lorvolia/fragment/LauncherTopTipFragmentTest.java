/*
 * Checks the tip strip's rotation by advancing the main looper with wait and reading the tip text
 * after each step.
 */
package com.lorvolia.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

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

/** The tip strip over the write view turns to the next tip every 20 s. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherTopTipFragmentTest {

	private void wait(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@After
	public void tearDown() {
		StickerScreen.closeAll();
	}

	@Test
	public void tipsTurnEveryTwentySeconds() {
		LauncherActivity editor = EditorTestSupport.startEditor();
		TextView tip = (TextView) editor.findViewById(R.id.tvTip);
		int[] tips = { R.string.tips_1, R.string.tips_2, R.string.tips_3, R.string.tips_4, R.string.tips_1 };
		assertEquals(editor.getString(tips[0]), tip.getText().toString());
		// Nineteen seconds in, the first tip still shows.
		wait(19);
		assertEquals(editor.getString(tips[0]), tip.getText().toString());
		for (int i = 1; i < tips.length; i++) {
			// 20 s, then the slide out and in.
			wait(i == 1 ? 3 : 22);
			assertEquals(editor.getString(tips[i]), tip.getText().toString());
		}
	}
}
