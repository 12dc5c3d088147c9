/*
 * Stand-in for the old Google AdMob SDK class com.google.ads.InterstitialAd, which is not served by
 * Maven Central. Written for this project from its callers (LauncherActivity, StickerActivity); it
 * is not the vendor's code. There is no ad server here: it is never ready and never shows.
 */
package com.google.ads;

import android.app.Activity;
import android.util.Log;

public class InterstitialAd implements Ad {

	private static final String TAG = "InterstitialAd";

	private final String mAdUnitId;

	public InterstitialAd(Activity activity, String adUnitId) {
		mAdUnitId = adUnitId;
	}

	/** No ad is fetched, so it never becomes ready. */
	public void loadAd(AdRequest request) {
		// Only logs; the AdMob InterstitialAd requests an ad and calls its listener.
		Log.d(TAG, "no ad for " + mAdUnitId + ": " + AdRequest.ErrorCode.NO_FILL);
	}

	public boolean isReady() {
		return false;
	}

	/** Shows nothing: there is never an ad loaded. */
	public void show() {
	}
}
