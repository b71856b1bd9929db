package org.drarivel.xnews_es.view;

// Receives the new and previous scroll positions of a horizontal scroll view
public interface OnHSVScrollListener {

	/**
	 * The first two arguments are the new position, the last two the previous one.
	 */
	public void onScrollChanged(int l, int t, int oldl, int oldt);
	
}
