/*
 * Guards TextView measuring against IndexOutOfBoundsException thrown from the platform layout.
 * onMeasure tries the normal measure; on that exception fixOnMeasure removes zero-length
 * MetricAffectingSpans from the text and measures again, and if that still fails or nothing was
 * removed, it replaces the text with its plain string and measures a last time. The fallback
 * changes the view's text in place, so any spans it carried are lost after a failure.
 */
package com.lorvolia.views;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.MetricAffectingSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

/**
 * A TextView that survives text whose spans make the platform's layout fail while measuring
 * (Android 4.1 throws IndexOutOfBoundsException from onMeasure for some span placements).
 * <p>
 * When measuring fails, the empty size-changing spans (a word split can leave zero-length ones)
 * are taken off and the measure is tried again; if it still fails, the text is set again as a
 * plain string, without spans, and measured that way.
 */
public class JellyBeanSpanFixTextView extends TextView {
	private static final String TAG = JellyBeanSpanFixTextView.class.getSimpleName();

	public JellyBeanSpanFixTextView(Context context) {
		super(context);
	}

	public JellyBeanSpanFixTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JellyBeanSpanFixTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			// Most calls end here; only IndexOutOfBoundsException leads to the repair, and any
			// other exception passes on.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch (IndexOutOfBoundsException e) {
			Log.w(TAG, "measure failed, fixing spans", e);
			fixOnMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private void fixOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		CharSequence text = getText();
		// The second measure is tried only when at least one span was removed, because measuring
		// unchanged text would fail the same way.
		if (text instanceof Spannable && removeEmptyMetricSpans((Spannable) text)) {
			try {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				return;
			} catch (IndexOutOfBoundsException e) {
				Log.w(TAG, "measure failed again, dropping spans", e);
			}
		}
		// Spanned also covers spanned text that cannot be edited, which the span removal above
		// cannot touch; toString keeps the characters and drops every span.
		if (text instanceof Spanned) {
			setText(text.toString());
		}
		// Not caught: if plain text also fails to measure, the exception reaches the caller.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** Removes zero-length size-changing spans; true if any was removed. */
	private static boolean removeEmptyMetricSpans(Spannable text) {
		boolean removed = false;
		// Every size-changing span in the whole text, including ones that start and end at the
		// same index.
		MetricAffectingSpan[] spans = text.getSpans(0, text.length(), MetricAffectingSpan.class);
		for (MetricAffectingSpan span : spans) {
			// Start equal to end is a zero-length span; start past end is removed as well.
			if (text.getSpanStart(span) >= text.getSpanEnd(span)) {
				text.removeSpan(span);
				removed = true;
			}
		}
		return removed;
	}
}
