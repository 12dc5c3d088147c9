/*
 * Gathers stateless helpers for the screens: pixel and display sizes, mapping a theme's text
 * margins onto the screen, locale and manifest lookups, and starting the gallery or camera for a
 * picture. The picture helpers start activities for a result with REQUEST_PICK_PHOTO or
 * REQUEST_TAKE_PHOTO, so the calling activity's onActivityResult must match those codes.
 * getRealPathFromURI then turns the returned URI into a file path.
 */
package com.lorvolia.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.lorvolia.plugin.library.to.ThemeEntity;
import com.lorvolia.plugin.library.util.Utils;

import java.util.Locale;

/**
 * Screen, locale, manifest and picture-source helpers shared by the screens.
 */
public class Util {
	private static final String TAG = Util.class.getSimpleName();

	/** Request code of a gallery pick; the result comes back to the activity's onActivityResult. */
	public static final int REQUEST_PICK_PHOTO = 1001;
	/** Request code of a camera shot into AppStorage.getCameraSaveFile(). */
	public static final int REQUEST_TAKE_PHOTO = 1003;

	private static final String MASK_STICKER_DIR = "shapes/mask/";
	private static final String STICKER_COVER_DIR = "shapes/cover/";

	/**
	 * dp to px, rounded to the nearest pixel.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds the result: at density 1.5, 3 dp is 4.5 + 0.5 = 5 px;
		// at density 2, 10 dp gives 20.5, which the cast makes 20.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getDisplayWidth(Activity activity) {
		return getDisplayMetrics(activity).widthPixels;
	}

	public static int getDisplayHeight(Activity activity) {
		return getDisplayMetrics(activity).heightPixels;
	}

	/**
	 * Height of the square 612x612 background when it is shown across the display's width, i.e.
	 * the display width in pixels.
	 */
	public static float getWidthDisplayRate(Activity activity) {
		return (float) getDisplayWidth(activity);
	}

	private static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// A fresh metrics object is filled from the window's default display on every call.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * Height of the status bar: the top of the window's visible frame once the window is laid
	 * out, otherwise the platform's status_bar_height dimension.
	 */
	public static int getStatusHeight(Activity activity) {
		Rect frame = new Rect();
		try {
			// Before the window is laid out, or when there is no status bar, the frame top is 0,
			// so the fallback below is used.
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		} catch (Exception e) {
			frame.top = 0;
		}
		if (frame.top > 0) {
			return frame.top;
		}
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			return activity.getResources().getDimensionPixelSize(resId);
		}
		return 0;
	}

	/**
	 * The color with its alpha replaced, e.g. (128, 0xFFFF0000) gives 0x80FF0000.
	 */
	public static int getColorByAlpha(int alpha, int color) {
		// Alpha is expected in the range 0 to 255; the color's own alpha is dropped.
		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}

	/**
	 * The default text area of a 612-wide square background, as margins (left, top, right,
	 * bottom) scaled to the screen width. Equal left and right margins mean the text is centred.
	 */
	public static Rect getEditRect(Activity activity) {
		return scaleEditRect(activity, TextCutieConstants.DEFAULT_EDIT_LEFT,
				TextCutieConstants.DEFAULT_EDIT_TOP, TextCutieConstants.DEFAULT_EDIT_RIGHT,
				TextCutieConstants.DEFAULT_EDIT_BOTTOM);
	}

	/**
	 * The same margins taken from the theme's rect. A theme whose left and right are equal, so the
	 * rect has no width of its own, is centred by the callers. A null theme gives the default.
	 */
	public static Rect getEditRectFromBgBean(Activity activity, ThemeEntity bgBean) {
		if (bgBean == null) {
			return getEditRect(activity);
		}
		return scaleEditRect(activity, bgBean.getLeft(), bgBean.getTop(), bgBean.getRight(),
				bgBean.getBottom());
	}

	private static Rect scaleEditRect(Activity activity, int left, int top, int right, int bottom) {
		// Margins are in theme pixels and scale by screen width over theme width. With a 1080 px
		// screen and a theme width of 612 the scale is about 1.765, so a margin of 40 becomes 70
		// after the cast truncates.
		float scale = (float) getDisplayWidth(activity) / TextCutieConstants.DEFAULT_THEME_WIDTH;
		return new Rect((int) (left * scale), (int) (top * scale), (int) (right * scale),
				(int) (bottom * scale));
	}

	public static boolean isEn() {
		// Only the language code is compared, so every English country variant counts.
		return "en".equals(Locale.getDefault().getLanguage());
	}

	public static boolean isJpOrArbLocale() {
		return Utils.isJpOrArbLocale();
	}

	/**
	 * The manifest meta-data value for key as text, or "" when it is missing or unreadable.
	 */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			// String.valueOf also turns number or boolean meta-data into text; for example, an
			// integer 3 comes back as "3".
			if (metaData != null && metaData.get(key) != null) {
				return String.valueOf(metaData.get(key));
			}
		} catch (Exception e) {
			LOG.dev(TAG, "getMetaData " + key, e);
		}
		return "";
	}

	/**
	 * File path behind a picked picture: the path of a file:// URI, the DATA column of a content
	 * URI, or null when there is none.
	 */
	public static String getRealPathFromURI(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A URI without a scheme is taken as a plain path.
		if (scheme == null || "file".equalsIgnoreCase(scheme)) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(scheme)) {
			Cursor cursor = null;
			try {
				String[] projection = new String[] { MediaStore.Images.Media.DATA };
				cursor = context.getContentResolver().query(uri, projection, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					// A provider that does not offer the DATA column gives -1 here, and so a null
					// path.
					int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (index >= 0) {
						return cursor.getString(index);
					}
				}
			} catch (Exception e) {
				LOG.dev(TAG, "getRealPathFromURI", e);
			} finally {
				// The cursor is closed on every way out, including the return from inside the try.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}

	/**
	 * Opens the gallery; the picture comes back with request code 1001.
	 */
	public static void pickPhoto(Activity activity) {
		try {
			// The click is counted before the picker starts. Any failure, including a missing
			// gallery app, is only logged, so nothing opens and no result comes back.
			StatUtils.onPhotoPickClick(activity);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setType("image/*");
			activity.startActivityForResult(intent, REQUEST_PICK_PHOTO);
		} catch (Exception e) {
			LOG.dev(TAG, "pickPhoto", e);
		}
	}

	/**
	 * Opens the camera writing into AppStorage.getCameraSaveFile(); the result comes back with
	 * request code 1003.
	 */
	public static void doTakePhoto(Activity activity) {
		SharedPreferences sp = activity.getSharedPreferences("startCount", Activity.MODE_PRIVATE);
		// This is written on every camera request, before it is known whether a camera app exists.
		sp.edit().putString("FIRST_SHOW_CAMERA", "").commit();
		try {
			StatUtils.onCameraPickClick(activity);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(AppStorage.getCameraSaveFile()));
			activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
		} catch (ActivityNotFoundException e) {
			LOG.dev(TAG, "doTakePhoto", e);
		}
	}

	/**
	 * Asset path of shape mask index (0 to Consts.MASK_STICKER_NUM - 1).
	 */
	public static String getMaskStickerPath(int index) {
		// Index 3 gives "shapes/mask/3.png"; the index is not checked against the range.
		return MASK_STICKER_DIR + index + ".png";
	}

	/**
	 * Asset path of the picker thumbnail of shape index.
	 */
	public static String getStickerCoverPath(int index) {
		return STICKER_COVER_DIR + index + ".png";
	}
}
