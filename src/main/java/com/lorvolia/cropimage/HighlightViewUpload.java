/*
 * Adds a two-line colour preview on top of CropBoxView. Each redraw sizes the text from the box's
 * height, shrinks it to the box's width, and draws a normal line above a larger styled line at the
 * box's centre. The colour setters only store a value and redraw.
 */
package com.lorvolia.cropimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.lorvolia.activities.R;

/**
 * The upload screen's picture with the text-area box. The box is free in shape. Inside it a line
 * of normal text and a line of highlighted (styled) text show the two colours the theme will
 * carry; UploadColorSetAdapter sets them.
 */
public class HighlightViewUpload extends CropBoxView {

	/** Styled text is drawn this much larger than normal text, as the editor does. */
	private static final float HIGHLIGHT_SCALE = 1.5f;
	/**
	 * Upper limit for the normal text size, in dp, so a tall box does not give huge text.
	 */
	private static final float MAX_TEXT_DP = 20;

	/**
	 * Preview colours used until the setters are called.
	 */
	private int normalTextColor = 0xFF333333;
	private int highlightTextColor = 0xFFE8457C;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final String normalText;
	private final String highlightText;

	public HighlightViewUpload(Context context) {
		this(context, null);
	}

	public HighlightViewUpload(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Centre alignment makes the x passed to drawText the middle of each line.
		textPaint.setTextAlign(Paint.Align.CENTER);
		normalText = context.getString(R.string.text_normal);
		highlightText = context.getString(R.string.text_highlight);
	}

	public int getNormalTextColor() {
		return normalTextColor;
	}

	public void setNormalTextColor(int color) {
		normalTextColor = color;
		invalidate();
	}

	public int getHighlightTextColor() {
		return highlightTextColor;
	}

	public void setHighlightTextColor(int color) {
		highlightTextColor = color;
		invalidate();
	}

	@Override
	protected void onDrawBox(Canvas canvas, RectF viewBox) {
		float density = getResources().getDisplayMetrics().density;
		// The box height is split into 2 × 1.5 + 1 = 4 units. For example, a 200 px box gives 50
		// px, unless the 20 dp cap is smaller.
		float size = Math.min(MAX_TEXT_DP * density, viewBox.height() / (2 * HIGHLIGHT_SCALE + 1));
		// Shrink until both lines fit the box's width.
		textPaint.setTextSize(size);
		float widest = Math.max(textPaint.measureText(normalText),
				textPaint.measureText(highlightText) * HIGHLIGHT_SCALE);
		float room = viewBox.width() * 0.9f;
		// The check that widest is above zero keeps two empty strings from causing a division by
		// zero. For example, a widest of 300 in a room of 240 scales the size by 0.8.
		if (widest > room && widest > 0) {
			size = size * room / widest;
		}
		float cx = viewBox.centerX();
		float cy = viewBox.centerY();
		textPaint.setColor(normalTextColor);
		textPaint.setTextSize(size);
		// The normal line sits a little above the centre, and the styled line's baseline sits one
		// styled size below it.
		canvas.drawText(normalText, cx, cy - size * 0.3f, textPaint);
		textPaint.setColor(highlightTextColor);
		textPaint.setTextSize(size * HIGHLIGHT_SCALE);
		canvas.drawText(highlightText, cx, cy + size * HIGHLIGHT_SCALE, textPaint);
	}
}
