package com.alsania.domain;

import java.io.Serializable;

/**
 * Serializable user summary; followers has a setter but no getter here.
 */
public class UserProfile implements Serializable {
	private int userId;
	private int rank;
	private int age;
	private String avatar;
	private String name;
	private int followers;
	private String country;
	private String city;


	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getName() {
		return name;
	}

	public void setFollowers(int followers) {
		this.followers = followers;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	
}
