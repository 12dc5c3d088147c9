/*
 * Walks the app screen by screen in one Robolectric test. show builds an activity from an intent,
 * runs it to resumed and saves its picture; next takes the intent the last screen started, and
 * activityClass turns an implicit intent into a class. EditorTestSupport.reset runs first, so
 * static editor state and stored data from other tests are gone before the launcher starts.
 */
package com.lorvolia.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

/**
 * The README's start: the application, then the launcher activity from the launcher intent, then
 * each screen it hands on to, with a PNG of each screen under target/screens/. Not part of the
 * test run (its name is not a test's); run it with -Dtest=AppTour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppTour {

	/**
	 * Robolectric makes a fresh application for each test; this field is read when the test
	 * instance is built.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void tour() throws Exception {
		EditorTestSupport.reset();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = show(launch, "01_welcome");
		// Moves the main looper's clock on 2.5 s so the first screen's delayed work runs and it
		// starts the next screen that next() picks up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		// The cast holds only if the screen the first one starts is a LauncherActivity; otherwise
		// the test fails here with a ClassCastException.
		LauncherActivity editor = (LauncherActivity) show(next(splash), "02_editor");

		editor.findViewById(R.id.btnCutify).performClick();
		EditorTestSupport.idle();
		EditorTestSupport.savePng(editor, "03_editor_cutify_tools.png");
		// Back closes the cutify tools again, so the edit button below is reachable.
		editor.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		EditorTestSupport.idle();

		// The write view's edit button, in the middle of its bottom edge.
		android.view.View box = editor.getCustomWriteView().getStyleTextView();
		// Two pixels above the bottom edge keeps the touch inside the view; zero dx and dy make it
		// a tap with no move.
		EditorTestSupport.touch(box, box.getWidth() / 2, box.getHeight() - 2, 0, 0);
		Activity edit = show(next(editor), "04_text_edit");
		((android.widget.EditText) edit.findViewById(R.id.editText)).setText("Good morning sunshine");
		edit.findViewById(R.id.btnFinish).performClick();
		EditorTestSupport.idle();
		EditorTestSupport.savePng(editor, "04_editor_with_text.png");

		// A menu item with id 0 stands for the chosen option; the editor reacts by starting the
		// next screen.
		editor.onOptionsItemSelected(new RoboMenuItem(0));
		Activity settings = show(next(editor), "05_settings");
		// Opened straight from an intent rather than through a click on the settings screen.
		show(new Intent(settings, FeedBackActivity.class), "06_feedback");

		// The extra chooses which catalogue the store shows.
		show(new Intent(editor, StoreActivity.class).putExtra("plugin_extras", "THEME"), "07_store");

		editor.findViewById(R.id.btnNext).performClick();
		EditorTestSupport.idle();
		Activity stickers = show(next(editor), "08_stickers");
		stickers.findViewById(R.id.btnNext).performClick();
		EditorTestSupport.idle();
		// The Next click on the stickers screen starts its next screen only once work off the main
		// thread is done, so the test waits before asking for it.
		waitForStart(stickers);
		Activity share = show(next(stickers), "09_share");
		share.findViewById(R.id.tvTip).performClick();
		EditorTestSupport.idle();
		show(next(share), "10_gallery");
	}

	private Activity show(Intent intent, String name) throws Exception {
		// setup() runs the activity through create, start and resume and makes it visible, as a
		// launch would.
		Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
		EditorTestSupport.idle();
		EditorTestSupport.savePng(activity, name + ".png");
		return activity;
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Activity> activityClass(Intent intent) throws Exception {
		if (intent.getComponent() == null) {
			// Implicit intents get the component the package manager resolves, so Class.forName
			// has a class name to load.
			intent.setComponent(app.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
		}
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	private Intent next(Activity from) {
		// Starts made through the activity are looked for first, then ones made through the
		// application context; each call consumes the intent it returns.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(app).getNextStartedActivity();
		}
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
		}
		return intent;
	}

	/** The save runs off the main thread; waits, bounded, until it hands on. */
	private void waitForStart(Activity from) throws Exception {
		// At most 100 waits of 100 ms, about 10 s; peek does not consume, so next() still finds
		// the intent afterwards.
		for (int i = 0; i < 100 && shadowOf(from).peekNextStartedActivity() == null
				&& shadowOf(app).peekNextStartedActivity() == null; i++) {
			Thread.sleep(100);
			EditorTestSupport.idle();
		}
	}
}
