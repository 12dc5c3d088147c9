/*
 * Models one sticker on the overlay: its geometry, its look while selected, and how a drag on it
 * or on its handle changes it. Geometry lives in image space as mCropRect and mRotation;
 * computeLayout maps the rectangle through mMatrix into mDrawRect and rebuilds mRotateMatrix, and
 * every change to the rectangle or the turn ends with computeLayout and a redraw of the overlay.
 * draw turns the canvas about mDrawRect's centre, while getHit and getCornerPoints apply the same
 * turn to points, so what is drawn and what is touched agree. The overlay calls getHit on touch
 * down, onMouseMove on each move, and setPressed and onDeleteClick around them.
 */
package com.lorvolia.aviary;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.aviary.android.feather.library.graphics.drawable.FeatherDrawable;
import com.lorvolia.activities.R;

/**
 * One sticker on an {@link ImageViewDrawableOverlay}.
 * <p>
 * Geometry: the sticker is the rectangle {@link #getCropRectF()} in image space, turned by
 * {@link #getRotation()} degrees about its centre. {@link #getMatrix()} maps image space to the
 * view (the overlay's image matrix when the sticker was placed), so the unrotated rectangle in
 * view space is {@link #getDrawRect()}. {@link #getRotationMatrix()} is the turn in image space.
 * These five values are all that is needed to put the sticker back ({@link #restoreSetup}).
 * <p>
 * While selected it shows its outline (padded frame, optionally filled and stroked, with round
 * corners), a delete button at the frame's top-left corner and a rotate/scale handle at its
 * bottom-right corner. Dragging the handle turns the sticker (when rotating is allowed) and scales
 * it about its centre so that the handle follows the finger; the sticker never gets smaller than
 * the minimum size.
 */
public class DrawableHighlightView {

	/** What a touch point is on. */
	static final int NONE = 0;
	static final int MOVE = 1;
	static final int GROW = 2;
	static final int DELETE = 3;

	public interface OnDeleteClickListener {
		void onDeleteClick(DrawableHighlightView hv);
	}

	/** The bitmap the sticker shows; the owner recycles it when the sticker is removed. */
	public Bitmap bitmap;

	/**
	 * The owning overlay: every invalidate here redraws all of it, and moveBy uses its size as the
	 * fallback area.
	 */
	private final ImageViewDrawableOverlay mContext;
	/**
	 * Drawn into mDrawRect; it also holds the minimum size that growBy checks with validateSize.
	 */
	private final FeatherDrawable mContent;
	/** The id the panel gave this sticker. */
	private final int mId;
	private final Object mTag;

	/**
	 * Fixed by setup or restoreSetup; dragging changes only mCropRect, never this matrix.
	 */
	private Matrix mMatrix = new Matrix();
	private RectF mCropRect = new RectF();
	/**
	 * Derived: only computeLayout and restoreSetup write it.
	 */
	private RectF mDrawRect = new RectF();
	/**
	 * Degrees, kept in [0, 360) by normalize.
	 */
	private float mRotation;
	/**
	 * Kept for getRotationMatrix and restoring; draw and getHit use the view-space turn from
	 * getViewRotation instead.
	 */
	private Matrix mRotateMatrix = new Matrix();
	/** Area, in view space, the sticker's centre must stay in; null means the overlay's bounds. */
	private Rect mImageRect;

	private boolean mRotateAndScale = true;
	private boolean mShowDelete = true;
	private boolean mShowRotate = true;
	private int mMinSize;
	private int mPadding;
	private float mOutlineEllipse;
	private boolean mDrawOutlineFill;
	private boolean mDrawOutlineStroke = true;
	private int mOutlineStrokeColor = Color.WHITE;
	private int mOutlineStrokeColorPressed = Color.WHITE;
	private int mOutlineFillColor = Color.TRANSPARENT;
	private int mOutlineFillColorPressed = Color.TRANSPARENT;
	private final Paint mOutlineStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mOutlineFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Chooses the pressed colours; the overlay sets it while a finger is down on the sticker.
	 */
	private boolean mPressed;

	private final Drawable mDeleteDrawable;
	private final Drawable mRotateDrawable;
	/** Size of a handle when its image is missing, and the least touch radius of a handle. */
	private final float mHandleMinSize;
	private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private OnDeleteClickListener mDeleteClickListener;

	public DrawableHighlightView(ImageViewDrawableOverlay context, FeatherDrawable content, int id, Object tag,
			Bitmap bitmap) {
		mContext = context;
		mContent = content;
		mId = id;
		mTag = tag;
		this.bitmap = bitmap;

		Resources res = context.getResources();
		// 24 dp in px, e.g. 48 px at density 2.
		mHandleMinSize = 24 * res.getDisplayMetrics().density;
		mDeleteDrawable = loadDrawable(res, R.drawable.highlight_delete);
		mRotateDrawable = loadDrawable(res, R.drawable.feather_highlight_crop_handle);

		mOutlineStrokePaint.setStyle(Paint.Style.STROKE);
		// 1 px wide at every screen density.
		mOutlineStrokePaint.setStrokeWidth(1);
		mOutlineFillPaint.setStyle(Paint.Style.FILL);
		mHandlePaint.setStyle(Paint.Style.FILL);
	}

	private static Drawable loadDrawable(Resources res, int id) {
		try {
			return res.getDrawable(id);
		} catch (Resources.NotFoundException e) {
			// Without the image the handle is drawn as a plain dot.
			return null;
		}
	}

	public Object getTag() {
		return mTag;
	}

	// ---------------------------------------------------------------- placement

	/**
	 * Places the sticker.
	 *
	 * @param m the overlay's image matrix (image space to view)
	 * @param imageRect the area, in view space, that the sticker's centre may be moved in
	 * @param cropRect the sticker's rectangle in image space
	 * @param maintainAspectRatio accepted for the callers; scaling here always keeps the aspect
	 *            ratio
	 * @param rotate if not null, rotate[0] is the starting turn in degrees
	 * @param angle1 start angle (radians) of a turn already made
	 * @param angle2 end angle (radians) of that turn; angle2 - angle1 is added to the starting turn
	 */
	public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean maintainAspectRatio, float[] rotate,
			double angle1, double angle2) {
		// Copies, so later changes to the caller's objects do not move the sticker.
		mMatrix = new Matrix(m);
		mImageRect = imageRect == null ? null : new Rect(imageRect);
		mCropRect = new RectF(cropRect);
		// E.g. rotate {30} with angle1 0 and angle2 π/2 gives 30 + 90 = 120 degrees.
		float rotation = rotate != null && rotate.length > 0 ? rotate[0] : 0;
		rotation += (float) Math.toDegrees(angle2 - angle1);
		mRotation = normalize(rotation);
		computeLayout();
		// Passes the minimum size set so far; setMinSize updates the content again later.
		mContent.setMinSize(mMinSize, mMinSize);
		invalidate();
	}

	/**
	 * Puts back a sticker from the values read with getMatrix, getRotation, getRotationMatrix,
	 * getCropRectF and getDrawRect.
	 */
	public void restoreSetup(Matrix matrix, float rotation, Matrix rotationMatrix, RectF cropRect, RectF drawRect) {
		mMatrix = new Matrix(matrix);
		mRotation = normalize(rotation);
		mCropRect = new RectF(cropRect);
		if (drawRect != null) {
			mDrawRect = new RectF(drawRect);
		} else {
			// Without a saved draw rect it is derived from the matrix, as computeLayout would.
			mMatrix.mapRect(mDrawRect, mCropRect);
		}
		if (rotationMatrix != null) {
			mRotateMatrix = new Matrix(rotationMatrix);
		} else {
			mRotateMatrix = new Matrix();
			// Rebuilt about the crop centre, as computeLayout would.
			mRotateMatrix.setRotate(mRotation, mCropRect.centerX(), mCropRect.centerY());
		}
		invalidate();
	}

	/** Recomputes the view rectangle and the rotation matrix from the crop rectangle. */
	private void computeLayout() {
		mMatrix.mapRect(mDrawRect, mCropRect);
		mRotateMatrix.setRotate(mRotation, mCropRect.centerX(), mCropRect.centerY());
	}

	private static float normalize(float degrees) {
		// Java's % keeps the sign of the dividend, so -30 stays -30 and becomes 330 below; 725
		// becomes 5.
		degrees = degrees % 360;
		if (degrees < 0) {
			degrees += 360;
		}
		return degrees;
	}

	public Matrix getMatrix() {
		// The getters return the live fields, not copies; changing one changes the sticker without
		// a redraw.
		return mMatrix;
	}

	public float getRotation() {
		return mRotation;
	}

	public Matrix getRotationMatrix() {
		return mRotateMatrix;
	}

	public RectF getCropRectF() {
		return mCropRect;
	}

	public RectF getDrawRect() {
		return mDrawRect;
	}

	// ---------------------------------------------------------------- options

	/** Smallest width and height, in view px, that the handle may scale the sticker down to. */
	public void setMinSize(int minSize) {
		mMinSize = minSize;
		// No redraw: the limit only matters on the next shrink in growBy.
		mContent.setMinSize(minSize, minSize);
	}

	/** Space, in px, between the sticker and its outline frame. */
	public void setPadding(int padding) {
		mPadding = padding;
		invalidate();
	}

	/** True: the handle turns and scales the sticker; false: it only scales it. */
	public void setRotateAndScale(boolean value) {
		// Affects only later drags, so no redraw is needed.
		mRotateAndScale = value;
	}

	public void showDelete(boolean value) {
		mShowDelete = value;
		invalidate();
	}

	public void ShowRotate(boolean value) {
		mShowRotate = value;
		invalidate();
	}

	public void drawOutlineFill(boolean value) {
		mDrawOutlineFill = value;
		invalidate();
	}

	public void drawOutlineStroke(boolean value) {
		mDrawOutlineStroke = value;
		invalidate();
	}

	public void setOutlineStrokeColor(int color) {
		mOutlineStrokeColor = color;
		invalidate();
	}

	public void setOutlineStrokeColorPressed(int color) {
		mOutlineStrokeColorPressed = color;
		invalidate();
	}

	public void setOutlineFillColor(int color) {
		mOutlineFillColor = color;
		invalidate();
	}

	public void setOutlineFillColorPressed(int color) {
		mOutlineFillColorPressed = color;
		invalidate();
	}

	/** Corner radius, in px, of the outline frame. */
	public void setOutlineEllipse(int value) {
		mOutlineEllipse = value;
		invalidate();
	}

	public Paint getOutlineStrokePaint() {
		return mOutlineStrokePaint;
	}

	public Paint getOutlineFillPaint() {
		return mOutlineFillPaint;
	}

	public void setOnDeleteClickListener(OnDeleteClickListener listener) {
		mDeleteClickListener = listener;
	}

	void setPressed(boolean pressed) {
		if (mPressed != pressed) {
			mPressed = pressed;
			invalidate();
		}
	}

	void onDeleteClick() {
		if (mDeleteClickListener != null) {
			mDeleteClickListener.onDeleteClick(this);
		}
	}

	private void invalidate() {
		mContext.invalidate();
	}

	// ---------------------------------------------------------------- drawing

	/** The outline frame in view space, before the turn. */
	private RectF getFrameRect() {
		RectF frame = new RectF(mDrawRect);
		// A negative inset grows the frame by mPadding on each side, e.g. 100x50 with padding 10
		// gives 120x70.
		frame.inset(-mPadding, -mPadding);
		return frame;
	}

	/** The turn in view space, about the sticker's centre. */
	private Matrix getViewRotation() {
		Matrix m = new Matrix();
		// About mDrawRect's centre, the same turn draw applies to the canvas.
		m.setRotate(mRotation, mDrawRect.centerX(), mDrawRect.centerY());
		return m;
	}

	/** Where the delete button (index 0, top-left) or the handle (1, bottom-right) is, in view space. */
	private float[] getCornerPoints() {
		RectF frame = getFrameRect();
		// Top-left and bottom-right frame corners, turned with the sticker so the buttons follow
		// its corners.
		float[] pts = new float[] { frame.left, frame.top, frame.right, frame.bottom };
		getViewRotation().mapPoints(pts);
		return pts;
	}

	/**
	 * Draws the sticker, and, when selected, its outline and its buttons.
	 */
	void draw(Canvas canvas, boolean selected) {
		canvas.save();
		// Everything until the matching restore is drawn in the sticker's turned frame.
		canvas.rotate(mRotation, mDrawRect.centerX(), mDrawRect.centerY());
		RectF frame = getFrameRect();
		boolean fill = selected && mDrawOutlineFill;
		// The sticker and its fill get a layer of their own, so a fill paint with a transfer
		// mode (e.g. SRC_ATOP) acts on the sticker's pixels only, not on what lies beneath.
		int layer = fill ? canvas.saveLayer(frame, null) : -1;
		mContent.setBounds(mDrawRect.left, mDrawRect.top, mDrawRect.right, mDrawRect.bottom);
		mContent.draw(canvas);
		if (fill) {
			// Colours are chosen on every draw, so a pressed-state change needs only a redraw.
			mOutlineFillPaint.setColor(mPressed ? mOutlineFillColorPressed : mOutlineFillColor);
			canvas.drawRoundRect(frame, mOutlineEllipse, mOutlineEllipse, mOutlineFillPaint);
			canvas.restoreToCount(layer);
		}
		if (selected) {
			if (mDrawOutlineStroke) {
				mOutlineStrokePaint.setColor(mPressed ? mOutlineStrokeColorPressed : mOutlineStrokeColor);
				// The stroke is drawn after the fill layer is restored, so the fill paint's
				// transfer mode does not touch it.
				canvas.drawRoundRect(frame, mOutlineEllipse, mOutlineEllipse, mOutlineStrokePaint);
			}
		}
		// Buttons are drawn after the turn is undone, at the turned corner points, so their images
		// stay upright.
		canvas.restore();

		if (selected) {
			float[] pts = getCornerPoints();
			if (mShowDelete) {
				drawHandle(canvas, mDeleteDrawable, pts[0], pts[1], Color.RED);
			}
			if (mShowRotate) {
				drawHandle(canvas, mRotateDrawable, pts[2], pts[3], Color.WHITE);
			}
		}
	}

	private void drawHandle(Canvas canvas, Drawable d, float x, float y, int fallbackColor) {
		if (d != null) {
			// Intrinsic size, or mHandleMinSize when the drawable reports none, centred on the
			// corner point.
			int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : (int) mHandleMinSize;
			int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : (int) mHandleMinSize;
			int left = Math.round(x - w / 2f);
			int top = Math.round(y - h / 2f);
			d.setBounds(left, top, left + w, top + h);
			d.draw(canvas);
		} else {
			mHandlePaint.setColor(fallbackColor);
			// Fallback dot of diameter mHandleMinSize: red for delete, white for the handle.
			canvas.drawCircle(x, y, mHandleMinSize / 2, mHandlePaint);
		}
	}

	// ---------------------------------------------------------------- touch

	private float handleRadius(Drawable d) {
		// At least half the minimum size, or half the image's larger side: 48 px gives 24; a 60x40
		// image gives 30.
		float r = mHandleMinSize / 2;
		if (d != null) {
			r = Math.max(r, Math.max(d.getIntrinsicWidth(), d.getIntrinsicHeight()) / 2f);
		}
		return r;
	}

	/**
	 * What the view-space point (x, y) is on: the delete button or the handle (only when
	 * selected, as only then they are shown), the sticker's frame, or nothing.
	 */
	int getHit(float x, float y, boolean selected) {
		if (selected) {
			float[] pts = getCornerPoints();
			// Delete is tested before the handle, so where the two overlap on a very small
			// sticker, delete wins.
			if (mShowDelete && distance(x, y, pts[0], pts[1]) <= handleRadius(mDeleteDrawable)) {
				return DELETE;
			}
			if (mShowRotate && distance(x, y, pts[2], pts[3]) <= handleRadius(mRotateDrawable)) {
				return GROW;
			}
		}
		// The point is turned back into the unrotated frame so a plain rectangle test works for a
		// turned sticker.
		Matrix inverse = new Matrix();
		getViewRotation().invert(inverse);
		float[] p = new float[] { x, y };
		inverse.mapPoints(p);
		// The frame includes the padding, so touching the padding also moves the sticker.
		return getFrameRect().contains(p[0], p[1]) ? MOVE : NONE;
	}

	private static float distance(float x0, float y0, float x1, float y1) {
		return (float) Math.hypot(x1 - x0, y1 - y0);
	}

	/**
	 * Follows a finger that moved from (lastX, lastY) to (x, y), in view space: MOVE drags the
	 * sticker, GROW turns and scales it about its centre. The centre stays inside the image
	 * area given to setup (the overlay's bounds for a restored sticker).
	 */
	void onMouseMove(int edge, float lastX, float lastY, float x, float y) {
		if (edge == MOVE) {
			moveBy(x - lastX, y - lastY);
		} else if (edge == GROW) {
			growBy(lastX, lastY, x, y);
		}
	}

	private void moveBy(float dx, float dy) {
		float cx = mDrawRect.centerX() + dx;
		float cy = mDrawRect.centerY() + dy;
		Rect bounds = mImageRect;
		// No area, or an empty one, falls back to the overlay's size; if the overlay has no size
		// yet the centre is not clamped.
		if (bounds == null || bounds.isEmpty()) {
			bounds = new Rect(0, 0, mContext.getWidth(), mContext.getHeight());
		}
		if (!bounds.isEmpty()) {
			// Only the centre is clamped, so up to half the sticker can leave the area.
			cx = Math.max(bounds.left, Math.min(cx, bounds.right));
			cy = Math.max(bounds.top, Math.min(cy, bounds.bottom));
		}
		// The clamped move is mapped back to image space; mapVectors ignores translation, so with
		// a 2x image scale a 10 px drag moves the rectangle 5 units.
		float[] v = new float[] { cx - mDrawRect.centerX(), cy - mDrawRect.centerY() };
		Matrix inverse = new Matrix();
		mMatrix.invert(inverse);
		inverse.mapVectors(v);
		mCropRect.offset(v[0], v[1]);
		computeLayout();
		invalidate();
	}

	private void growBy(float lastX, float lastY, float x, float y) {
		float cx = mDrawRect.centerX();
		float cy = mDrawRect.centerY();
		if (mRotateAndScale) {
			// The angle the finger swept about the centre is added to the turn; from (cx+10, cy)
			// to (cx, cy+10) adds 90 degrees, clockwise on screen since y points down.
			double before = Math.atan2(lastY - cy, lastX - cx);
			double after = Math.atan2(y - cy, x - cx);
			mRotation = normalize(mRotation + (float) Math.toDegrees(after - before));
		}
		// Scaling by the ratio of distances keeps the handle under the finger: from 50 px to 60 px
		// gives 1.2.
		float d0 = distance(cx, cy, lastX, lastY);
		float d1 = distance(cx, cy, x, y);
		// A finger on the centre gives a zero distance and no scale, which avoids dividing by
		// zero.
		if (d0 > 0 && d1 > 0) {
			float scale = d1 / d0;
			RectF newDraw = new RectF(mDrawRect);
			scaleAboutCenter(newDraw, scale);
			// Shrinking stops at the minimum size; growing is always allowed.
			if (scale >= 1 || mContent.validateSize(newDraw)) {
				// newDraw served only for the check; the image-space rectangle is scaled and
				// computeLayout derives the new draw rect.
				scaleAboutCenter(mCropRect, scale);
			}
		}
		// Runs even when scaling was skipped, so a turn alone still takes effect.
		computeLayout();
		invalidate();
	}

	private static void scaleAboutCenter(RectF r, float scale) {
		float cx = r.centerX();
		float cy = r.centerY();
		// E.g. 100x40 at scale 1.5 becomes 150x60 with the same centre.
		float hw = r.width() * scale / 2;
		float hh = r.height() * scale / 2;
		r.set(cx - hw, cy - hh, cx + hw, cy + hh);
	}
}
