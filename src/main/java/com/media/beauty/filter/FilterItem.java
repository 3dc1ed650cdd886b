/*
 * Describes one filter entry; every field is fixed at construction except the strength, which
 * setValue may change.
 */
package com.media.beauty.filter;

/** One colour filter of the beauty panel: the engine's filter name, its icons, its label and strength 0..1. */
public class FilterItem {
	private final String name;
	private final int selectedIcon;
	private final int unselectedIcon;
	private final String label;
	private final int type;
	private float value;

	public FilterItem(String name, int selectedIcon, int unselectedIcon, String label, int type, float value) {
		this.name = name;
		this.selectedIcon = selectedIcon;
		this.unselectedIcon = unselectedIcon;
		this.label = label;
		this.type = type;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public int getIcon(boolean selected) {
		return selected ? selectedIcon : unselectedIcon;
	}

	public String getLabel() {
		return label;
	}

	public float getValue() {
		return value;
	}

	/**
	 * No range check: values outside 0..1 are stored as given.
	 */
	public void setValue(float value) {
		this.value = value;
	}
}
