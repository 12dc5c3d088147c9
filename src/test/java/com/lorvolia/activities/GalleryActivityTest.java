/*
 * Tests GalleryActivity under Robolectric. The local side lists pictures saved through
 * MediaStoreTestProvider, opens ShareActivity on a tap and deletes a picture after a confirmed
 * long press. The switch button flips to the products listed at ONLINE_GALLERY_URL and back. setUp
 * installs the test MediaStore provider before each test. Cells exist only after layout(), which
 * idles the main looper and lays the window out at a fixed size. The online list arrives in the
 * background, so the second test polls under a time limit.
 */
package com.lorvolia.activities;

import static com.lorvolia.activities.StickerScreen.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvolia.plugin.library.data.PluginDataCenter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Installed before any activity queries MediaStore, so the gallery and rowsFor read the
		// same rows.
		MediaStoreTestProvider.install();
	}

	@After
	public void tearDown() {
		StickerScreen.closeAll();
	}

	@Test
	public void listsOpensAndDeletesSavedPictures() throws Exception {
		// Saved in this order, so the second is the newer one.
		String older = MediaStoreTestProvider.savePicture(app, Color.RED);
		String newer = MediaStoreTestProvider.savePicture(app, Color.BLUE);
		GalleryActivity gallery = track(Robolectric.buildActivity(GalleryActivity.class,
				new Intent(app, GalleryActivity.class))).setup().get();
		GridView grid = (GridView) gallery.findViewById(R.id.gallery_gridview);
		// A GridView creates child views only during layout, so getChildCount is 0 until this
		// runs.
		layout(gallery);

		// Newest first, with the file name under each picture.
		assertEquals(2, grid.getChildCount());
		assertEquals(new File(newer).getName(), nameAt(grid, 0));
		assertEquals(new File(older).getName(), nameAt(grid, 1));
		assertEquals(View.GONE, gallery.findViewById(R.id.gallery_empty_banner).getVisibility());

		// A tap opens the share screen with that picture.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// The tapped picture's path travels in the extra whose key is the photo_path string
		// resource.
		Intent share = shadowOf(gallery).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(older, share.getStringExtra(app.getString(R.string.photo_path)));

		// A long press asks, then deletes the file and its MediaStore row.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		// The confirm dialog raised by the long press; only its positive button deletes.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The deletion's results are posted to the main looper; idling and a new layout show the
		// smaller grid.
		shadowOf(Looper.getMainLooper()).idle();
		layout(gallery);
		assertEquals("delete success", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(newer).exists());
		// The file and its MediaStore row are both gone, while the older picture's row stays.
		assertEquals(0, rowsFor(newer));
		assertEquals(1, rowsFor(older));
		assertEquals(1, grid.getChildCount());
		assertEquals(new File(older).getName(), nameAt(grid, 0));
	}

	@Test
	public void switchShowsTheOnlineProductsAndBack() throws Exception {
		// A product on the replacement server, put there as the share screen uploads.
		Bitmap product = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		product.eraseColor(Color.YELLOW);
		// Uploads the yellow bitmap so the server lists at least one product; the call returns
		// true on success.
		assertTrue(PluginDataCenter.getInstance().uploadImageWithType(product, "", "gallery", "product"));

		GalleryActivity gallery = track(Robolectric.buildActivity(GalleryActivity.class,
				new Intent(app, GalleryActivity.class))).setup().get();
		GridView grid = (GridView) gallery.findViewById(R.id.gallery_gridview);
		View banner = gallery.findViewById(R.id.gallery_empty_banner);
		View switchButton = gallery.findViewById(R.id.btnChangePhotos);
		layout(gallery);
		// Before the switch, on the local side with nothing saved, the empty banner shows.
		assertEquals(View.VISIBLE, banner.getVisibility());

		// The online list is read in the background when the screen opens; until it has come, the
		// online side is empty.
		int listed = serverProductCount();
		// One 15 s budget covers both the wait for the list and the wait for the first picture
		// below.
		long end = System.currentTimeMillis() + 15000;
		// Each loop round switches away and back, so the grid re-reads the online side in case the
		// background load has finished since; every round ends on the online side.
		switchButton.performClick();
		while (grid.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
			switchButton.performClick();
			Thread.sleep(100);
			switchButton.performClick();
		}
		// Once loaded, the grid holds exactly as many cells as the server lists.
		assertEquals(listed, grid.getAdapter().getCount());
		assertEquals(View.GONE, banner.getVisibility());

		// The cells show the pictures from the server.
		ImageView first = null;
		// Pictures load after the cells are bound; idle and lay out until the first preview has a
		// drawable or time runs out.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			layout(gallery);
			first = (ImageView) grid.getChildAt(0).findViewById(R.id.preview);
			if (first.getDrawable() != null) {
				break;
			}
			Thread.sleep(50);
		}
		assertNotNull("the first online picture was not shown", first.getDrawable());

		// Switching back shows the empty local side again: no cells, banner visible.
		switchButton.performClick();
		layout(gallery);
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	private static int serverProductCount() throws Exception {
		// Reads the JSON at the screen's own ONLINE_GALLERY_URL and counts the entries of its data
		// array.
		InputStream in = new URL(GalleryActivity.ONLINE_GALLERY_URL).openStream();
		try {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data").length();
		} finally {
			in.close();
		}
	}

	private int rowsFor(String path) {
		// Counts MediaStore rows whose DATA column equals the path, to tell whether the index
		// entry went with the file.
		Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.Images.Media.DATA + "=?", new String[] { path }, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	private static String nameAt(GridView grid, int position) {
		// Child index equals adapter position only while the grid is unscrolled, as it is here.
		return ((TextView) grid.getChildAt(position).findViewById(R.id.name)).getText().toString();
	}

	/**
	 * Idles first so pending adapter updates are in place, then EXACTLY specs force a 480 by 800
	 * pixel layout whatever the device config.
	 */
	static void layout(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
	}
}
