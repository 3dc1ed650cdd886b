/*
 * Holds only statics. Each list getter builds a new list on every call, so a picker may add to or
 * change its copy without touching the next caller's.
 */
package com.alsania.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * App-wide values: the gender codes and their signs, the device's last known place, and the
 * choices that the profile pickers offer.
 */
public class AppPrefs {
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;
	public static final String MALE_SIGN = "♂";
	public static final String FEMALE_SIGN = "♀";
	/**
	 * The labels hold the same signs as MALE_SIGN and FEMALE_SIGN.
	 */
	public static final String MALE_LABEL = "♂";
	public static final String FEMALE_LABEL = "♀";
	/** The button that leads to opening VIP. */
	public static final String VIP_TARGET = "开通VIP";

	/**
	 * These are shared static fields, set and read elsewhere; until then they hold 0.0, 0.0 and
	 * null.
	 */
	public static double latitude;
	public static double longitude;
	public static String location;

	/**
	 * Both ends are included: range(140, 210, 1, "cm") gives "140cm" through "210cm", which is 71
	 * items. If from is greater than to, the list is empty.
	 */
	private static List<String> range(int from, int to, int step, String unit) {
		List<String> list = new ArrayList<String>();
		for (int i = from; i <= to; i += step)
			list.add(i + unit);
		return list;
	}

	public static List<String> getMarryStatusList() {
		// The result is wrapped in an ArrayList because Arrays.asList alone gives a fixed-size
		// list that throws on add or remove.
		return new ArrayList<String>(Arrays.asList("单身", "恋爱中", "已婚", "保密"));
	}

	public static List<String> getStatureList() {
		return range(140, 210, 1, "cm");
	}

	public static List<String> getWeightList() {
		return range(35, 120, 1, "kg");
	}

	public static List<String> getBloodList() {
		return new ArrayList<String>(Arrays.asList("A型", "B型", "AB型", "O型", "其他"));
	}

	public static List<String> getMonthlyPayList() {
		return new ArrayList<String>(Arrays.asList("2000以下", "2000-5000", "5000-10000", "10000-20000", "20000以上"));
	}

	public static List<String> getBustList() {
		return range(70, 120, 1, "cm");
	}

	public static List<String> getWaistList() {
		return range(50, 100, 1, "cm");
	}

	public static List<String> getHipList() {
		return range(70, 120, 1, "cm");
	}

	public static List<String> getCupList() {
		return new ArrayList<String>(Arrays.asList("A", "B", "C", "D", "E", "F"));
	}
}
