package com.lorvolia.viewflow;

/**
 * The Title Provider knows how to return the title of the child view
 */
public interface TitleProvider {

	/**
	 * 
	 * @param position the position of the child view
	 * @return the title
	 */
	String getTitle(int position);
	
}
