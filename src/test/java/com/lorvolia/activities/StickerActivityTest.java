/*
 * Tests StickerActivity, usually opened as the editor's Next opens it, with a text bitmap drawn in
 * TEXT_COLOR. The tests drive the screen through StickerScreen's helpers: tap, drag and touch send
 * pointer events, idle runs the main looper, and waitFor polls. The overlay's highlight views are
 * the state being checked: index 0 is always the text, with a null tag, and later indexes are
 * stickers in the order they were added, each tagged with its StickerEntity. Saving works in the
 * background, so a test clicks Next and polls until the share intent has been started.
 */
package com.lorvolia.activities;

import static com.lorvolia.activities.StickerScreen.decode;
import static com.lorvolia.activities.StickerScreen.drag;
import static com.lorvolia.activities.StickerScreen.idle;
import static com.lorvolia.activities.StickerScreen.nextFromEditor;
import static com.lorvolia.activities.StickerScreen.open;
import static com.lorvolia.activities.StickerScreen.overlay;
import static com.lorvolia.activities.StickerScreen.tap;
import static com.lorvolia.activities.StickerScreen.textBitmap;
import static com.lorvolia.activities.StickerScreen.touch;
import static com.lorvolia.activities.StickerScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvolia.MyApp;
import com.lorvolia.aviary.DrawableHighlightView;
import com.lorvolia.aviary.ImageViewDrawableOverlay;
import com.lorvolia.fragment.BottomStickerToolFragment;
import com.lorvolia.plugin.library.to.PluginEnum;
import com.lorvolia.plugin.library.to.StickerEntity;
import com.lorvolia.utils.ActivateUtil;
import com.lorvolia.utils.AppStorage;
import com.lorvolia.utils.TextCutieConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * What the sticker screen does, each part run from the screen as the editor's Next opens it. The screen is
 * 480x800 px, so the picture and its overlay are 480x480 and a 612 px theme is scaled by 480/612.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class StickerActivityTest {

	/**
	 * Blue, so saved pixels at the text's centre can be checked with blue above 200 and red below
	 * 60.
	 */
	private static final int TEXT_COLOR = Color.BLUE;

	@After
	public void tearDown() {
		StickerScreen.closeAll();
	}

	private static StickerActivity openFromEditor() {
		// Builds the editor's Next intent with a text bitmap and opens the sticker screen from it.
		return open(nextFromEditor(textBitmap(TEXT_COLOR))).get();
	}

	/** Opens the sticker tool with the Stickers button and taps the first sticker of its first page. */
	private static void addFirstPluginSticker(StickerActivity a) {
		// iv_plugin0 opens the sticker tool, and bg_0 is the first sticker on the tool's current
		// page.
		a.findViewById(R.id.iv_plugin0).performClick();
		idle();
		a.findViewById(R.id.bg_0).performClick();
		idle();
	}

	private static void closeTool(StickerActivity a) {
		a.findViewById(R.id.btn_close).performClick();
		idle();
	}

	private static DrawableHighlightView last(ImageViewDrawableOverlay overlay) {
		// The highlight added most recently.
		return overlay.getHighlightViewAt(overlay.getHighlightCount() - 1);
	}

	private static Intent saveAndGetShareIntent(final StickerActivity a) throws Exception {
		// Next saves in the background; the share intent is started only once the save has
		// finished.
		a.findViewById(R.id.btnNext).performClick();
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(a).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	@Test
	public void editorNextShowsTheTextAsAStickerOnTheBackground() {
		// The "text" extra fills the editor's text box.
		LauncherActivity editor = EditorTestSupport.startEditor(new Intent().putExtra("text", "Happy birthday"));
		View box = editor.getCustomWriteView().getStyleTextView();
		editor.findViewById(R.id.btnNext).performClick();
		Intent next = shadowOf(editor).getNextStartedActivity();
		assertEquals(StickerActivity.class.getName(), next.getComponent().getClassName());
		StickerActivity a = open(next).get();
		MyApp app = MyApp.get();

		ImageView bg = (ImageView) a.findViewById(R.id.ivBg);
		assertSame(app.getBgBitMap(), ((BitmapDrawable) bg.getDrawable()).getBitmap());
		ImageViewDrawableOverlay overlay = overlay(a);
		assertEquals(480, overlay.getWidth());
		assertEquals(1, overlay.getHighlightCount());
		DrawableHighlightView text = overlay.getHighlightViewAt(0);
		// The text carries no StickerEntity tag, unlike every sticker.
		assertNull(text.getTag());
		// The text box drawn into a bitmap, where the box stood on the editor's picture.
		Bitmap drawnText = app.getTextBmp();
		assertEquals(box.getWidth(), drawnText.getWidth());
		RectF drawn = text.getDrawRect();
		// The text keeps the position and size its box had in the editor.
		assertEquals(new RectF(box.getLeft(), box.getTop(), box.getLeft() + box.getWidth(), box.getTop()
				+ box.getHeight()), drawn);
	}

	@Test
	public void withoutTheEditorsBoxTheTextGoesToTheThemeRect() {
		StickerActivity a = openFromEditor();
		DrawableHighlightView text = overlay(a).getHighlightViewAt(0);
		// The theme's rect (612 px wide) scaled to the screen; equal side margins centre the text.
		int top = (int) (MyApp.get().getCurrentBg().getTop() * 480 / 612f);
		assertEquals(new RectF((480 - 120) / 2, top, (480 + 120) / 2, top + 40), text.getDrawRect());
	}

	@Test
	public void stickersButtonOpensTheToolAndATapAddsThatSticker() {
		StickerActivity a = openFromEditor();
		ImageViewDrawableOverlay overlay = overlay(a);

		a.findViewById(R.id.iv_plugin0).performClick();
		idle();
		assertEquals(View.GONE, a.findViewById(R.id.topTitle).getVisibility());
		// One group of built-in stickers: nothing to pick, so the category button is hidden.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_category).getVisibility());

		a.findViewById(R.id.bg_1).performClick();
		idle();
		// The text plus the heart_pink sticker from bg_1.
		assertEquals(2, overlay.getHighlightCount());
		assertEquals("assets://stickers/heart_pink.png", ((StickerEntity) last(overlay).getTag()).filePath);

		// The text and seven stickers make eight; the ninth is refused.
		for (int i = 0; i < 6; i++) {
			a.findViewById(R.id.bg_0).performClick();
			idle();
		}
		// 2 + 6 = 8 highlights, the most allowed, so the bg_2 tap below adds nothing.
		assertEquals(8, overlay.getHighlightCount());
		a.findViewById(R.id.bg_2).performClick();
		idle();
		assertEquals(8, overlay.getHighlightCount());
		assertEquals(a.getString(R.string.toast_add_too_many_sticker), ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.btn_more).performClick();
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
		// The store is told which plugin type to show through the "plugin_extras" string extra.
		assertEquals(PluginEnum.STICKER.toString(), store.getStringExtra("plugin_extras"));

		closeTool(a);
		assertEquals(View.VISIBLE, a.findViewById(R.id.topTitle).getVisibility());
		// Closing the tool pops its fragment, which leaves the back stack empty and brings back
		// the screen's own buttons.
		assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
		assertNotNull(a.findViewById(R.id.iv_plugin0));
	}

	@Test
	public void aGroupInstalledFromMoreCanBePickedWithTheCategoryButton() throws Exception {
		StickerActivity a = openFromEditor();
		a.findViewById(R.id.iv_plugin0).performClick();
		idle();
		TextView category = (TextView) a.findViewById(R.id.btn_category);
		assertEquals(View.INVISIBLE, category.getVisibility());

		// More opens the store, where a sticker plugin is installed; the tool reloads its groups.
		a.findViewById(R.id.btn_more).performClick();
		// Idling delivers the plugin change to the open tool, which reloads its groups and shows
		// the category button.
		EditorTestSupport.installFromStore(PluginEnum.STICKER, "com.lorvolia.sticker.smiles");
		idle();
		assertEquals(View.VISIBLE, category.getVisibility());

		category.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView groups = (ListView) popup.getContentView().findViewById(R.id.categoryList);
		// The built-in group is at index 0, and the installed Smiles group is at index 1.
		assertEquals(2, groups.getAdapter().getCount());
		assertEquals("Smiles", groups.getAdapter().getItem(1));
		// Picking row 1 closes the popup, turns the pager to page 1 and shows the group's name on
		// the button.
		groups.performItemClick(groups.getAdapter().getView(1, null, groups), 1, 1);
		idle();
		assertFalse(popup.isShowing());
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Smiles", category.getText().toString());

		EditorTestSupport.page(pager, 1).findViewById(R.id.bg_0).performClick();
		idle();
		ImageViewDrawableOverlay overlay = overlay(a);
		assertEquals(2, overlay.getHighlightCount());
		assertTrue(((StickerEntity) last(overlay).getTag()).filePath.endsWith("smile_yellow.png"));
	}

	@Test
	public void theToolBackFromTheBackStackListensForPluginsOnce() {
		StickerActivity a = openFromEditor();
		a.findViewById(R.id.iv_plugin0).performClick();
		idle();
		FragmentManager fm = a.getSupportFragmentManager();
		// Covers the tool with an empty fragment and then pops it, so the tool's view is torn down
		// and built again from the back stack.
		fm.beginTransaction().replace(R.id.fragment, new Fragment()).addToBackStack(null).commit();
		idle();
		fm.popBackStack();
		idle();
		int listening = 0;
		// Counts the tool's receivers for the plugin refresh action; exactly one shows that
		// rebuilding the view did not register a second receiver.
		for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.lorvolia.plugin.library.refresh"))) {
			if (r instanceof BottomStickerToolFragment.PluginChangeBroadcastReceiver) {
				listening++;
			}
		}
		assertEquals(1, listening);
	}

	@Test
	public void aStickerIsSelectedDraggedTurnedScaledAndDeleted() {
		StickerActivity a = openFromEditor();
		ImageViewDrawableOverlay overlay = overlay(a);
		addFirstPluginSticker(a);
		closeTool(a);
		DrawableHighlightView sticker = last(overlay);
		// Placed at a quarter of the screen width, centred: (180, 180) to (300, 300).
		assertEquals(new RectF(180, 180, 300, 300), sticker.getDrawRect());

		// A tap outside every highlight leaves nothing selected.
		tap(overlay, 400, 420);
		assertNull(overlay.getSelectedHighlightView());
		// Dragging from the centre by (20, 30) selects the sticker and moves it to (200, 210, 320,
		// 330), with its centre at (260, 270).
		drag(overlay, 240, 240, 260, 270);
		assertSame(sticker, overlay.getSelectedHighlightView());
		assertEquals(new RectF(200, 210, 320, 330), sticker.getDrawRect());

		// The handle sits at the padded frame's bottom-right corner, (330, 340); dragging it a
		// quarter turn further round the centre, twice as far out, turns the sticker 45 degrees
		// and scales it by sqrt 2.
		drag(overlay, 330, 340, 260, 270 + 140);
		assertEquals(45f, sticker.getRotation(), 0.5f);
		assertEquals(120 * Math.sqrt(2), sticker.getDrawRect().width(), 1);
		assertEquals(260, sticker.getDrawRect().centerX(), 0.5f);

		// The delete button is the frame's top-left corner, turned with the sticker.
		float half = sticker.getDrawRect().width() / 2 + 10;
		double angle = Math.toRadians(45);
		float dx = (float) (-half * Math.cos(angle) + half * Math.sin(angle));
		float dy = (float) (-half * Math.sin(angle) - half * Math.cos(angle));
		tap(overlay, 260 + dx, 270 + dy);
		assertEquals(1, overlay.getHighlightCount());
		// Deleting the sticker removes its highlight and recycles its bitmap.
		assertTrue(sticker.bitmap.isRecycled());

		// The text sticker has no delete button: a tap on that corner only selects it.
		DrawableHighlightView text = overlay.getHighlightViewAt(0);
		RectF t = text.getDrawRect();
		// The first tap selects the text; the second hits the spot where a delete button would sit
		// on its padded frame.
		tap(overlay, t.centerX(), t.centerY());
		tap(overlay, t.left - 10, t.top - 10);
		assertEquals(1, overlay.getHighlightCount());
		assertSame(text, overlay.getSelectedHighlightView());
	}

	@Test
	public void drawingIsSavedAndAddedAsASticker() throws Exception {
		StickerActivity a = openFromEditor();
		ImageViewDrawableOverlay overlay = overlay(a);

		// iv_plugin2 opens the drawing pad in a popup window.
		a.findViewById(R.id.iv_plugin2).performClick();
		idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View pad = popup.getContentView();
		View signature = pad.findViewById(R.id.signatureView);
		// The pad must have been laid out, or the touches below would have no surface to draw on.
		assertTrue(signature.getWidth() > 0 && signature.getHeight() > 0);

		pad.findViewById(R.id.btnColor).performClick();
		assertEquals(View.VISIBLE, pad.findViewById(R.id.layout_color).getVisibility());
		pad.findViewById(R.id.btnColor3).performClick();
		assertEquals(View.VISIBLE, pad.findViewById(R.id.color3Check).getVisibility());
		assertEquals(View.INVISIBLE, pad.findViewById(R.id.color1Check).getVisibility());
		pad.findViewById(R.id.btnBrush).performClick();
		assertEquals(View.VISIBLE, pad.findViewById(R.id.layout_brush).getVisibility());
		assertEquals(View.GONE, pad.findViewById(R.id.layout_color).getVisibility());
		pad.findViewById(R.id.btnBrush5).performClick();

		// First stroke: a diagonal from (40, 40) to (160, 100). Second stroke: a horizontal line
		// from (40, 200) to (200, 200), which Undo removes.
		touch(signature, MotionEvent.ACTION_DOWN, 40, 40);
		touch(signature, MotionEvent.ACTION_MOVE, 100, 60);
		touch(signature, MotionEvent.ACTION_MOVE, 160, 100);
		touch(signature, MotionEvent.ACTION_UP, 160, 100);
		touch(signature, MotionEvent.ACTION_DOWN, 40, 200);
		touch(signature, MotionEvent.ACTION_MOVE, 200, 200);
		touch(signature, MotionEvent.ACTION_UP, 200, 200);
		pad.findViewById(R.id.btnUndo).performClick();

		pad.findViewById(R.id.btnDone).performClick();
		idle();
		assertFalse(popup.isShowing());
		assertEquals(2, overlay.getHighlightCount());
		StickerEntity drawing = (StickerEntity) last(overlay).getTag();
		assertTrue(drawing.filePath.startsWith("file://" + AppStorage.getCustomStickerDir()));
		Bitmap saved = decode(drawing.filePath.substring("file://".length()));
		assertEquals(signature.getWidth(), saved.getWidth());
		int color3 = a.getResources().getColor(R.color.signature_color_3);
		// The OR with 0xFF000000 sets full alpha, so the check matches the opaque pixel at the
		// first stroke's start.
		assertEquals(color3 | 0xFF000000, saved.getPixel(40, 40));
		// The undone second stroke is gone.
		assertEquals(0, Color.alpha(saved.getPixel(120, 200)));
	}

	@Test
	public void nextSavesThePictureWithItsStickersAndOpensShare() throws Exception {
		StickerActivity a = openFromEditor();
		addFirstPluginSticker(a);
		closeTool(a);
		ImageViewDrawableOverlay overlay = overlay(a);
		// Recorded in screen coordinates, before saving scales everything to 612 px.
		RectF text = overlay.getHighlightViewAt(0).getDrawRect();

		Intent share = saveAndGetShareIntent(a);
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		String path = share.getStringExtra(a.getString(R.string.photo_path));
		assertNotNull(path);
		assertTrue(path.startsWith(AppStorage.GetMyFileDir()));
		assertEquals("Saved to " + path, ShadowToast.getTextOfLatestToast());

		// Saved at the theme picture's full size, the stickers scaled up with it.
		Bitmap saved = decode(path);
		assertEquals(612, saved.getWidth());
		// 612 / 480 = 1.275; for example, a text centre at x = 240 lands at x = 306 in the saved
		// picture.
		float scale = 612f / 480;
		int pixel = saved.getPixel((int) (text.centerX() * scale), (int) (text.centerY() * scale));
		assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 60);

		boolean inMediaStore = false;
		// The shadow resolver records every insert, so the saved picture's MediaStore row can be
		// found by its _data path.
		for (ShadowContentResolver.InsertStatement s : shadowOf(a.getContentResolver()).getInsertStatements()) {
			if (MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(s.getUri())
					&& path.equals(s.getContentValues().getAsString("_data"))) {
				inMediaStore = true;
			}
		}
		assertTrue(inMediaStore);
	}

	@Test
	public void resultBitmapHasTheStickersAtTheBackgroundsSize() {
		StickerActivity a = openFromEditor();
		RectF text = overlay(a).getHighlightViewAt(0).getDrawRect();
		// Builds the composed picture directly, without Next, at the background's 612 px width.
		Bitmap result = a.getReultBitmap();
		assertEquals(612, result.getWidth());
		float scale = 612f / 480;
		int pixel = result.getPixel((int) (text.centerX() * scale), (int) (text.centerY() * scale));
		assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 60);
	}

	@Test
	public void withoutStorageNextToastsAndSavesNothing() throws Exception {
		final StickerActivity a = openFromEditor();
		// With storage unmounted, Next shows the no-card toast and the no-space toast and starts
		// nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		final String noCard = a.getString(R.string.sdcard_unmounted);
		a.findViewById(R.id.btnNext).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// showedToast searches every toast shown, not only the latest, so both toasts can
				// be checked whatever their order.
				return ShadowToast.showedToast(a.getString(R.string.sdcard_no_space));
			}
		});
		assertTrue(ShadowToast.showedToast(noCard));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void backLeavesTheStickerScreen() {
		StickerActivity a = openFromEditor();
		a.findViewById(R.id.btnBack).performClick();
		assertTrue(a.isFinishing());
		// Back sets the same static flag as the share screen's Home.
		assertTrue(StickerActivity.isNeedDestory);
	}

	@Test
	public void afterRecreationStickersAreBackAndSaveStillReachesShare() throws Exception {
		ActivityController<StickerActivity> c = open(nextFromEditor(textBitmap(TEXT_COLOR)));
		StickerActivity a = c.get();
		addFirstPluginSticker(a);
		closeTool(a);
		// Drags the sticker from its centre by (60, 90), so the restore is checked at a position
		// that is not the default.
		drag(overlay(a), 240, 240, 300, 330);
		// Copied, so the comparison after recreation uses the values from before it.
		RectF textRect = new RectF(overlay(a).getHighlightViewAt(0).getDrawRect());
		RectF stickerRect = new RectF(overlay(a).getHighlightViewAt(1).getDrawRect());

		// recreate destroys this instance and builds a new one, which must restore the highlights
		// from saved state.
		c.recreate();
		idle();
		StickerActivity b = c.get();
		assertFalse(a == b);
		ImageViewDrawableOverlay overlay = overlay(b);
		assertEquals(2, overlay.getHighlightCount());
		assertNull(overlay.getHighlightViewAt(0).getTag());
		assertEquals(textRect, overlay.getHighlightViewAt(0).getDrawRect());
		// heart_red is the sticker that bg_0 adds, the one added above.
		assertEquals("assets://stickers/heart_red.png",
				((StickerEntity) overlay.getHighlightViewAt(1).getTag()).filePath);
		assertEquals(stickerRect, overlay.getHighlightViewAt(1).getDrawRect());

		Intent share = saveAndGetShareIntent(b);
		String path = share.getStringExtra(b.getString(R.string.photo_path));
		assertNotNull(path);
		assertTrue(new File(path).isFile());
	}

	@Test
	public void watermarkShowsForFreeUsersAndOpensTheUpgradeDialog() {
		StickerActivity a = openFromEditor();
		ImageView mark = (ImageView) a.findViewById(R.id.mark);
		assertEquals(View.VISIBLE, mark.getVisibility());
		// The watermark is 136 px on the 612 px theme, shown at 136 × 480 / 612 ≈ 106.7, truncated
		// to 106.
		assertEquals((int) (136 * 480 / 612f), mark.getWidth());

		mark.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.upgrade_pro_content), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
		// The same "plugin_extras" key as above, read here through its constant.
		assertEquals(PluginEnum.UPGRADE.toString(), store.getStringExtra(TextCutieConstants.PLUGIN_EXTRAS));
	}

	@Test
	public void proUsersSeeNoWatermark() {
		// Must run before the screen opens, because the watermark's visibility is set when the
		// screen starts.
		ActivateUtil.setProPaid(RuntimeEnvironment.getApplication());
		StickerActivity a = openFromEditor();
		assertEquals(View.INVISIBLE, a.findViewById(R.id.mark).getVisibility());
	}

	@Test
	public void withNoAdTheTipsRotateEvery20Seconds() {
		StickerActivity a = openFromEditor();
		assertEquals(View.VISIBLE, a.findViewById(R.id.tipBanner).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.bannerContainer).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_top_tip).getVisibility());
		TextView tip = (TextView) a.findViewById(R.id.tvTip);
		assertEquals(a.getString(R.string.tips_sticker_1), tip.getText().toString());

		// The tip is unchanged at 19 s and has changed by 22 s, which is consistent with a change
		// at 20 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		assertEquals(a.getString(R.string.tips_sticker_1), tip.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(a.getString(R.string.tips_sticker_2), tip.getText().toString());
	}

	@Test
	public void optionsMenuOpensSettings() {
		StickerActivity a = openFromEditor();
		// Menu item 0 starts the settings screen.
		shadowOf(a).clickMenuItem(0);
		Intent settings = shadowOf(a).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
	}
}
