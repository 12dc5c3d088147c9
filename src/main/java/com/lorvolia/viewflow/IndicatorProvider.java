/*
 * Supplies page width, count, position and scroll to an indicator, and accepts screen changes.
 */
package com.lorvolia.viewflow;

public interface IndicatorProvider {
	int provideWidth();

	int provideCount();

	int provideCurrentPosition();

	int provideCurrentScoll();

	void setScreen(int newScreen);

	void setFlowIndicator(FlowIndicator indicator);
}
