/*
 * Holds a board's sub-category number and name, set by setters; getId returns the sub-category and
 * getName the name, which are 0 and null until set.
 */
package com.alsania.domain;

/**
 * A ranking board inside a ranking tab: its sub-category and name.
 */
public class SubBoard {
	private int subcategory;
	private String categoryName;

	public int getId() {
		return subcategory;
	}

	public void setSubcategory(int subcategory) {
		this.subcategory = subcategory;
	}

	public String getName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
}
