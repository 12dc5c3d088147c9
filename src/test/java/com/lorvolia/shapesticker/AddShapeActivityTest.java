/*
 * Tests ShapePlus in StickerActivity: a dialog chooses the gallery or the camera, AddShapeActivity
 * opens for a result, the photo is dragged and pinched, cut by the chosen shape, and returned as a
 * sticker overlay. The StickerScreen helpers open the sticker screen from the editor with a blue
 * text bitmap, track each activity and close them all in tearDown. Native graphics and a fixed
 * 480x800 dp mdpi screen make pixel sizes and colours exact. Other tests cover the pager's page
 * dots, the back button's return to the sticker tool and the refusal of an unreadable file.
 */
package com.lorvolia.shapesticker;

import static com.lorvolia.activities.StickerScreen.decode;
import static com.lorvolia.activities.StickerScreen.idle;
import static com.lorvolia.activities.StickerScreen.nextFromEditor;
import static com.lorvolia.activities.StickerScreen.open;
import static com.lorvolia.activities.StickerScreen.overlay;
import static com.lorvolia.activities.StickerScreen.textBitmap;
import static com.lorvolia.activities.StickerScreen.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lorvolia.MyApp;
import com.lorvolia.activities.R;
import com.lorvolia.activities.StickerActivity;
import com.lorvolia.activities.StickerScreen;
import com.lorvolia.aviary.ImageViewDrawableOverlay;
import com.lorvolia.plugin.library.to.StickerEntity;
import com.lorvolia.utils.AppStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The sticker screen's ShapePlus: a picture from the gallery or the camera, AddShapeActivity
 * cutting it by a shape, and the cut shape coming back as a sticker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class AddShapeActivityTest {

	/**
	 * Closes every activity the helpers tracked, so none carries over to the next test.
	 */
	@After
	public void tearDown() {
		StickerScreen.closeAll();
	}

	/** A 400x300 picture, red on the left half and green on the right. */
	private static File picture(File file) throws Exception {
		Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		// Columns 200 to 399 are set to green, leaving 0 to 199 red.
		for (int x = 200; x < 400; x++) {
			for (int y = 0; y < 300; y++) {
				b.setPixel(x, y, Color.GREEN);
			}
		}
		// The temp or camera folder may not exist yet, so it is created first.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so every decoded pixel stays exactly red or exactly green, which the
		// cut-pixel check depends on.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** ShapePlus, then the source item (0 camera, 1 photo) of the dialog it shows. */
	private static ShadowActivity.IntentForResult pickSource(StickerActivity a, int item) {
		// The click opens the source dialog; clickOnItem then picks from its list, and the result
		// is the intent started for a result, or null if none was.
		a.findViewById(R.id.iv_plugin1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(a).getNextStartedActivityForResult();
	}

	private static void touchInWindow(Activity a, int action, float[][] points) {
		int n = points.length;
		// One pointer per point, with ids 0 to n-1, so pointer i keeps the same id across events.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		long now = SystemClock.uptimeMillis();
		// After the coordinates: metaState 0, buttonState 0, x and y precision 1, deviceId 0,
		// edgeFlags 0, source 0, flags 0.
		MotionEvent e = MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		// Dispatching at the decor view routes the event by window coordinates, as a real touch
		// would be.
		a.getWindow().getDecorView().dispatchTouchEvent(e);
		// recycle returns the event to the pool once dispatch has finished with it.
		e.recycle();
	}

	@Test
	public void photoIsCutByTheChosenShapeAndAddedAsASticker() throws Exception {
		StickerActivity a = open(nextFromEditor(textBitmap(Color.BLUE))).get();
		ShadowActivity.IntentForResult pick = pickSource(a, 1);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// 1001 is the gallery pick's request code, and 1003 the camera's.
		assertEquals(1001, pick.requestCode);

		File photo = picture(new File(AppStorage.getTempSaveDir(), "picked.png"));
		// receiveResult delivers to onActivityResult only for an intent matching one started for a
		// result.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ShadowActivity.IntentForResult shape = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(AddShapeActivity.class.getName(), shape.intent.getComponent().getClassName());
		assertEquals(10, shape.requestCode);

		AddShapeActivity s = track(Robolectric.buildActivity(AddShapeActivity.class, shape.intent)).setup().get();
		// Runs the layout and posts that setup queued, so the views have sizes before they are
		// touched.
		idle();
		// The first page of the pager holds shapes 0 to 9; shape 0 is the circle.
		s.findViewById(R.id.bg_0).performClick();
		assertEquals(0, MyApp.get().getCurrentShapePostion());
		assertEquals(View.VISIBLE, s.findViewById(R.id.ivCheck_0).getVisibility());

		// Drag the photo 30 px right (it follows one event behind the finger), then pinch it wider.
		View photoView = ((ViewGroup) s.findViewById(R.id.drawing_view_container)).getChildAt(0);
		int[] at = new int[2];
		photoView.getLocationInWindow(at);
		// A point 200 px into the photo view, given in window coordinates.
		float x = at[0] + 200, y = at[1] + 200;
		int left = photoView.getLeft();
		touchInWindow(s, MotionEvent.ACTION_DOWN, new float[][] { { x, y } });
		touchInWindow(s, MotionEvent.ACTION_MOVE, new float[][] { { x + 30, y } });
		// The view follows one event behind, so the first move takes it nowhere and this second
		// move at the same point brings it to left + 30.
		touchInWindow(s, MotionEvent.ACTION_MOVE, new float[][] { { x + 30, y } });
		touchInWindow(s, MotionEvent.ACTION_UP, new float[][] { { x + 30, y } });
		assertEquals(left + 30, photoView.getLeft());
		int width = photoView.getWidth();
		touchInWindow(s, MotionEvent.ACTION_DOWN, new float[][] { { x, y } });
		// A second finger goes down at pointer index 1, encoded in the action's index bits, 60 px
		// to the right of the first.
		touchInWindow(s, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				new float[][] { { x, y }, { x + 60, y } });
		// The fingers spread from 60 px apart to 100 px (x - 20 to x + 80), so the photo grows
		// wider.
		touchInWindow(s, MotionEvent.ACTION_MOVE, new float[][] { { x - 20, y }, { x + 80, y } });
		assertTrue(photoView.getWidth() > width);

		s.findViewById(R.id.btn_next).performClick();
		assertTrue(s.isFinishing());
		// The screen is still shown while it closes, so it must still draw.
		View screen = s.getWindow().getDecorView();
		// Drawing the decor view into a bitmap of its own size fails the test if drawing throws
		// while the screen closes.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		Intent result = shadowOf(s).getResultIntent();
		String path = result.getStringExtra("path");
		Bitmap cut = decode(path);
		// 480 is the screen's width in px under w480dp at mdpi.
		assertEquals(480, cut.getWidth());
		// Outside the circle nothing is kept; inside, the photo is.
		assertEquals(0, Color.alpha(cut.getPixel(4, 4)));
		int middle = cut.getPixel(240, 240);
		assertEquals(255, Color.alpha(middle));
		// Whether the drag and pinch put the red or the green half under this point is not pinned
		// down, so both are accepted.
		assertTrue(middle == Color.RED || middle == Color.GREEN);

		// The result is handed back under the shape request, as the system would deliver it.
		shadowOf(a).receiveResult(shape.intent, Activity.RESULT_OK, result);
		idle();
		ImageViewDrawableOverlay overlay = overlay(a);
		// Two highlights: the text bitmap from the editor, then the new shape sticker at index 1.
		assertEquals(2, overlay.getHighlightCount());
		StickerEntity sticker = (StickerEntity) overlay.getHighlightViewAt(1).getTag();
		assertEquals("file://" + path, sticker.filePath);
		// Shape stickers start at half the screen width, centred.
		assertEquals(new RectF(120, 120, 360, 360), overlay.getHighlightViewAt(1).getDrawRect());
	}

	@Test
	public void cameraShotGoesToTheShapeScreen() throws Exception {
		StickerActivity a = open(nextFromEditor(textBitmap(Color.BLUE))).get();
		ShadowActivity.IntentForResult camera = pickSource(a, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(1003, camera.requestCode);
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is told to write to AppStorage's camera file, so the picture is written there
		// and the result carries no data.
		assertEquals(Uri.fromFile(AppStorage.getCameraSaveFile()), output);

		picture(AppStorage.getCameraSaveFile());
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult shape = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(AddShapeActivity.class.getName(), shape.intent.getComponent().getClassName());
		// The shape screen receives the same file URI in its "uri" extra.
		assertEquals(output, shape.intent.getParcelableExtra("uri"));
	}

	@Test
	public void theShapeScreensBackBringsTheStickerToolBack() throws Exception {
		ActivityController<StickerActivity> c = open(nextFromEditor(textBitmap(Color.BLUE)));
		StickerActivity a = c.get();
		// The first tool is opened and closed before ShapePlus, so the back below must restore the
		// sticker tool after another tool has come and gone.
		a.findViewById(R.id.iv_plugin0).performClick();
		idle();
		a.findViewById(R.id.btn_close).performClick();
		idle();
		ShadowActivity.IntentForResult pick = pickSource(a, 1);
		File photo = picture(new File(AppStorage.getTempSaveDir(), "picked.png"));
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent shape = shadowOf(a).getNextStartedActivityForResult().intent;

		AddShapeActivity s = track(Robolectric.buildActivity(AddShapeActivity.class, shape)).setup().get();
		s.findViewById(R.id.btnBack).performClick();
		assertTrue(s.isFinishing());
		// Back starts an intent rather than only finishing, and newIntent hands it to the sticker
		// screen that is already open.
		c.newIntent(shadowOf(s).getNextStartedActivity());
		idle();
		// One back-stack entry, a close button and a hidden top title show that the sticker tool's
		// screen is back.
		assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
		assertNotNull(a.findViewById(R.id.btn_close));
		assertEquals(View.GONE, a.findViewById(R.id.topTitle).getVisibility());
	}

	@Test
	public void theFilledDotFollowsASwipeOfTheShapePages() throws Exception {
		// Launched directly with a "uri" extra, so no sticker screen is needed.
		Intent intent = new Intent(MyApp.get(), AddShapeActivity.class);
		intent.putExtra("uri", Uri.fromFile(picture(new File(AppStorage.getTempSaveDir(), "picked.png"))));
		AddShapeActivity s = track(Robolectric.buildActivity(AddShapeActivity.class, intent)).setup().get();
		idle();
		ViewPager pager = (ViewPager) s.findViewById(R.id.viewPager);
		View dots = s.findViewById(R.id.indicator);
		float before = filledDotX(dots);

		// Swiping from 80% to 20% of the width at mid-height moves left, to page 1.
		StickerScreen.swipe(pager, pager.getWidth() * 0.8f, pager.getWidth() * 0.2f, pager.getHeight() / 2);
		idle();
		assertEquals(1, pager.getCurrentItem());
		// Dots stand three radii apart.
		float step = 3 * s.getResources().getDimension(R.dimen.plugin_page_radius);
		assertEquals(before + step, filledDotX(dots), 1);
	}

	/** The centre of the indicator's dot in the fill colour, as it is drawn. */
	private static float filledDotX(View dots) {
		// The indicator is drawn into a bitmap of its size, and the mean x of all pixels in
		// exactly the fill colour is the filled dot's centre column.
		Bitmap b = Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888);
		dots.draw(new Canvas(b));
		int fill = dots.getResources().getColor(R.color.fill_page_color);
		float sum = 0;
		int n = 0;
		for (int x = 0; x < b.getWidth(); x++) {
			for (int y = 0; y < b.getHeight(); y++) {
				if (b.getPixel(x, y) == fill) {
					sum += x;
					n++;
				}
			}
		}
		// With no fill pixels, sum / n would be 0 / 0, which is NaN, so the test fails here
		// instead.
		assertTrue(n > 0);
		return sum / n;
	}

	@Test
	public void aPictureThatCannotBeReadIsRefused() throws Exception {
		File notAPicture = new File(AppStorage.getTempSaveDir(), "notes.png");
		FileOutputStream out = new FileOutputStream(notAPicture);
		// Text bytes under a .png name, which cannot be decoded as an image.
		out.write("not a picture".getBytes("UTF-8"));
		out.close();
		Intent intent = new Intent(MyApp.get(), AddShapeActivity.class);
		intent.putExtra("uri", Uri.fromFile(notAPicture));

		AddShapeActivity s = track(Robolectric.buildActivity(AddShapeActivity.class, intent)).setup().get();
		// The activity refuses the file during setup: it finishes and shows the select-picture
		// toast.
		assertTrue(s.isFinishing());
		assertEquals(s.getString(R.string.toast_select_pic), ShadowToast.getTextOfLatestToast());
	}
}
