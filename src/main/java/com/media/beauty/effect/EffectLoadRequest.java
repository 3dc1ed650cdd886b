/*
 * Immutable request for one prop effect; CameraLivingView.loadEffect stores it in the pipeline, or
 * clears the face effect when its state is 0.
 */
package com.media.beauty.effect;

/**
 * A face prop (sticker) effect for the effect engine: its name, where its files were downloaded
 * from, the local files it loads, its type, and its state (0 takes the prop off).
 */
public class EffectLoadRequest {
	private final String name;
	private final String[] downloadUrls;
	private final String[] propUrls;
	private final int type;
	private final int state;

	public EffectLoadRequest(String name, String[] downloadUrls, String[] propUrls, int type, int state) {
		this.name = name;
		this.downloadUrls = downloadUrls;
		this.propUrls = propUrls;
		this.type = type;
		this.state = state;
	}

	/**
	 * Leaves downloadUrls null, so getDownloadUrls can return null.
	 */
	public EffectLoadRequest(String name, String[] propUrls, int type, int state) {
		this(name, null, propUrls, type, state);
	}

	public String[] getDownloadUrls() {
		return downloadUrls;
	}

	public String[] getPropUrls() {
		return propUrls;
	}

	/**
	 * 0 means the prop is taken off; any other value loads it.
	 */
	public int getState() {
		return state;
	}
}
