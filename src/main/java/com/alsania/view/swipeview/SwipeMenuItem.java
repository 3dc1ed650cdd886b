/*
 * Holds the settings SwipeRow reads once, when it builds a row's buttons; later changes to an item
 * do not reach rows that are already built. The width starts at 0 and is summed with the other
 * items into the menu's width, so a menu whose items all keep width 0 cannot be swiped open at
 * all. The title size starts at 16 sp and the title colour at white, and a null background is
 * passed to the button as it stands.
 */
package com.alsania.view.swipeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a SwipeMenu: its title, text size (sp), colours and width (px).
 */
public class SwipeMenuItem {
	private Context context;
	private String title;
	private int titleSize = 16;
	private int titleColor = Color.WHITE;
	private Drawable background;
	private int width;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public Drawable getBackground() {
		return background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}
}
