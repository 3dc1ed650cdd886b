/*
 * Selectable icon entry with id, count, type, name and bitmap; getTypeText returns 天 for types 6
 * and 7 and an empty string for any other type.
 */
package com.alsania.domain;

import android.graphics.Bitmap;

import java.io.Serializable;

public class IconItem implements Serializable {
	public int id;//动作表情的ID
	public int count;
	public int type;
	public String name;//动作表情的名字
	public Bitmap icon;
	public boolean selected;
	
	public String getTypeText() {
		switch(this.type) {
		case 6:
		case 7:
			return "天";
		default:
			return "";
		}
	}
}
