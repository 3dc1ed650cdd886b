/*
 * Holds a province's name, numeric id and remark, all set once by the constructor; only the name
 * and the id can be read back.
 */
package com.alsania.domain;

/**
 * A province of the region list: its name, order and note.
 */
public class Province {
	private String name;
	private int id;
	private String remark;

	public Province(String name, int id, String remark) {
		this.name = name;
		this.id = id;
		this.remark = remark;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

}
