/*
 * Mutable holder of public fields with no behavior; every field starts at null or 0.
 */
package com.alsania.domain;

public class DataItem {
	public int id;
	public String name;
	public String description;
	public String url;
	public String thumbnail;
	public int count;
}
