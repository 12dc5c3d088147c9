package com.lorvolia.viewflow;

/**
 * Interface for a view which shows visual feedback of the currently
 * shown child view of an {@link IndicatorProvider}.
 */
public interface FlowIndicator extends OnViewSwitchListener, OnViewScrollListener {

	/**
	 * Set the {@link IndicatorProvider}.
	 * @param indicatorProvider the provider of the indicated views
	 */
	void setIndicatorProvider(IndicatorProvider indicatorProvider);
	
}
