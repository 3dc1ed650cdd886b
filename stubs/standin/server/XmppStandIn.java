// Stands in for the app's Openfire XMPP server: stream, SASL PLAIN, bind, session, roster, presence, message routing, the app's showspace request IQs.
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XmppStandIn {

	private final State state;
	private ServerSocket server;
	private final List<Connection> connections = new CopyOnWriteArrayList<>();

	public XmppStandIn(State state) {
		this.state = state;
		state.roomAnnouncer = this::announce;
		state.userNotifier = this::notifyUser;
	}

	public int start() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Connection c = new Connection(server.accept());
					connections.add(c);
					Thread reader = new Thread(c, "xmpp-stand-in");
					reader.setDaemon(true);
					reader.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "xmpp-stand-in-accept");
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
		for (Connection c : connections) {
			c.close();
		}
	}

	/** The users' connections that are bound, by uid (their effects links apart). */
	private List<Connection> sessionsOf(int uid) {
		List<Connection> list = new ArrayList<>();
		for (Connection c : connections) {
			if (c.user != null && c.user.uid == uid && c.jid != null && !c.effects) {
				list.add(c);
			}
		}
		return list;
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	private static int localNumber(String jid) {
		if (jid == null) {
			return 0;
		}
		String local = jid.split("@")[0];
		try {
			return Integer.parseInt(local);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean isRoom(String jid) {
		return jid != null && jid.contains("@conference.");
	}

	class Connection implements Runnable {
		final Socket socket;
		final Writer out;
		String domain = "127.0.0.1";
		State.User user;
		String jid;
		/** A room's effects link (AudioShowGameConnection), logged in as "im" + uid. */
		boolean effects;

		Connection(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		synchronized void send(String xml) {
			try {
				out.write(xml);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			connections.remove(this);
			if (user != null && sessionsOf(user.uid).isEmpty()) {
				user.online = false;
				leaveRooms(state, user.uid);
			}
		}

		@Override
		public void run() {
			try {
				StanzaReader in = new StanzaReader(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)));
				String stanza;
				while ((stanza = in.next()) != null) {
					if (stanza == StanzaReader.OPEN) {
						if (in.to != null) {
							domain = in.to;
						}
						openStream();
					} else if (stanza == StanzaReader.CLOSE) {
						send("</stream:stream>");
						break;
					} else {
						handle(parse(stanza));
					}
				}
			} catch (Exception e) {
				// a broken stream ends the connection
			}
			close();
		}

		private void openStream() {
			String features = user == null
					? "<mechanisms xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><mechanism>PLAIN</mechanism></mechanisms>"
					: "<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"/><session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/>";
			send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns:stream=\"http://etherx.jabber.org/streams\""
					+ " xmlns=\"jabber:client\" from=\"" + esc(domain) + "\" id=\"" + state.hex(4) + "\" version=\"1.0\">"
					+ "<stream:features>" + features + "</stream:features>");
		}

		private void handle(Element e) {
			switch (e.getTagName()) {
				case "auth":
					auth(e);
					break;
				case "iq":
					iq(e);
					break;
				case "presence":
					presence(e);
					break;
				case "message":
					message(e);
					break;
			}
		}

		private void auth(Element e) {
			String[] parts = new String(Base64.getDecoder().decode(e.getTextContent().trim()), StandardCharsets.UTF_8).split("\u0000");
			State.User u = parts.length >= 2 ? state.findUser(parts[parts.length - 2]) : null;
			String pass = parts.length >= 2 ? parts[parts.length - 1] : null;
			if (u == null && parts.length >= 2 && parts[parts.length - 2].matches("im\\d+(@.*)?")) {
				u = state.user(localNumber(parts[parts.length - 2].substring(2)));
				effects = u != null;
			}
			if (u != null && accepts(u, pass)) {
				user = u;
				send("<success xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"/>");
			} else {
				send("<failure xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><not-authorized/></failure>");
			}
		}

		/** OpenfireConnector's passwords: the account's own, or "cm" + its access token (or its first 30 characters). */
		private boolean accepts(State.User u, String pass) {
			String token = u.accessToken;
			return u.acceptsPassword(pass) || (token != null && (("cm" + token).equals(pass)
					|| (token.length() >= 30 && ("cm" + token.substring(0, 30)).equals(pass))));
		}

		private void iq(Element e) {
			String id = esc(e.getAttribute("id"));
			String type = e.getAttribute("type");
			Element child = firstChild(e);
			String name = child == null ? "" : child.getTagName();
			String ns = child == null ? "" : child.getAttribute("xmlns");
			if (user == null) {
				send("<iq type=\"error\" id=\"" + id + "\"><error type=\"auth\"><not-authorized xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></iq>");
				return;
			}
			if (name.equals("bind")) {
				Element res = firstChild(child);
				String resource = res == null || res.getTextContent().isEmpty() ? state.hex(4) : res.getTextContent();
				jid = user.uid + "@" + domain + "/" + resource;
				user.online = true;
				send("<iq type=\"result\" id=\"" + id + "\"><bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><jid>" + esc(jid) + "</jid></bind></iq>");
			} else if (name.equals("session") || ns.equals("urn:xmpp:ping")) {
				send("<iq type=\"result\" id=\"" + id + "\"/>");
			} else if (ns.equals("jabber:iq:roster") && "get".equals(type)) {
				StringBuilder items = new StringBuilder();
				for (State.User f : state.usersOf(user.follows)) {
					items.append("<item jid=\"").append(f.uid).append('@').append(esc(domain)).append("\" name=\"")
							.append(esc(f.nickname)).append("\" subscription=\"").append(f.follows.contains(user.uid) ? "both" : "to").append("\"/>");
				}
				send("<iq type=\"result\" id=\"" + id + "\" to=\"" + esc(jid) + "\"><query xmlns=\"jabber:iq:roster\">" + items + "</query></iq>");
			} else if (name.equals("request") && ns.equals("jabber:iq:showspace")) {
				String answer = showRequest(child.getTextContent().replace("<![CDATA[", "").replace("]]>", "")).toString();
				send("<iq type=\"result\" id=\"" + id + "\" to=\"" + esc(jid) + "\"><request xmlns=\"jabber:iq:showspace\"><![CDATA["
						+ answer.replace("]]>", "]]]]><![CDATA[>") + "]]></request></iq>");
			} else if ("get".equals(type) || "set".equals(type)) {
				send("<iq type=\"error\" id=\"" + id + "\"><error type=\"cancel\"><feature-not-implemented xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></iq>");
			}
		}

		/** The app's own requests (a JSON payload): a room chat line is kept, numbered and sent to the room. */
		private JsonObject showRequest(String payload) {
			JsonObject answer = new JsonObject();
			JsonObject status = new JsonObject();
			answer.add("status", status);
			JsonObject json;
			try {
				json = JsonParser.parseString(payload).getAsJsonObject();
			} catch (RuntimeException ex) {
				status.addProperty("statuscode", -1);
				status.addProperty("message", "请求格式错误");
				return answer;
			}
			State.Room room = json.has("roomid") ? state.rooms.get(json.get("roomid").getAsInt()) : null;
			if (room == null) {
				status.addProperty("statuscode", -1);
				status.addProperty("message", "房间不存在");
				return answer;
			}
			int msgid = state.nextMessageId();
			json.addProperty("msgid", msgid);
			if (json.has("text")) {
				addChatTemplate(json);
			}
			synchronized (state) {
				room.messages.add(json.toString());
			}
			toRoom(room.roomid, user.uid, json.toString());
			status.addProperty("statuscode", 0);
			status.addProperty("message", "");
			answer.addProperty("msgid", msgid);
			return answer;
		}

		private void presence(Element e) {
			String to = e.getAttribute("to");
			boolean away = "unavailable".equals(e.getAttribute("type"));
			if (effects && away) {
				// an effects link goes unavailable only as it disconnects: its stream ends here, as Smack's own end of
				// stream can stay unsent (its writer may miss the wake-up), which would keep the disconnect waiting
				send("</stream:stream>");
				close();
			}
			if (user == null || effects) {
				return;
			}
			if (isRoom(to)) {
				State.Room room = state.rooms.get(localNumber(to));
				if (room == null) {
					send("<presence type=\"error\" from=\"" + esc(to) + "\"><error type=\"cancel\"><item-not-found xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></presence>");
					return;
				}
				synchronized (state) {
					if (away ? room.members.remove(user.uid) : room.members.add(user.uid)) {
						state.announceViewer(room, user.uid, !away);
					}
				}
				send("<presence from=\"" + esc(to) + "\" to=\"" + esc(jid) + "\"" + (away ? " type=\"unavailable\"" : "")
						+ "><x xmlns=\"http://jabber.org/protocol/muc#user\"><item affiliation=\"none\" role=\""
						+ (away ? "none" : "participant") + "\"/></x></presence>");
			} else if (to.isEmpty()) {
				user.online = !away || sessionsOf(user.uid).size() > 1;
				if (!away) {
					for (String kept : state.takeOffline(user.uid)) {
						send(kept.replace("%TO%", esc(jid)));
					}
				}
			}
		}

		private void message(Element e) {
			String to = e.getAttribute("to");
			Element body = null;
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && ((Element) n).getTagName().equals("body")) {
					body = (Element) n;
				}
			}
			if (user == null || body == null) {
				return;
			}
			if (to.startsWith("im")) {
				effectsMessage(to, body.getTextContent());
				return;
			}
			if (isRoom(to) || "groupchat".equals(e.getAttribute("type"))) {
				State.Room room = state.rooms.get(localNumber(to));
				if (room != null) {
					synchronized (state) {
						room.messages.add(body.getTextContent());
					}
					toRoom(room.roomid, user.uid, body.getTextContent());
				}
				return;
			}
			JsonObject json = null;
			try {
				json = JsonParser.parseString(body.getTextContent()).getAsJsonObject();
			} catch (RuntimeException notJson) {
				// a plain text body goes on as it is
			}
			if (json != null && json.has("_res")) {
				return; // a receiver's receipt ends here
			}
			State.User target = state.user(localNumber(to));
			if (target == null) {
				send("<message type=\"error\" from=\"" + esc(to) + "\"><error type=\"cancel\"><item-not-found xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></message>");
				return;
			}
			if (target.blacklist.contains(user.uid)) {
				return;
			}
			String type = e.getAttribute("type").isEmpty() ? "chat" : e.getAttribute("type");
			String subject = "";
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && ((Element) n).getTagName().equals("subject")) {
					subject = "<subject>" + esc(n.getTextContent()) + "</subject>";
				}
			}
			String stanza = "<message type=\"" + esc(type) + "\" from=\"" + esc(jid) + "\" to=\"%TO%\" id=\"" + esc(e.getAttribute("id"))
					+ "\">" + subject + "<body>" + esc(body.getTextContent()) + "</body></message>";
			List<Connection> targets = sessionsOf(target.uid);
			if (targets.isEmpty()) {
				state.keepOffline(target.uid, stanza);
			}
			for (Connection c : targets) {
				c.send(stanza.replace("%TO%", esc(c.jid)));
			}
			if (json != null && json.has("_seq") && !json.get("_seq").getAsString().isEmpty()) {
				// the sender's answer: its message (by its own sequence number) has been taken
				JsonObject answer = new JsonObject();
				answer.addProperty("type", 0);
				answer.addProperty("_seq", json.get("_seq").getAsString());
				send("<message type=\"chat\" from=\"" + esc(to) + "\" to=\"" + esc(jid) + "\"><body>" + esc(answer.toString()) + "</body></message>");
			}
		}

		/** The effects links ("im" + uid): the effects server (im0) answers a heartbeat (messageId 400) as type 400; a message to a user goes to the user's effects links. */
		private void effectsMessage(String to, String body) {
			int uid = localNumber(to.substring(2));
			if (uid == 0) {
				JsonObject beat = JsonParser.parseString(body).getAsJsonObject();
				if (beat.has("messageId") && beat.get("messageId").getAsInt() == 400) {
					beat.addProperty("type", 400);
					send("<message type=\"chat\" from=\"im0@" + esc(domain) + "\" to=\"" + esc(jid) + "\"><body>" + esc(beat.toString()) + "</body></message>");
				}
				return;
			}
			for (Connection c : connections) {
				if (c.effects && c.user.uid == uid && c.jid != null) {
					c.send("<message type=\"chat\" from=\"" + esc(jid) + "\" to=\"" + esc(c.jid) + "\"><body>" + esc(body) + "</body></message>");
				}
			}
		}

		private void toRoom(int roomid, int fromUid, String body) {
			List<Integer> members;
			synchronized (state) {
				members = new ArrayList<>(state.rooms.get(roomid).members);
			}
			String from = roomid + "@conference." + domain + "/" + fromUid;
			// each occupant, the sender too, as a group chat server reflects a room message
			for (int uid : members) {
				for (Connection c : sessionsOf(uid)) {
					c.send("<message type=\"groupchat\" from=\"" + esc(from) + "\" to=\"" + esc(c.jid) + "\"><body>" + esc(body) + "</body></message>");
				}
			}
		}
	}

	// --- live-room ---

	/** A message from the room itself (a gift given) to each member of the room. */
	private void announce(int roomid, String body) {
		List<Integer> members;
		synchronized (state) {
			State.Room room = state.rooms.get(roomid);
			if (room == null) {
				return;
			}
			members = new ArrayList<>(room.members);
		}
		for (int uid : members) {
			for (Connection c : sessionsOf(uid)) {
				c.send("<message type=\"groupchat\" from=\"" + roomid + "@conference." + esc(c.domain) + "\" to=\"" + esc(c.jid)
						+ "\"><body>" + esc(body) + "</body></message>");
			}
		}
	}

	/** A user with no session left has left the rooms it was in (its own room stays its own); each room hears it. */
	static void leaveRooms(State state, int uid) {
		synchronized (state) {
			for (State.Room room : state.rooms.values()) {
				if (room.members.remove(uid)) {
					state.announceViewer(room, uid, false);
				}
			}
		}
	}

	/** A room chat line goes out with the template the app fills from it: the sender's name, then the text, in the public list. */
	static void addChatTemplate(JsonObject line) {
		addTemplate(line, new String[][]{{"$nickname：", "#ffd35c"}, {"$text", "#ffffff"}});
	}

	/** Adds a public-list template to a room message: its parts, each a value with "$name" placeholders and its colour. */
	static void addTemplate(JsonObject line, String[][] texts) {
		com.google.gson.JsonArray parts = new com.google.gson.JsonArray();
		for (String[] p : texts) {
			JsonObject part = new JsonObject();
			JsonObject style = new JsonObject();
			style.addProperty("fontColor", p[1]);
			part.addProperty("type", "Text");
			part.addProperty("value", p[0]);
			part.add("style", style);
			parts.add(part);
		}
		line.addProperty("region", "PublicMessage");
		line.add("messageParts", parts);
	}

	// --- settings-misc ---

	/** A message from the server itself (a notice, an update) to a user: to each of its sessions, or kept until it is back. */
	private void notifyUser(int uid, String body) {
		String stanza = "<message type=\"normal\" from=\"%DOMAIN%\" to=\"%TO%\" id=\"" + state.hex(4) + "\"><body>" + esc(body) + "</body></message>";
		List<Connection> targets = sessionsOf(uid);
		if (targets.isEmpty()) {
			state.keepOffline(uid, stanza.replace("%DOMAIN%", esc(state.xmppHost)));
		}
		for (Connection c : targets) {
			c.send(stanza.replace("%DOMAIN%", esc(c.domain)).replace("%TO%", esc(c.jid)));
		}
	}

	private static Element firstChild(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Element parse(String stanza) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setCoalescing(true);
		return f.newDocumentBuilder().parse(new InputSource(new StringReader(stanza))).getDocumentElement();
	}

	/** Splits the client's stream into its header, its end and whole top-level stanzas. */
	static class StanzaReader {
		static final String OPEN = new String("open");
		static final String CLOSE = new String("close");
		private final BufferedReader in;
		String to;

		StanzaReader(BufferedReader in) {
			this.in = in;
		}

		String next() throws IOException {
			StringBuilder sb = new StringBuilder();
			int depth = 0;
			int c;
			while ((c = in.read()) >= 0) {
				if (c != '<') {
					if (depth > 0) {
						sb.append((char) c);
					}
					continue;
				}
				String tag = readTag();
				if (tag.startsWith("?") || (tag.startsWith("!--") && depth == 0)) {
					continue;
				}
				if (tag.startsWith("stream:stream")) {
					java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\sto=[\"']([^\"']*)[\"']").matcher(tag);
					to = m.find() ? m.group(1) : null;
					return OPEN;
				}
				if (tag.startsWith("/stream:stream")) {
					return CLOSE;
				}
				sb.append('<').append(tag);
				if (tag.startsWith("/")) {
					depth--;
				} else if (!tag.startsWith("!") && !tag.endsWith("/>")) {
					depth++;
				}
				if (depth == 0) {
					return sb.toString();
				}
			}
			return null;
		}

		/** The rest of a tag after '<', with its '>' (a CDATA section or comment whole). */
		private String readTag() throws IOException {
			StringBuilder t = new StringBuilder();
			char quote = 0;
			int c;
			while ((c = in.read()) >= 0) {
				t.append((char) c);
				if (t.length() == 8 && t.toString().equals("![CDATA[")) {
					return readUntil(t, "]]>");
				}
				if (t.length() == 3 && t.toString().equals("!--")) {
					return readUntil(t, "-->");
				}
				if (quote != 0) {
					if (c == quote) {
						quote = 0;
					}
				} else if (c == '"' || c == '\'') {
					quote = (char) c;
				} else if (c == '>') {
					return t.toString();
				}
			}
			throw new IOException("stream ended in a tag");
		}

		private String readUntil(StringBuilder t, String end) throws IOException {
			int c;
			while ((c = in.read()) >= 0) {
				t.append((char) c);
				if (t.length() >= end.length() + 3 && t.substring(t.length() - end.length()).equals(end)) {
					return t.toString();
				}
			}
			throw new IOException("stream ended in a section");
		}
	}
}
