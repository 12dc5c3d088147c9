/*
 * Stand-in for the old Google AdMob SDK interface com.google.ads.AdListener, which is not served by
 * Maven Central. Written for this project from its caller (AdsFragment); it is not the vendor's
 * code.
 */
package com.google.ads;

public interface AdListener {

	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
