/*
 * Checks parseUsers, which reads the viewers under a given key together with their medals.
 */
package com.alsania.show.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewerInfoTest {

	@Test
	public void readsTheViewersUnderTheGivenKeyWithTheirMedals() throws Exception {
		JSONObject answer = new JSONObject("{\"users\":[{\"uid\":5,\"nickname\":\"a\",\"userType\":2,"
				+ "\"medals\":[{\"medal_id\":3,\"medal_url\":\"http://m/3.png\"}]},{\"uid\":6}]}");
		ArrayList<ViewerInfo> viewers = ViewerInfo.parseUsers(answer, "users");
		assertEquals(2, viewers.size());
		assertEquals(2, viewers.get(0).userType);
		assertEquals("http://m/3.png", viewers.get(0).medals.get(0).imageUrl);
		// A viewer without medals gets an empty list rather than null, and a key that is absent
		// gives an empty result.
		assertTrue(viewers.get(1).medals.isEmpty());
		assertTrue(ViewerInfo.parseUsers(answer, "guards").isEmpty());
	}
}
