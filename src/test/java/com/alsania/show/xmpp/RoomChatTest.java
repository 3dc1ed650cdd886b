/*
 * Checks a room chat line sent over XMPP. Two users of one room log in to the chat server named in
 * State with Smack. The viewer sends the line as a ShowRequestIq. The test expects a RESULT reply
 * to that IQ and a Message carrying the same text at the anchor.
 */
package com.alsania.show.xmpp;

import static org.junit.Assert.assertEquals;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.State;
import standin.server.StandIns;

@RunWith(RobolectricTestRunner.class)
public class RoomChatTest {
	private static State state;

	@BeforeClass
	public static void startServers() throws Exception {
		state = StandIns.start();
	}

	/** As XmppConnectionManager and OpenfireConnector connect: the host and port the login answer names. */
	private static XMPPConnection connect(State.User user, String password) throws XMPPException {
		// With security mode enabled, TLS is used when the server offers it. Reconnection is
		// turned off, so a dropped link fails the test instead of retrying.
		ConnectionConfiguration config = new ConnectionConfiguration(state.xmppHost, state.xmppPort);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		config.setReconnectionAllowed(false);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		// The user name is the uid as text, and the resource is "test".
		connection.login(user.uid + "", password, "test");
		return connection;
	}

	@Test
	public void aChatLineSentAsTheAppsRequestReachesTheOthersInTheRoom() throws Exception {
		State.User anchor = state.addUser("chat-anchor", "pa", "主播");
		State.User viewer = state.addUser("chat-viewer", "pv", "观众");
		State.Room room = state.addRoom(anchor.uid, "", 1);
		// Both users must be members of the room, or the line has no one to reach.
		room.members.add(anchor.uid);
		room.members.add(viewer.uid);
		XMPPConnection anchorSide = connect(anchor, "pa");
		XMPPConnection viewerSide = connect(viewer, "pv");
		// The anchor's collector is created before anything is sent, so the relayed Message cannot
		// be missed.
		PacketCollector heard = anchorSide.createPacketCollector(new PacketTypeFilter(Message.class));

		JSONObject line = new JSONObject().put("type", 106).put("roomid", room.roomid).put("uid", viewer.uid).put("text", "你好");
		// The JSON is wrapped in CDATA so it passes through the XML stream unescaped.
		ShowRequestIq iq = new ShowRequestIq("<![CDATA[" + line + "]]>");
		// The collector is created before sending and filters on this IQ's packet id, so only the
		// answer to this IQ counts.
		PacketCollector reply = viewerSide.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
		viewerSide.sendPacket(iq);

		// nextResult waits up to 5000 ms and returns null on timeout, and that null then fails the
		// test with an exception.
		assertEquals(IQ.Type.RESULT, ((IQ) reply.nextResult(5000)).getType());
		assertEquals("你好", new JSONObject(((Message) heard.nextResult(5000)).getBody()).getString("text"));
		anchorSide.disconnect();
		viewerSide.disconnect();
	}
}
