/*
 * Holds share content as public strings, all null until assigned.
 */
package com.alsania.domain;

public class ShareData {
	public String title;
	public String text;
	public String note;
	public String link;
	public String imageUrl;
}
