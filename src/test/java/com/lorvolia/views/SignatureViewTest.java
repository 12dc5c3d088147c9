/*
 * Checks that SignatureView keeps its strokes as SignatureTrack objects, and that restorePath
 * rebuilds a drawing from them. Two strokes are drawn and the second is undone, so only the first
 * stroke's tracks must remain. A second pad restored from those tracks must export a bitmap with
 * ink on the first stroke and none where the undone one ran. pad gives each view a fixed 200 by
 * 200 size, so touches and pixels share one coordinate space.
 */
package com.lorvolia.views;

import static com.lorvolia.activities.StickerScreen.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.lorvolia.track.SignatureTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** A drawing's strokes kept as tracks, and a drawing put back from them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureViewTest {

	@Test
	public void tracksKeepOnlyTheShownStrokesAndARestoredDrawingExports() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SignatureView pad = pad(a);
		touch(pad, MotionEvent.ACTION_DOWN, 20, 20);
		touch(pad, MotionEvent.ACTION_MOVE, 100, 40);
		touch(pad, MotionEvent.ACTION_UP, 100, 40);
		touch(pad, MotionEvent.ACTION_DOWN, 20, 150);
		touch(pad, MotionEvent.ACTION_MOVE, 180, 150);
		touch(pad, MotionEvent.ACTION_UP, 180, 150);
		// Undo takes away the later stroke, the one along y = 150.
		pad.Undo();
		ArrayList<SignatureTrack> tracks = pad.getTracks();
		// Six touch events were sent; only three tracks are left after the undo.
		assertEquals(3, tracks.size());

		SignatureView restored = pad(a);
		restored.restorePath(tracks);
		Bitmap shown = restored.getSignatureBitmap();
		assertNotNull(shown);
		// The first stroke runs from (20,20) to (60,30); the undone one does not come back.
		assertTrue(Color.alpha(shown.getPixel(40, 25)) > 0);
		// (100,150) lies on the undone stroke's path, so it must stay fully transparent.
		assertEquals(0, Color.alpha(shown.getPixel(100, 150)));
	}

	private static SignatureView pad(Activity a) {
		SignatureView pad = new SignatureView(a);
		// Measure and layout give the view its 200 by 200 size; without them it has no size for
		// touches or the bitmap.
		pad.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		pad.layout(0, 0, 200, 200);
		return pad;
	}
}
