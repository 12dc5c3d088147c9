/*
 * Draws a horizontal strip of page titles that follows the scrolling of an IndicatorProvider,
 * highlights the title nearest the centre, and lets a tap on a title move the provider. Each
 * onDraw asks the provider for page width, count, scroll offset and current position. It centres
 * one measured title per page at its scrolled position, pins the current title and off-screen
 * neighbours to the edges, and keeps the resulting rectangles in clipBounds. The touch listener
 * reads clipBounds to map a tap to a page offset, so taps do nothing until the first draw. Scroll
 * and switch callbacks only invalidate, so every frame is recomputed from the provider.
 */
package com.lorvolia.viewflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorvolia.activities.R;

import java.util.ArrayList;

/**
 * A flow indicator which draws titles of the view.
 */
public class TitleFlowIndicator extends TextView implements FlowIndicator {
	private static final int TEXT_SIZE = 20;
	private static final float CLIP_PADDING = 0;
	private static final float TITLE_PADDING = 10;
	private static final int TEXT_COLOR = 0xFFaaaaaa;
	private static final int SELECTED_COLOR = 0xFFFFC445;
	private static final int FOOTER_COLOR = 0xFFFFC445;

	private static final float FOOTER_LINE_HEIGHT = 4;
	private static final float FOOTER_TRIANGLE_HEIGHT = 10;

	private static final boolean SELECTED_BOLD = false;

	private Paint paintText;
	private Paint paintSelected;

	private float footerLineHeight; // footer height
	private float footerTriangleHeight; // triangle height
	/**
	 * Stroke width for paintMiddleLine; the attribute constructor sets it to the footer line
	 * height plus FOOTER_LINE_HEIGHT, e.g. 4 + 4 = 8.
	 */
	private float footerMiddleLineHeight;

	private float titlePadding;
	private float clipPadding;
	private Paint paintFooterLine;
	private Paint paintFooterTriangle; // color triangle
	private Paint paintMiddleLine; // color selected line

	private IndicatorProvider indicatorProvider;
	/**
	 * Title rectangles from the last onDraw, indexed by page; null until the first draw, and read
	 * by the touch listener for hit-testing.
	 */
	ArrayList<Rect> clipBounds;
	private TitleProvider titleProvider = null;
	/**
	 * Font loaded by setCustomFont; when set, it is applied to both title paints at draw time,
	 * because titles are drawn with those paints rather than as the TextView's own text.
	 */
	Typeface tf = null;

	/**
	 * Uses the built-in defaults for every paint; no custom font is read here, so tf stays null
	 * until setCustomFont is called.
	 */
	public TitleFlowIndicator(Context context) {
		super(context);
		initDraw(TEXT_COLOR, TEXT_SIZE, SELECTED_COLOR, SELECTED_BOLD,
				TEXT_SIZE, FOOTER_LINE_HEIGHT, FOOTER_COLOR);
		registOnClickListener();
	}

	public TitleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleFlowIndicator);
		
		int footerColor = array.getColor(
			R.styleable.TitleFlowIndicator_flowfooterColor,
			FOOTER_COLOR);
		footerLineHeight = array.getDimension(
			R.styleable.TitleFlowIndicator_flowfooterLineHeight,
			FOOTER_LINE_HEIGHT);
		footerMiddleLineHeight = array.getDimension(
				R.styleable.TitleFlowIndicator_flowfooterLineHeight,
				FOOTER_LINE_HEIGHT) + FOOTER_LINE_HEIGHT;
		
		footerTriangleHeight = array.getDimension(
				R.styleable.TitleFlowIndicator_flowfooterTriangleHeight,
				FOOTER_TRIANGLE_HEIGHT);
		
		int selectedColor = array.getColor(
				R.styleable.TitleFlowIndicator_flowselectedColor,
				SELECTED_COLOR);
		
		boolean selectedBold = array.getBoolean(
				2,
				SELECTED_BOLD);

		int textColor = array.getColor(
				R.styleable.TitleFlowIndicator_flowtextColor,
				TEXT_COLOR);
		float textSize = array.getDimension(
				R.styleable.TitleFlowIndicator_flowtextSize,
				TEXT_SIZE);
		// The selected size defaults to the resolved text size, so both title paints match unless
		// the attribute overrides it.
		float selectedSize = array.getDimension(
				R.styleable.TitleFlowIndicator_flowselectedSize,
				textSize);
		titlePadding = array.getDimension(
				R.styleable.TitleFlowIndicator_flowtitlePadding,
				TITLE_PADDING);
		clipPadding = array.getDimension(
				R.styleable.TitleFlowIndicator_flowclipPadding,
				CLIP_PADDING);

		initDraw(textColor, textSize, selectedColor, selectedBold,
				selectedSize, footerLineHeight, footerColor);

		registOnClickListener();
		setCustomFont(context, attrs);
		array.recycle();
	}

	private void registOnClickListener() {
		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// clipBounds is filled by onDraw, so taps that arrive before the first draw are
				// ignored.
				if(clipBounds!=null){
					int x = (int) event.getX();
					int newScreen = calculateDirection(x);
					if(newScreen != 0){
						if(indicatorProvider != null){
							// The value passed is the page offset returned by calculateDirection,
							// not an absolute index.
							indicatorProvider.setScreen(newScreen);
						}
						postInvalidate();
					}
				}
				// Returning false leaves the event unconsumed, so other handlers still receive it.
				return false;
			}
		});
	}

	/**
	 * Returns the offset from the current page to the first title rectangle that strictly contains
	 * x; with no hit, or a hit on the current title, it returns 0. For example, current page 2 and
	 * a tap inside rectangle 3 gives 3 - 2 = 1.
	 */
	private int calculateDirection(int x) {
		int currentposition = getCurrentPositionFromProvider();
		int result = currentposition;
		int i=0;
		for(Rect bound : clipBounds){
			if(bound.left < x && bound.right > x){
				result = i;
				break;
			}
			i++;
		}
		
		return result - currentposition;
	}

	private void initDraw(int textColor, float textSize, int selectedColor,
			boolean selectedBold, float selectedSize, float footerLineHeight,
			int footerColor) {
		// Selected and unselected titles get separate paints so their colour and size can differ,
		// while the three footer paints share footerColor.
		paintText = new Paint();
		paintText.setColor(textColor);
		paintText.setTextSize(textSize);
		paintText.setAntiAlias(true);

		paintSelected = new Paint();
		paintSelected.setColor(selectedColor);
		paintSelected.setTextSize(selectedSize);
		paintSelected.setAntiAlias(true);

		paintFooterLine = new Paint();
		paintFooterLine.setStyle(Paint.Style.FILL_AND_STROKE);
		paintFooterLine.setStrokeWidth(footerLineHeight);
		paintFooterLine.setColor(footerColor);

		paintFooterTriangle = new Paint();
		paintFooterTriangle.setStyle(Paint.Style.FILL_AND_STROKE);
		paintFooterTriangle.setColor(footerColor);

		paintMiddleLine = new Paint();
		paintMiddleLine.setStyle(Paint.Style.FILL_AND_STROKE);
		paintMiddleLine.setStrokeWidth(footerMiddleLineHeight);
		paintMiddleLine.setColor(footerColor);
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Rectangles are rebuilt on every draw from the provider's current scroll, so no layout
		// state carries over between frames.
		ArrayList<Rect> bounds = calculateAllBounds(paintText);
		int count = getCountFromProvider();

		int currentPosition = getCurrentPositionFromProvider();
		// Needs the provider's position to be below its count, since bounds holds exactly one
		// rectangle per page.
		Rect curViewBound = bounds.get(currentPosition);
		int curViewWidth = curViewBound.right - curViewBound.left;

		// The current title is kept fully inside the view: it is pinned clipPadding from whichever
		// edge it crosses, keeping its width.
		if (curViewBound.left < 0) {
			clipViewOnTheLeft(curViewBound, curViewWidth);
		} else if (curViewBound.right > getWidth()) {
			clipViewOnTheRight(curViewBound, curViewWidth);
		}

		Rect preBound = curViewBound;
		int padding = (int) titlePadding;
		int w;
		// Walks leftwards from the current title. A title past the left edge is pinned there, then
		// pushed left of its right-hand neighbour by titlePadding if they would overlap, which can
		// move it back off screen so the draw loop skips it.
		if (currentPosition > 0) {
			for (int i = currentPosition - 1; i >= 0; i--) {
				Rect bound = bounds.get(i);

				if (bound.left < 0) {
					w = bound.right - bound.left;
					clipViewOnTheLeft(bound, w);
					if (bound.right + padding > preBound.left) {
						bound.right = preBound.left - padding;
						bound.left = bound.right - w;
					}
				}
				preBound = bound;
			}
		}

		preBound = curViewBound;
		// Mirror of the left walk for titles that run past the right edge, pushing them right of
		// their left-hand neighbour.
		if (currentPosition < count - 1) {
			for (int i = currentPosition + 1; i < count; i++) {
				Rect bound = bounds.get(i);

				if (bound.right > getWidth()) {
					w = bound.right - bound.left;
					clipViewOnTheRight(bound, w);
					if (bound.left - padding < preBound.right) {
						bound.left = preBound.right + padding;
						bound.right = bound.left + w;
					}
				}
				preBound = bound;
			}
		}

		// Stored after clipping so touch hit-testing uses the positions actually drawn.
		clipBounds = bounds;
		for (int i = 0; i < count; i++) {
			Rect bound = bounds.get(i);
			// Only titles with an edge strictly between 0 and getWidth() are drawn.
			if ((bound.left > 0 && bound.left < this.getWidth())
					|| (bound.right > 0 && bound.right < this
							.getWidth())) {
				// left + right - width is twice the distance from the title centre to the view
				// centre, so titles centred within 20 pixels of the middle use the selected paint;
				// e.g. width 480 and a title at 200..270 gives |470 - 480| = 10.
				if(Math.abs(bound.left+bound.right-this.getWidth())<40){
					Paint paint = paintSelected;
					if (tf != null) {
						paint.setTypeface(tf);
					}
					// The selected title is drawn 8 pixels left of its rectangle; bound.bottom
					// holds the measured text height and is used as the baseline.
					canvas.drawText(getTitle(i), bound.left-8, bound.bottom, paint);
				}else{
					Paint paint = paintText;
					if (tf != null) {
						paint.setTypeface(tf);
					}
					canvas.drawText(getTitle(i), bound.left, bound.bottom, paint);
				}
			}
		}

	}

	/**
	 * Places title i centred at itemWidth * i + itemWidth / 2 - scrollX by starting at minus half
	 * a page and adding a full page per title; e.g. itemWidth 480 and scrollX 480 put title 1 at
	 * 240, the middle of a 480-wide strip, and title 0 at -240.
	 */
	private ArrayList<Rect> calculateAllBounds(Paint paint) {
		ArrayList<Rect> list = new ArrayList<Rect>();

		int count = getCountFromProvider();

		int itemWidth = getWidthFromProvider();
		int sumWidth = 0-(itemWidth>>1) - getScrollXFromProvider();
		for (int i = 0; i < count; i++) {
			Rect bounds = calcBounds(i, paint);
			sumWidth += itemWidth;
			setRectPosition(bounds, sumWidth);
			list.add(bounds);
		}

		return list;
	}

	/**
	 * Returns an unpositioned rectangle at the origin whose right is the text width and whose
	 * bottom is the text height from descent minus ascent.
	 */
	private Rect calcBounds(int index, Paint paint) {
		// calculate the length of the string
		String title = getTitle(index);
		Rect bounds = new Rect();
		bounds.right = (int) paint.measureText(title);

		// calculate the height of the string
		bounds.bottom = (int) (paint.descent() - paint.ascent());
		return bounds;
	}

	/**
	 * Recentres the rectangle on x while keeping its width; halving with a shift drops an odd
	 * pixel, so a 71-wide title becomes 70 wide (x - 35 to x + 35).
	 */
	private void setRectPosition(Rect bound, int x) {
		int halfW = (bound.right - bound.left)>>1;
		bound.left = x - halfW;
		bound.right = x + halfW;
	}

	private void clipViewOnTheLeft(Rect curViewBound, int curViewWidth) {
		curViewBound.left = (int) (0 + clipPadding);
		curViewBound.right = curViewBound.left + curViewWidth;
	}

	private void clipViewOnTheRight(Rect curViewBound, int curViewWidth) {
		curViewBound.right = getWidth() - (int) clipPadding;
		curViewBound.left = curViewBound.right - curViewWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Measure our width.
		int widthSize = measureWidth(widthMeasureSpec);

		// Determine our height
		int heightSize = measureHeight(heightMeasureSpec);

		setMeasuredDimension(widthSize, heightSize);
	}

	/**
	 * Determines the width of this view
	 * 
	 * @param measureSpec
	 *            A measureSpec packed into an int
	 * @return The width of the view, honoring constraints from measureSpec
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
			// Any width spec that is not exact fails at measure time, so the layout must give this
			// view an exact width.
			throw new IllegalStateException(
					"ViewFlow can only be used in EXACTLY mode.");
		}
		return result;
	}

	/**
	 * Determines the height of this view
	 * 
	 * @param measureSpec
	 *            A measureSpec packed into an int
	 * @return The height of the view, honoring constraints from measureSpec
	 */
	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
			// Calculate the text bounds
			result = (int) (paintText.descent() - paintText.ascent()
					+ TITLE_PADDING + footerTriangleHeight + footerLineHeight);
		}
		return result;
	}

	public int getWidthFromProvider() {
		return indicatorProvider == null ? 0 : indicatorProvider.provideWidth();
	}

	public int getCountFromProvider() {
		// With no provider these getters report one page at position 0 with zero width and scroll,
		// so onDraw still has one rectangle to read.
		return indicatorProvider == null ? 1 : indicatorProvider.provideCount();
	}

	public int getScrollXFromProvider() {
		return indicatorProvider == null ? 0 : indicatorProvider.provideCurrentScoll();
	}

	public int getCurrentPositionFromProvider() {
		return indicatorProvider == null ? 0 : indicatorProvider.provideCurrentPosition();
	}
	
	@Override
	public void setIndicatorProvider(IndicatorProvider indicatorProvider) {
		this.indicatorProvider = indicatorProvider;
		invalidate();
	}

	@Override
	public void onScrolled() {
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		invalidate();
	}

	public String getTitle(int pos) {
		// Without a TitleProvider, each title falls back to "title " followed by its position.
		return titleProvider == null ? "title " + pos : titleProvider.getTitle(pos);
	}

	public void setTitleProvider(TitleProvider titleProvider) {
		this.titleProvider = titleProvider;
		invalidate();
	}

	/**
	 * Reads the customFont attribute from the TextViewPlus styleable and hands the asset path to
	 * the public overload.
	 */
	private void setCustomFont(Context ctx, AttributeSet attrs) {
		TypedArray ta = ctx.obtainStyledAttributes(attrs,
				R.styleable.TextViewPlus);
		String customFont = ta
				.getString(R.styleable.TextViewPlus_customFont);
		setCustomFont(ctx, customFont);
		ta.recycle();
	}

	// 设置字体
	public boolean setCustomFont(Context ctx, String asset) {

		// Any exception while loading the asset returns false and leaves tf as it was; on success
		// the font is applied to the TextView and also used for the title paints in onDraw.
		boolean isUsed = true;

		try {
			tf = Typeface.createFromAsset(ctx.getAssets(), asset);
		} catch (Exception e) {
			isUsed = false;
			return isUsed;
		}

		setTypeface(tf);
		return isUsed;
	}

}
