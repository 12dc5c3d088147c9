/*
 * Stand-in for the old Google AdMob SDK class com.google.ads.AdRequest, which is not served by
 * Maven Central. Written for this project from its callers (AdsFragment, LauncherActivity,
 * StickerActivity); it is not the vendor's code.
 */
package com.google.ads;

/** A request for an ad. Callers only create it empty. */
public class AdRequest {

	/** Why no ad came. */
	public enum ErrorCode {
		/** The request was served, but there was no ad to show. */
		NO_FILL
	}

	public AdRequest() {
	}
}
