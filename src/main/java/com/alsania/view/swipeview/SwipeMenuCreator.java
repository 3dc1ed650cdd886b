/*
 * MenuAdapter calls this once for each newly created row, with an empty menu; a recycled row keeps
 * the menu it was built with.
 */
package com.alsania.view.swipeview;

/**
 * Fills the swipe menu of each row of a SwipeMenuListView.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
