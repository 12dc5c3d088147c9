/*
 * Applies a typeface from an asset file named by the customFont XML attribute. The two
 * constructors that get attributes read it with obtainStyledAttributes and pass the path to
 * loadTypeface, which looks it up in a process-wide map and creates it from the assets only on a
 * miss. An empty or missing attribute, or a failed load, leaves the TextView's own typeface.
 */
package com.lorvolia.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.lorvolia.activities.R;

import java.util.HashMap;

/**
 * A TextView whose customFont attribute names a font file in the assets, e.g.
 * app:customFont="fonts/xxx.ttf". A font that cannot be loaded leaves the default typeface.
 * Loaded typefaces are kept, so list rows that share a font read the file only once.
 */
public class TextViewPlus extends TextView {
	private static final String TAG = TextViewPlus.class.getSimpleName();
	/**
	 * Shared by every instance for the life of the process, keyed by the asset path exactly as
	 * written in XML, so two spellings of one path load it twice.
	 */
	private static final HashMap<String, Typeface> sTypefaces = new HashMap<String, Typeface>();

	/**
	 * Built from code with no attributes, so the default typeface is kept.
	 */
	public TextViewPlus(Context context) {
		super(context);
	}

	public TextViewPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, attrs);
	}

	public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
	}

	private void setCustomFont(Context ctx, AttributeSet attrs) {
		TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
		String customFont = a.getString(R.styleable.TextViewPlus_customFont);
		// Recycled right after the one read, before any font work that could throw.
		a.recycle();
		if (customFont != null && customFont.length() > 0) {
			Typeface tf = loadTypeface(ctx, customFont);
			if (tf != null) {
				setTypeface(tf);
			}
		}
	}

	private static Typeface loadTypeface(Context ctx, String asset) {
		// Every read and write of the map happens under its lock, so a lookup and the put after it
		// cannot interleave with another caller's.
		synchronized (sTypefaces) {
			Typeface tf = sTypefaces.get(asset);
			// A failed load is never stored, so each later view with that path tries again and
			// logs again.
			if (tf == null) {
				try {
					tf = Typeface.createFromAsset(ctx.getAssets(), asset);
					sTypefaces.put(asset, tf);
				} catch (Exception e) {
					Log.e(TAG, "Could not get typeface: " + asset, e);
				}
			}
			return tf;
		}
	}
}
