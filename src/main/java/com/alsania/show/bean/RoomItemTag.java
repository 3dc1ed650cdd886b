/*
 * A mutable holder with public fields and no logic; HallPlayerManager changes state and playerView
 * in place while a preview plays.
 */
package com.alsania.show.bean;

import android.view.View;

import com.alsania.view.hall.RCRelativeLayout;

/**
 * The tag a room list item carries when the room shows a video preview: the room, the preview's
 * address, the view that plays it (none until playing) and the rounded layout that holds it.
 */
public class RoomItemTag {
	/**
	 * HallPlayerManager sets this to 1 at the first video frame and back to 0 when the preview
	 * stops.
	 */
	public int state;
	public int roomId;
	public String videoUrl;
	public View playerView;
	public RoomItem roomItem;
	public RCRelativeLayout container;

	public RoomItemTag(int state, int roomId, String videoUrl, View playerView, RoomItem roomItem, RCRelativeLayout container) {
		this.state = state;
		this.roomId = roomId;
		this.videoUrl = videoUrl;
		this.playerView = playerView;
		this.roomItem = roomItem;
		this.container = container;
	}
}
