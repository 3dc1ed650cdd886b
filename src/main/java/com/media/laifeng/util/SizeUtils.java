/*
 * Pads frame sizes up to the next multiple of 16.
 */
package com.media.laifeng.util;

public final class SizeUtils {
	private SizeUtils() {
	}

	/** Rounds a frame dimension up to a multiple of 16, as the video encoder takes it. */
	public static int alignSize(int size) {
		// Integer division drops the remainder: 1080 + 15 = 1095, divided by 16 is 68, times 16 is
		// 1088; 1088 stays 1088.
		return (size + 15) / 16 * 16;
	}
}
