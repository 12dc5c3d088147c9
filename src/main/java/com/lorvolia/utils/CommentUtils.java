/*
 * Opens outside screens through VIEW intents: market pages, the app's social pages and, using
 * isPkgInstalled, an installed-app route for Instagram links. Every launch goes through startView,
 * which adds FLAG_ACTIVITY_NEW_TASK for contexts that are not activities and turns a missing
 * handler into false, so each caller chooses between a toast, a fallback or silence.
 * showMarketRatingDialog keeps its state in the SharedPreferences it is given: a start counter and
 * the rated flag.
 */
package com.lorvolia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.lorvolia.activities.R;

/**
 * Links out of the app: the market, the app's social pages and installed-package checks.
 */
public class CommentUtils {
	private static final String TAG = CommentUtils.class.getSimpleName();

	/**
	 * The package name is appended directly, so "a.b" gives a details URI ending in id=a.b.
	 */
	private static final String MARKET_DETAILS = "market://details?id=";
	/** The app's own pages. */
	public static final String FACEBOOK_PAGE_URL = "https://www.facebook.com/lorvolia";
	public static final String INSTAGRAM_PAGE_URL = "https://instagram.com/_u/lorvolia";

	/** Starts counted before the rating dialog first shows, and between later showings. */
	private static final int RATE_FIRST_START = 5;
	private static final int RATE_REPEAT = 10;
	/** Set once the user has agreed to rate; the dialog never shows again. */
	private static final String KEY_RATED = "rated";

	/**
	 * Asks the package manager for the package's info, and a NameNotFoundException means it is not
	 * installed; a null or empty name answers false without any lookup.
	 */
	public static boolean isPkgInstalled(Context context, String packageName) {
		if (context == null || packageName == null || packageName.length() == 0) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens the market page of the package; when no market app is there, a toast says so.
	 */
	public static void searchInMarket(Context context, String packageName) {
		if (!startMarket(context, packageName)) {
			Toast.makeText(context, R.string.no_market_found, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * As searchInMarket, without the toast when no market app is there.
	 */
	public static void searchInMarketWithNoTip(Context context, String packageName) {
		startMarket(context, packageName);
	}

	private static boolean startMarket(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_DETAILS + packageName));
		return startView(context, intent);
	}

	/**
	 * Counts this start under "count" and, from the fifth start on and every tenth start after
	 * that, asks the user to rate the app until they agree once.
	 */
	public static void showMarketRatingDialog(final Activity activity, final SharedPreferences sp,
			String title, String msg, String ok, String cancel) {
		// The counter is raised and committed synchronously on every call, before the rated check,
		// so it keeps growing after the user has rated.
		int count = sp.getInt(TextCutieConstants.SP_COLUMN_START_COUNT, 0) + 1;
		sp.edit().putInt(TextCutieConstants.SP_COLUMN_START_COUNT, count).commit();
		if (sp.getBoolean(KEY_RATED, false)) {
			return;
		}
		// Shows on starts 5, 15, 25 and so on: for count 15, (15 - 5) % 10 is 0 and the dialog
		// shows; for count 12 the remainder is 7 and it returns.
		if (count < RATE_FIRST_START || (count - RATE_FIRST_START) % RATE_REPEAT != 0) {
			return;
		}
		new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The flag is saved before the market opens, so the dialog stays away for
						// good even when no market app is found.
						sp.edit().putBoolean(KEY_RATED, true).commit();
						searchInMarket(activity, activity.getPackageName());
					}
				}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling stores nothing, so the dialog comes back ten starts later.
						dialog.dismiss();
					}
				}).show();
	}

	public static void startFacebookPage(Activity activity) {
		// There is no fallback here: when nothing handles the URL, startView only logs it.
		startView(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_PAGE_URL)));
	}

	public static void startInstagram(Activity activity) {
		startInstagramUrl(activity, INSTAGRAM_PAGE_URL);
	}

	/**
	 * Opens url in the Instagram app when it is installed, otherwise in any viewer.
	 */
	public static void startInstagramUrl(Context context, String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// The first try limits the intent to the Instagram app; if that app cannot take the URL,
		// the package is cleared so any viewer may open it.
		if (isPkgInstalled(context, TextCutieConstants.PACKAGE_NAME_INSTAGRAM)) {
			intent.setPackage(TextCutieConstants.PACKAGE_NAME_INSTAGRAM);
			if (startView(context, intent)) {
				return;
			}
			intent.setPackage(null);
		}
		startView(context, intent);
	}

	/**
	 * Starts a VIEW intent; a context that is not an activity needs a new task. Returns false
	 * when nothing can handle it.
	 */
	private static boolean startView(Context context, Intent intent) {
		// The flag is added to the caller's own intent object, which is why startInstagramUrl can
		// retry with the same intent.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			LOG.dev(TAG, "no activity for " + intent.getData());
			return false;
		}
	}
}
