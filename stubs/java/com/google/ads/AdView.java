/*
 * Stand-in for the old Google AdMob SDK banner view com.google.ads.AdView, which is not served by
 * Maven Central. Written for this project from its caller (AdsFragment and the ads_banner layout);
 * it is not the vendor's code. There is no ad server here: the view stays empty, and each loadAd
 * tells the listener, on the main thread, that no ad came (NO_FILL).
 */
package com.google.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View implements Ad {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AdListener mListener;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	/** Never holds an ad. */
	public boolean isReady() {
		return false;
	}

	/**
	 * Answers asynchronously, like a network request would, so a listener set right after this
	 * call still hears the answer.
	 */
	public void loadAd(AdRequest request) {
		// Always answers NO_FILL and never fetches an ad, unlike the AdMob AdView, which requests
		// one from the ad server.
		mHandler.post(new Runnable() {
			public void run() {
				AdListener listener = mListener;
				if (listener != null) {
					listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL);
				}
			}
		});
	}
}
