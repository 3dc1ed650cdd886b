/*
 * Holds one entry of the region list, tying a city's name and id to its province id.
 */
package com.alsania.domain;

/**
 * A city of the region list: its name, its id and its province.
 */
public class City {
	private String name;
	private int id;
	private int provinceId;

	public City(String name, int id, int provinceId) {
		this.name = name;
		this.id = id;
		this.provinceId = provinceId;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

}
