/*
 * Tests the app's start: the launcher intent resolves to WelcomeActivity, and after the splash's
 * timed animation it starts LauncherActivity. The editor then shows the current built-in theme
 * bitmap and writes its text in the built-in font. A second test leaves the splash early, with
 * Back followed by destruction, and checks that nothing is started afterwards. Screens are built
 * through track so tearDown can close them.
 */
package com.lorvolia.activities;

import static com.lorvolia.activities.StickerScreen.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.lorvolia.MyApp;
import com.lorvolia.plugin.library.to.ThemeEntity;
import com.lorvolia.views.CustomWriteView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The start, as a launcher does it: the splash, then the editor on a built-in theme and font.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

	@After
	public void tearDown() {
		StickerScreen.closeAll();
	}

	@Test
	public void launcherIntentShowsSplashThenEditorOnBuiltInTheme() throws Exception {
		// Starts from the editor's default state, so the theme and font are the built-in ones.
		EditorTestSupport.reset();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// Resolved from the manifest as a launcher would, which proves the splash is the entry
		// point.
		ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
		assertEquals(WelcomeActivity.class.getName(), info.activityInfo.name);
		// The intent is made explicit with the resolved class, as a launcher sends it.
		launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);

		ActivityController<WelcomeActivity> splash = track(Robolectric.buildActivity(WelcomeActivity.class, launch)).setup();
		EditorTestSupport.savePng(splash.get(), "start_welcome.png");
		// 1 s before the face animation, 7 frames of 120 ms, then 100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());

		LauncherActivity editor = track(Robolectric.buildActivity(LauncherActivity.class, next)).setup().get();
		// Lets work the editor posts while it starts, such as loading the theme, finish before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		CustomWriteView writeView = editor.getCustomWriteView();
		ThemeEntity theme = MyApp.get().getCurrentBg();
		assertNotNull(theme);
		assertTrue(theme.filePath.startsWith("assets://"));
		Bitmap shown = ((BitmapDrawable) writeView.imageView.getDrawable()).getBitmap();
		// The view holds the same Bitmap object that MyApp keeps, and its pixels match the theme's
		// bitmap.
		assertSame(MyApp.get().getBgBitMap(), shown);
		EditorTestSupport.assertSameImage(theme.getBitmap(), shown);
		// The text is written with the built-in font.
		assertTrue(MyApp.get().getCurrentFont().filePath.startsWith("assets://"));
		assertNotNull(writeView.getStyleTextView().getTypeface());
		// A typeface that is not the default shows the font file was loaded.
		assertNotSame(Typeface.DEFAULT, writeView.getStyleTextView().getTypeface());
		EditorTestSupport.savePng(editor, "start_editor.png");
	}

	@Test
	public void leavingTheSplashOpensNothing() {
		Application app = RuntimeEnvironment.getApplication();
		// Back before the face animation starts, and Back during it.
		for (long stay : new long[] { 500, 1300 }) {
			ActivityController<WelcomeActivity> splash = track(Robolectric.buildActivity(WelcomeActivity.class));
			splash.setup();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stay));
			splash.get().onBackPressed();
			splash.pause().stop().destroy();
			// Idling past the 1940 ms at which the splash would open the editor shows that nothing
			// delayed still starts it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}
}
