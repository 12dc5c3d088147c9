/*
 * Static picture helpers: one decoder reads a stream into memory and picks a power-of-two sample
 * size from the screen, another reads assets, and the rest read the EXIF turn, rotate, and blend a
 * mask's alpha into another bitmap pixel by pixel. Null or non-picture input gives null or 0
 * rather than an exception, except for I/O errors while reading a stream.
 */
package com.lorvolia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding, rotating and masking of pictures.
 */
public class BitPicUtil {
	private static final String TAG = BitPicUtil.class.getSimpleName();

	/**
	 * Decodes a picture, halving it as often as needed so neither side exceeds the screen's longer
	 * side (at least 1024). Returns null when the stream is not a picture. The stream is closed.
	 */
	public static Bitmap getBitmapFromStream(Context context, InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		// The whole stream is buffered because it is decoded twice, first for bounds only and then
		// for pixels, and a stream cannot be read twice.
		byte[] data;
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int len;
			while ((len = in.read(b)) != -1) {
				buffer.write(b, 0, len);
			}
			data = buffer.toByteArray();
		} finally {
			in.close();
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
		// A failed bounds decode leaves a non-positive width or height, which marks data that is
		// not a picture.
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int maxSide = Math.max(1024, Math.max(dm.widthPixels, dm.heightPixels));
		int sample = 1;
		// Doubles until both sides fit: a 4000x3000 photo on a 1080x1920 screen (maxSide 1920)
		// tries 2, giving 2000x1500 and still too wide, then stops at 4, giving 1000x750.
		while (bounds.outWidth / sample > maxSide || bounds.outHeight / sample > maxSide) {
			sample *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Decodes an asset picture with the given options (may be null). Returns null when the asset
	 * is missing.
	 */
	public static Bitmap getBitmapFromAssert(Context context, String path, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			in = context.getAssets().open(path);
			// Null options decode at full size with the default settings.
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			LOG.dev(TAG, "no asset " + path);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Clockwise rotation recorded in the picture's EXIF orientation: 0, 90, 180 or 270. A null
	 * path or an unreadable file gives 0.
	 */
	public static int readPictureDegree(String path) {
		if (path == null) {
			return 0;
		}
		try {
			// Any failure, a missing file included, is logged below and gives 0.
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				// Orientation values other than the three turns, flips included, also give 0.
				return 0;
			}
		} catch (Exception e) {
			LOG.dev(TAG, "readPictureDegree " + path, e);
			return 0;
		}
	}

	/**
	 * The bitmap turned clockwise by degree. A new bitmap replaces and recycles the given one; with
	 * no turn, or when memory runs out, the given one comes back.
	 */
	public static Bitmap rotateBitmap(Context context, Bitmap bitmap, int degree) {
		// Also catches 360, -360 and 720; a negative turn such as -90 rotates anticlockwise.
		if (bitmap == null || degree % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			// createBitmap can return the same object when nothing changes, and recycling it would
			// destroy the result.
			if (rotated != bitmap) {
				bitmap.recycle();
			}
			return rotated;
		} catch (OutOfMemoryError e) {
			LOG.dev(TAG, "rotateBitmap", e);
			return bitmap;
		}
	}

	/**
	 * A bitmap of the mask's size that keeps src where the mask is opaque and is transparent where
	 * the mask is transparent; partial mask alpha scales src's alpha. src is centred on the mask.
	 */
	public static Bitmap getTransparentMask(Context context, Bitmap mask, Bitmap src) {
		return applyMask(mask, src, false);
	}

	/**
	 * The shape preview laid over the photo: white is kept where the mask is transparent and
	 * cleared where the mask is opaque, so the part of the photo the shape keeps shows through.
	 */
	public static Bitmap getWhitmask(Context context, Bitmap mask, Bitmap white) {
		return applyMask(mask, white, true);
	}

	/**
	 * mask and src must be non-null; only the mask's alpha is read and its colour is ignored.
	 */
	private static Bitmap applyMask(Bitmap mask, Bitmap src, boolean inverse) {
		int w = mask.getWidth();
		int h = mask.getHeight();
		int sw = src.getWidth();
		int sh = src.getHeight();
		// Negative when src is larger than the mask, which crops src on both sides; a 100x100 mask
		// and a 60x40 src give offsets 20 and 30.
		int dx = (w - sw) / 2;
		int dy = (h - sh) / 2;
		int[] maskPixels = new int[w * h];
		mask.getPixels(maskPixels, 0, w, 0, 0, w, h);
		int[] srcPixels = new int[sw * sh];
		src.getPixels(srcPixels, 0, sw, 0, 0, sw, sh);
		// Starts as all zeros, so pixels the src does not cover stay fully transparent.
		int[] out = new int[w * h];
		for (int y = 0; y < h; y++) {
			int sy = y - dy;
			if (sy < 0 || sy >= sh) {
				continue;
			}
			for (int x = 0; x < w; x++) {
				int sx = x - dx;
				if (sx < 0 || sx >= sw) {
					continue;
				}
				int maskAlpha = maskPixels[y * w + x] >>> 24;
				if (inverse) {
					maskAlpha = 255 - maskAlpha;
				}
				int color = srcPixels[sy * sw + sx];
				// Src alpha 255 with mask alpha 128 gives 128, and inverted the mask counts as 127
				// and gives 127; the colour channels pass through unchanged.
				int alpha = (color >>> 24) * maskAlpha / 255;
				out[y * w + x] = (alpha << 24) | (color & 0x00FFFFFF);
			}
		}
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(out, 0, w, 0, 0, w, h);
		return result;
	}
}
