/*
 * Makes a run of text react to taps. When tapped inside a TextView, it finds the StyleBeanSpan
 * objects covering its own range, switches each one into its styled state and records the change
 * through StatUtils. It then redraws and asks the parent CustomWriteView to restore its spans.
 * Drawing is left untouched, so the look changes only on click.
 */
package com.lorvolia.style;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.lorvolia.MyApp;
import com.lorvolia.utils.LOG;
import com.lorvolia.utils.StatUtils;
import com.lorvolia.views.CustomWriteView;

/**
 * StyleClickableSpan 在StyleBeanSpan上添加一个可点击，文字大小可变的Span (StyleBeanSpan影响不了文字大小)
 * 目前只会对点击事件做出样式的转变
 */
public class StyleClickableSpan extends ClickableSpan {
	private final static String TAG = StyleClickableSpan.class.getSimpleName();
	long endtime;
	long starttime;
	/**
	 * Parent view; onClick reads its style text view and calls restorSpan on it after every
	 * handled tap.
	 */
	private CustomWriteView writeView;
	private Context context;
	/**
	 * Creates a clickable span bound to its parent view
	 * 
	 * @param writeView
	 *            An instance of {@link CustomWriteView} parent view
	 */
	public StyleClickableSpan(CustomWriteView writeView, Context ct) {
		this.writeView = writeView;
		context = ct;
	}

	/**
	 * Not calling super means the default link colour and underline of ClickableSpan are never
	 * applied.
	 */
	@Override
	public void updateDrawState(TextPaint ds) {
		// 不在绘制时设置样式，只有点击时做出效果
	}

	/**
	 * Converts sp to pixels with the application's resources, or with system resources when the
	 * base context is null. For example, 16 sp at a scaled density of 2 gives 32 px, which is set
	 * only when it differs from the paint's current size.
	 */
	public void setTextSize(float sp_dimension, TextPaint ds) {
		Context c = MyApp.get().getBaseContext();
		Resources r;
		if (c == null)
			r = Resources.getSystem();
		else
			r = c.getResources();

		float px_dimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				sp_dimension, r.getDisplayMetrics());
		if (px_dimension != ds.getTextSize()) {
			ds.setTextSize(px_dimension);
		}
	}

	@Override
	public void onClick(View widget) {
		// Taps are ignored while the style text view holds no text.
		if(!writeView.getStyleTextView().getText().toString().equals("")){
			LOG.dev("", "widget=" + widget);
			if (widget instanceof TextView) {
				TextView editText = (TextView) widget;
				LOG.dev(TAG, "click text:" + editText.getText());
				int start = editText.getEditableText().getSpanStart(this);
				int end = editText.getEditableText().getSpanEnd(this);
				// Both ends are -1 when this span is no longer attached, so no styles are toggled
				// but the view is still redrawn.
				if (start != -1 && end != -1) {
					StyleBeanSpan[] spans = editText.getEditableText().getSpans(start, end, StyleBeanSpan.class);
					if (spans.length > 0) {
						StatUtils.onChangeStyle(context);
						LOG.dev(TAG, "spans len:" + spans.length);
						for (StyleBeanSpan b : spans) {
							b.setIsStyle();
						}
	
					}
				}
				editText.postInvalidate();
	
				writeView.restorSpan();
			}
		}
	}
}
