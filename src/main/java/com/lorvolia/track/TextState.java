/*
 * Keeps the editor's text together with hand-drawn signature glyphs, where each private-use
 * character maps to the recorded strokes that draw it. filterSpannable turns emoji codes and such
 * characters into image spans. It renders strokes offscreen through getSignatureDrawable and
 * caches the result in signatureDrawables. changeSpanSize and changeSpanColor later resize or
 * recolour those spans. Only the text and the stroke map are parcelled, so the drawable cache
 * starts empty after a restore and is rebuilt on the next filter pass.
 */
package com.lorvolia.track;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.lorvolia.MyApp;
import com.lorvolia.emoji.EmojiData;
import com.lorvolia.utils.LOG;
import com.lorvolia.utils.Util;
import com.lorvolia.views.SignatureView;

import java.lang.Character.UnicodeBlock;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * state of editor text component
 * 
 *
 */
public class TextState implements Parcelable {
	/**
	 * Keys are single-character strings; each value is the stroke list replayed to draw that
	 * glyph.
	 */
	public HashMap<String, ArrayList<SignatureTrack>> unicode2Tracks = new HashMap<String, ArrayList<SignatureTrack>>();

	public String text;

	/**
	 * Cache of rendered glyphs, keyed like unicode2Tracks; it is not parcelled.
	 */
	public HashMap<String, Drawable> signatureDrawables = new HashMap<String, Drawable>();

	/**
	 * Walks the text one UTF-16 unit at a time, attaching an ImageSpan to each emoji code or known
	 * private-use character that has none yet. A non-zero imagesize sets the emoji size in dp;
	 * signature glyphs use the current text size.
	 */
	public void filterSpannable(Spannable text, Activity activity, int imagesize) {
		int len = text.length();
		if (len > 0) {
			for (int i = 0; i < len;) {
				String c = text.subSequence(i, i + 1).toString();
				ImageSpan[] spans = text.getSpans(i, i + 1, ImageSpan.class);
				if (spans.length > 0) {// 有imagespan不用处理
					i++;
				} else {
					if(EmojiData.code_value.containsKey(c)) {
					int resId = EmojiData.code_value.get(c);
					Drawable d = MyApp.get().getResources()
							.getDrawable(resId);
					DisplayMetrics dm = MyApp.get().getResources().getDisplayMetrics();
					float dimension = MyApp.get().getCurrentTextSize();
					// Size in dp: imagesize wins, otherwise the current text size, or 48 when that
					// is below 1. For example, imagesize 0, text size 0 and density 2 give a 96 px
					// square.
					if (imagesize != 0) {
						dimension = imagesize;
					} else {
						if (dimension < 1) {
							dimension = 48;
						}
					}
					dimension = dimension * dm.density;
					int size = (int) dimension;
					d.setBounds(0, 0, size, size);
					ImageSpan imageSpan;
					// If building or setting the span throws ArrayIndexOutOfBoundsException, the
					// trace is printed and the character stays without a span.
					try {
						imageSpan = new ImageSpan(d, c,
								ImageSpan.ALIGN_BOTTOM);
						text.setSpan(imageSpan, i, i + 1,
								Spanned.SPAN_POINT_MARK);
					} catch (ArrayIndexOutOfBoundsException e){
						e.printStackTrace();
					}
					} else if (UnicodeBlock.PRIVATE_USE_AREA.equals(UnicodeBlock
							.of(c.charAt(0))) && unicode2Tracks.containsKey(c)) {
						Drawable d;
						// A cached drawable is reused with the bounds it already has.
						if (signatureDrawables.containsKey(c)) {
							d = signatureDrawables.get(c);
						} else {
							ArrayList<SignatureTrack> tracks = unicode2Tracks
									.get(c);
							d = getSignatureDrawable(activity, tracks, MyApp.get().getCurrentTextColor());
							DisplayMetrics dm = MyApp.get().getResources().getDisplayMetrics();
							float dimension = MyApp.get().getCurrentTextSize();
							if (dimension < 1) {
								dimension = 48;
							}
							dimension = dimension * dm.density;
							int size = (int) dimension;
							if (d != null) {
								d.setBounds(0, 0, size, size);
							}
						}
						if (d != null) {
							signatureDrawables.put(c, d);
							ImageSpan imageSpan = new ImageSpan(d, c,
									ImageSpan.ALIGN_BOTTOM);
							text.setSpan(imageSpan, i, i + 1,
                                    Spanned.SPAN_POINT_MARK);
						}
					}
					// Advancing here moves past every character without an ImageSpan, including
					// ones that matched neither lookup.
					i++;
				}
			}
		}
		
	}
	
	/**
	 * Sets the bounds of every ImageSpan drawable, emoji and signature alike, to imagesize dp
	 * times density, using 48 when imagesize is below 1.
	 */
	public void changeSpanSize(Spannable text, Activity activity,float imagesize){
		if(null == text){
			return;
		}
		int len = text.length();
		if(len>0){
			ImageSpan[] spans = text.getSpans(0, len, ImageSpan.class);
				if(null != spans && spans.length >0){
					for (ImageSpan span : spans) {
						
						Drawable d = span.getDrawable();
						DisplayMetrics dm = MyApp.get().getResources().getDisplayMetrics();
						float dimension = imagesize;
						if (dimension < 1) {
							dimension = 48;
						}
						//放大缩小 图片
						dimension = dimension * dm.density;
						int size = (int) dimension;
						d.setBounds(0, 0, size, size);
					}
				}
		}
	}
	
	/**
	 * Recolours signature glyphs only. Each private-use ImageSpan is removed and its cached
	 * drawable dropped; when strokes exist, a new span drawn in color is set at the old start. A
	 * glyph without strokes loses its span, and emoji spans are left as they are.
	 */
	public void changeSpanColor(Spannable text, Activity activity,int color){
		if(null == text){
			return;
		}
		int len = text.length();
		if(len>0){
			ImageSpan[] spans = text.getSpans(0, len, ImageSpan.class);
				if(null != spans && spans.length >0){
					for (ImageSpan span : spans) {
						String source =  span.getSource();
						if(EmojiData.code_value.containsKey(source)){
							//表情图片
						}else if(UnicodeBlock.PRIVATE_USE_AREA.equals(UnicodeBlock
								.of(source.charAt(0)))){
							//涂鸦图片
							int sst = text.getSpanStart(span);
							// The start is read before removal because getSpanStart returns -1 for
							// a detached span.
							text.removeSpan(span);
							signatureDrawables.remove(source);
							if(unicode2Tracks.containsKey(source)) {
	    						ArrayList<SignatureTrack> tracks = unicode2Tracks.get(source);
	    						Drawable d = getSignatureDrawable(activity, tracks, color);
	    						DisplayMetrics dm = MyApp.get().getResources().getDisplayMetrics();
								float dimension = MyApp.get().getCurrentTextSize();
								if (dimension < 1) {
									dimension = 48;
								}
								
								dimension = dimension * dm.density;
								int size = (int) dimension;
	                            if (d != null) {
	                                d.setBounds(0, 0, size, size);
	                                signatureDrawables.put(source, d);
	                                ImageSpan imageSpan = new ImageSpan(d, source,
	                                        ImageSpan.ALIGN_BOTTOM);
	                                text.setSpan(imageSpan, sst, sst + 1,
	                                        Spanned.SPAN_POINT_MARK);
	                            }
							}
							 
						}
					}
				}
		}
		
		
	}
	
	
	/**
	 * Replays the strokes on an offscreen SignatureView and draws it into a square bitmap at twice
	 * the glyph size, scaled so the whole display area fits. For example, a 1080×1920 display and
	 * a 96 px glyph give a 192 px bitmap with scales of 192/1080 ≈ 0.18 and 192/1920 = 0.1. Any
	 * exception yields null.
	 */
	private Drawable getSignatureDrawable(Activity activity, ArrayList<SignatureTrack> tracks, int color) {
		try {
			SignatureView view = new SignatureView(activity);
			view.setSignatureColor(color);
			view.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			view.restorePath(tracks);

			int w = Util.getDisplayWidth(activity);
			int h = Util.getDisplayHeight(activity);
			DisplayMetrics dm = MyApp.get().getResources().getDisplayMetrics();
			float dimension = MyApp.get().getCurrentTextSize();

			if (dimension < 1) {
				dimension = 48;
			}
			
			dimension = dimension * dm.density;
			int size = (int) dimension;
			// Rendered at double size; callers set the bounds to the single size, so the bitmap is
			// drawn scaled down.
			size *= 2;
			Bitmap bitmap = Bitmap.createBitmap(size, size,
					Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(bitmap);

			Matrix matrix = new Matrix();
			matrix.postScale(1.0f / ((float) w / size), 1.0f / ((float) h / size));
			canvas.setMatrix(matrix);

			view.draw(canvas);
			if (bitmap != null) {
                return new BitmapDrawable(bitmap);
            }
		} catch (Exception ee) {
			LOG.dev("", "getSignatureDrawable", ee);
		}
		return null;
	}

	public static final Parcelable.Creator<TextState> CREATOR = new Parcelable.Creator<TextState>() {

		@Override
		public TextState[] newArray(int size) {
			return new TextState[size];
		}

		@Override
		public TextState createFromParcel(Parcel source) {
			return new TextState(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		LOG.dev("", "write,text=" + text);
		// Only the text and the stroke map are written; the SignatureTrack lists pass through
		// writeMap as Serializable values.
		dest.writeString(text);
		dest.writeMap(unicode2Tracks);
	}

	public TextState() {

	}

	public TextState(Parcel source) {
		this();
		text = source.readString();
		LOG.dev("", "read,text=" + text);
		// Fills the existing empty map, resolving values with a null class loader.
		source.readMap(unicode2Tracks, null);
	}

	public void destroy() {
		text = null;
		unicode2Tracks.clear();
		signatureDrawables.clear();
	}
}
