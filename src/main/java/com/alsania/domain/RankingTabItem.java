/*
 * Holds one ranking tab, filled only through setters: its category, the category's name, a style
 * number and the list of SubBoards under it. getId and getTitle read the same fields as
 * getCategory and getCategoryName, and getSubBoards returns the stored list itself, which is null
 * until it is set.
 */
package com.alsania.domain;

/**
 * A ranking tab: its category, name, style and the boards under it.
 */
public class RankingTabItem {
	private int category;
	private String categoryName;
	private int styleType;
	private java.util.ArrayList<SubBoard> subBoards;

	public int getCategory() {
		return category;
	}

	public int getId() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getTitle() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public int getStyleType() {
		return styleType;
	}

	public void setStyleType(int styleType) {
		this.styleType = styleType;
	}

	public java.util.ArrayList<SubBoard> getSubBoards() {
		return subBoards;
	}

	public void setSubBoards(java.util.ArrayList<SubBoard> subBoards) {
		this.subBoards = subBoards;
	}
}
