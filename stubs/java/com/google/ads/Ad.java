/*
 * Stand-in for the old Google AdMob SDK interface com.google.ads.Ad, which is not served by Maven
 * Central. Written for this project from its callers (AdsFragment, LauncherActivity,
 * StickerActivity); it is not the vendor's code.
 */
package com.google.ads;

/** An ad slot (banner or interstitial) handed back to an AdListener. */
public interface Ad {

	boolean isReady();

	void loadAd(AdRequest request);
}
