/*
 * Checks LauncherActivity, the editor, under Robolectric with native graphics on a fixed 360 by
 * 640 dp xhdpi screen. EditorTestSupport starts the editor and reaches its tool pages. Results of
 * the activities the editor starts are handed back by hand through receiveResult, so each step
 * first checks the request code and extras the editor sent. The chosen background is read back
 * both from MyApp.get().getCurrentBg() and from the drawable in the custom write view.
 */
package com.lorvolia.activities;

import static com.lorvolia.activities.StickerScreen.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.lorvolia.MyApp;
import com.lorvolia.cropimage.CropImageActivity;
import com.lorvolia.plugin.library.to.PluginEnum;
import com.lorvolia.utils.ActivateUtil;
import com.lorvolia.utils.AppStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** What the editor screen does itself: a background of the user's own, text given to the app, the watermark, the menu, Back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherActivityTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		StickerScreen.closeAll();
	}

	@Test
	public void ownPhotoGoesThroughCropAndBecomesTheBackground() throws Exception {
		LauncherActivity editor = EditorTestSupport.startEditor();
		View tools = EditorTestSupport.openCutify(editor);
		// Page 0 of the tools' ViewPager holds the bg_0 button.
		View firstPage = EditorTestSupport.page((ViewPager) tools.findViewById(R.id.viewPager), 0);

		// Photo: the picker (1001), then the 1:1 crop (10000).
		firstPage.findViewById(R.id.bg_0).performClick();
		// Item 1 of the choice dialog is the picker and item 0 the camera, as the two halves of
		// this test show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(1001, pick.requestCode);
		// An 800 by 600 red picture, not square, so the 1:1 crop has something to cut.
		File photo = EditorTestSupport.picture("photo.png", Color.RED, 800, 600);
		// Answering with a file Uri makes the editor start the crop on that file's path.
		shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
		assertEquals(10000, crop.requestCode);
		assertEquals(photo.getPath(), crop.intent.getStringExtra("image-path"));
		// outputX 612 is the size the crop must produce; the shown bitmap below is checked against
		// it.
		assertEquals(612, crop.intent.getIntExtra("outputX", 0));

		// Runs the real crop screen on the editor's intent; its sure button must finish with
		// RESULT_OK.
		CropImageActivity cropper = track(Robolectric.buildActivity(CropImageActivity.class, crop.intent)).setup().get();
		EditorTestSupport.layout(cropper);
		cropper.findViewById(R.id.btnSure).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		// The crop's own result intent goes back to the editor as if the system delivered it.
		shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		EditorTestSupport.idle();

		assertTrue(editor.isSetSelfBg);
		assertEquals("file://" + cropper.getIntent().getStringExtra("save-path"), MyApp.get().getCurrentBg().filePath);
		Bitmap shown = ((BitmapDrawable) editor.getCustomWriteView().imageView.getDrawable()).getBitmap();
		assertEquals(612, shown.getWidth());
		// Centre of the 612-wide picture; JPEG can shift colours, so red only has to be near pure.
		int middle = shown.getPixel(306, 306); // saved as JPEG
		assertTrue(Color.red(middle) > 240 && Color.green(middle) < 16 && Color.blue(middle) < 16);
		// With a background of the user's own, the watermark is hidden.
		assertEquals(View.INVISIBLE, LauncherActivity.mark.getVisibility());

		// Camera: the fixed camera file goes to the crop (1003), whatever the result's data.
		firstPage.findViewById(R.id.bg_0).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(1003, camera.requestCode);
		// null data: the editor must still crop its fixed camera file.
		shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(AppStorage.getCameraSaveFile().getPath(), crop.intent.getStringExtra("image-path"));

		// A cancelled crop keeps the background and says so.
		String before = MyApp.get().getCurrentBg().filePath;
		// RESULT_CANCELED from the crop shows Failed and leaves the current background as it was.
		shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
		assertEquals("Failed", ShadowToast.getTextOfLatestToast());
		assertEquals(before, MyApp.get().getCurrentBg().filePath);
	}

	@Test
	public void sharedTextOpensTheEditorWithIt() {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "Good morning sunshine");
		LauncherActivity editor = EditorTestSupport.startEditor(send);
		// ACTION_SEND with text/plain puts EXTRA_TEXT into the style text view at start.
		assertEquals("Good morning sunshine", editor.getCustomWriteView().getStyleTextView().getText().toString());

		// The editor is single-task: a later share arrives through onNewIntent; a blank text changes nothing.
		EditorTestSupport.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Second note"));
		assertEquals("Second note", editor.getCustomWriteView().getStyleTextView().getText().toString());
		// A plain text extra is read too, but whitespace only leaves the text unchanged.
		EditorTestSupport.newIntent(new Intent().putExtra("text", " "));
		assertEquals("Second note", editor.getCustomWriteView().getStyleTextView().getText().toString());
		EditorTestSupport.newIntent(new Intent().putExtra("text", "From the extra"));
		assertEquals("From the extra", editor.getCustomWriteView().getStyleTextView().getText().toString());
	}

	@Test
	public void sharedImageGoesToTheCropAndDataUriBecomesTheBackground() throws Exception {
		File photo = EditorTestSupport.picture("shared.png", Color.BLUE, 300, 300);
		LauncherActivity editor = EditorTestSupport.startEditor(new Intent(Intent.ACTION_SEND).setType("image/png")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo)));
		// A shared image goes to the crop with the same request code as a picked photo.
		ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
		assertEquals(10000, crop.requestCode);
		assertEquals(photo.getPath(), crop.intent.getStringExtra("image-path"));

		// A file given as the data Uri is the background at once, with the default colours.
		File green = EditorTestSupport.picture("given.png", Color.GREEN, 612, 612);
		// ACTION_VIEW with a file data Uri skips the crop.
		editor = EditorTestSupport.startEditor(new Intent(Intent.ACTION_VIEW, Uri.fromFile(green)));
		assertEquals("file://" + green.getPath(), MyApp.get().getCurrentBg().filePath);
		assertEquals(app.getResources().getColor(R.color.default_bgfont), MyApp.get().getCurrentBg().getBgColor());
		assertEquals(app.getResources().getColor(R.color.default_style_color), MyApp.get().getCurrentBg().getStyleColor());
		Bitmap shown = ((BitmapDrawable) editor.getCustomWriteView().imageView.getDrawable()).getBitmap();
		// Saved as PNG, so the shown colour is exact.
		assertEquals(Color.GREEN, shown.getPixel(100, 100));
	}

	@Test
	public void watermarkShowsForFreeUserAndTapAsksToUpgrade() {
		LauncherActivity editor = EditorTestSupport.startEditor();
		// A free user sees the watermark.
		assertEquals(View.VISIBLE, LauncherActivity.mark.getVisibility());
		LauncherActivity.mark.performClick();
		AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.upgrade_pro_content), shadowOf(upgrade).getMessage().toString());
		// Confirming opens StoreActivity with the UPGRADE plugin extra.
		upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		EditorTestSupport.idle();
		Intent store = shadowOf(editor).getNextStartedActivity();
		assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
		assertEquals(PluginEnum.UPGRADE.toString(), store.getStringExtra("plugin_extras"));

		// Once marked paid, a fresh editor hides the watermark.
		ActivateUtil.setProPaid(app);
		EditorTestSupport.startEditor();
		assertEquals(View.INVISIBLE, LauncherActivity.mark.getVisibility());
	}

	@Test
	public void interstitialShowsNothingWhileNoAdHasCome() {
		// No ad loads in the test, so displayInterstitial returns false.
		assertFalse(EditorTestSupport.startEditor().displayInterstitial());
	}

	@Test
	public void menuOpensSettings() {
		LauncherActivity editor = EditorTestSupport.startEditor();
		// A RoboMenuItem with id 0 is enough to open SettingActivity.
		editor.onOptionsItemSelected(new RoboMenuItem(0));
		assertEquals(SettingActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backClosesToolsThenTwiceLeaves() {
		LauncherActivity editor = EditorTestSupport.startEditor();
		EditorTestSupport.openCutify(editor);
		// With the tools open, the title bar is GONE.
		assertEquals(View.GONE, editor.topTitleLayout.getVisibility());
		// The first Back closes the tools and shows the title again without finishing.
		editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		EditorTestSupport.idle();
		assertEquals(View.VISIBLE, editor.topTitleLayout.getVisibility());
		assertFalse(editor.isFinishing());

		editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The second Back only warns with back_confirm; the third, right after, finishes.
		assertEquals(app.getString(R.string.back_confirm), ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(editor.isFinishing());
	}

	@Test
	public void ratingDialogShowsOnTheFifthStart() {
		EditorTestSupport.startEditor();
		// The first start raises no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// With the stored start count at 4, the next start is the fifth and shows the invite
		// dialog.
		app.getSharedPreferences("startCount", Context.MODE_PRIVATE).edit().putInt("count", 4).commit();
		EditorTestSupport.startEditor();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(rate);
		assertEquals(app.getString(R.string.str_mes_invite), shadowOf(rate).getMessage().toString());
	}
}
