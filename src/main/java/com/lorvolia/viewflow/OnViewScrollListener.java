package com.lorvolia.viewflow;

/**
 * Interface to receive notice when the indicated views have scrolled.
 */
public interface OnViewScrollListener {
	/**
	 * TitleFlowIndicator's implementation of this only calls invalidate().
	 */
	void onScrolled();
}
