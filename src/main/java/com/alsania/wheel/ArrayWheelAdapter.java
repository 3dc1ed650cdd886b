/*
 * Serves a wheel's items from a fixed array: the count is 0 for a null array, and an index that is
 * out of range or points at a null element gives an empty text instead of throwing. Any other
 * element shows its toString.
 */
package com.alsania.wheel;

import android.content.Context;

/**
 * The items of a wheel, from an array: each item shows as its text.
 */
public class ArrayWheelAdapter<T> {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount() || items[index] == null) {
			return "";
		}
		return items[index].toString();
	}
}
