/*
 * Holds a context and an ordered list of items; SwipeRow turns the list into buttons from left to
 * right in this order. getMenuItems hands out the live list, so changes to it change the menu
 * itself.
 */
package com.alsania.view.swipeview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons shown behind one row of a SwipeMenuListView when it is swiped to the left.
 */
public class SwipeMenu {
	private Context context;
	private List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
