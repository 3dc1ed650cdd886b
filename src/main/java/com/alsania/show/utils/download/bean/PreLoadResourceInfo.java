/*
 * A plain record with public fields, ordered by priority.
 */
package com.alsania.show.utils.download.bean;

/**
 * One resource to preload: from the server list and the local "preloads" config. sourceType 0 is a
 * plain cached file, 1 a game resource package. Higher priority sorts first.
 */
public class PreLoadResourceInfo implements Comparable<PreLoadResourceInfo> {

	public int id;
	public String url;
	public String code;
	public int version;
	public int category;
	public int sourceType;
	public int priority;

	@Override
	public int compareTo(PreLoadResourceInfo other) {
		// Comparing other's priority with this one's reverses the natural order, so priorities 5
		// and 2 sort as 5 and then 2.
		return Integer.compare(other.priority, priority);
	}
}
