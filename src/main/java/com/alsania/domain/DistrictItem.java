/*
 * Holds one entry of the region list, linking a district's id and name to its city id.
 */
package com.alsania.domain;

/**
 * A district of the region list: its id, name and city.
 */
public class DistrictItem {
	private int id;
	private String name;
	private int cityId;

	public DistrictItem(int id, String name, int cityId) {
		this.id = id;
		this.name = name;
		this.cityId = cityId;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
