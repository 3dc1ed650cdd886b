/*
 * Checks that parseArmyMemberHome reads the member's army from custArmyMemberForHome.
 */
package com.alsania.show.bean;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArmyCreateParserTest {

	@Test
	public void readsTheMembersArmyFromTheHomeAnswer() throws Exception {
		JSONObject answer = new JSONObject(
				"{\"custArmyMemberForHome\":{\"armyGroupId\":7,\"armyName\":\"north\",\"armyRole\":2,\"userStatus\":1}}");
		assertEquals(7, ArmyCreateParser.parseArmyMemberHome(answer).getArmyGroupId());
		// A null answer still yields an object, with a group id of 0 rather than a null result.
		assertEquals(0, ArmyCreateParser.parseArmyMemberHome(null).getArmyGroupId());
	}
}
