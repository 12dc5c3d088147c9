/*
 * Wraps an AnimationDrawable so a listener is told when it starts and when it ends. start()
 * restarts the drawable, tells the listener, and posts one end callback on the main looper,
 * delayed by the sum of the frame durations. A new start cancels the pending end callback first,
 * so only the latest start reports an end.
 */
package com.lorvolia.views;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs a frame animation and says when it starts and when all its frames have run, which a plain
 * AnimationDrawable does not tell.
 * <p>
 * The wrapped drawable stays the one that is shown (e.g. a view's background) and is the one
 * started. The end is told on the main thread once the sum of all frame durations has passed
 * since {@link #start()}, i.e. after the last frame has had its full time.
 */
public class CustomAnimDrawable {

	public interface AnimationDrawableListener {
		void onAnimationStart(AnimationDrawable animation);

		void onAnimationEnd(AnimationDrawable animation);
	}

	private final AnimationDrawable mAnimation;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AnimationDrawableListener mListener;

	/**
	 * One shared instance, so removeCallbacks in start() can find and cancel the end callback
	 * posted earlier.
	 */
	private final Runnable mEndRunnable = new Runnable() {
		@Override
		public void run() {
			// The listener is read when the callback runs, so one set or cleared after start() is
			// the one that is told, or none.
			if (mListener != null) {
				mListener.onAnimationEnd(mAnimation);
			}
		}
	};

	public CustomAnimDrawable(AnimationDrawable animation) {
		mAnimation = animation;
	}

	public void setAnimationListener(AnimationDrawableListener listener) {
		mListener = listener;
	}

	/**
	 * Starts the animation from its first frame. Starting again before the end restarts the
	 * count, so the end is told once, for the last start.
	 */
	public void start() {
		// Drops an end still pending from an earlier start, so the count begins again from this
		// start.
		mHandler.removeCallbacks(mEndRunnable);
		// AnimationDrawable.start does nothing while the animation runs, so it is stopped first to
		// make it begin again at frame one.
		if (mAnimation.isRunning()) {
			mAnimation.stop();
		}
		mAnimation.start();
		if (mListener != null) {
			mListener.onAnimationStart(mAnimation);
		}
		// Example: three frames of 100, 100 and 200 ms post the end 400 ms after this line.
		mHandler.postDelayed(mEndRunnable, getTotalDuration());
	}

	/** Sum of the durations of all frames, in ms. */
	private long getTotalDuration() {
		long total = 0;
		for (int i = 0; i < mAnimation.getNumberOfFrames(); i++) {
			total += mAnimation.getDuration(i);
		}
		return total;
	}
}
