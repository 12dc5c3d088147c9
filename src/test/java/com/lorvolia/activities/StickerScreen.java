/*
 * Builds the app state and intent that open StickerActivity right after the editor, runs the
 * activity under Robolectric, and sends it synthetic touches. nextFromEditor fills MyApp's shared
 * background and text bitmaps and resets static flags, and open then builds the activity from that
 * intent. Every controller from open or track goes into one static list, and closeAll destroys
 * them all, along with the editor and plugin popups, so static state is cleared between tests. The
 * touch helpers dispatch MotionEvents straight to a view, while idle and waitFor drain the paused
 * main looper so posted work runs before a test asserts.
 */
package com.lorvolia.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lorvolia.MyApp;
import com.lorvolia.aviary.ImageViewDrawableOverlay;
import com.lorvolia.plugin.library.data.PluginTestSupport;
import com.lorvolia.plugin.library.to.ThemeEntity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Opens the sticker screen the way the editor's Next leaves the app (a theme picture, a font, the
 * text drawn into a bitmap, and the intent onNextButtonClick sends), and small touch/wait helpers.
 */
public final class StickerScreen {

	/**
	 * Static and shared by every test in the run, so closeAll must run after each test or earlier
	 * controllers stay here and are destroyed late.
	 */
	private static final List<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();

	private StickerScreen() {
	}

	/**
	 * The intent LauncherActivity.onNextButtonClick sends, with the app state it leaves. No editor
	 * view is left behind, so the text goes to the theme's rect alone.
	 */
	public static Intent nextFromEditor(Bitmap text) {
		// Static, so it is cleared on every call; otherwise it could still point at a view left by
		// an earlier test's editor.
		LauncherActivity.customWriteView = null;
		MyApp app = MyApp.get();
		ThemeEntity theme = app.getCurrentBg();
		// The result is dropped; only the call itself, made as the editor makes it, matters here.
		app.getCurrentFont();
		// The pictures travel through MyApp, not the intent, which carries only the isSetSelfBg
		// flag.
		app.setBgBitMap(theme.getBitmap());
		app.setTextBmp(text);
		// A static flag, reset here so a value set during another test does not carry into this
		// activity.
		StickerActivity.isNeedDestory = false;
		Intent intent = new Intent(app, StickerActivity.class);
		// false matches the theme bitmap set as background above.
		intent.putExtra("isSetSelfBg", false);
		return intent;
	}

	public static Bitmap textBitmap(int color) {
		// A 120x40 ARGB block filled with the one colour, for example Color.RED, so a test can
		// look for that colour on screen.
		Bitmap text = Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888);
		text.eraseColor(color);
		return text;
	}

	public static ActivityController<StickerActivity> open(Intent intent) {
		// setup() runs create, start, resume and makes the activity visible before the controller
		// is recorded for closeAll.
		ActivityController<StickerActivity> c = Robolectric.buildActivity(StickerActivity.class, intent).setup();
		opened.add(c);
		// Runs the main-looper tasks the activity posted during setup.
		idle();
		return c;
	}

	/**
	 * Records a controller built elsewhere so closeAll destroys it too, and returns it unchanged
	 * so the call can be chained.
	 */
	public static <T extends Activity> ActivityController<T> track(ActivityController<T> c) {
		opened.add(c);
		return c;
	}

	/** Destroys what the test opened, the editor and the plugin popups too, so the screens' static parts start fresh in the next test. */
	public static void closeAll() {
		for (ActivityController<? extends Activity> c : opened) {
			try {
				// Paused, stopped and destroyed in that order; a controller that throws is skipped
				// so the rest still close.
				c.pause().stop().destroy();
			} catch (Exception e) {
				// already gone
			}
		}
		// Emptied so the next test's closeAll does not destroy these controllers again.
		opened.clear();
		EditorTestSupport.closeEditor();
		PluginTestSupport.closePopups();
		// Runs whatever the destroy calls and popup closes posted.
		idle();
	}

	public static void idle() {
		// Runs every task due now on the paused main looper; delayed tasks stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static ImageViewDrawableOverlay overlay(Activity a) {
		// Throws ClassCastException if the view with that id is not an ImageViewDrawableOverlay.
		return (ImageViewDrawableOverlay) a.findViewById(R.id.overlay);
	}

	public static Bitmap decode(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			// The finally block closes the stream even if decoding throws.
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	public static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with no meta state; the event is recycled right
		// after dispatch, so a listener must not keep it.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger down at (x0, y0), moved to (x1, y1) and lifted. */
	public static void drag(View v, float x0, float y0, float x1, float y1) {
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		touch(v, MotionEvent.ACTION_MOVE, x1, y1);
		touch(v, MotionEvent.ACTION_UP, x1, y1);
	}

	public static void tap(View v, float x, float y) {
		// All three events share one point, so the move covers no distance.
		drag(v, x, y, x, y);
	}

	/** A finger swiped across the view from fromX to toX at height y, in four steps over 150 ms. */
	public static void swipe(View v, float fromX, float toX, float y) {
		// Every event shares this down time; only the event time advances.
		long down = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		for (int i = 1; i <= 3; i++) {
			// Move i, for i from 1 to 3, lands at fromX + (toX - fromX) * i / 3, 50 * i ms after
			// the down; from 800 to 200 the moves fall at x 600, 400 and 200.
			e = MotionEvent.obtain(down, down + 50 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 3, y, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		// The lift comes at +150 ms, the same time as the last move.
		e = MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, toX, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Idles the main looper until the condition holds, for work done on real background threads. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// A 10 s wall-clock deadline; the assertion fails the test once it passes instead of
		// looping forever.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The sleep gives background threads time to work, and idle then runs what they posted
			// to the main looper before the condition is checked again.
			Thread.sleep(20);
			idle();
		}
	}
}
