/*
 * Checks how ArmyRankInfo parses the weekly army ranking and the anchor's army. It covers a normal
 * answer and answers with the expected parts missing.
 */
package com.alsania.domain.army;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArmyRankInfoTest {

	@Test
	public void readsTheWeekRankingInOrder() throws Exception {
		JSONObject answer = new JSONObject("{\"data\":{\"teamrankinglists\":["
				+ "{\"armyId\":3,\"armyLevel\":4,\"armyName\":\"north\",\"badgeUrl\":\"b\",\"conValue\":900,\"rank\":1,\"showArmyGroupId\":3},"
				+ "{\"armyId\":5,\"armyLevel\":2,\"armyName\":\"south\",\"badgeUrl\":\"c\",\"conValue\":300,\"rank\":2,\"showArmyGroupId\":5}]}}");
		// Entries are read from data.teamrankinglists in array order, with their name,
		// contribution value and level.
		ArrayList<ArmyRankInfo> ranks = ArmyRankInfo.parseList(answer);
		assertEquals(2, ranks.size());
		assertEquals("north", ranks.get(0).getArmyName());
		assertEquals(900, ranks.get(0).getConValue());
		assertEquals(2, ranks.get(1).getArmyLevel());
	}

	@Test
	public void anAnswerWithoutTheAnchorsArmyGivesNone() throws Exception {
		// A data object without the anchor's army gives null. An answer with no data gives an
		// empty list rather than an exception.
		assertNull(ArmyRankInfo.parseAnchor(new JSONObject("{\"data\":{}}")));
		assertEquals(0, ArmyRankInfo.parseList(new JSONObject("{\"status\":{}}")).size());
	}
}
