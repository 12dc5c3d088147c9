package com.lorvolia.viewflow;

import android.view.View;

/**
 * Interface to receive updates when the indicated views switch to another view.
 */
public interface OnViewSwitchListener {

	/**
	 * Signals that the given view is currently switched to at
	 * the given position in its internal list
	 */
	void onSwitched(View view, int position);
	
}
