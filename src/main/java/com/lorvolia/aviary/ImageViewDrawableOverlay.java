/*
 * Hosts stickers over the image and routes touches to them. onTouchEvent keeps a small drag state.
 * On down, onTouchDown picks a sticker and the part hit (the selected sticker first, then the
 * others from top to bottom), selects it and records the point. Each move passes the last and new
 * points to that sticker's onMouseMove. Up or cancel clears the state, and an up on the delete
 * button that was also pressed on down fires the delete. The selection, the dragged sticker and
 * the last tapped sticker all point into mOverlayViews, so removing a sticker clears each of them.
 */
package com.lorvolia.aviary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An ImageView that holds stickers ({@link DrawableHighlightView}s) and draws them over its image,
 * in the order they were added, the last on top.
 * <p>
 * Touch: a touch on a sticker selects it (the selected one shows its frame and buttons) and
 * dragging moves it; dragging the selected sticker's handle turns and scales it; a tap on its
 * delete button tells its delete listener. A touch on no sticker clears the selection. When image
 * stickers are set not clickable, only the text sticker (the one without a tag) reacts. With
 * forced single selection, once a sticker is selected no other one can be picked and touches
 * elsewhere keep it selected. With double tap enabled, a double tap on a sticker brings it to the
 * top.
 */
public class ImageViewDrawableOverlay extends ImageView {

	/** The stickers, bottom first. */
	public List<DrawableHighlightView> mOverlayViews = new CopyOnWriteArrayList<DrawableHighlightView>();

	/**
	 * The sticker drawn with its frame and buttons; null for none.
	 */
	private DrawableHighlightView mSelectedView;
	private DrawableHighlightView mBeforeClickSelectedView;
	/**
	 * The sticker and part grabbed on down; null and NONE between touches.
	 */
	private DrawableHighlightView mMotionView;
	private int mMotionEdge = DrawableHighlightView.NONE;
	/**
	 * Updated only after being passed to onMouseMove, so each move applies just the change since
	 * the previous event.
	 */
	private float mLastX;
	private float mLastY;

	private boolean mIsImageStickerClickAble = true;
	private boolean mDoubleTapEnabled = true;
	private boolean mForceSingleSelection;
	/**
	 * The sticker of the last single tap and its event time, for double-tap detection.
	 */
	private DrawableHighlightView mLastTapView;
	private long mLastTapTime;

	public ImageViewDrawableOverlay(Context context) {
		super(context);
	}

	public ImageViewDrawableOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewDrawableOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// ---------------------------------------------------------------- stickers

	public void addHighlightView(DrawableHighlightView hv) {
		// Added last, so it is drawn on top and tested first in onTouchDown.
		mOverlayViews.add(hv);
		invalidate();
	}

	public void removeHightlightView(DrawableHighlightView hv) {
		mOverlayViews.remove(hv);
		// Every reference is cleared, so a removed sticker is never drawn as selected or dragged.
		if (mSelectedView == hv) {
			mSelectedView = null;
		}
		if (mBeforeClickSelectedView == hv) {
			mBeforeClickSelectedView = null;
		}
		if (mMotionView == hv) {
			mMotionView = null;
		}
		if (mLastTapView == hv) {
			mLastTapView = null;
		}
		invalidate();
	}

	public void removeAllHightlightView() {
		mOverlayViews.clear();
		mSelectedView = null;
		mBeforeClickSelectedView = null;
		mMotionView = null;
		mLastTapView = null;
		invalidate();
	}

	public int getHighlightCount() {
		return mOverlayViews.size();
	}

	public DrawableHighlightView getHighlightViewAt(int index) {
		return mOverlayViews.get(index);
	}

	public DrawableHighlightView getSelectedHighlightView() {
		return mSelectedView;
	}

	/**
	 * Selects the given sticker, which then shows its frame; null selects none.
	 */
	public void setSelectedHighlightView(DrawableHighlightView hv) {
		if (mSelectedView != null && mSelectedView != hv) {
			// The old selection loses its pressed look.
			mSelectedView.setPressed(false);
		}
		mSelectedView = hv;
		invalidate();
	}

	/** The sticker that was selected when the last touch began, before that touch changed it. */
	public DrawableHighlightView getBeforeClickSelectedView() {
		return mBeforeClickSelectedView;
	}

	/** The text sticker: the first one without a tag, or null. */
	public DrawableHighlightView getTextHighlightView() {
		for (DrawableHighlightView hv : mOverlayViews) {
			if (hv.getTag() == null) {
				return hv;
			}
		}
		return null;
	}

	public void setIsImageStickerClickAble(boolean clickAble) {
		mIsImageStickerClickAble = clickAble;
		// A selected sticker that can no longer be touched is deselected.
		if (!clickAble && mSelectedView != null && !isTouchable(mSelectedView)) {
			setSelectedHighlightView(null);
		}
	}

	public void setDoubleTapEnabled(boolean value) {
		mDoubleTapEnabled = value;
	}

	public void setForceSingleSelection(boolean value) {
		mForceSingleSelection = value;
	}

	/** A copy of the matrix that maps image space to this view. */
	public Matrix getImageViewMatrix() {
		// A copy, so callers can change it without affecting this view.
		return new Matrix(getImageMatrix());
	}

	private boolean isTouchable(DrawableHighlightView hv) {
		return mIsImageStickerClickAble || hv.getTag() == null;
	}

	// ---------------------------------------------------------------- drawing

	/**
	 * Draws the image and then every sticker, the selected one with its frame and buttons. Public
	 * so that the stickers can be drawn onto another canvas, such as a bitmap being saved.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Read once, so every sticker in this pass compares with the same selection.
		DrawableHighlightView selected = mSelectedView;
		for (DrawableHighlightView hv : mOverlayViews) {
			hv.draw(canvas, hv == selected);
		}
	}

	// ---------------------------------------------------------------- touch

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown(x, y, event.getEventTime());
			break;
		case MotionEvent.ACTION_MOVE:
			// The delete button is not dragged; it acts only on up.
			if (mMotionView != null && mMotionEdge != DrawableHighlightView.DELETE) {
				mMotionView.onMouseMove(mMotionEdge, mLastX, mLastY, x, y);
				mLastX = x;
				mLastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			DrawableHighlightView hv = mMotionView;
			int edge = mMotionEdge;
			// The drag state is cleared before the listener runs, so a listener that removes the
			// sticker leaves no drag behind.
			endMotion();
			// Fires only when the finger went down and came up on the delete button; sliding off
			// cancels it.
			if (hv != null && edge == DrawableHighlightView.DELETE
					&& hv.getHit(x, y, true) == DrawableHighlightView.DELETE) {
				hv.onDeleteClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			endMotion();
			break;
		}
		// Always consumed, so the moves and the up of the gesture keep arriving.
		return true;
	}

	private void onTouchDown(float x, float y, long time) {
		// Kept so callers can compare the selection before and after this touch.
		mBeforeClickSelectedView = mSelectedView;
		DrawableHighlightView hit = null;
		int edge = DrawableHighlightView.NONE;

		// The selected sticker first: its buttons stick out of its frame.
		if (mSelectedView != null && isTouchable(mSelectedView)) {
			edge = mSelectedView.getHit(x, y, true);
			if (edge != DrawableHighlightView.NONE) {
				hit = mSelectedView;
			}
		}
		// With forced single selection and a sticker selected, no other sticker is tested.
		if (hit == null && !(mForceSingleSelection && mSelectedView != null)) {
			// Top first, so the topmost of overlapping stickers wins.
			for (int i = mOverlayViews.size() - 1; i >= 0; i--) {
				DrawableHighlightView hv = mOverlayViews.get(i);
				// The selected sticker was already tested, including its buttons.
				if (hv == mSelectedView || !isTouchable(hv)) {
					continue;
				}
				int e = hv.getHit(x, y, false);
				if (e != DrawableHighlightView.NONE) {
					hit = hv;
					edge = e;
					break;
				}
			}
		}

		if (hit != null) {
			if (hit != mSelectedView) {
				setSelectedHighlightView(hit);
			}
			mMotionView = hit;
			mMotionEdge = edge;
			mLastX = x;
			mLastY = y;
			hit.setPressed(true);
			if (mDoubleTapEnabled && hit == mLastTapView
					&& time - mLastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
				bringToTop(hit);
				mLastTapView = null;
			} else {
				mLastTapView = hit;
				mLastTapTime = time;
			}
		} else {
			// With forced single selection, a touch on empty space keeps the selection.
			if (!mForceSingleSelection) {
				setSelectedHighlightView(null);
			}
			mLastTapView = null;
		}
		invalidate();
	}

	private void endMotion() {
		if (mMotionView != null) {
			mMotionView.setPressed(false);
		}
		mMotionView = null;
		mMotionEdge = DrawableHighlightView.NONE;
		invalidate();
	}

	private void bringToTop(DrawableHighlightView hv) {
		// Moved only if present; at the end of the list it is drawn last, on top.
		if (mOverlayViews.remove(hv)) {
			mOverlayViews.add(hv);
		}
	}
}
