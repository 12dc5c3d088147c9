/*
 * Tests the share screen with a Robolectric package manager holding fake sharing apps, the
 * in-memory MediaStore provider and a live gallery server for uploads. setUp installs the provider
 * and initialises billing. Each test saves a picture through MediaStoreTestProvider, opens
 * ShareActivity with the picture's path in the photo_path extra, and clicks its buttons. Work that
 * finishes later is awaited with waitFor, which idles the main looper and polls a condition.
 * tearDown closes the screens and restores the default locale, which the sharing test switches to
 * Japan.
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
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvolia.MyApp;
import com.lorvolia.pro.IabUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
	private Application app;
	/**
	 * The shadow of the app's package manager; installSharingApp adds fake apps to it.
	 */
	private ShadowPackageManager packages;
	/**
	 * The default locale saved in setUp, so tearDown can restore it even when a test fails while
	 * Japan is set.
	 */
	private Locale locale;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		packages = shadowOf(app.getPackageManager());
		locale = Locale.getDefault();
		// Installed before any screen opens, so savePicture and the gallery both use the in-memory
		// table.
		MediaStoreTestProvider.install();
		IabUtil.get(app).iabInit(); // as the launcher does when the app starts
	}

	@After
	public void tearDown() {
		StickerScreen.closeAll();
		Locale.setDefault(locale);
	}

	/** Opens the share screen as the sticker screen's save does. */
	private ShareActivity open(String path) {
		Intent intent = new Intent(app, ShareActivity.class);
		// The key of the extra is a string resource, the same key the sticker screen uses when it
		// opens this screen.
		intent.putExtra(app.getString(R.string.photo_path), path);
		return track(Robolectric.buildActivity(ShareActivity.class, intent)).setup().get();
	}

	@Test
	public void showsThePictureAndSendsItToApps() throws Exception {
		String path = MediaStoreTestProvider.savePicture(app, Color.RED);
		ShareActivity share = open(path);
		// Proves the picture on screen was decoded from the saved file itself.
		assertEquals(path, shownFile(share));

		// Instagram: a toast while it is missing, the picture once it is there.
		share.findViewById(R.id.btn_instagram).performClick();
		// The result of the check may come after the click returns, so the test waits for the
		// toast instead of reading it at once.
		waitFor(toastIs(R.string.check_app_is_installed));
		installSharingApp("com.instagram.android", "Instagram");
		share.findViewById(R.id.btn_instagram).performClick();
		// waitForStarted consumes the started intent, so each later call sees only intents from
		// later clicks.
		Intent sent = waitForStarted(share);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.instagram.android", sent.getPackage());
		assertEquals(Uri.fromFile(new File(path)), sent.getParcelableExtra(Intent.EXTRA_STREAM));

		// In Japan the same button sends to LINE.
		Locale.setDefault(Locale.JAPAN);
		installSharingApp("jp.naver.line.android", "LINE");
		share.findViewById(R.id.btn_instagram).performClick();
		sent = waitForStarted(share);
		assertEquals("jp.naver.line.android", sent.getPackage());
		Locale.setDefault(locale);

		// More lists the apps that take a picture, but not this app (whose editor takes pictures
		// too), and sends to the one picked.
		installSharingApp("com.example.mail", "Mail");
		boolean appTakesPictures = false;
		for (ResolveInfo info : app.getPackageManager().queryIntentActivities(
				new Intent(Intent.ACTION_SEND).setType("image/*"), 0)) {
			appTakesPictures |= app.getPackageName().equals(info.activityInfo.packageName);
		}
		assertTrue(appTakesPictures);
		share.findViewById(R.id.btn_more).performClick();
		// A one-element array lets the anonymous Callable hand the dialog it found back to the
		// test.
		final AlertDialog[] menu = new AlertDialog[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
					menu[0] = (AlertDialog) ShadowDialog.getLatestDialog();
				}
				// The dialog can exist before its list is ready, so the test also waits for
				// getListView().
				return menu[0] != null && menu[0].getListView() != null;
			}
		});
		ListView list = menu[0].getListView();
		assertEquals(3, list.getAdapter().getCount());
		// The label is read from the row before the click, so it can be compared with the label of
		// the activity that was started.
		View row = list.getAdapter().getView(1, null, list);
		String label = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
		shadowOf(menu[0]).clickOnItem(1);
		sent = waitForStarted(share);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(Uri.fromFile(new File(path)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertNotNull(sent.getComponent());
		assertFalse(app.getPackageName().equals(sent.getComponent().getPackageName()));
		// Ties the picked row to the component that receives the picture.
		assertEquals(label, app.getPackageManager().getActivityInfo(sent.getComponent(), 0).loadLabel(app.getPackageManager()).toString());
	}

	@Test
	public void uploadsOnceWithAValidNickname() throws Exception {
		String path = MediaStoreTestProvider.savePicture(app, Color.GREEN);
		// The edited text the server should store as the upload's params.
		MyApp.get().setEditText("hello from share");
		ShareActivity share = open(path);
		share.findViewById(R.id.btn_upload).performClick();
		final AlertDialog[] ask = new AlertDialog[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ask[0] = ShadowDialog.getLatestDialog() instanceof AlertDialog
						? (AlertDialog) ShadowDialog.getLatestDialog() : null;
				// The nickname prompt is the AlertDialog whose custom view is an EditText.
				return ask[0] != null && shadowOf(ask[0]).getView() instanceof EditText;
			}
		});
		EditText name = (EditText) shadowOf(ask[0]).getView();

		// An empty or too long nickname keeps the dialog open.
		ask[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the toast that the click posts appear before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.input_text_length_o), ShadowToast.getTextOfLatestToast());
		assertTrue(ask[0].getWindow().getDecorView().isAttachedToWindow());
		// 21 characters, one more than the nickname is allowed to have.
		name.setText("123456789012345678901");
		ask[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.input_text_lengther), ShadowToast.getTextOfLatestToast());
		assertTrue(ask[0].getWindow().getDecorView().isAttachedToWindow());

		// nanoTime modulo 100000000 adds at most 8 digits, so the nickname has at most 14
		// characters. It is unlikely to match an entry the server already holds, so a later lookup
		// can find this upload.
		String nick = "tester" + (System.nanoTime() % 100000000L);
		name.setText(nick);
		ask[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(toastIs(R.string.success));
		// Only a valid nickname closes the dialog, and only after success.
		assertFalse(ask[0].getWindow().getDecorView().isAttachedToWindow());

		// The replacement server keeps it and lists it as a product with the edited text.
		JSONObject kept = null;
		// The whole online gallery is fetched, and the entry is found by its unique nickname.
		JSONArray data = new JSONObject(get(GalleryActivity.ONLINE_GALLERY_URL)).getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			if (nick.equals(data.getJSONObject(i).optString("nickname"))) {
				kept = data.getJSONObject(i);
			}
		}
		assertNotNull(kept);
		assertEquals("product", kept.getString("t"));
		assertEquals("hello from share", kept.getString("params"));
		// The icon path is relative to the manager host. ISO-8859-1 turns each byte into one char,
		// so the PNG signature can be checked as text.
		assertTrue(get("http://manager.sample-host.example/" + kept.getString("icon")).startsWith("\u0089PNG"));

		// A photo uploads once.
		share.findViewById(R.id.btn_upload).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "you had upload".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void tipPicksAnotherPictureAndHomeClearsTheEditor() throws Exception {
		String first = MediaStoreTestProvider.savePicture(app, Color.RED);
		// Saved second, this picture gets the later date_added, so the gallery lists it first.
		String second = MediaStoreTestProvider.savePicture(app, Color.BLUE);
		ShareActivity share = open(first);
		assertEquals(app.getString(R.string.save_in_gallery),
				((TextView) share.findViewById(R.id.tvTip)).getText().toString());

		share.findViewById(R.id.tvTip).performClick();
		Intent pick = shadowOf(share).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), pick.getComponent().getClassName());
		assertTrue(pick.getBooleanExtra(app.getString(R.string.from_share), false));

		// The gallery hands the tapped picture (the newer one, first in the grid) back.
		GalleryActivity gallery = track(Robolectric.buildActivity(GalleryActivity.class, pick)).setup().get();
		GridView grid = (GridView) gallery.findViewById(R.id.gallery_gridview);
		// Layout is needed so the grid has a child view at position 0 to click.
		GalleryActivityTest.layout(gallery);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(gallery.isFinishing());
		// Hands the gallery's result back to the share screen as the result of the pick intent.
		shadowOf(share).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		// The share screen now shows the newer, blue picture instead of the one it was opened
		// with.
		assertEquals(second, shownFile(share));

		share.findViewById(R.id.btnHome).performClick();
		// Home sets this static flag in the sticker screen before it returns to the launcher.
		assertTrue(StickerActivity.isNeedDestory);
		assertTrue(share.isFinishing());
		assertEquals(LauncherActivity.class.getName(),
				shadowOf(share).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutAPathItSaysSoAndBackCloses() {
		// The intent has no photo_path extra.
		ShareActivity share = track(Robolectric.buildActivity(ShareActivity.class,
				new Intent(app, ShareActivity.class))).setup().get();
		assertEquals("please send a photo path", ShadowToast.getTextOfLatestToast());
		share.findViewById(R.id.btnBack).performClick();
		assertTrue(share.isFinishing());
	}

	/** An installed app with an activity that takes image/* ACTION_SEND. */
	private void installSharingApp(String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		// The package must be installed before one of its activities can be added.
		packages.installPackage(info);
		ComponentName component = new ComponentName(packageName, packageName + ".SendActivity");
		ActivityInfo activity = packages.addActivityIfNotPresent(component);
		activity.nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		// The DEFAULT category lets an implicit ACTION_SEND reach this activity, because
		// startActivity adds that category to implicit intents.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			filter.addDataType("image/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new AssertionError(e);
		}
		packages.addIntentFilterForActivity(component, filter);
	}

	/** The file the shown picture was read from. */
	private static String shownFile(Activity share) {
		Bitmap shown = ((BitmapDrawable) share.findViewById(R.id.ivResult).getBackground()).getBitmap();
		// The shadow records the file a bitmap was decoded from; the result is null if the bitmap
		// was not decoded from a file.
		return shadowOf(shown).getCreatedFromPath();
	}

	/**
	 * Compares with the latest toast only, so an older toast with the same text does not count.
	 */
	private Callable<Boolean> toastIs(final int text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return app.getString(text).equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	private static Intent waitForStarted(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each call consumes one started intent, so polling never returns the same intent
				// twice.
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Idles the main looper until the condition holds, for at most 15 seconds. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// The loop idles, checks, then sleeps 20 ms. It fails with "timed out" on the first failed
		// check after 15 s.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private static String get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			// ISO-8859-1 maps each byte to exactly one char, so binary replies such as PNG data
			// keep their bytes.
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		} finally {
			in.close();
		}
	}
}
