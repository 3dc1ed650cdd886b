/*
 * Holds a selectable tag's text, its list position and whether it is chosen.
 */
package com.alsania.domain;

/**
 * A tag offered for a photo: its text, its place in the list and whether it is chosen.
 */
public class LabelItem {
	public String name;
	public boolean selected;
	public int position;
}
