/*
 * Drives the saved-pictures screen, ElnevioImageActivity, over three pictures whose modification
 * times put them in a fixed order. setUp starts the screen through ElnevioImage.showSavedPics from
 * a host activity. It waits for the list's adapter to load, then lays the window out at 480 by 800
 * so rows exist as children. Tests view, share and delete through a long-press menu and through
 * edit mode, and press Edit while loading still runs. PlatformShowDialog shadows showDialog so the
 * screen's dialogs appear; confirm presses OK and waits for the delete toast before laying out
 * again.
 */
package net.elnevio.image;

import static com.lorvolia.activities.StickerScreen.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lorvolia.activities.R;
import com.lorvolia.activities.StickerScreen;
import com.lorvolia.utils.AppStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ElnevioImageActivityTest.PlatformShowDialog.class)
public class ElnevioImageActivityTest {
	/**
	 * Robolectric's ShadowActivity.showDialog asks only onCreateDialog(int); the platform asks
	 * onCreateDialog(int, Bundle), which this screen implements. This does as the platform does:
	 * creates the dialog of an id once, then shows it.
	 */
	@Implements(Activity.class)
	public static class PlatformShowDialog extends ShadowActivity {
		/**
		 * Robolectric injects the activity this shadow belongs to.
		 */
		@RealObject
		private Activity activity;
		/**
		 * Holds the dialog made for each id, so a later call with the same id reuses it and passes
		 * no new args to onCreateDialog.
		 */
		private final Map<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();

		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			Dialog dialog = dialogs.get(id);
			if (dialog == null) {
				// Called by reflection because onCreateDialog is protected on Activity.
				dialog = ReflectionHelpers.callInstanceMethod(activity, "onCreateDialog",
						ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
				// A null dialog is not stored, so the next call with that id asks onCreateDialog
				// again.
				if (dialog == null) {
					return false;
				}
				dialogs.put(id, dialog);
			}
			dialog.show();
			return true;
		}
	}

	private Application app;
	private File oldest, middle, newest;
	private ElnevioImageActivity screen;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		File dir = new File(AppStorage.GetMyFileDir());
		for (File f : dir.listFiles()) {
			if (f.isFile()) {
				f.delete(); // pictures left by other tests of this run
			}
		}
		// Setting times 30, 20 and 10 seconds back makes the order by time independent of the
		// order the files are written.
		long now = System.currentTimeMillis();
		oldest = picture(dir, "a.jpg", Color.RED, now - 30000);
		middle = picture(dir, "b.png", Color.GREEN, now - 20000);
		newest = picture(dir, "c.jpg", Color.BLUE, now - 10000);

		// The screen is started as the app starts it.
		Activity host = track(Robolectric.buildActivity(Activity.class)).setup().get();
		ElnevioImage.showSavedPics(host, AppStorage.GetMyFileDir());
		// The intent the host started is reused to build the screen, so the screen gets the same
		// extras the app would give it.
		Intent start = shadowOf(host).getNextStartedActivity();
		assertEquals(ElnevioImageActivity.class.getName(), start.getComponent().getClassName());
		screen = track(Robolectric.buildActivity(ElnevioImageActivity.class, start)).setup().get();
		list = (ListView) screen.findViewById(R.id.manageList);
		long end = System.currentTimeMillis() + 10000;
		// The adapter is set after a load off the main thread; this polls up to ten seconds and
		// idles the main looper so posted work runs.
		while (list.getAdapter() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		layout();
	}

	@After
	public void tearDown() {
		StickerScreen.closeAll();
	}

	@Test
	public void viewsSharesAndDeletes() throws Exception {
		// Newest first, two to a row.
		assertEquals(2, list.getChildCount());
		image(0, R.id.mainLocalIvLeft).performClick();
		assertViewed(newest);

		// A long press opens the menu dialog, whose buttons menuButton finds in the latest dialog.
		image(0, R.id.mainLocalIvRight).performLongClick();
		menuButton(R.id.localBtnView).performClick();
		assertViewed(middle);

		image(0, R.id.mainLocalIvLeft).performLongClick();
		menuButton(R.id.localBtnShare).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(newest), send.getParcelableExtra(Intent.EXTRA_STREAM));

		image(1, R.id.mainLocalIvLeft).performLongClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		menuButton(R.id.localBtnCancel).performClick();
		// Cancel closes the menu and must start nothing.
		assertFalse(menu.isShowing());

		image(0, R.id.mainLocalIvRight).performLongClick();
		menuButton(R.id.localBtnDelete).performClick();
		confirm();
		assertFalse(middle.exists());
		assertTrue(oldest.exists() && newest.exists());
		// With the middle picture gone, the remaining two fit one row, so the oldest moves up to
		// row 0 on the right.
		assertEquals(1, list.getChildCount());
		image(0, R.id.mainLocalIvRight).performClick();
		assertViewed(oldest);
	}

	@Test
	public void editModeDeletesTheSelectedAfterAConfirm() throws Exception {
		Button sure = (Button) screen.findViewById(R.id.btnSure);
		sure.performClick();
		// The first press enters edit mode: the label becomes delete and stays disabled until a
		// picture is selected.
		assertEquals(app.getString(R.string.str_elnevio_delete), sure.getText().toString());
		assertFalse(sure.isEnabled());

		// Back leaves edit mode and keeps the screen.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(app.getString(R.string.str_elnevio_edit), sure.getText().toString());
		// Back in edit mode only leaves the mode; the screen must not finish.
		assertFalse(screen.isFinishing());

		sure.performClick();
		image(0, R.id.mainLocalIvLeft).performClick();
		image(0, R.id.mainLocalIvRight).performClick();
		// Runs posted main-thread work before the button's enabled state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sure.isEnabled());
		assertEquals(null, shadowOf(screen).getNextStartedActivity()); // taps select, they don't view
		sure.performClick();
		confirm();
		// Row 0 held the newest and the middle pictures, the two selected.
		assertFalse(newest.exists() || middle.exists());
		assertTrue(oldest.exists());
		assertEquals(1, list.getChildCount());
	}

	@Test
	public void editPressedWhileTheListStillLoadsIsIgnored() throws Exception {
		// Looper's lock holds the loading thread where it makes the adapter's handler, as a slow
		// load would; meanwhile the wait is cancelled and Edit pressed.
		synchronized (Looper.class) {
			ElnevioImageActivity early = track(Robolectric.buildActivity(ElnevioImageActivity.class, screen.getIntent())).create().get();
			// Cancelling the latest dialog ends the wait while the adapter is still unset.
			ShadowDialog.getLatestDialog().cancel();
			Button sure = (Button) early.findViewById(R.id.btnSure);
			sure.performClick();
			// The label is unchanged, so the press did not enter edit mode.
			assertEquals(app.getString(R.string.str_elnevio_edit), sure.getText().toString());
		}
	}

	private static File picture(File dir, String name, int color, long time) {
		Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(dir, name);
		assertTrue(AppStorage.saveBitmap(bitmap, file.getPath()));
		// Set after saving, since writing the file gives it the current time.
		file.setLastModified(time);
		return file;
	}

	/** Clicks OK on the confirm dialog and waits for the delete to be reported. */
	private void confirm() throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String done = app.getString(R.string.str_elnevio_delete_success);
		long end = System.currentTimeMillis() + 10000;
		// Polls up to ten seconds for the toast; the assert after it makes a timeout fail with
		// both texts shown.
		while (!done.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(done, ShadowToast.getTextOfLatestToast());
		// Lays the list out again so its child rows match what is left.
		layout();
	}

	private void assertViewed(File file) {
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(file), view.getData());
		assertEquals("image/*", view.getType());
	}

	private View image(int row, int id) {
		// row is an index among the list's children, which exist only after layout().
		return list.getChildAt(row).findViewById(id);
	}

	private static View menuButton(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	private void layout() {
		shadowOf(Looper.getMainLooper()).idle();
		View decor = screen.getWindow().getDecorView();
		// A fixed 480 by 800 size keeps the number of rows laid out the same on every run.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
	}
}
