/*
 * Draws one sticker bitmap stretched over the drawable's current float bounds, which start at the
 * bitmap's own pixel size. Alpha, colour filter and anti-alias all go through one shared Paint,
 * and each setter asks for a redraw. The package and name it is built with are used only in its
 * text form.
 */
package com.lorvolia.aviary;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;

import com.aviary.android.feather.library.graphics.drawable.FeatherDrawable;

/**
 * A sticker picture: draws its bitmap scaled into the drawable's (float) bounds. Its intrinsic
 * size is the bitmap's size in px. A recycled bitmap draws nothing.
 */
public class StickerDrawable extends FeatherDrawable {

	private final Bitmap mBitmap;
	/**
	 * Filtering smooths the bitmap when the bounds scale it, and dithering softens banding on
	 * displays with few colours.
	 */
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	/** Where the sticker came from: the package that supplied it and its name there. */
	private final String mPackageName;
	private final String mName;

	public StickerDrawable(Resources res, Bitmap bitmap, String packageName, String name) {
		mBitmap = bitmap;
		mPackageName = packageName;
		mName = name;
		if (bitmap != null) {
			// With a null bitmap no bounds are set here, and draw and the intrinsic sizes treat
			// the drawable as empty.
			setBounds(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
		}
	}

	public void setAntiAlias(boolean value) {
		mPaint.setAntiAlias(value);
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		// A recycled bitmap cannot be drawn, so this check lets the drawable outlive its pixels
		// without failing.
		if (mBitmap == null || mBitmap.isRecycled()) {
			return;
		}
		canvas.drawBitmap(mBitmap, null, getCurrentBounds(), mPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		// -1 is the value Drawable uses for "no intrinsic size", returned here when there is no
		// bitmap.
		return mBitmap == null ? -1 : mBitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap == null ? -1 : mBitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Reported as translucent whatever the bitmap holds, because the alpha set through
		// setAlpha can make any sticker see-through.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public String toString() {
		return "StickerDrawable[" + mPackageName + "/" + mName + "]";
	}
}
