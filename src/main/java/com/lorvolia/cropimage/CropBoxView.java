/*
 * Lets the user pick a rectangle of a picture. The box lives in picture pixels. It is mapped to
 * the screen through imageRect and scale only when drawn, and each touch is mapped back before any
 * box maths runs. A touch-down picks a mode: resize from a corner, move from inside, or nothing.
 * Moves then change the box in that mode until up or cancel. Subclasses draw inside the box
 * through onDrawBox and read the mapping through toView and getImageScale.
 */
package com.lorvolia.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted into the view with a box over it that the user drags and sizes.
 * The box is kept in picture pixels, so it survives a layout change; with an aspect set
 * (setAspect) the box keeps that width:height ratio while it is sized. Outside the box the
 * picture is dimmed. Dragging inside the box moves it; dragging near a corner sizes it, the
 * opposite corner staying in place.
 */
public class CropBoxView extends View {

	/** Touch slop around a corner, in dp. */
	private static final float HANDLE_TOUCH_DP = 24;
	/**
	 * Radius of the white corner dots, in dp. Only drawing uses it; touches are matched with
	 * HANDLE_TOUCH_DP.
	 */
	private static final float HANDLE_RADIUS_DP = 6;
	/** Smallest box side, in screen dp. */
	private static final float MIN_BOX_DP = 32;

	/**
	 * The gesture state: MODE_NONE between gestures or after a missed touch-down, and the other
	 * two for the rest of a gesture that began on the box.
	 */
	private static final int MODE_NONE = 0;
	private static final int MODE_MOVE = 1;
	private static final int MODE_RESIZE = 2;

	private Bitmap bitmap;
	private int aspectX;
	private int aspectY;

	/** The box in picture pixels. */
	protected final RectF box = new RectF();
	/** Where the picture is drawn in the view. */
	private final RectF imageRect = new RectF();
	/**
	 * Stays 1 until the view has a size and a picture, because updateImageRect sets it only then.
	 */
	private float scale = 1f;

	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint shadePaint = new Paint();
	private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	private int mode = MODE_NONE;
	/** For a resize: the fixed corner, in picture pixels. */
	private float anchorX, anchorY;
	/**
	 * The previous touch point in picture pixels, so a move shifts the box by the change since the
	 * last event.
	 */
	private float lastX, lastY;

	public CropBoxView(Context context) {
		this(context, null);
	}

	public CropBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		shadePaint.setColor(0x99000000);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(Color.WHITE);
		outlinePaint.setStrokeWidth(2 * density);
		handlePaint.setColor(Color.WHITE);
	}

	/**
	 * Sets the picture and puts the box in its middle, at 4/5 of the largest box that fits.
	 */
	public void setImageBitmap(Bitmap bm) {
		// resetBox needs only the picture, so it runs first. updateImageRect returns early while
		// the view has no size, and onSizeChanged fills in imageRect later.
		bitmap = bm;
		resetBox();
		updateImageRect();
		invalidate();
	}

	public Bitmap getImageBitmap() {
		return bitmap;
	}

	/**
	 * A box of width:height = x:y; 0 for either value leaves the box free. Call before
	 * setImageBitmap, or the box is set again.
	 */
	public void setAspect(int x, int y) {
		// Both values must be positive for the aspect to hold. Anything else clears both, so
		// resetBox and resizeTo test only aspectX.
		if (x > 0 && y > 0) {
			aspectX = x;
			aspectY = y;
		} else {
			aspectX = 0;
			aspectY = 0;
		}
		if (bitmap != null) {
			resetBox();
			invalidate();
		}
	}

	/**
	 * The box in picture pixels, inside the picture.
	 */
	public Rect getBoxRect() {
		// Rounds each edge to the nearest picture pixel, then clips to the picture, so the result
		// can be passed to Bitmap.createBitmap.
		Rect r = new Rect(Math.round(box.left), Math.round(box.top), Math.round(box.right),
				Math.round(box.bottom));
		if (bitmap != null) {
			r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}
		return r;
	}

	/**
	 * Puts the box at the given picture pixels, clipped to the picture.
	 */
	public void setBoxRect(Rect r) {
		if (bitmap == null) {
			return;
		}
		// The box is stored as floats from the start, so later drags move it by fractions of a
		// picture pixel.
		box.set(r);
		box.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		invalidate();
	}

	/** Maps picture pixels to view pixels. */
	protected RectF toView(RectF r) {
		// Each edge is offset by imageRect's corner after scaling. For example, with
		// imageRect.left 40 and scale 0.5, a box left of 100 becomes 40 + 50 = 90 view pixels.
		return new RectF(imageRect.left + r.left * scale, imageRect.top + r.top * scale,
				imageRect.left + r.right * scale, imageRect.top + r.bottom * scale);
	}

	/** Screen pixels per picture pixel. */
	protected float getImageScale() {
		return scale;
	}

	private void resetBox() {
		if (bitmap == null) {
			box.setEmpty();
			return;
		}
		float bw = bitmap.getWidth();
		float bh = bitmap.getHeight();
		float w = bw;
		float h = bh;
		if (aspectX > 0) {
			// The largest box of the aspect that fits the picture.
			if (bw * aspectY > bh * aspectX) {
				w = bh * aspectX / aspectY;
			} else {
				h = bw * aspectY / aspectX;
			}
		}
		w = w * 4 / 5;
		h = h * 4 / 5;
		float left = (bw - w) / 2;
		float top = (bh - h) / 2;
		box.set(left, top, left + w, top + h);
	}

	private void updateImageRect() {
		// A zero-size view cannot fit the picture, and dividing by its size would make scale zero
		// or infinite.
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float vw = getWidth() - getPaddingLeft() - getPaddingRight();
		float vh = getHeight() - getPaddingTop() - getPaddingBottom();
		// The smaller ratio fits the whole picture inside the padded area. For example, a
		// 2000x1000 picture in a 1080x1500 view gives min(0.54, 1.5) = 0.54, so it is drawn
		// 1080x540 with top at (1500 - 540) / 2 = 480.
		scale = Math.min(vw / bitmap.getWidth(), vh / bitmap.getHeight());
		float dw = bitmap.getWidth() * scale;
		float dh = bitmap.getHeight() * scale;
		float left = getPaddingLeft() + (vw - dw) / 2;
		float top = getPaddingTop() + (vh - dh) / 2;
		imageRect.set(left, top, left + dw, top + dh);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateImageRect();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null || box.isEmpty()) {
			return;
		}
		canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
		RectF b = toView(box);
		// Dim the picture around the box.
		canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, b.top, shadePaint);
		canvas.drawRect(imageRect.left, b.bottom, imageRect.right, imageRect.bottom, shadePaint);
		canvas.drawRect(imageRect.left, b.top, b.left, b.bottom, shadePaint);
		canvas.drawRect(b.right, b.top, imageRect.right, b.bottom, shadePaint);
		onDrawBox(canvas, b);
		canvas.drawRect(b, outlinePaint);
		// The radius is in dp, so the dots keep their on-screen size whatever the picture's scale.
		float r = HANDLE_RADIUS_DP * density;
		canvas.drawCircle(b.left, b.top, r, handlePaint);
		canvas.drawCircle(b.right, b.top, r, handlePaint);
		canvas.drawCircle(b.left, b.bottom, r, handlePaint);
		canvas.drawCircle(b.right, b.bottom, r, handlePaint);
	}

	/**
	 * Draws inside the box, over the picture and under the outline. Nothing here.
	 */
	protected void onDrawBox(Canvas canvas, RectF viewBox) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null || box.isEmpty()) {
			return false;
		}
		// The touch is turned into picture pixels, so hitTest, moveBy and resizeTo can compare it
		// with the box directly.
		float x = (event.getX() - imageRect.left) / scale;
		float y = (event.getY() - imageRect.top) / scale;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mode = hitTest(x, y);
			lastX = x;
			lastY = y;
			// Returning false on a missed touch-down means the view gets no more events for that
			// gesture, which leaves it to the views around it.
			if (mode == MODE_NONE) {
				return false;
			}
			if (getParent() != null) {
				// Stops a scrolling parent from taking the drag once the box has been grabbed.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mode == MODE_MOVE) {
				moveBy(x - lastX, y - lastY);
			} else if (mode == MODE_RESIZE) {
				resizeTo(x, y);
			}
			lastX = x;
			lastY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = MODE_NONE;
			return true;
		}
		return true;
	}

	/**
	 * A touch near a corner sizes the box from there; inside the box moves it.
	 */
	private int hitTest(float x, float y) {
		// The slop is converted to picture pixels, so the grab area stays 24 dp on screen. For
		// example, at density 2 and scale 0.5 it is 96 picture pixels.
		float slop = HANDLE_TOUCH_DP * density / scale;
		float[][] corners = { { box.left, box.top }, { box.right, box.top },
				{ box.left, box.bottom }, { box.right, box.bottom } };
		float[][] opposite = { { box.right, box.bottom }, { box.left, box.bottom },
				{ box.right, box.top }, { box.left, box.top } };
		// Corners are tested before the inside, so a touch near a corner always resizes. When a
		// small box brings corners within the slop of each other, the first one in this order
		// wins.
		for (int i = 0; i < corners.length; i++) {
			if (Math.abs(x - corners[i][0]) <= slop && Math.abs(y - corners[i][1]) <= slop) {
				anchorX = opposite[i][0];
				anchorY = opposite[i][1];
				return MODE_RESIZE;
			}
		}
		if (box.contains(x, y)) {
			return MODE_MOVE;
		}
		return MODE_NONE;
	}

	private void moveBy(float dx, float dy) {
		float bw = bitmap.getWidth();
		float bh = bitmap.getHeight();
		// dx is clamped between -left and the room right of the box, and dy likewise. The box
		// keeps its size and never leaves the picture.
		dx = Math.max(-box.left, Math.min(dx, bw - box.right));
		dy = Math.max(-box.top, Math.min(dy, bh - box.bottom));
		box.offset(dx, dy);
	}

	/**
	 * The dragged corner goes to (x, y) while the anchor stays; the box keeps its aspect and
	 * stays inside the picture and above the least size.
	 */
	private void resizeTo(float x, float y) {
		float bw = bitmap.getWidth();
		float bh = bitmap.getHeight();
		// Dragging past the anchor flips the sign, so the box grows on the other side of the fixed
		// corner instead of inverting.
		float signX = x >= anchorX ? 1 : -1;
		float signY = y >= anchorY ? 1 : -1;
		// Room from the anchor to the picture edge on the dragged side.
		float roomX = signX > 0 ? bw - anchorX : anchorX;
		float roomY = signY > 0 ? bh - anchorY : anchorY;
		// The least side in picture pixels, capped at the picture's shorter side so a small
		// picture still allows a box.
		float min = Math.min(MIN_BOX_DP * density / scale, Math.min(bw, bh));
		float w = Math.min(Math.abs(x - anchorX), roomX);
		float h = Math.min(Math.abs(y - anchorY), roomY);
		if (aspectX > 0) {
			float ratio = (float) aspectX / aspectY;
			// The larger of the two drives; then both are cut back to the room.
			if (w < h * ratio) {
				w = h * ratio;
			} else {
				h = w / ratio;
			}
			// For ratio 1 or more, height is the shorter side, so a width of min times ratio keeps
			// the height at min. Otherwise width is the shorter side and is set to min itself.
			float minW = ratio >= 1 ? min * ratio : min;
			if (w < minW) {
				w = minW;
				h = w / ratio;
			}
			// The room cuts come after the size floor, so the picture edge wins over the least
			// size. Cutting for roomY after roomX only shrinks w, so both limits still hold.
			if (w > roomX) {
				w = roomX;
				h = w / ratio;
			}
			if (h > roomY) {
				h = roomY;
				w = h * ratio;
			}
		} else {
			// The floor is capped by the room on each side, so a free box near an edge never
			// reaches past the picture.
			w = Math.max(w, Math.min(min, roomX));
			h = Math.max(h, Math.min(min, roomY));
		}
		// The anchor stays as the box's left or right edge, depending on which side of it the drag
		// went.
		float left = signX > 0 ? anchorX : anchorX - w;
		float top = signY > 0 ? anchorY : anchorY - h;
		box.set(left, top, left + w, top + h);
	}
}
