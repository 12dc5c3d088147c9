package com.lorvolia.activities;

import static com.lorvolia.activities.StickerScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.lorvolia.shapesticker.AddShapeActivity;
import com.lorvolia.utils.AppStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class TmpStickerSessionTest {
	static void render(Activity a, String out) throws Exception {
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		FileOutputStream o = new FileOutputStream(out);
		b.compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
	}

	@Test
	public void session() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Bitmap text = Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888);
		new Canvas(text).drawColor(0xFFE91E63);
		final StickerActivity a = open(nextFromEditor(text)).get();
		render(a, "/tmp/sticker_helper/screen0.png");
		a.findViewById(R.id.iv_plugin0).performClick(); idle();
		render(a, "/tmp/sticker_helper/screen_tool.png");
		a.findViewById(R.id.bg_0).performClick(); idle();
		a.findViewById(R.id.bg_3).performClick(); idle();
		drag(overlay(a), 240, 240, 100, 380);
		a.findViewById(R.id.btn_close).performClick(); idle();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		// shape
		a.findViewById(R.id.iv_plugin1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		Bitmap p = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(p); c.drawColor(Color.YELLOW);
		android.graphics.Paint paint = new android.graphics.Paint(); paint.setColor(Color.MAGENTA);
		c.drawCircle(200, 150, 90, paint);
		File photo = new File(AppStorage.getTempSaveDir(), "mine.png");
		FileOutputStream o = new FileOutputStream(photo); p.compress(Bitmap.CompressFormat.PNG, 100, o); o.close();
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ShadowActivity.IntentForResult shape = shadowOf(a).getNextStartedActivityForResult();
		AddShapeActivity s = track(Robolectric.buildActivity(AddShapeActivity.class, shape.intent)).setup().get();
		idle();
		s.findViewById(R.id.bg_5).performClick();
		render(s, "/tmp/sticker_helper/screen_shape.png");
		s.findViewById(R.id.btn_next).performClick();
		shadowOf(a).receiveResult(shape.intent, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		idle();
		drag(overlay(a), 240, 240, 330, 300);
		// drawing
		a.findViewById(R.id.iv_plugin2).performClick(); idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View pad = popup.getContentView();
		View sig = pad.findViewById(R.id.signatureView);
		touch(sig, MotionEvent.ACTION_DOWN, 40, 40);
		touch(sig, MotionEvent.ACTION_MOVE, 150, 90);
		touch(sig, MotionEvent.ACTION_MOVE, 250, 40);
		touch(sig, MotionEvent.ACTION_MOVE, 350, 120);
		touch(sig, MotionEvent.ACTION_UP, 350, 120);
		pad.findViewById(R.id.btnColor).performClick();
		pad.findViewById(R.id.btnColor5).performClick();
		idle();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		{
			View root = popup.getContentView().getRootView();
			Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(b));
			FileOutputStream oo = new FileOutputStream("/tmp/sticker_helper/screen_pad.png");
			b.compress(Bitmap.CompressFormat.PNG, 100, oo); oo.close();
		}
		pad.findViewById(R.id.btnDone).performClick(); idle();
		assertEquals(5, overlay(a).getHighlightCount());
		render(a, "/tmp/sticker_helper/screen1.png");
		while (shadowOf(a).getNextStartedActivity() != null) { }
		a.findViewById(R.id.btnNext).performClick();
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() { public Boolean call() { started[0] = shadowOf(a).getNextStartedActivity(); return started[0] != null; } });
		String path = started[0].getStringExtra(a.getString(R.string.photo_path));
		Bitmap saved = decode(path);
		FileOutputStream f = new FileOutputStream("/tmp/sticker_helper/final.png"); saved.compress(Bitmap.CompressFormat.PNG, 100, f); f.close();
		System.out.println("SAVED " + path + " " + saved.getWidth() + "x" + saved.getHeight());
		closeAll();
	}
}
