/*
 * Span holding two colour-and-size pairs and a flag that picks between them; the platform calls
 * updateMeasureState while laying text out and updateDrawState while drawing, and both read the
 * same flag, so a word is never measured in one size and drawn in another.
 */
package com.lorvolia.style;

import android.content.res.Resources;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.TypedValue;

/**
 * The span CustomWriteView puts on each word. A styled word is drawn, and measured, in the style
 * colour and size; an unstyled one in the default colour and size. Sizes are in sp, as given to
 * TextView.setTextSize; a colour or size that was never set leaves the paint's own.
 * {@link #setIsStyle()} flips between the two (a tap on the word does it).
 */
public class StyleBeanSpan extends MetricAffectingSpan {

	private int defaultColor;
	/**
	 * Needed because every int is a valid colour, 0 included, so the colour value itself cannot
	 * mark "unset".
	 */
	private boolean hasDefaultColor;
	private float defaultSize;
	private int styleColor;
	private boolean hasStyleColor;
	private float styleSize;
	private boolean isStyle;

	public void setDefaultColor(int defaultColor) {
		this.defaultColor = defaultColor;
		hasDefaultColor = true;
	}

	public void setDefaultSize(float defaultSize) {
		this.defaultSize = defaultSize;
	}

	public void setStyleColor(int styleColor) {
		this.styleColor = styleColor;
		hasStyleColor = true;
	}

	public void setStyleSize(float styleSize) {
		this.styleSize = styleSize;
	}

	/** Switches the word between styled and unstyled. */
	public void setIsStyle() {
		// A toggle, not a setter: each call flips the flag, so two calls leave the word as it was.
		isStyle = !isStyle;
	}

	public boolean getIsStyle() {
		return isStyle;
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		applySize(tp);
		if (isStyle ? hasStyleColor : hasDefaultColor) {
			tp.setColor(isStyle ? styleColor : defaultColor);
		}
	}

	@Override
	public void updateMeasureState(TextPaint tp) {
		// Only the size affects metrics; colour is left to updateDrawState.
		applySize(tp);
	}

	private void applySize(TextPaint tp) {
		float sp = isStyle ? styleSize : defaultSize;
		if (sp > 0) {
			// Converts with the system display metrics: at a scaled density of 2, a size of 20 sp
			// becomes 40 px.
			tp.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
					Resources.getSystem().getDisplayMetrics()));
		}
	}
}
