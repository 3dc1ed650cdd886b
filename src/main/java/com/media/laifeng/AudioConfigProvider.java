/*
 * Answers every encoder question from one row of a fixed preset table chosen by setQuality. Frame
 * rate, key-frame interval and the audio format are the same for every row.
 */
package com.media.laifeng;

/**
 * The encoder settings of an anchor's push, picked by the room's quality: video size, frame rate and
 * bitrates of the camera, screen and mixed streams, and the audio format. The quality is the
 * server's level 0 (360p) to 3 (1080p); none or an unknown one gives 720p.
 */
public class AudioConfigProvider {
	// width, height, Zego preset level, camera bitrate (bit/s)
	private static final int[][] PRESETS = {
			{360, 640, 1, 600 * 1000},
			{540, 960, 2, 1000 * 1000},
			{720, 1280, 3, 1500 * 1000},
			{1080, 1920, 4, 3000 * 1000},
	};
	/**
	 * Row 2, the 720x1280 preset.
	 */
	private static final int DEFAULT_LEVEL = 2;

	private int level = DEFAULT_LEVEL;

	public void setQuality(String quality) {
		// The level is reset first, so a null or bad quality after a good one falls back to 720p
		// instead of keeping the old row.
		level = DEFAULT_LEVEL;
		if (quality == null) {
			return;
		}
		try {
			// Surrounding spaces are trimmed, so " 3 " picks row 3: 1080x1920, preset 4, 3000000
			// bit/s; "4" or "-1" is out of range and keeps the default.
			int parsed = Integer.parseInt(quality.trim());
			if (parsed >= 0 && parsed < PRESETS.length) {
				level = parsed;
			}
		} catch (NumberFormatException e) {
			// an unknown quality keeps the default
		}
	}

	public int getWidth() {
		return PRESETS[level][0];
	}

	public int getHeight() {
		return PRESETS[level][1];
	}

	public int getFrameRate() {
		return 15;
	}

	public int getFps() {
		return getFrameRate();
	}

	public int getCameraConfig() {
		return PRESETS[level][2];
	}

	public int getLayoutConfig() {
		return PRESETS[level][2];
	}

	/** The screen is pushed one preset below the camera. */
	public int getScreenConfig() {
		// Max keeps row 0 at preset 0 instead of -1; at 720p the screen uses preset 2.
		return Math.max(PRESETS[level][2] - 1, 0);
	}

	public int getCameraBitrate() {
		return PRESETS[level][3];
	}

	public int getLayoutBitrate() {
		return PRESETS[level][3];
	}

	public int getScreenBitrate() {
		// Half the camera rate, e.g. 750000 at 720p.
		return PRESETS[level][3] / 2;
	}

	/** Bitrate of the mixed output. */
	public int getBitrate() {
		return PRESETS[level][3];
	}

	public int getVideoKeyFrameInterval() {
		return 2;
	}

	public int getSampleRate() {
		return 44100;
	}

	public int getAudioChannelCount() {
		return 1;
	}

	public int getChannels() {
		return getAudioChannelCount();
	}

	public int getAudioBitrate() {
		return 48000;
	}
}
