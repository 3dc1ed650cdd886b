/*
 * A plain holder for one member's profile and standing in the army. The setters store each value
 * as given, with no checks, and only getAvatar reads one back, so from outside the other fields
 * can be written but not read. Contribution and grade are kept as text, while role, uid and level
 * are ints.
 */
package com.alsania.show.bean;

/**
 * A member of an army, from its "memberList". It has setters but only one getter.
 */
public class ArmyMember {
	private String avatar;
	private String nickName;
	private String grade;
	private String totalContribution;
	private String normalImage;
	private int armyRole;
	private int uid;
	private int memberLevel;

	public String getAvatar() {
		return avatar;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setTotalContribution(String totalContribution) {
		this.totalContribution = totalContribution;
	}

	public void setMemberLevel(int memberLevel) {
		this.memberLevel = memberLevel;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setArmyRole(int armyRole) {
		this.armyRole = armyRole;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setNormalImage(String normalImage) {
		this.normalImage = normalImage;
	}
}
