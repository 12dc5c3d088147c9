/*
 * Reads the picture's size without decoding pixels, refuses missing extras, unreadable files and
 * pictures too small for the output, then decodes at a reduced sample and turns the picture
 * upright. It hands the picture to CropBoxView with the aspect set first. On Done it cuts the box
 * out, scales it to the output size, writes the file and returns its path. Every other way out
 * goes through cancel, so the caller always gets a result.
 */
package com.lorvolia.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.lorvolia.ActivityController;
import com.lorvolia.activities.R;
import com.lorvolia.utils.BitPicUtil;
import com.lorvolia.utils.LOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Crops a picture. Extras: "image-path" (the picture), "save-path" (where the crop goes),
 * "outputX"/"outputY" (size of the saved crop; 0 keeps the cropped pixels), "aspectX"/"aspectY"
 * (shape of the crop box; 0 leaves it free) and "ischecksize" (refuse a picture whose largest box
 * is smaller than the output). Done returns RESULT_OK with the saved file in the extra "path";
 * Back, cancel or a picture that cannot be read returns RESULT_CANCELED.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
	public static final String TAG = CropImageActivity.class.getSimpleName();

	/** The longest side a picture is decoded at, in pixels. */
	private static final int MAX_DECODE_SIDE = 2048;

	private CropBoxView cropView;
	private String savePath;
	private int outputX;
	private int outputY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cropimage);
		// Registered here and removed in onDestroy, so the two calls must stay paired.
		ActivityController.add(this);

		Intent intent = getIntent();
		String imagePath = intent.getStringExtra("image-path");
		savePath = intent.getStringExtra("save-path");
		outputX = intent.getIntExtra("outputX", 0);
		outputY = intent.getIntExtra("outputY", 0);
		int aspectX = intent.getIntExtra("aspectX", 0);
		int aspectY = intent.getIntExtra("aspectY", 0);
		boolean checkSize = intent.getBooleanExtra("ischecksize", false);

		cropView = (CropBoxView) findViewById(R.id.image);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnSure).setOnClickListener(this);

		// Without both paths there is nothing to crop and nowhere to save, so the caller gets
		// RESULT_CANCELED.
		if (imagePath == null || savePath == null) {
			cancel();
			return;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Only the size is read, so a huge or broken file is turned away before any pixels are
		// allocated.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			LOG.dev(TAG, "cannot read " + imagePath);
			cancel();
			return;
		}
		int degree = BitPicUtil.readPictureDegree(imagePath);
		// At 90 or 270 degrees the picture will be shown turned, so the width and height are
		// swapped before the size check.
		boolean turned = degree % 180 != 0;
		int width = turned ? bounds.outHeight : bounds.outWidth;
		int height = turned ? bounds.outWidth : bounds.outHeight;
		if (checkSize && !isLargeEnough(width, height, aspectX, aspectY)) {
			Toast.makeText(this, R.string.store_upload_need_larger_pic, Toast.LENGTH_LONG).show();
			cancel();
			return;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		// The raw, unturned bounds are fine here because sampleSize looks only at the longer and
		// shorter sides.
		options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		if (bitmap == null) {
			cancel();
			return;
		}
		if (degree != 0) {
			bitmap = BitPicUtil.rotateBitmap(this, bitmap, degree);
		}
		// The aspect is set while the view has no bitmap, so the box is placed only once, by
		// setImageBitmap.
		cropView.setAspect(aspectX, aspectY);
		cropView.setImageBitmap(bitmap);
	}

	/**
	 * The largest box of the aspect that fits the picture must reach the output size.
	 */
	private boolean isLargeEnough(int width, int height, int aspectX, int aspectY) {
		float w = width;
		float h = height;
		if (aspectX > 0 && aspectY > 0) {
			// The largest box of the aspect is compared with the output. For example, a 3000x2000
			// picture at 1:1 gives a 2000x2000 box, which passes for a 612x612 output.
			if (w * aspectY > h * aspectX) {
				w = h * aspectX / aspectY;
			} else {
				h = w * aspectY / aspectX;
			}
		}
		return w >= outputX && h >= outputY;
	}

	/**
	 * A power of two that brings the picture near MAX_DECODE_SIDE without going under the
	 * output size.
	 */
	private int sampleSize(int width, int height) {
		int sample = 1;
		int need = Math.max(outputX, outputY);
		// Halving stops as soon as the longer side would drop under 2048 or the shorter side under
		// the output. Integer division is used. For example, 8000x6000 with output 612 gives
		// sample 2, because 8000 / 4 = 2000 is under 2048.
		while (Math.max(width, height) / (sample * 2) >= MAX_DECODE_SIDE
				&& Math.min(width, height) / (sample * 2) >= need) {
			sample *= 2;
		}
		return sample;
	}

	@Override
	protected void onDestroy() {
		ActivityController.remove(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			cancel();
			break;
		case R.id.btnSure:
			save();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Cuts the box out of the picture, scales it to the output size and writes it to save-path.
	 */
	private void save() {
		Bitmap source = cropView.getImageBitmap();
		Rect r = cropView.getBoxRect();
		if (source == null || r.width() <= 0 || r.height() <= 0) {
			cancel();
			return;
		}
		// Bitmap.createBitmap may return the source itself when the box covers the whole picture.
		// That is why every recycle below checks against source.
		Bitmap crop = Bitmap.createBitmap(source, r.left, r.top, r.width(), r.height());
		if (outputX > 0 && outputY > 0 && (crop.getWidth() != outputX || crop.getHeight() != outputY)) {
			Bitmap scaled = Bitmap.createScaledBitmap(crop, outputX, outputY, true);
			// The unscaled crop is freed only when it is a separate bitmap from both the scaled
			// one and the source the view still draws.
			if (scaled != crop && crop != source) {
				crop.recycle();
			}
			crop = scaled;
		}
		boolean saved = writeBitmap(crop, savePath);
		// The source is never recycled here, because the view keeps drawing it. After a failed
		// write it stays on screen, so the user can press Done again.
		if (crop != source) {
			crop.recycle();
		}
		if (saved) {
			Intent data = new Intent();
			data.putExtra("path", savePath);
			setResult(RESULT_OK, data);
			finish();
		} else {
			Toast.makeText(this, R.string.save_false, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * JPEG for a .jpg/.jpeg name, PNG otherwise. The folder is made when missing.
	 */
	private static boolean writeBitmap(Bitmap bm, String path) {
		File file = new File(path);
		File dir = file.getParentFile();
		// mkdirs creates the missing parent folders, since FileOutputStream would fail on a path
		// whose folder does not exist.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		String lower = path.toLowerCase();
		Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
				? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 95 matters only for JPEG, because PNG compression is lossless and ignores
			// the value.
			return bm.compress(format, 95, out);
		} catch (IOException e) {
			LOG.dev(TAG, "save crop", e);
			return false;
		} finally {
			// A failure while closing is ignored, because the result already comes from compress.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
