// Stands in for the app's HTTP API (serv_*.php under /inf and v2/...), answering from the shared State.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class HttpStandIn {

	/** One request as the app sends it: the path, the query and the fields under "data". */
	static class Request {
		String path;
		String[] segments;
		final Map<String, String> query = new LinkedHashMap<>();
		JsonObject data = new JsonObject();
		final Map<String, byte[]> files = new LinkedHashMap<>();

		String str(String... names) {
			for (String n : names) {
				JsonElement e = data.get(n);
				if (e != null && !e.isJsonNull()) {
					return e.getAsString();
				}
				if (query.containsKey(n)) {
					return query.get(n);
				}
			}
			return null;
		}

		int num(String name, int fallback) {
			String v = str(name);
			try {
				return v == null || v.isEmpty() ? fallback : Integer.parseInt(v);
			} catch (NumberFormatException e) {
				return fallback;
			}
		}
	}

	interface Endpoint {
		JsonObject answer(Request r) throws State.Failure;
	}

	private final State state;
	private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
	private HttpServer server;
	private String base;

	public HttpStandIn(State state) {
		this.state = state;
		// start-up
		endpoints.put("serv_get_notif_medium.php", this::notifyMedium);
		endpoints.put("serv_getnotif.php", this::notifications);
		endpoints.put("v2/homepage/versionInfo", this::versionInfo);
		endpoints.put("serv_activate.php", this::activate);
		endpoints.put("v2/resource/version", this::resourceVersion);
		endpoints.put("v2/resource", this::resource);
		endpoints.put("v2/users/seasoning/android", this::seasoning);
		// login, registration, find password
		endpoints.put("serv_getcode.php", this::sendCode);
		endpoints.put("serv_check_code.php", this::checkCode);
		endpoints.put("serv_edit_password.php", this::editPassword);
		endpoints.put("serv_loginmobile.php", this::login);
		endpoints.put("serv_login.php", this::login);
		endpoints.put("serv_reg_mobile.php", this::register);
		endpoints.put("serv_reg_visitor.php", this::visitor);
		endpoints.put("serv_loginweixin.php", r -> thirdParty(r, "wx"));
		endpoints.put("serv_loginqq.php", r -> thirdParty(r, "qq"));
		endpoints.put("serv_loginweibo.php", r -> thirdParty(r, "sina"));
		endpoints.put("serv_verifyaccount.php", this::verifyAccount);
		endpoints.put("serv_logout.php", this::logout);
		// profile
		endpoints.put("serv_updateprofile.php", this::updateProfile);
		endpoints.put("serv_getprofile.php", this::profile);
		endpoints.put("serv_getprofile_info.php", this::profile);
		// hall, search, follows
		endpoints.put("v2/homepage/rooms", this::roomsByTag);
		endpoints.put("v2/homepage/themerooms", this::roomsByTag);
		endpoints.put("v2/homepage/searchroom", this::searchRooms);
		endpoints.put("v2/yrooms/posters", this::posters);
		endpoints.put("serv_searchuser.php", this::searchUsers);
		endpoints.put("serv_updatefriendship.php", this::follow);
		endpoints.put("serv_user_attention.php", this::follow);
		endpoints.put("serv_getfriends.php", this::friends);
		// the live room
		endpoints.put("serv_enterroom_shall.php", this::enterRoom);
		// photos, album, comments, reports; blacklist
		endpoints.put("serv_uploadphoto.php", this::uploadPhoto);
		endpoints.put("serv_getalbum.php", this::album);
		endpoints.put("serv_getalbumcomment.php", this::photoComments);
		endpoints.put("serv_commentalbum.php", this::commentPhoto);
		endpoints.put("serv_interact.php", this::interact);
		endpoints.put("serv_getblacklist.php", this::blacklist);
		endpoints.put("serv_dp_update_relation.php", this::block);
		endpoints.put("v2/users/mobile", this::bindMobile);
		endpoints.put("v2/users/delete/smsVerify/send", this::sendCode);
		// settings, juvenile mode, account removal
		endpoints.put("v2/users/privateMessage", this::privateMessage);
		endpoints.put("v2/users/usersupervisions", this::supervision);
		endpoints.put("v2/users/delete", this::deleteAccount);
		// wallet: recharge channels, pay orders, conversion; the store and one's props
		endpoints.put("serv_getsysproducts.php", this::payChannels);
		endpoints.put("serv_getandroid_rechargelist.php", this::rechargeValues);
		endpoints.put("v2/pay/alipay/app/channel", this::payOrder);
		endpoints.put("v2/pay/weixin/app/channel", this::payOrder);
		endpoints.put("v2/pay/order", this::payOrder);
		endpoints.put("serv_exchangediamond.php", this::exchange);
		endpoints.put("serv_buyprop.php", this::buyProp);
		endpoints.put("serv_getprofile_prop.php", this::myProps);
		endpoints.put("v2/mall", this::mall);
		endpoints.put("v2/mall/buyvehicle", r -> buy(r, "adminPropId"));
		endpoints.put("serv_syssetup.php", this::feedback);
	}

	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "http-stand-in");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		return server.getAddress().getPort();
	}

	public String base() {
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	// ---- the wire

	private void handle(HttpExchange ex) throws IOException {
		JsonObject reply;
		try {
			Request r = read(ex);
			byte[] file;
			synchronized (state) {
				file = state.downloads.get(r.path);
			}
			if (file != null) {
				ex.getResponseHeaders().set("Content-Type", r.path.endsWith(".html")
						? "text/html; charset=utf-8" : "application/octet-stream");
				ex.sendResponseHeaders(200, file.length);
				try (OutputStream os = ex.getResponseBody()) {
					os.write(file);
				}
				return;
			}
			Endpoint e = endpoints.get(r.path);
			for (int i = r.segments.length - 1; e == null && i > 0; i--) {
				e = endpoints.get(String.join("/", java.util.Arrays.copyOf(r.segments, i)));
			}
			if (e == null) {
				byte[] none = ("no such endpoint: " + r.path).getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(404, none.length);
				ex.getResponseBody().write(none);
				ex.close();
				return;
			}
			reply = status(0, "", e.answer(r));
		} catch (State.Failure f) {
			reply = status(f.code, f.getMessage(), new JsonObject());
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
			ex.close();
			return;
		}
		byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** Every answer has "status" and "data", so the app reads it as plain text, not as a cipher. */
	private static JsonObject status(int code, String message, JsonObject data) {
		JsonObject status = new JsonObject();
		status.addProperty("statuscode", code);
		status.addProperty("message", message);
		JsonObject root = new JsonObject();
		root.add("status", status);
		root.add("data", data == null ? new JsonObject() : data);
		return root;
	}

	private Request read(HttpExchange ex) throws IOException {
		Request r = new Request();
		String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
		if (path.startsWith("inf/")) {
			path = path.substring(4);
		}
		r.path = path;
		r.segments = path.split("/");
		parseForm(ex.getRequestURI().getRawQuery(), r.query);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String text = null;
		if (type != null && type.startsWith("multipart/")) {
			text = parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r.files);
		} else if (body.length > 2 && body[0] == '-' && body[1] == '-') {
			// BaseHttpRequest names its multipart body "application/text": the boundary is its first line
			String first = new String(body, StandardCharsets.ISO_8859_1).split("\r\n", 2)[0];
			text = parseMultipart(body, first.substring(2), r.files);
		} else if (body.length > 0) {
			String s = new String(body, StandardCharsets.UTF_8);
			Map<String, String> form = new LinkedHashMap<>();
			parseForm(s, form);
			text = form.containsKey("jsonstr") ? form.get("jsonstr") : s;
		}
		if ((text == null || text.trim().isEmpty()) && r.query.containsKey("jsonstr")) {
			// an upload carries its fields in the query and only files in its body
			text = r.query.get("jsonstr");
		}
		if (text != null && !text.trim().isEmpty()) {
			text = text.trim();
			if (text.matches("[0-9a-fA-F]+")) {
				text = decrypt(text);
			}
			JsonElement json = JsonParser.parseString(text);
			if (json.isJsonObject()) {
				JsonObject o = json.getAsJsonObject();
				r.data = o.has("data") && o.get("data").isJsonObject() ? o.getAsJsonObject("data") : o;
			}
		}
		return r;
	}

	/** The app DES-encrypts each body with its own key (Utils.getCryptoKey); the server reads it back. */
	private static String decrypt(String hex) {
		try {
			String key = (String) Class.forName("com.alsania.utils.Utils").getMethod("getCryptoKey").invoke(null);
			byte[] k = new byte[8];
			byte[] kb = key.getBytes();
			System.arraycopy(kb, 0, k, 0, Math.min(8, kb.length));
			Cipher c = Cipher.getInstance("DES");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DES"));
			byte[] raw = new byte[hex.length() / 2];
			for (int i = 0; i < raw.length; i++) {
				raw[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(c.doFinal(raw));
		} catch (Exception e) {
			throw new IllegalStateException("cannot read the request body", e);
		}
	}

	private static void parseForm(String s, Map<String, String> out) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** Returns the "jsonstr" part; file parts go to files by their part name. */
	private static String parseMultipart(byte[] body, String boundary, Map<String, byte[]> files) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		String json = null;
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String content = part.substring(head + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!m.find()) {
				continue;
			}
			String name = m.group(1);
			if (headers.contains("filename=")) {
				files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
			} else if (name.equals("jsonstr")) {
				json = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			}
		}
		return json;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	// ---- shapes

	private State.User me(Request r) throws State.Failure {
		State.User u = state.bySession(r.num("sessionid", 0), r.str("accessToken", "accesstoken"));
		if (u == null) {
			throw new State.Failure(-100, "登录已过期，请重新登录");
		}
		return u;
	}

	private State.User meOrNull(Request r) {
		return state.bySession(r.num("sessionid", 0), r.str("accessToken", "accesstoken"));
	}

	private JsonObject loginData(State.User u, int isNewReg) {
		JsonObject d = userBrief(u, null);
		d.addProperty("userid", u.uid);
		d.addProperty("account", u.account);
		d.addProperty("mobile", u.mobile == null ? "" : u.mobile);
		d.addProperty("money", u.money);
		d.addProperty("sessionid", u.sessionId);
		d.addProperty("accesstoken", u.accessToken);
		d.addProperty("xmppserver", state.xmppHost);
		d.addProperty("xmppport", state.xmppPort);
		d.addProperty("isnewreg", isNewReg);
		// the names ResponseParser.parseLoginInfo reads: the token, the chat server and the XMPP host
		d.addProperty("username", u.account);
		d.addProperty("access_token", u.accessToken);
		d.addProperty("xmpp_server", state.xmppHost);
		d.addProperty("xmpp_port", state.xmppPort);
		d.addProperty("server_host", state.xmppHost);
		d.addProperty("server_port", state.xmppPort);
		if (u.visitor) {
			d.addProperty("password", u.password);
		}
		return d;
	}

	/** A user as UserBrief reads one. */
	private JsonObject userBrief(State.User u, State.User viewer) {
		JsonObject o = new JsonObject();
		o.addProperty("uid", u.uid);
		o.addProperty("showid", u.showid);
		o.addProperty("nickname", u.nickname);
		o.addProperty("avatar", u.avatar);
		o.addProperty("gender", u.gender);
		o.addProperty("intro", "");
		State.Room room = state.rooms.get(u.uid);
		o.addProperty("roomid", room == null ? 0 : room.roomid);
		o.addProperty("live_status", room == null ? 0 : room.liveStatus);
		o.addProperty("relation", state.relation(viewer, u));
		return o;
	}

	/** A room as RoomItem.parseRoomList and UserBrief read one. */
	private JsonObject roomItem(State.Room room, State.User viewer) {
		State.User anchor = state.user(room.uid);
		JsonObject o = anchor == null ? new JsonObject() : userBrief(anchor, viewer);
		o.addProperty("roomid", room.roomid);
		o.addProperty("uid", room.uid);
		o.addProperty("live_status", room.liveStatus);
		o.addProperty("member_num", room.members.size());
		o.addProperty("visit_count", room.visits);
		o.addProperty("greeting", room.greeting);
		o.addProperty("location", anchor == null ? "" : anchor.location);
		o.addProperty("big_avatar", anchor == null ? "" : anchor.avatar);
		o.addProperty("tag", room.tags.isEmpty() ? "" : state.tags.getOrDefault(room.tags.iterator().next(), ""));
		return o;
	}

	private static JsonObject page(String key, List<JsonObject> items, int start, int num) {
		JsonArray a = new JsonArray();
		for (int i = Math.max(0, start); i < items.size() && i < start + num; i++) {
			a.add(items.get(i));
		}
		JsonObject d = new JsonObject();
		d.add(key, a);
		d.addProperty("is_next", start + num < items.size() ? 1 : 0);
		return d;
	}

	// ---- start-up

	private JsonObject notifyMedium(Request r) {
		JsonObject d = new JsonObject();
		d.addProperty("web_address", state.settings.getOrDefault("web_address", base + "/web"));
		return d;
	}

	private JsonObject notifications(Request r) throws State.Failure {
		State.User u = me(r);
		JsonObject d = new JsonObject();
		d.addProperty("dateline", System.currentTimeMillis() / 1000);
		d.addProperty("fans_num", u.fans.size());
		d.addProperty("follow_num", u.follows.size());
		d.addProperty("money", u.money);
		return d;
	}

	private JsonObject versionInfo(Request r) {
		JsonObject d = new JsonObject();
		d.addProperty("version", state.settings.getOrDefault("version", ""));
		d.addProperty("url", state.settings.getOrDefault("version_url", ""));
		d.addProperty("force", 0);
		// the settings' check compares the installed version with the latest one
		String current = r.str("version_str");
		String latest = state.settings.getOrDefault("version", "");
		d.addProperty("currentVersion", current == null ? "" : current);
		d.addProperty("latestVersion", latest.isEmpty() ? (current == null ? "" : current) : latest);
		d.addProperty("downloadUrl", state.settings.getOrDefault("version_url", ""));
		d.addProperty("needUpdate", !latest.isEmpty() && current != null && !latest.equals(current));
		d.addProperty("forceUpdate", false);
		return d;
	}

	private JsonObject activate(Request r) {
		String device = r.str("imei");
		synchronized (state) {
			state.activatedDevices.add(device == null ? "" : device);
		}
		return new JsonObject();
	}

	private JsonObject resourceVersion(Request r) {
		JsonObject d = new JsonObject();
		d.addProperty("version", state.resourceVersion);
		return d;
	}

	private JsonObject resource(Request r) {
		return JsonParser.parseString(state.resourceData).getAsJsonObject();
	}

	/** The vest switches of this build: viewStatus and rowAnchorNum, from the settings. */
	private JsonObject seasoning(Request r) {
		JsonObject d = new JsonObject();
		d.addProperty("viewStatus", Integer.parseInt(state.settings.getOrDefault("viewStatus", "0")));
		d.addProperty("rowAnchorNum", Integer.parseInt(state.settings.getOrDefault("rowAnchorNum", "2")));
		return d;
	}

	// ---- login, registration, find password

	private JsonObject sendCode(Request r) throws State.Failure {
		String mobile = r.str("mobile", "phone");
		String target = mobile != null && !mobile.isEmpty() ? mobile : r.str("account");
		if (target == null || target.isEmpty()) {
			throw new State.Failure(-1, "请输入手机号");
		}
		// type 2 finds a password: the account must exist
		if (r.num("type", 0) == 2 && state.findUser(target) == null) {
			throw new State.Failure(-1, "该账号不存在");
		}
		state.issueCode(target);
		return new JsonObject();
	}

	private JsonObject checkCode(Request r) throws State.Failure {
		String mobile = r.str("mobile", "phone");
		String account = r.str("account");
		String code = r.str("yz", "code");
		String target = state.checkCode(mobile, code) ? mobile : state.checkCode(account, code) ? account : null;
		if (target == null) {
			throw new State.Failure(-1, "验证码错误");
		}
		state.codes.remove(target);
		JsonObject d = new JsonObject();
		d.addProperty("token", state.issueResetToken(account != null ? account : mobile));
		return d;
	}

	private JsonObject editPassword(Request r) throws State.Failure {
		String account = r.str("account");
		String a = r.str("password");
		String b = r.str("token");
		// one of the two is the token that the checked code handed on, the other the new password
		String newPassword = account != null && account.equals(state.resetTokens.get(a)) ? b
				: account != null && account.equals(state.resetTokens.get(b)) ? a : null;
		if (newPassword == null) {
			throw new State.Failure(-1, "验证已失效，请重新获取验证码");
		}
		State.User u = state.findUser(account);
		if (u == null) {
			throw new State.Failure(-1, "该账号不存在");
		}
		if (newPassword.isEmpty()) {
			throw new State.Failure(-1, "请输入密码");
		}
		state.resetTokens.values().remove(account);
		u.password = newPassword;
		return new JsonObject();
	}

	/** Password login; with a token, the pass is the SMS code and a new number is registered. */
	private JsonObject login(Request r) throws State.Failure {
		String account = r.str("account");
		String pass = r.str("pass", "password");
		String salt = r.str("token");
		if (account == null || account.isEmpty()) {
			throw new State.Failure(-1, "请输入账号");
		}
		if (salt != null && state.checkCode(account, pass)) {
			state.codes.remove(account);
			State.User u = state.findUser(account);
			int isNew = 0;
			if (u == null) {
				u = state.addUser(account, null, "");
				u.mobile = account;
				isNew = 1;
			}
			u.secrets.add("mb" + salt + pass);
			state.openSession(u);
			return loginData(u, isNew);
		}
		return loginData(state.login(account, pass), 0);
	}

	private JsonObject register(Request r) throws State.Failure {
		String account = r.str("account");
		String pass = r.str("pass", "password");
		String nickname = r.str("nickname");
		if (account == null || account.isEmpty() || pass == null || pass.isEmpty()) {
			throw new State.Failure(-1, "请输入账号和密码");
		}
		if (nickname == null || nickname.trim().isEmpty()) {
			throw new State.Failure(-1, "请输入昵称");
		}
		State.User u = state.findUser(account);
		if (u != null && !u.acceptsPassword(pass)) {
			throw new State.Failure(-1, "该账号已注册");
		}
		if (state.nicknameTaken(nickname, u == null ? 0 : u.uid)) {
			throw new State.Failure(-1, "昵称已被使用");
		}
		if (u == null) {
			u = state.addUser(account, pass, nickname);
		}
		u.password = pass;
		u.nickname = nickname;
		u.gender = r.num("gender", u.gender);
		String location = r.str("location_full_str");
		if (location != null) {
			u.location = location;
		}
		state.openSession(u);
		return loginData(u, 0);
	}

	private JsonObject visitor(Request r) {
		State.User u = state.addUser(null, state.hex(6), "");
		u.account = "v" + u.uid;
		u.nickname = "游客" + u.showid;
		u.visitor = true;
		state.openSession(u);
		return loginData(u, 0);
	}

	/**
	 * Sign-in through another service: a code (or token) that the service's stand-in handed the app
	 * names the user's id there; a token this server handed out logs the same id in again. A new id
	 * makes an account; the XMPP password is the prefix and the id, as OpenfireConnector builds it.
	 */
	private JsonObject thirdParty(Request r, String prefix) throws State.Failure {
		String code = r.str("code");
		String id = r.str("account");
		String token = r.str("token", "accesstoken");
		State.User u;
		synchronized (state) {
			if (code != null && state.signIns.containsKey(code)) {
				id = state.signIns.remove(code);
			} else if (token != null && state.signIns.containsKey(token)) {
				id = state.signIns.remove(token);
			} else {
				u = state.findUser(prefix + ":" + id);
				if (u == null || token == null || !token.equals(u.thirdToken)) {
					throw new State.Failure(-1, "授权失败，请重新登录");
				}
			}
		}
		u = state.findUser(prefix + ":" + id);
		int isNew = 0;
		if (u == null) {
			u = state.addUser(prefix + ":" + id, null, r.str("nickname"));
			u.gender = r.num("gender", 0);
			isNew = 1;
		}
		u.secrets.add(prefix + id);
		u.thirdToken = state.hex(16);
		state.openSession(u);
		JsonObject d = loginData(u, isNew);
		d.addProperty("open_id", id);
		d.addProperty("union_id", id);
		d.addProperty("access_token", u.thirdToken);
		d.addProperty("refresh_token", u.thirdToken);
		return d;
	}

	/** v2/users/mobile/{uid}/bind binds the signed-in user's phone with the code sent to it; .../unbind frees it. */
	private JsonObject bindMobile(Request r) throws State.Failure {
		State.User u = me(r);
		String phone = r.str("phone", "mobile");
		if (r.path.endsWith("/unbind")) {
			u.mobile = null;
			return new JsonObject();
		}
		if (!state.checkCode(phone, r.str("code", "yz"))) {
			throw new State.Failure(-1, "验证码错误");
		}
		State.User other = state.findUser(phone);
		if (other != null && other != u) {
			throw new State.Failure(-1, "该手机号已绑定其他账号");
		}
		state.codes.remove(phone);
		u.mobile = phone;
		JsonObject d = new JsonObject();
		d.addProperty("mobile", phone);
		return d;
	}

	private JsonObject verifyAccount(Request r) throws State.Failure {
		String key = r.str("key", "value");
		String type = r.str("type");
		if (key == null || key.trim().isEmpty()) {
			throw new State.Failure(-1, "nickname".equals(type) ? "请输入昵称" : "请输入账号");
		}
		if ("nickname".equals(type) ? state.nicknameTaken(key, 0) : state.findUser(key) != null) {
			throw new State.Failure(-1, "nickname".equals(type) ? "昵称已被使用" : "该账号已注册");
		}
		return new JsonObject();
	}

	private JsonObject logout(Request r) throws State.Failure {
		State.User u = me(r);
		u.sessionId = 0;
		u.accessToken = null;
		return new JsonObject();
	}

	// ---- settings, juvenile mode, account removal

	/** A feedback note; an empty one is refused. */
	private JsonObject feedback(Request r) throws State.Failure {
		String note = r.str("note");
		if (note == null || note.trim().isEmpty()) {
			throw new State.Failure(-1, "请输入您的意见或建议");
		}
		synchronized (state) {
			state.feedback.add(note);
		}
		return new JsonObject();
	}

	/** .../{uid}/status reads the private-message limit, .../{uid}/block sets it from "status". */
	private JsonObject privateMessage(Request r) throws State.Failure {
		State.User u = me(r);
		JsonObject d = new JsonObject();
		synchronized (state) {
			if (r.path.endsWith("/block")) {
				u.chatLimited = Boolean.parseBoolean(r.str("status"));
			}
			d.addProperty("success", u.chatLimited);
		}
		return d;
	}

	/** supervise turns juvenile mode on with a password; the others check that password. */
	private JsonObject supervision(Request r) throws State.Failure {
		State.User u = me(r);
		String action = r.segments[r.segments.length - 1];
		String password = r.str("password");
		boolean success;
		synchronized (state) {
			switch (action) {
				case "supervise":
					success = password != null && !password.isEmpty();
					if (success) {
						u.supervisionPassword = password;
					}
					break;
				case "cancelSupervision":
					success = password != null && password.equals(u.supervisionPassword);
					if (success) {
						u.supervisionPassword = null;
					}
					break;
				case "authentation":
					success = password != null && password.equals(u.supervisionPassword);
					break;
				case "changePassword":
					success = password != null && !password.isEmpty()
							&& u.supervisionPassword != null && u.supervisionPassword.equals(r.str("oldPassword"));
					if (success) {
						u.supervisionPassword = password;
					}
					break;
				default:
					throw new State.Failure(-1, "no such action: " + action);
			}
		}
		JsonObject d = new JsonObject();
		d.addProperty("success", success);
		return d;
	}

	/** .../{uid}/userWealth tells the balance; .../{uid}/delete removes the account once the code checks. */
	private JsonObject deleteAccount(Request r) throws State.Failure {
		State.User u = me(r);
		JsonObject d = new JsonObject();
		if (r.path.endsWith("/userWealth")) {
			d.addProperty("wealth", u.money);
			return d;
		}
		String phone = r.str("phone");
		if (!state.checkCode(phone, r.str("code"))) {
			throw new State.Failure(-1, "验证码错误");
		}
		synchronized (state) {
			state.codes.remove(phone);
			state.users.remove(u.uid);
			state.rooms.remove(u.uid);
		}
		return d;
	}

	// ---- profile

	private JsonObject updateProfile(Request r) throws State.Failure {
		State.User u = me(r);
		String fields = r.str("field");
		for (String f : fields == null ? new String[0] : fields.split(",")) {
			switch (f) {
				case "username":
				case "nickname":
					String nick = r.str(f);
					if (nick == null || nick.trim().isEmpty()) {
						throw new State.Failure(-1, "请输入昵称");
					}
					if (state.nicknameTaken(nick, u.uid)) {
						throw new State.Failure(-1, "昵称已被使用");
					}
					u.nickname = nick;
					break;
				case "gender":
					u.gender = r.num("gender", u.gender);
					break;
				case "location":
					u.location = r.str("location");
					break;
				case "pass":
					u.password = r.str("pass");
					break;
			}
		}
		if (r.files.containsKey("image")) {
			u.avatar = base + "/avatar/" + u.uid + "?v=" + state.nextMessageId();
		}
		JsonObject d = userBrief(u, u);
		d.addProperty("avatar", u.avatar);
		return d;
	}

	private JsonObject profile(Request r) throws State.Failure {
		State.User viewer = me(r);
		int fuid = r.num("fuid", viewer.uid);
		State.User u = state.user(fuid);
		if (u == null) {
			throw new State.Failure(-1, "该用户不存在");
		}
		JsonObject d = userBrief(u, viewer);
		d.addProperty("fans_num", u.fans.size());
		d.addProperty("follow_num", u.follows.size());
		d.addProperty("location", u.location);
		if (u == viewer) {
			d.addProperty("money", u.money);
			d.addProperty("mobile", u.mobile == null ? "" : u.mobile);
		}
		return d;
	}

	// ---- hall, search, follows

	private JsonObject roomsByTag(Request r) {
		int tag = r.num("tag_id", 0);
		if (r.segments.length > 3 && r.segments[3].matches("-?\\d+")) {
			tag = Integer.parseInt(r.segments[3]);
		}
		State.User viewer = meOrNull(r);
		List<JsonObject> items = new java.util.ArrayList<>();
		for (State.Room room : state.roomsWithTag(tag)) {
			items.add(roomItem(room, viewer));
		}
		JsonObject d = page("rooms", items, r.num("startindex", 0), r.num("recordnum", 20));
		d.add("posters", new JsonArray());
		d.addProperty("location", 0);
		// the hall's sections: each tag the server holds, with its rooms
		JsonArray themes = new JsonArray();
		for (Map.Entry<Integer, String> t : state.tags.entrySet()) {
			JsonObject theme = new JsonObject();
			theme.addProperty("typeid", t.getKey());
			theme.addProperty("title", t.getValue());
			JsonArray rooms = new JsonArray();
			for (State.Room room : state.roomsWithTag(t.getKey())) {
				rooms.add(roomItem(room, viewer));
			}
			theme.add("rooms", rooms);
			themes.add(theme);
		}
		d.add("themelist", themes);
		return d;
	}

	/** Enters a room (RoomDetail.parse reads the answer): the viewer joins its members; the chat server is the XMPP stand-in. */
	private JsonObject enterRoom(Request r) throws State.Failure {
		State.User u = me(r);
		JsonObject d = new JsonObject();
		synchronized (state) {
			State.Room room = state.rooms.get(r.num("roomid", 0));
			if (room == null) {
				throw new State.Failure(-1, "该直播间不存在");
			}
			State.User anchor = state.user(room.uid);
			room.members.add(u.uid);
			room.visits++;
			d.addProperty("uid", u.uid);
			d.addProperty("nickname", u.nickname);
			d.addProperty("avatar", u.avatar);
			d.addProperty("money", u.money);
			d.addProperty("member_num", String.valueOf(room.members.size()));
			d.addProperty("relation", anchor == null ? 0 : state.relation(u, anchor));
			d.addProperty("shall_serv_ip", state.xmppHost);
			d.addProperty("shall_serv_port", state.xmppPort);
			d.addProperty("shall_serv_domain", state.xmppHost);
			JsonArray anchors = new JsonArray();
			if (anchor != null) {
				JsonObject a = new JsonObject();
				a.addProperty("anchor_uid", anchor.uid);
				a.addProperty("anchor_nickname", anchor.nickname);
				a.addProperty("anchor_avatar", anchor.avatar);
				a.addProperty("showid", anchor.showid);
				a.addProperty("greetings", room.greeting);
				anchors.add(a);
			}
			d.add("anchor", anchors);
		}
		return d;
	}

	private JsonObject searchRooms(Request r) {
		State.User viewer = meOrNull(r);
		List<JsonObject> items = new java.util.ArrayList<>();
		for (State.Room room : state.searchRooms(r.str("keyword"))) {
			items.add(roomItem(room, viewer));
		}
		return page("rooms", items, r.num("startindex", 0), r.num("recordnum", 20));
	}

	private JsonObject posters(Request r) {
		JsonObject d = new JsonObject();
		d.add("posters", new JsonArray());
		State.Room room = state.rooms.get(r.num("roomid", 0));
		JsonArray members = new JsonArray();
		if (room != null) {
			for (State.User u : state.usersOf(room.members)) {
				members.add(userBrief(u, null));
			}
		}
		d.add("members", members);
		return d;
	}

	private JsonObject searchUsers(Request r) throws State.Failure {
		State.User viewer = me(r);
		List<JsonObject> items = new java.util.ArrayList<>();
		for (State.User u : state.searchUsers(r.str("keyword"))) {
			items.add(userBrief(u, viewer));
		}
		return page("members", items, r.num("startindex", 0), r.num("recordnum", 20));
	}

	/** type 1 follows fuid, any other type stops following. */
	private JsonObject follow(Request r) throws State.Failure {
		State.User u = me(r);
		int fuid = r.num("fuid", 0);
		if (fuid == u.uid) {
			throw new State.Failure(-1, "不能关注自己");
		}
		state.follow(u, fuid, r.num("type", 1) == 1);
		JsonObject d = new JsonObject();
		d.addProperty("relation", state.relation(u, state.user(fuid)));
		d.addProperty("isAnchor", state.rooms.get(fuid) == null ? 0 : 1);
		return d;
	}

	// ---- photos and blacklist

	/** A photo as AlbumPhoto reads one. */
	private JsonObject photo(State.Photo p, State.User viewer) {
		State.User owner = state.user(p.uid);
		JsonObject o = new JsonObject();
		o.addProperty("pid", p.pid);
		o.addProperty("uid", p.uid);
		o.addProperty("url", p.url);
		o.addProperty("big_url", p.url);
		o.addProperty("note", p.note);
		o.addProperty("tags", p.tags);
		o.addProperty("duration", p.duration);
		o.addProperty("dateline", p.dateline);
		o.addProperty("praise_num", p.praisedBy.size());
		o.addProperty("comment_num", p.comments.size());
		o.addProperty("praised", viewer != null && p.praisedBy.contains(viewer.uid) ? 1 : 0);
		o.addProperty("nickname", owner == null ? "" : owner.nickname);
		o.addProperty("avatar", owner == null ? "" : owner.avatar);
		o.addProperty("gender", owner == null ? 0 : owner.gender);
		return o;
	}

	/** The picture is the request's file part; the photo joins the sender's album. */
	private JsonObject uploadPhoto(Request r) throws State.Failure {
		State.User u = me(r);
		if (r.files.isEmpty()) {
			throw new State.Failure(-1, "请选择照片");
		}
		JsonObject d = new JsonObject();
		synchronized (state) {
			State.Photo p = state.addPhoto(u, r.files.values().iterator().next(), base);
			p.note = r.str("note") == null ? "" : r.str("note");
			p.tags = r.str("tags") == null ? "" : r.str("tags");
			p.duration = r.num("duration", 0);
			d.addProperty("pid", p.pid);
			d.addProperty("url", p.url);
		}
		return d;
	}

	private JsonObject album(Request r) throws State.Failure {
		State.User viewer = me(r);
		int fuid = r.num("fuid", 0) > 0 ? r.num("fuid", 0) : viewer.uid;
		List<JsonObject> items = new java.util.ArrayList<>();
		synchronized (state) {
			for (State.Photo p : state.albumOf(fuid)) {
				items.add(photo(p, viewer));
			}
		}
		return page("album", items, r.num("startindex", 0), r.num("recordnum", 20));
	}

	private JsonObject photoComments(Request r) throws State.Failure {
		me(r);
		List<JsonObject> items = new java.util.ArrayList<>();
		synchronized (state) {
			for (State.Comment c : state.photo(r.num("rid", r.num("pid", 0))).comments) {
				State.User a = state.user(c.uid);
				State.User b = state.user(c.toUid);
				JsonObject o = new JsonObject();
				o.addProperty("cid", c.cid);
				o.addProperty("auid", c.uid);
				o.addProperty("anickname", a == null ? "" : a.nickname);
				o.addProperty("avatar", a == null ? "" : a.avatar);
				o.addProperty("buid", c.toUid);
				o.addProperty("bnickname", b == null ? "" : b.nickname);
				o.addProperty("note", c.note);
				o.addProperty("dateline", c.dateline);
				items.add(o);
			}
		}
		return page("messages", items, r.num("startindex", 0), r.num("recordnum", 20));
	}

	private JsonObject commentPhoto(Request r) throws State.Failure {
		State.User u = me(r);
		String note = r.str("note");
		if (note == null || note.trim().isEmpty()) {
			throw new State.Failure(-1, "评论内容不能为空");
		}
		JsonObject d = new JsonObject();
		synchronized (state) {
			State.Photo p = state.photo(r.num("pid", r.num("rid", 0)));
			State.Comment c = new State.Comment();
			c.cid = state.nextMessageId();
			c.uid = u.uid;
			c.toUid = r.num("buid", 0);
			c.note = note;
			c.dateline = System.currentTimeMillis() / 1000;
			p.comments.add(c);
			d.addProperty("cid", c.cid);
		}
		return d;
	}

	/** praisephoto, deleteimage (own photos only), reportimage and the downloads, on objectid. */
	private JsonObject interact(Request r) throws State.Failure {
		State.User u = me(r);
		String type = r.str("type");
		JsonObject d = new JsonObject();
		synchronized (state) {
			State.Photo p = state.photo(r.num("objectid", 0));
			if ("praisephoto".equals(type)) {
				if (!p.praisedBy.add(u.uid)) {
					throw new State.Failure(-1, "已经赞过了");
				}
			} else if ("deleteimage".equals(type) || "delete_act_image".equals(type)) {
				if (p.uid != u.uid) {
					throw new State.Failure(-1, "只能删除自己的照片");
				}
				state.photos.remove(p.pid);
				state.downloads.remove("photos/" + p.pid + ".jpg");
			} else if (type != null && type.startsWith("report")) {
				p.reports.add(u.uid + ":" + type + ":" + (r.str("note") == null ? "" : r.str("note")));
			} else if (!"download".equals(type) && !"download_act".equals(type)) {
				throw new State.Failure(-1, "不支持的操作");
			}
			d.addProperty("praise_num", p.praisedBy.size());
		}
		return d;
	}

	private JsonObject blacklist(Request r) throws State.Failure {
		State.User u = me(r);
		List<JsonObject> items = new java.util.ArrayList<>();
		for (State.User f : state.usersOf(u.blacklist)) {
			items.add(userBrief(f, u));
		}
		return page("blockusers", items, r.num("startindex", 0), r.num("recordnum", 20));
	}

	/** type 1 puts fuid on the sender's blacklist, type 2 takes it off. */
	private JsonObject block(Request r) throws State.Failure {
		State.User u = me(r);
		int fuid = r.num("fuid", 0);
		if (state.user(fuid) == null || fuid == u.uid) {
			throw new State.Failure(-1, "该用户不存在");
		}
		synchronized (state) {
			if (r.num("type", 1) == 2) {
				u.blacklist.remove(fuid);
			} else {
				u.blacklist.add(fuid);
			}
		}
		return new JsonObject();
	}

	/** type 1 the users fuid follows, type 2 its fans, type 3 its blacklist. */
	private JsonObject friends(Request r) throws State.Failure {
		State.User viewer = me(r);
		State.User u = state.user(r.num("fuid", 0) > 0 ? r.num("fuid", 0) : viewer.uid);
		if (u == null) {
			throw new State.Failure(-1, "该用户不存在");
		}
		int type = r.num("type", 1);
		List<JsonObject> items = new java.util.ArrayList<>();
		for (State.User f : state.usersOf(type == 2 ? u.fans : type == 3 ? u.blacklist : u.follows)) {
			items.add(userBrief(f, viewer));
		}
		return page("members", items, r.num("startindex", 0), r.num("recordnum", 20));
	}
	// ---- wallet and store

	private JsonObject balances(State.User u) {
		JsonObject d = new JsonObject();
		d.addProperty("money", u.money);
		d.addProperty("diamond", u.diamonds);
		d.addProperty("diamonds", u.diamonds);
		d.addProperty("goldingot", u.goldingot);
		return d;
	}

	/** The balances, the pay channels as Product reads them, and the conversions of each currency. */
	private JsonObject payChannels(Request r) throws State.Failure {
		State.User u = me(r);
		JsonObject d;
		JsonArray products = new JsonArray();
		JsonArray convert = new JsonArray();
		JsonArray goldingotConvert = new JsonArray();
		synchronized (state) {
			d = balances(u);
			for (State.Offer o : state.payChannels) {
				JsonObject p = new JsonObject();
				p.addProperty("productid", o.id);
				p.addProperty("type", o.id);
				p.addProperty("name", o.name);
				p.addProperty("subcategory", o.category);
				p.addProperty("button", "充值");
				p.addProperty("image", "");
				products.add(p);
			}
			for (State.Offer o : state.conversions) {
				JsonObject c = new JsonObject();
				c.addProperty("c_id", o.id);
				c.addProperty(o.currency == 2 ? "goldingot" : "diamond", o.price);
				c.addProperty("money", o.value);
				(o.currency == 2 ? goldingotConvert : convert).add(c);
			}
		}
		d.addProperty("wealthgrade", 0);
		d.add("products", products);
		d.add("convert", convert);
		d.add("goldingot_convert", goldingotConvert);
		return d;
	}

	/** The amounts a channel offers, as RechargeInfo reads them. */
	private JsonObject rechargeValues(Request r) throws State.Failure {
		me(r);
		JsonArray list = new JsonArray();
		synchronized (state) {
			for (State.Offer o : state.rechargeValues) {
				JsonObject v = new JsonObject();
				v.addProperty("productid", o.id);
				v.addProperty("money", o.price);
				v.addProperty("gold", o.value);
				list.add(v);
			}
		}
		JsonObject d = new JsonObject();
		d.add("recharge_list", list);
		return d;
	}

	/** Opens an order for the pay SDK: ret 0 and the order text; the money comes only once it is paid. */
	private JsonObject payOrder(Request r) throws State.Failure {
		State.User u = me(r);
		String order = state.openOrder(u);
		JsonObject d = new JsonObject();
		d.addProperty("ret", 0);
		d.addProperty("retMsg", order);
		d.addProperty("retmsg", order);
		d.addProperty("prepayId", order);
		return d;
	}

	/** Converts by c_id; a short balance is refused and changes nothing. */
	private JsonObject exchange(Request r) throws State.Failure {
		State.User u = me(r);
		state.convert(u, r.num("c_id", 0));
		synchronized (state) {
			return balances(u);
		}
	}

	private JsonObject buyProp(Request r) throws State.Failure {
		State.User u = me(r);
		state.buyProp(u, r.num("admin_pid", 0));
		synchronized (state) {
			if (r.num("used", 0) == 1) {
				u.usedProp = r.num("admin_pid", 0);
			}
			return balances(u);
		}
	}

	/** A store purchase by the prop id under the given name; a short balance is refused (-2). */
	private JsonObject buy(Request r, String idName) throws State.Failure {
		State.User u = me(r);
		state.buyProp(u, r.num(idName, 0));
		synchronized (state) {
			return balances(u);
		}
	}

	/** The store (v2/mall/{uid}): the balance and the vehicles (category 3), guards (4) and VIP (5) for sale. */
	private JsonObject mall(Request r) throws State.Failure {
		State.User u = me(r);
		JsonArray vehicles = new JsonArray();
		JsonArray wards = new JsonArray();
		JsonArray vips = new JsonArray();
		synchronized (state) {
			for (State.Offer o : state.storeProps.values()) {
				JsonObject p = new JsonObject();
				if (o.category == 5) {
					JsonObject product = new JsonObject();
					product.addProperty("productid", o.id);
					product.addProperty("spend", o.price);
					product.addProperty("duration", o.value);
					product.addProperty("p_name", o.name);
					JsonArray products = new JsonArray();
					products.add(product);
					products.add(product.deepCopy());
					p.addProperty("vip", o.id);
					p.addProperty("name", o.name);
					p.add("products", products);
					vips.add(p);
					continue;
				}
				p.addProperty("admin_pid", o.id);
				p.addProperty("name", o.name);
				p.addProperty("price", o.price);
				p.addProperty("duration", o.value);
				p.addProperty("renew_pid", o.id);
				p.addProperty("renew_price", o.price);
				p.addProperty("descr", o.name);
				p.addProperty("pic_url", "");
				p.addProperty("unit", "天");
				p.addProperty("remain", u.props.containsKey(o.id) ? String.valueOf(u.props.get(o.id)) : "");
				if (o.category == 3) {
					vehicles.add(p);
				} else if (o.category == 4) {
					wards.add(p);
				}
			}
		}
		JsonObject d = balances(u);
		d.addProperty("current_pid", u.usedProp);
		d.add("vehicles", vehicles);
		d.add("wards", wards);
		d.add("vips", vips);
		return d;
	}

	/** One's props: each with how many are held and whether it is in use. */
	private JsonObject myProps(Request r) throws State.Failure {
		State.User u = me(r);
		JsonArray props = new JsonArray();
		synchronized (state) {
			for (Map.Entry<Integer, Integer> e : u.props.entrySet()) {
				State.Offer o = state.storeProps.get(e.getKey());
				JsonObject p = new JsonObject();
				p.addProperty("admin_pid", e.getKey());
				p.addProperty("name", o == null ? "" : o.name);
				p.addProperty("category", o == null ? 0 : o.category);
				p.addProperty("own_num", e.getValue());
				p.addProperty("valid", o == null ? 0 : o.value);
				p.addProperty("used", u.usedProp == e.getKey() ? 1 : 0);
				props.add(p);
			}
		}
		JsonObject d = balances(u);
		d.add("props", props);
		return d;
	}
}
