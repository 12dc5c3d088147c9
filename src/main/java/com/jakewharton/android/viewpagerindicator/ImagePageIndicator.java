/*
 * Draws one image per ViewPager page in a horizontally centred row: the checked image for the
 * current page, the normal image for the rest. setViewPager makes this view the pager's listener
 * and takes its current item. After that only onPageSelected changes mCurrentPage, so the checked
 * image jumps on selection and does not follow a drag; all three events go on to the optional
 * listener. Sizes come from the size fields when positive, otherwise from the drawables, and
 * rowWidth is shared by onMeasure and onDraw so measured and drawn widths agree. onMeasure records
 * the page count and onDraw requests a new layout when it changes.
 */
package com.jakewharton.android.viewpagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of images under a {@link ViewPager}, one per page: the normal image for every page and
 * the checked image for the current one, centred in the view with a fixed space between items.
 * <p>
 * Images come from the normalSrc and checkedSrc attributes (default_image_normal and
 * default_image_selected when absent) or from the setters; the space from horizontalSpacing or
 * {@link #setItemSpace(float)}. Sizes are the images' own unless {@link #setImagesize} is called.
 * <p>
 * {@link #setViewPager(ViewPager)} makes this indicator the pager's page change listener; a
 * listener given to {@link #setOnPageChangeListener} is told of every event it receives.
 */
public class ImagePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private Drawable mNormalImage;
	private Drawable mCheckedImage;
	/** Image sizes in px; a value of 0 or less means the image's intrinsic size. */
	private float mNormalWidth;
	private float mNormalHeight;
	private float mCheckedWidth;
	private float mCheckedHeight;
	/**
	 * The same gap is used between every pair of neighbours.
	 */
	private float mItemSpace;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/** Page count at the last measure; a new count asks for a new measure. */
	private int mMeasuredCount = -1;
	private int mCurrentPage;

	public ImagePageIndicator(Context context) {
		this(context, null);
	}

	public ImagePageIndicator(Context context, AttributeSet attrs) {
		// The default style attribute lets a theme style every indicator at once.
		this(context, attrs, R.attr.imagePageIndicatorStyle);
	}

	public ImagePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// horizontalSpacing defaults to 0, so images touch unless a space is set.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImagePageIndicator, defStyle, 0);
		mNormalImage = a.getDrawable(R.styleable.ImagePageIndicator_normalSrc);
		mCheckedImage = a.getDrawable(R.styleable.ImagePageIndicator_checkedSrc);
		mItemSpace = a.getDimension(R.styleable.ImagePageIndicator_horizontalSpacing, 0);
		a.recycle();
		// The fallbacks apply only when the attributes are absent; the setters can still set null
		// later.
		if (mNormalImage == null) {
			mNormalImage = getResources().getDrawable(R.drawable.default_image_normal);
		}
		if (mCheckedImage == null) {
			mCheckedImage = getResources().getDrawable(R.drawable.default_image_selected);
		}
	}

	public void setNormalImage(Drawable normalImage) {
		mNormalImage = normalImage;
		requestLayout();
		invalidate();
	}

	/**
	 * The checked image may differ in size from the normal one, so the row is measured again.
	 */
	public void setCheckeImage(Drawable checkedImage) {
		mCheckedImage = checkedImage;
		requestLayout();
		invalidate();
	}

	/**
	 * Sizes, in px, of the normal image and of the checked image.
	 */
	public void setImagesize(float normalWidth, float normalHeight, float checkedWidth, float checkedHeight) {
		mNormalWidth = normalWidth;
		mNormalHeight = normalHeight;
		mCheckedWidth = checkedWidth;
		mCheckedHeight = checkedHeight;
		requestLayout();
		invalidate();
	}

	/** Space, in px, between two images. */
	public void setItemSpace(float itemSpace) {
		mItemSpace = itemSpace;
		requestLayout();
		invalidate();
	}

	/**
	 * Follows the given pager from now on: this indicator becomes its page change listener.
	 */
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		if (mViewPager != null) {
			mViewPager.setOnPageChangeListener(this);
			// Only the page index is kept; the scroll offset is not used by this indicator.
			mCurrentPage = mViewPager.getCurrentItem();
		}
		requestLayout();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private int getPageCount() {
		if (mViewPager == null) {
			return 0;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	private float normalWidth() {
		return mNormalWidth > 0 ? mNormalWidth : intrinsicWidth(mNormalImage);
	}

	private float normalHeight() {
		return mNormalHeight > 0 ? mNormalHeight : intrinsicHeight(mNormalImage);
	}

	private float checkedWidth() {
		return mCheckedWidth > 0 ? mCheckedWidth : intrinsicWidth(mCheckedImage);
	}

	private float checkedHeight() {
		return mCheckedHeight > 0 ? mCheckedHeight : intrinsicHeight(mCheckedImage);
	}

	private static float intrinsicWidth(Drawable d) {
		// A drawable without an intrinsic size reports a negative value; it is counted as 0 so the
		// row never gets narrower than its spaces.
		return d == null ? 0 : Math.max(0, d.getIntrinsicWidth());
	}

	private static float intrinsicHeight(Drawable d) {
		return d == null ? 0 : Math.max(0, d.getIntrinsicHeight());
	}

	/** Width of the whole row: count - 1 normal images, one checked image and the spaces. */
	private float rowWidth(int count) {
		if (count == 0) {
			return 0;
		}
		// E.g. 4 pages, normal width 10, checked 16, space 5: 3*10 + 16 + 3*5 = 61. It assumes
		// exactly one checked image, which onDraw's clamp ensures.
		return (count - 1) * normalWidth() + checkedWidth() + (count - 1) * mItemSpace;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int count = getPageCount();
		if (count != mMeasuredCount) {
			requestLayout();
		}
		if (count == 0) {
			return;
		}
		// Clamps a stale page after the adapter shrank, e.g. 5 with 3 pages draws page 2 as
		// checked; unlike the dot indicator, mCurrentPage itself stays unchanged.
		final int current = Math.max(0, Math.min(mCurrentPage, count - 1));
		final float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		final float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		final float centerY = getPaddingTop() + contentHeight / 2;
		// Left edge of the first image; half the spare width on each side centres the row, and a
		// negative spare starts it left of the padding.
		float x = getPaddingLeft() + (contentWidth - rowWidth(count)) / 2;

		for (int i = 0; i < count; i++) {
			boolean checked = i == current;
			Drawable d = checked ? mCheckedImage : mNormalImage;
			float w = checked ? checkedWidth() : normalWidth();
			float h = checked ? checkedHeight() : normalHeight();
			// A missing image draws nothing but still takes its width, so the others keep their
			// places.
			if (d != null) {
				// Every image is centred on the same midline whatever its height; bounds are
				// rounded because setBounds takes ints.
				int top = Math.round(centerY - h / 2);
				d.setBounds(Math.round(x), top, Math.round(x + w), Math.round(top + h));
				d.draw(canvas);
			}
			// Advancing by this image's own width lets a wider checked image push the rest right,
			// matching rowWidth.
			x += w + mItemSpace;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mMeasuredCount = getPageCount();
		// Rounded up so a fractional row width is not clipped; resolveSize then applies the
		// parent's limit.
		int wanted = (int) Math.ceil(rowWidth(getPageCount())) + getPaddingLeft() + getPaddingRight();
		// The taller of the two image kinds sets the height, since either may be on any page.
		int wantedHeight = (int) Math.ceil(Math.max(normalHeight(), checkedHeight())) + getPaddingTop()
				+ getPaddingBottom();
		setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Only passed on; this indicator doesn't track the scroll state.
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The only place the checked page changes after setViewPager.
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}
