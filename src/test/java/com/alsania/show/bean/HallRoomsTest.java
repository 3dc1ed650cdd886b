/*
 * Checks the hall's hot room list against the server state from StandIns.start. The test fetches
 * the list, adds anchors and rooms to State, and fetches again. It then checks the count, the
 * nickname and the order the list gives.
 */
package com.alsania.show.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alsania.net.EnvConfig;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.State;
import standin.server.StandIns;

@RunWith(RobolectricTestRunner.class)
public class HallRoomsTest {
	private static State state;

	@BeforeClass
	public static void startServers() throws Exception {
		state = StandIns.start();
	}

	/** The hall's room list (HotRoomFragment's v2/homepage/rooms/1) as RoomItem reads it. */
	private static ArrayList<RoomItem> hotRooms() throws Exception {
		// The request starts at index 0 and asks for up to 1000 records, so all rooms arrive in
		// one answer.
		URL url = new URL(EnvConfig.getServerHost() + "/v2/homepage/rooms/1?startindex=0&recordnum=1000");
		String answer = new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8);
		return RoomItem.parseRoomList(new JSONObject(answer).getJSONObject("data"), "rooms", null);
	}

	private static int indexOf(ArrayList<RoomItem> rooms, int roomId) {
		for (int i = 0; i < rooms.size(); i++) {
			if (rooms.get(i).getRoomId() == roomId) {
				return i;
			}
		}
		// Returns -1 when no room has that id, and using -1 with get then fails the test.
		return -1;
	}

	@Test
	public void theHallListsTheRoomsTheServerHoldsAndARoomAddedThere() throws Exception {
		// Counts are taken relative to the list before the change, so rooms already in State do
		// not matter.
		int before = hotRooms().size();
		State.User anchor = state.addUser("hall-anchor", "pw", "主播一");
		state.addRoom(anchor.uid, "晚上好", 1);
		ArrayList<RoomItem> rooms = hotRooms();
		assertEquals(before + 1, rooms.size());
		// The room is found by the anchor's uid, because a listed room's id equals its anchor's
		// uid.
		assertEquals("主播一", rooms.get(indexOf(rooms, anchor.uid)).getNickname());

		State.User second = state.addUser("hall-anchor-2", "pw", "主播二");
		state.addRoom(second.uid, "", 1).members.add(anchor.uid);
		// Three rooms have now been added but the list grows by only two, so the room added with 9
		// is not listed.
		state.addRoom(state.addUser("other", "pw", "别的").uid, "", 9);
		rooms = hotRooms();
		assertEquals(before + 2, rooms.size());
		// The second room has one member and the first has none, so the second room is listed
		// earlier.
		assertTrue("the fuller room comes first", indexOf(rooms, second.uid) < indexOf(rooms, anchor.uid));
	}
}
