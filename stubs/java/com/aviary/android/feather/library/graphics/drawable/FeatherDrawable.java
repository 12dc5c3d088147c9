/*
 * Stand-in for the Aviary SDK class com.aviary.android.feather.library.graphics.drawable.FeatherDrawable,
 * which is not served by Maven Central. Written for this project from what its callers
 * (StickersPanel, StickerDrawable, DrawableHighlightView) need; it is not the vendor's code.
 */
package com.aviary.android.feather.library.graphics.drawable;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A drawable that a highlight view can resize freely. It keeps its bounds as floats, so repeated
 * small scale steps do not lose precision to int rounding, and it knows the smallest size it may
 * take. Subclasses draw into getCurrentBounds() (or the int bounds of Drawable).
 */
public abstract class FeatherDrawable extends Drawable {

	private final RectF mCurrentBounds = new RectF();
	private float mMinWidth = 0;
	private float mMinHeight = 0;

	/**
	 * Float form of setBounds. The int bounds of Drawable follow, rounded.
	 */
	public void setBounds(float left, float top, float right, float bottom) {
		mCurrentBounds.set(left, top, right, bottom);
		super.setBounds(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
	}

	/**
	 * Int bounds set through Drawable also become the current float bounds.
	 */
	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		if (Math.round(mCurrentBounds.left) != bounds.left || Math.round(mCurrentBounds.top) != bounds.top
				|| Math.round(mCurrentBounds.right) != bounds.right || Math.round(mCurrentBounds.bottom) != bounds.bottom) {
			mCurrentBounds.set(bounds);
		}
	}

	/** The bounds last set, as floats. */
	public RectF getCurrentBounds() {
		return new RectF(mCurrentBounds);
	}

	public float getCurrentWidth() {
		return mCurrentBounds.width();
	}

	public float getCurrentHeight() {
		return mCurrentBounds.height();
	}

	public void setMinSize(float width, float height) {
		mMinWidth = width;
		mMinHeight = height;
	}

	public float getMinWidth() {
		return mMinWidth;
	}

	public float getMinHeight() {
		return mMinHeight;
	}

	/**
	 * True when a rectangle is at least the minimum size in both directions, so the drawable may
	 * take it as its new bounds.
	 */
	public boolean validateSize(RectF rect) {
		return rect.width() >= mMinWidth && rect.height() >= mMinHeight;
	}
}
