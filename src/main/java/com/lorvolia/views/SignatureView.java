/*
 * Captures finger strokes as smoothed quadratic paths and draws them, or a bitmap set from
 * outside, so they can be exported as a Bitmap or as PNG or JPEG bytes. While capturing is on,
 * dispatchTouchEvent sends each event to processEvent. touchDown pushes a new Path and touchMove
 * extends the top one, and each step also appends a timestamped SignatureTrack. restorePath
 * replays such tracks into one separate path and sets a flag so onDraw and getSignatureBitmap draw
 * that path instead of the stack. A set bitmap outranks both, and Undo removes the last stroke
 * together with its tracks.
 */
package com.lorvolia.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorvolia.MyApp;
import com.lorvolia.track.SignatureOptType;
import com.lorvolia.track.SignatureTrack;
import com.lorvolia.utils.LOG;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Stack;

public class SignatureView extends View {
	public final String LOG_TAG = getClass().getSimpleName();
	private float mCurveEndX;
	private float mCurveEndY;
	private final static boolean DITHER_FLAG = true;
	private final static boolean GESTURE_RENDERING_ANTIALIAS = true;
	/**
	 * The stroke starts two pixels wider than the app's current text size; setSignatureWidth keeps
	 * the same +2 offset.
	 */
	private float mSignatureWidth = MyApp.get().getCurrentTextSize() + 2;
	private int mSignatureColor = Color.BLACK;
	private boolean mCapturing = true;
	/**
	 * When set, onDraw and getSignatureBitmap draw only mRestorePath and ignore the stroke stack;
	 * touchDown clears it again.
	 */
	private boolean mbRestorePath = false; // true if only restore path

	/**
	 * When non-null, onDraw draws this bitmap scaled to the view and getSignatureBitmap returns
	 * the same object, hiding any strokes.
	 */
	private Bitmap mSignature = null; // as the return value
	private Paint mPaint = new Paint();
	private float mX, mY;
	private Path mRestorePath = new Path();
	/**
	 * Holds one Path per stroke, pushed on touch down and extended by each move; Undo pops the top
	 * one.
	 */
	private Stack<Path> mStackPath = new Stack<Path>();
	private final Rect mInvalidRect = new Rect();
	/**
	 * Half-size in pixels of the square added around each point when the dirty rectangle is built.
	 */
	private int mInvalidateExtraBorder = 1;
	/**
	 * DOWN, MOVE and UP records in the order they happened, which restorePath can replay.
	 */
	private ArrayList<SignatureTrack> tracks = new ArrayList<SignatureTrack>();

	public SignatureView(Context c) {
		super(c);
		init();
	}

	public SignatureView(Context c, AttributeSet as) {
		super(c, as);
		init();
	}

	public SignatureView(Context c, AttributeSet as, int defStyle) {
		super(c, as, defStyle);
		init();
	}

	private void init() {
		// Makes sure onDraw is called for this view.
		setWillNotDraw(false);
		mPaint.setAntiAlias(GESTURE_RENDERING_ANTIALIAS);
		mPaint.setColor(mSignatureColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(mSignatureWidth);
		mPaint.setDither(DITHER_FLAG);
		mStackPath.clear();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		if (null != mSignature) {
			canvas.drawBitmap(mSignature, null, new Rect(0, 0, getWidth(),
					getHeight()), null);
		} else {
			if (mbRestorePath)
				canvas.drawPath(mRestorePath, mPaint);
			else {
				for (Path path : mStackPath) {
					canvas.drawPath(path, mPaint);
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// While capturing, every event is consumed here and never reaches onTouchEvent; otherwise
		// false reports it as unhandled.
		if (mCapturing) {
			processEvent(event);
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	private boolean processEvent(MotionEvent event) {
		boolean handled = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDown(event);
			invalidate();
			handled = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only the rectangle returned by touchMove is repainted, not the whole view.
			invalidate(touchMove(event));
			handled = true;
			break;
		case MotionEvent.ACTION_UP:
			touchUp(event, false);
			invalidate();
			handled = true;
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancel is handled like an up, because touchUp ignores its cancel flag, so the
			// cancelled stroke stays drawn.
			touchUp(event, true);
			invalidate();
			handled = true;
			break;
		default:
			break;
		}
		return handled;
	}

	@SuppressWarnings("unused")
	private void touchUp(MotionEvent event, boolean cancel) {
		// An UP record carries zero coordinates; restorePath skips it, since only DOWN and MOVE
		// change the path.
		tracks.add(new SignatureTrack(SignatureOptType.UP, System
				.currentTimeMillis(), 0, 0, 0, 0));
	}

	/**
	 * Smooths input by curving from the last curve end to the midpoint of the previous and current
	 * touch, with the previous touch as the control point. For example, previous (10,10) and
	 * current (20,30) give a curve to (15,20) with control (10,10). A touchDown must come first.
	 */
	private Rect touchMove(MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();

		final float previousX = mX;
		final float previousY = mY;

		// Start tracking the dirty region.
		mInvalidRect.set((int) mCurveEndX - mInvalidateExtraBorder,
				(int) mCurveEndY - mInvalidateExtraBorder, (int) mCurveEndX
						+ mInvalidateExtraBorder, (int) mCurveEndY
						+ mInvalidateExtraBorder);

		// Calculate the center of the touch coordinates.
		final float cX = (x + previousX) / 2;
		final float cY = (y + previousY) / 2;
		mCurveEndX = cX;
		mCurveEndY = cY;

		// Extend the current stroke with a curve ending at the midpoint.
		LOG.dev(LOG_TAG, "previousX=" + previousX + ",previousY=" + previousY
				+ ",cX=" + cX + ",cY=" + cY);
		// With an empty stack the index is -1 and get throws, so a MOVE has to follow a DOWN.
		mStackPath.get(mStackPath.size() - 1).quadTo(previousX, previousY, cX,
				cY);
		// Stores the control point, then the end point, in the same order quadTo takes them in
		// restorePath.
		tracks.add(new SignatureTrack(SignatureOptType.MOVE, System
				.currentTimeMillis(), previousX, previousY, cX, cY));

		// Add the touch event to the dirty region.
		mInvalidRect.union((int) previousX - mInvalidateExtraBorder,
				(int) previousY - mInvalidateExtraBorder, (int) previousX
						+ mInvalidateExtraBorder, (int) previousY
						+ mInvalidateExtraBorder);
		// The dirty rectangle now covers the old curve end, the control point and the new end,
		// each padded by the border.
		mInvalidRect.union((int) cX - mInvalidateExtraBorder, (int) cY
				- mInvalidateExtraBorder, (int) cX + mInvalidateExtraBorder,
				(int) cY + mInvalidateExtraBorder);

		// Record the coordinates for the next time.
		mX = x;
		// The raw touch point, not the midpoint, becomes the control point of the next curve.
		mY = y;
		return mInvalidRect;
	}

	private void touchDown(MotionEvent event) {
		// A new stroke switches drawing back to the stack, so restored tracks stop showing.
		mbRestorePath = false;
		final float x = event.getX();
		final float y = event.getY();
		mX = x;
		mY = y;

		final Path path = new Path();
		path.moveTo(x, y);
		// A 0.01-pixel segment gives the path some length, so a tap with no move still draws a
		// dot.
		path.quadTo(x, y, x + 0.01f, y + 0.01f);
		mStackPath.push(path);

		tracks.add(new SignatureTrack(SignatureOptType.DOWN, System
				.currentTimeMillis(), x, y, 0, 0));

		// Save the location to redraw the small circle.
		mInvalidRect.set((int) x - mInvalidateExtraBorder, (int) y
				- mInvalidateExtraBorder, (int) x + mInvalidateExtraBorder,
				(int) y + mInvalidateExtraBorder);

		// Initialize the curveEnd values as the Path start location.
		mCurveEndX = x;
		mCurveEndY = y;
	}

	/**
	 * Undo the last stroke. The image will be invalidated and redrawn.
	 */
	public void Undo() {
		if (!mStackPath.isEmpty()) {
			// The path goes, and with it the tracks from the stroke's DOWN on.
			mStackPath.pop();
			// Walks back to the nearest DOWN. Index 0 is never tested, so if no DOWN is found,
			// every track is removed. Example: [DOWN, MOVE, UP, DOWN, MOVE, UP] gives down=3, and
			// indices 3 to 5 are cleared. With an empty list, down=-1 is clamped to 0 and nothing
			// is cleared.
			int down = tracks.size() - 1;
			while (down > 0 && tracks.get(down).optType != SignatureOptType.DOWN) {
				down--;
			}
			tracks.subList(Math.max(down, 0), tracks.size()).clear();
			invalidate();
		}
	}

	/**
	 * Erases the image drawn on the canvas.
	 */
	public void clear() {
		mSignature = null;
		mStackPath.clear();
		// mbRestorePath is left as it is, so a restored view draws an empty path until the next
		// touch down.
		mRestorePath.rewind();
		tracks.clear();
		invalidate();
	}

	public boolean isCapturing() {
		return mCapturing;
	}

	public void setIsCapturing(boolean capturing) {
		mCapturing = capturing;
	}

	public void setSignatureBitmap(Bitmap signature) {
		mSignature = signature;
		invalidate();
	}

	public Bitmap getSignatureBitmap() {
		Bitmap result = null;
		// A set bitmap is returned as the same object, not as a copy.
		if (mSignature != null) {
			result = mSignature;
		} else if (mbRestorePath || !mStackPath.isEmpty()) {
			// Renders what onDraw shows, the restored path or the stroke stack, at the view's
			// current size. If no bitmap was set and neither is shown, the result is null.
			result = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			if (mbRestorePath)
				canvas.drawPath(mRestorePath, mPaint);
			else {
				for (Path path : mStackPath) {
					canvas.drawPath(path, mPaint);
				}
			}
		}
		return result;
	}

	public void setSignatureWidth(float width) {
		// getSignatureWidth returns the width with the offset, so setting 3 and then getting gives
		// 5.
		mSignatureWidth = 2 + width;
		mPaint.setStrokeWidth(mSignatureWidth);
		invalidate();
	}

	public float getSignatureWidth() {
		return mPaint.getStrokeWidth();
	}

	public void setSignatureColor(int color) {
		mSignatureColor = color;
		mPaint.setColor(mSignatureColor);
		invalidate();
	}

	public byte[] getSignaturePNG() {
		// PNG is lossless, so compress ignores the quality argument of 0.
		return getSignatureBytes(CompressFormat.PNG, 0);
	}

	public byte[] getSignatureJPEG(int quality) {
		return getSignatureBytes(CompressFormat.JPEG, quality);
	}

	private byte[] getSignatureBytes(CompressFormat format, int quality) {
		// getSignatureBitmap runs twice; when strokes are drawn, this renders two bitmaps and
		// compresses the second.
		if (getSignatureBitmap() == null) {
			return null;
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			getSignatureBitmap().compress(format, quality, baos);
			return baos.toByteArray();
		}
	}

	public ArrayList<SignatureTrack> getTracks() {
		// Only the list is copied, so the caller can change it freely, but the SignatureTrack
		// objects are shared.
		ArrayList<SignatureTrack> tracks = new ArrayList<SignatureTrack>();
		tracks.addAll(this.tracks);
		return tracks;
	}

	public void restorePath(ArrayList<SignatureTrack> tracks) {
		mbRestorePath = true;
		// The caller's list is kept, not copied, so later strokes and Undo change it. mRestorePath
		// is never reset here, so repeated calls add to the earlier replay.
		this.tracks = tracks;
		for (SignatureTrack track : tracks) {
			switch (track.optType) {
			case DOWN:
				mRestorePath.moveTo(track.param1, track.param2);
				break;
			case MOVE:
				mRestorePath.quadTo(track.param1, track.param2, track.param3,
						track.param4);
				break;
			default:
				break;
			}
		}
		// postInvalidate also allows this to be called from a thread other than the UI thread.
		postInvalidate();
	}
}
