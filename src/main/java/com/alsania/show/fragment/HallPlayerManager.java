package com.alsania.show.fragment;

import android.view.View;

import com.alsania.analytics.EventType;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.show.bean.RoomItem;
import com.alsania.view.hall.CategoryRoomListView;
import com.alsania.view.hall.RoomThemeItemNew;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Reports the hall's rooms as they come into view: each room once while the hall stays shown;
 * hiding the hall starts the count again.
 */
public class HallPlayerManager {

	private CategoryRoomListView listView;
	private final HashSet<Integer> reported = new HashSet<Integer>();

	public HallPlayerManager(CategoryRoomListView listView) {
		this.listView = listView;
	}

	/**
	 * Measures the rows on screen now and reports the rooms in them not reported yet.
	 */
	public void updateVideo() {
		if (listView == null) {
			return;
		}
		JSONArray roomIds = new JSONArray();
		for (int i = 0; i < listView.getChildCount(); i++) {
			View row = listView.getChildAt(i);
			if (!(row instanceof RoomThemeItemNew) || row.getVisibility() != View.VISIBLE) {
				continue;
			}
			ArrayList<RoomItem> rooms = ((RoomThemeItemNew) row).getRooms();
			if (rooms == null) {
				continue;
			}
			for (RoomItem room : rooms) {
				if (reported.add(room.getRoomId())) {
					roomIds.put(room.getRoomId());
				}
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

	/**
	 * The hall is shown again: the rooms on screen count as shown anew.
	 */
	public void refresh() {
		reported.clear();
		updateVideo();
	}

	/**
	 * The hall is out of sight: rooms shown again later are reported again.
	 */
	public void resetPlayer2() {
		reported.clear();
	}

	public void stop() {
		resetPlayer2();
	}

	public void release() {
		reported.clear();
		listView = null;
	}
}
