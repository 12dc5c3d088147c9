/*
 * Draws a row of dots for a ViewPager and keeps it in step with the pager's callbacks.
 * setViewPager makes this view the pager's listener and sets the current and snap pages.
 * onPageScrolled, onPageSelected and onPageScrollStateChanged then update mCurrentPage,
 * mPageOffset, mSnapPage and mScrollState, redraw, and pass each event on to the optional
 * listener. onMeasure records the page count it measured for, and onDraw asks for a new layout
 * whenever the count differs, so the view's size follows adapter changes. The measured width and
 * the drawn row use the same spacing, so a centred row fits exactly.
 */
package com.jakewharton.android.viewpagerindicator;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a {@link ViewPager}, one per page. Every dot is drawn in the stroke colour
 * (its outline grows with the stroke width); the dot of the current page is filled with the fill
 * colour on top. Without snap the filled dot slides along while the pager is dragged; with snap it
 * jumps once a page is selected.
 * <p>
 * {@link #setViewPager(ViewPager)} makes this indicator the pager's page change listener; a
 * listener given to {@link #setOnPageChangeListener} is told of every event it receives.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	/**
	 * Radius of each dot in px; dot centres are three radii apart, so neighbouring dots are one
	 * radius apart.
	 */
	private float mRadius;
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/** Page count at the last measure; a new count asks for a new measure. */
	private int mMeasuredCount = -1;
	/**
	 * Page the filled dot follows while dragging; with mPageOffset (0 to 1 toward the next page)
	 * it places the fill when snap is off.
	 */
	private int mCurrentPage;
	/**
	 * Last page reported as selected; the fill sits here when snap is on.
	 */
	private int mSnapPage;
	private float mPageOffset;
	/**
	 * Last scroll state from the pager; onPageSelected uses it to tell a selection made while idle
	 * from one made during a drag.
	 */
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
	/**
	 * True: the row is centred in the padded width; false: it starts at the left padding.
	 */
	private boolean mCentered;
	private boolean mSnap;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		// The default style attribute lets a theme style every indicator at once.
		this(context, attrs, R.attr.circlePageIndicatorStyle);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Resource defaults, used when neither the XML attributes nor the style give a value.
		final Resources res = getResources();
		final int defaultFillColor = res.getColor(R.color.default_circle_indicator_fill_color);
		final int defaultStrokeColor = res.getColor(R.color.default_circle_indicator_stroke_color);
		final float defaultStrokeWidth = res.getDimension(R.dimen.default_circle_indicator_stroke_width);
		final float defaultRadius = res.getDimension(R.dimen.default_circle_indicator_radius);
		final boolean defaultCentered = res.getBoolean(R.bool.default_circle_indicator_centered);
		final boolean defaultSnap = res.getBoolean(R.bool.default_circle_indicator_snap);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);
		mCentered = a.getBoolean(R.styleable.CirclePageIndicator_centered, defaultCentered);
		// FILL_AND_STROKE makes each outline dot reach half the stroke width past the radius,
		// which is why onDraw and both measures add the stroke width.
		mPaintStroke.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintStroke.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, defaultStrokeColor));
		mPaintStroke.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, defaultStrokeWidth));
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, defaultFillColor));
		mRadius = a.getDimension(R.styleable.CirclePageIndicator_radius, defaultRadius);
		mSnap = a.getBoolean(R.styleable.CirclePageIndicator_snap, defaultSnap);
		// The TypedArray goes back to the framework here and must not be read afterwards.
		a.recycle();
	}

	public void setStrokeColor(int strokeColor) {
		mPaintStroke.setColor(strokeColor);
		invalidate();
	}

	public void setFillColor(int fillColor) {
		mPaintFill.setColor(fillColor);
		invalidate();
	}

	public void setRadius(float radius) {
		mRadius = radius;
		// The radius changes the view's size, so a layout is needed as well as a redraw; colour
		// setters only redraw.
		requestLayout();
		invalidate();
	}

	public void setSnap(boolean snap) {
		mSnap = snap;
		invalidate();
	}

	public void setStrokeWidth(float strokeWidth) {
		mPaintStroke.setStrokeWidth(strokeWidth);
		// A wider stroke makes every dot larger, so the measured size changes.
		requestLayout();
		invalidate();
	}

	/**
	 * Follows the given pager from now on: this indicator becomes its page change listener.
	 */
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		if (mViewPager != null) {
			// This replaces any listener the pager had; to keep receiving events, give that
			// listener to setOnPageChangeListener instead.
			mViewPager.setOnPageChangeListener(this);
			// Both start at the pager's item so snap and non-snap drawing agree until the first
			// scroll.
			mCurrentPage = mSnapPage = mViewPager.getCurrentItem();
		}
		// Clears an offset left over from a previously bound pager.
		mPageOffset = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * Moves the pager (and the filled dot) to the given page.
	 */
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		// The fields are set directly rather than left to the pager's callbacks.
		mCurrentPage = mSnapPage = item;
		mPageOffset = 0;
		// The page count may have changed with the pager's data.
		requestLayout();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/**
	 * No pager and no adapter both give 0, so measuring and drawing treat them as an empty row.
	 */
	private int getPageCount() {
		if (mViewPager == null) {
			return 0;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int count = getPageCount();
		// The layout request takes effect on a later pass; this frame still draws at the old size.
		if (count != mMeasuredCount) {
			requestLayout();
		}
		if (count == 0) {
			return;
		}
		// Clamps after the adapter shrank, e.g. count 3 with current page 4 makes both pages 2.
		if (mCurrentPage >= count) {
			mCurrentPage = mSnapPage = count - 1;
			mPageOffset = 0;
		}

		final float threeRadius = mRadius * 3;
		// How far the outline reaches past the radius.
		final float extra = mPaintStroke.getStrokeWidth() / 2;
		// The first dot's centre is radius plus half stroke inside the padding, so its outline
		// touches the padding edge.
		final float dY = getPaddingTop() + mRadius + extra;
		float dX = getPaddingLeft() + mRadius + extra;
		if (mCentered) {
			float available = getWidth() - getPaddingLeft() - getPaddingRight();
			// Row width: e.g. 4 dots, radius 3, stroke 2 give 4*9 - 3 + 2 = 35. Half the spare
			// width shifts the row; a negative spare moves it left of the padding.
			float needed = count * threeRadius - mRadius + 2 * extra;
			dX += (available - needed) / 2;
		}

		for (int i = 0; i < count; i++) {
			canvas.drawCircle(dX + i * threeRadius, dY, mRadius, mPaintStroke);
		}

		// Snap jumps to mSnapPage; otherwise the fill slides, e.g. page 1 at offset 0.5 with
		// radius 4 gives 12 + 6 = 18, halfway between dots 1 and 2.
		float cx = (mSnap ? mSnapPage : mCurrentPage) * threeRadius;
		if (!mSnap) {
			cx += mPageOffset * threeRadius;
		}
		// The fill has the plain radius, so a ring of stroke colour, half the stroke width wide,
		// stays visible around it.
		canvas.drawCircle(dX + cx, dY, mRadius, mPaintFill);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Recorded so onDraw can tell when the page count has changed since this measure.
		mMeasuredCount = getPageCount();
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		}
		final int count = getPageCount();
		// Padding, count diameters, count - 1 gaps of one radius, the stroke, and 1 px so
		// truncating the float doesn't clip: 3 dots, radius 4, stroke 2 give 24 + 8 + 2 + 1 = 35.
		// Math.max keeps zero pages from giving a negative gap.
		int result = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
				+ Math.max(0, count - 1) * mRadius + mPaintStroke.getStrokeWidth() + 1);
		// AT_MOST caps the size at the parent's limit; UNSPECIFIED keeps the full size.
		if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		}
		// One diameter plus stroke, padding and 1 px of rounding room.
		int result = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + mPaintStroke.getStrokeWidth() + 1);
		if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}
		return result;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the page at the left edge; positionOffset is how far toward position + 1 the
		// pager is.
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// With snap, or when no drag is under way, the fill moves at once; during a non-snap drag
		// onPageScrolled already moves it, so only mSnapPage is recorded.
		if (mSnap || mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mPageOffset = 0;
		}
		// Always recorded, so turning snap on later shows the selected page.
		mSnapPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}
