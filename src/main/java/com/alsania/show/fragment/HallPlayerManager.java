/*
 * Each updateVideo call scans the hall list's visible rows, reports newly seen room ids in one
 * Browse tracking event, and starts or stops the recommend row's video preview. The reported set
 * remembers every room id sent since the last reset, so scrolling back to a room sends nothing.
 * preview holds the one tag that is playing; playPreview sets it, and stopPreview alone clears it,
 * removing the TextureView and resetting the tag. refresh, resetPlayer and release clear the set,
 * and release also detaches the list.
 */
package com.alsania.show.fragment;

import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.leisi.ui.R;
import com.media.live.PlayerManager;
import com.alsania.analytics.EventType;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.show.bean.RoomItem;
import com.alsania.show.bean.RoomItemTag;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.Utils;
import com.alsania.view.RoomThemeRecommendItem;
import com.alsania.view.hall.CategoryRoomListView;
import com.alsania.view.hall.RoomThemeItemNew;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Reports the hall's rooms as they come into view: each room once while the hall stays shown;
 * hiding the hall starts the count again. The recommend row's video preview (its RoomItemTag)
 * plays through the room player while the login's auto-play is on, and stops when the hall resets.
 */
public class HallPlayerManager {

	private CategoryRoomListView listView;
	private final HashSet<Integer> reported = new HashSet<Integer>();
	/** The preview playing now, none while nothing plays. */
	private RoomItemTag preview;

	public HallPlayerManager(CategoryRoomListView listView) {
		this.listView = listView;
	}

	/**
	 * Measures the rows on screen now and reports the rooms in them not reported yet; plays the
	 * recommend row's preview shown now, stopping one gone from view.
	 */
	public void updateVideo() {
		if (listView == null) {
			return;
		}
		JSONArray roomIds = new JSONArray();
		// When several recommend rows are visible, the last one in child order wins.
		RoomItemTag shown = null;
		for (int i = 0; i < listView.getChildCount(); i++) {
			View row = listView.getChildAt(i);
			if (row instanceof RoomThemeRecommendItem && row.getVisibility() == View.VISIBLE && row.getTag() instanceof RoomItemTag) {
				shown = (RoomItemTag) row.getTag();
			}
			if (!(row instanceof RoomThemeItemNew) || row.getVisibility() != View.VISIBLE) {
				continue;
			}
			ArrayList<RoomItem> rooms = ((RoomThemeItemNew) row).getRooms();
			if (rooms == null) {
				continue;
			}
			for (RoomItem room : rooms) {
				// add returns false for an id already in the set, so each room goes into the event
				// once, even if two rows show it.
				if (reported.add(room.getRoomId())) {
					roomIds.put(room.getRoomId());
				}
			}
		}
		// The comparison is by reference: the same tag still on screen keeps playing untouched,
		// while a different tag, or none, stops the old preview first.
		if (shown != preview) {
			stopPreview();
			if (shown != null && ShowSelfApp.isAutoPlay()) {
				playPreview(shown);
			}
		}
		if (roomIds.length() == 0) {
			return;
		}
		Tracker.getInstance().track(TrackEventBuilder.create()
				.withCategory("Navigation")
				.withPage("Tabs")
				.withAction("RoomList")
				.withType(EventType.Browse)
				.withParam("tabName", "8")
				.withParam("rooms", roomIds.toString())
				.getEvent());
	}

	private static PlayerManager player() {
		// The player instance is looked up by the signed-in user's key with the login's unique
		// suffix, so previews use the same player as that user's rooms.
		return PlayerManager.getInstance("" + UserLoginPrefs.withUniqueSuffix("" + PreferenceUtils.loadUser(ShowSelfApp.getAppContext()).getUserKey()));
	}

	/** Plays the preview's video in its room's video frame; state 1 once its first frame shows. */
	private void playPreview(final RoomItemTag tag) {
		// The frame is found through the container's parent, so the tag's container must already
		// be attached to its row.
		FrameLayout frame = (FrameLayout) ((View) tag.container.getParent()).findViewById(R.id.fl_video_container);
		TextureView view = new TextureView(frame.getContext());
		view.setOpaque(false);
		frame.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		tag.playerView = view;
		preview = tag;
		player().play(tag.roomId, tag.videoUrl, true, view, new PlayerManager.PlayCallback() {
			@Override
			public void onPlayStateChanged(int status) {
				// The tag == preview test keeps a late callback from an earlier preview from
				// stopping a newer one; any status other than 0 ends the preview.
				if (status != 0 && tag == preview) {
					stopPreview();
				}
			}

			@Override
			public void onVideoFirstFrame(String stream) {
				tag.state = 1;
			}

			@Override
			public void onAudioFirstFrame(String stream) {
			}
		});
	}

	/** Stops the preview and takes its view out of the frame. */
	private void stopPreview() {
		if (preview == null) {
			return;
		}
		// a room opened from the hall plays on the same player, and its play has ended the preview
		if (!Utils.isActivityOnTop(AudioShowActivity.class.getName())) {
			player().stopStream(true);
		}
		if (preview.playerView.getParent() != null) {
			((ViewGroup) preview.playerView.getParent()).removeView(preview.playerView);
		}
		preview.playerView = null;
		preview.state = 0;
		preview = null;
	}

	/**
	 * The hall is shown again: the rooms on screen count as shown anew.
	 */
	public void refresh() {
		reported.clear();
		// Clearing first makes the updateVideo that follows report every room on screen again.
		updateVideo();
	}

	/**
	 * The hall is out of sight: rooms shown again later are reported again, and the preview stops.
	 */
	public void resetPlayer() {
		reported.clear();
		stopPreview();
	}

	public void stop() {
		resetPlayer();
	}

	public void release() {
		reported.clear();
		stopPreview();
		listView = null;
	}
}
