/*
 * Test helpers that drive the editor as a user would. reset and startEditor give each test a fresh
 * editor, layout and idle stand in for a device's frames and main loop, touch, page and openCutify
 * act on views, runServices runs the download services the app starts, and savePng draws the
 * window to a file. The editor opened last is kept in static fields, so closeEditor and newIntent
 * act on it, and startEditor must have run before newIntent.
 */
package com.lorvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lorvolia.cropimage.CropImageActivity;
import com.lorvolia.plugin.library.data.ConfigDownloadService;
import com.lorvolia.plugin.library.data.DownloadService;
import com.lorvolia.plugin.library.data.PluginDataCenter;
import com.lorvolia.plugin.library.data.PluginTestSupport;
import com.lorvolia.plugin.library.to.PluginEnum;
import com.lorvolia.plugin.library.to.PluginTO;
import com.lorvolia.plugin.library.util.FileUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Shared by the editor tests. The app keeps the editor's parts in static fields, which outlive a
 * test in the same JVM, so each test starts from what a fresh process has; screens are laid out
 * as a window would be, and may be saved as PNGs under target/screens.
 */
public final class EditorTestSupport {

	/**
	 * The editor opened by the last startEditor, kept so closeEditor and newIntent can drive it.
	 */
	private static ActivityController<LauncherActivity> controller;
	/**
	 * Robolectric makes a new application for each test, so this tells whether the controller
	 * belongs to the running test or is left over from an earlier one.
	 */
	private static Application controllerApp;

	private EditorTestSupport() {
	}

	/**
	 * What a fresh install starts with. The plugin data center is a singleton, and its folder on
	 * the storage is fixed when its class loads, so both would keep an earlier test's catalogues,
	 * installs and push messages: the folder is emptied and the data center made anew as
	 * MyApp.onCreate makes it.
	 */
	public static void reset() {
		LauncherActivity.cutifyToolFragment = null;
		LauncherActivity.mainToolFragment = null;
		LauncherActivity.customWriteView = null;
		TextEditActivity.isShowPopWindow = true;
		// Only the folder's direct entries are deleted; listFiles gives null when the folder does
		// not exist, which leaves nothing to delete.
		File[] data = new File(FileUtil.DATA_PATH).listFiles();
		if (data != null) {
			for (File file : data) {
				file.delete();
			}
		}
		try {
			PluginTestSupport.restart();
		} catch (Exception e) {
			// Rethrown unchecked so every caller fails the test with the cause attached.
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs the main looper's tasks that are due without moving its clock on, so delayed posts stay
	 * queued until something like idleFor advances the clock.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The editor as the app opens it with this intent, laid out. The editor is single-task, so an
	 * editor this test opened before is closed first.
	 */
	public static LauncherActivity startEditor(Intent intent) {
		// Closing first means whatever the old editor does while it is destroyed happens before
		// reset clears the static fields and the storage.
		closeEditor();
		reset();
		if (intent.getComponent() == null) {
			// Gives the intent an explicit component, so the built activity receives it as a
			// launch of LauncherActivity.
			intent.setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class);
		}
		controller = Robolectric.buildActivity(LauncherActivity.class, intent).setup();
		controllerApp = RuntimeEnvironment.getApplication();
		LauncherActivity editor = controller.get();
		idle();
		layout(editor);
		return editor;
	}

	/** Closes the editor this test opened, if it is still open. */
	public static void closeEditor() {
		// Acts only on an editor of the running test that is not yet destroyed, so calling this
		// twice, or after another test, does nothing.
		if (controller != null && controllerApp == RuntimeEnvironment.getApplication()
				&& !controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
			idle();
		}
	}

	public static LauncherActivity startEditor() {
		return startEditor(new Intent());
	}

	/** Hands the intent to the running editor between pause and resume, as a launch of the single-task screen does. */
	public static void newIntent(Intent intent) {
		// Needs startEditor to have run in this test; it uses the stored controller.
		controller.pause().newIntent(intent).resume();
		idle();
	}

	/** Opens the cutify tools from the main tools and returns their view. */
	public static View openCutify(LauncherActivity editor) {
		editor.findViewById(R.id.btnCutify).performClick();
		// Advances the clock 1 s so the delayed posts of the tools' slide-in run; layout
		// afterwards gives the tools' views their final bounds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the tools slide in
		layout(editor);
		return LauncherActivity.cutifyToolFragment.getView();
	}

	/** The page of the pager at that position, once the pager shows it. */
	public static View page(ViewPager pager, int position) {
		// Without smooth scrolling the pager moves to the page at once, with no scroll left to
		// run.
		pager.setCurrentItem(position, false);
		idle();
		layout((Activity) pager.getContext());
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// Pages are children in no set order, so the page is found by position: with a pager
			// 720 px wide, page 2 sits 1440 px right of the padding.
			if (child.getLeft() - pager.getPaddingLeft() == pager.getWidth() * position) {
				return child;
			}
		}
		throw new AssertionError("no page " + position);
	}

	/** Measures and lays out the window as a frame would. */
	public static void layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// Example: the qualifiers w360dp-h640dp-xhdpi give a 720 x 1280 px window.
		int w = root.getResources().getDisplayMetrics().widthPixels;
		int h = root.getResources().getDisplayMetrics().heightPixels;
		// A second pass measures and lays out again after the work the first pass posted has run.
		for (int i = 0; i < 2; i++) {
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, w, h);
			idle();
		}
	}

	/** A finger down, optionally moved, and up on the view, at view coordinates. */
	public static void touch(View view, float x, float y, float dx, float dy) {
		long down = SystemClock.uptimeMillis();
		// All three events share the same down time, so views see one gesture; no move is sent
		// when dx and dy are both 0, and the up lands at the end point.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		if (dx != 0 || dy != 0) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		idle();
	}

	/**
	 * Installs a plugin of the store's catalogue as the store does, downloading its files
	 * from the replacement server, and returns it. One installed by an earlier test is put in
	 * afresh, since its files went with that test's storage.
	 */
	public static PluginTO installFromStore(PluginEnum type, String packageName) throws Exception {
		PluginTO plugin = null;
		// If several entries share the package name the last one wins.
		for (PluginTO to : PluginDataCenter.getInstance().getStoreData(type)) {
			if (to.packageName.equals(packageName)) {
				plugin = to;
			}
		}
		// An install left from an earlier test is removed first, so install() fetches its files
		// again.
		if (PluginDataCenter.getInstance().checkInstall(plugin)) {
			PluginDataCenter.getInstance().uninstall(plugin);
			idle();
		}
		PluginDataCenter.getInstance().install(plugin);
		runServices();
		return plugin;
	}

	/** Runs the downloads the app has asked for (plugin files and store catalogues). */
	public static void runServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		// Loops until no started service is left, so services started while one runs are run too;
		// services of other classes are taken off the queue without running.
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			String name = next.getComponent().getClassName();
			if (DownloadService.class.getName().equals(name)) {
				// handleIntent runs the service's work here, on the test thread.
				Robolectric.buildIntentService(DownloadService.class, next).create().handleIntent();
			} else if (ConfigDownloadService.class.getName().equals(name)) {
				Robolectric.buildIntentService(ConfigDownloadService.class, next).create().handleIntent();
			}
			idle();
		}
	}

	/**
	 * Makes a picture of one colour the background, through the Theme tab's first slot, the photo
	 * picker and the crop, as a user does; the tools are closed again after.
	 */
	public static void ownBackground(LauncherActivity editor, int color) throws Exception {
		View tools = openCutify(editor);
		page((ViewPager) tools.findViewById(R.id.viewPager), 0).findViewById(R.id.bg_0).performClick();
		// Chooses the dialog's second item, which leads the editor to ask for a picture.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
		File photo = picture("own.png", color, 700, 700);
		// Answers the editor's picture request with the file's URI, after which the editor asks
		// for the crop.
		shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
		CropImageActivity cropper = StickerScreen.track(Robolectric.buildActivity(CropImageActivity.class, crop.intent)).setup().get();
		layout(cropper);
		cropper.findViewById(R.id.btnSure).performClick();
		// Hands the cropper's result back to the editor as the answer to its crop request.
		shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		idle();
		tools.findViewById(R.id.btn_close).performClick();
		idle();
		layout(editor);
	}

	/** A picture file of one colour. */
	public static File picture(String name, int color, int w, int h) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		// In the app's cache directory, overwritten when the same name is used again.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the colour reads back exactly; the quality argument does not change
		// it.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/**
	 * Draws the window as its second frame, since views change their padding as they draw, with
	 * the view animations started by the first frame run to their end (a direct draw does not move
	 * them on).
	 */
	public static void savePng(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		layout(activity);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// This first draw only starts the view animations; its pixels are erased below.
		root.draw(new Canvas(bitmap));
		endAnimations(root);
		idle();
		layout(activity);
		// Erases the first frame, so areas the second draw leaves transparent come out white.
		bitmap.eraseColor(Color.WHITE);
		root.draw(new Canvas(bitmap));
		// Relative to the working directory the tests run in.
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static void endAnimations(View view) {
		view.clearAnimation();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Drops children still drawn only because they are animating out.
			group.clearDisappearingChildren();
			for (int i = 0; i < group.getChildCount(); i++) {
				endAnimations(group.getChildAt(i));
			}
		}
	}

	/** Same size and the same pixels at a few points. */
	public static void assertSameImage(Bitmap expected, Bitmap actual) {
		assertEquals(expected.getWidth(), actual.getWidth());
		assertEquals(expected.getHeight(), actual.getHeight());
		int w = expected.getWidth(), h = expected.getHeight();
		// Example: a 720 x 1280 picture is compared at (0, 0), (360, 640), (719, 1279) and (180,
		// 960), and at no other pixel.
		int[][] points = { { 0, 0 }, { w / 2, h / 2 }, { w - 1, h - 1 }, { w / 4, 3 * h / 4 } };
		for (int[] p : points) {
			assertEquals(expected.getPixel(p[0], p[1]), actual.getPixel(p[0], p[1]));
		}
	}
}
