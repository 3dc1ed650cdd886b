/*
 * An immutable value: all four fields are final and set once by the constructor. Because it is
 * Serializable, it can be put whole into an Intent or Bundle as a Serializable extra.
 */
package com.alsania.show.bean;

import java.io.Serializable;

/** The army a user belongs to, as a profile shows it: id (0: none), level, name and badge. */
public class UserArmyInfo implements Serializable {
	private final int armyId;
	private final int armyLevel;
	private final String armyName;
	private final String armyBadge;

	public UserArmyInfo(int armyId, int armyLevel, String armyName, String armyBadge) {
		this.armyId = armyId;
		this.armyLevel = armyLevel;
		this.armyName = armyName;
		this.armyBadge = armyBadge;
	}

	public int getArmyId() {
		return armyId;
	}

	public int getArmyLevel() {
		return armyLevel;
	}

	public String getArmyName() {
		return armyName;
	}

	public String getArmyBadge() {
		return armyBadge;
	}
}
