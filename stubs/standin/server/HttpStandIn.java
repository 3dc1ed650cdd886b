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
		/** The text a success answer carries in its status, where the app shows the server's. */
		String message = "";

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
		/** The answer's "data": an object, or a list where the app reads the data as one. */
		JsonElement answer(Request r) throws State.Failure;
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
		endpoints.put("serv_getnotifsys.php", this::systemNotices);
		endpoints.put("serv_gethalltaskext.php", this::dailyReward);
		endpoints.put("serv_rewardhalltaskext.php", this::takeDailyReward);
		endpoints.put("serv_get_specialnews.php", this::specialNews);
		endpoints.put("v2/homepage/versionInfo", this::versionInfo);
		endpoints.put("serv_activate.php", this::activate);
		endpoints.put("v2/resource/version", this::resourceVersion);
		endpoints.put("v2/resource", this::resource);
		endpoints.put("v2/pcsuiteservice/resource/version", this::pcResourceVersion);
		endpoints.put("v2/pcsuiteservice/resource/*", this::pcResource);
		endpoints.put("v2/analytics/setting", this::analyticsSetting);
		endpoints.put("v2/analytics/files", this::analyticsFiles);
		endpoints.put("v2/emoji", this::emojis);
		endpoints.put("v2/yrooms/bubble/def", this::bubbleDefs);
		endpoints.put("v2/yrooms/bubble", r -> {
			State.User u = me(r);
			synchronized (state) {
				u.bubble = r.num("id", 0);
			}
			return new JsonObject();
		});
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
		endpoints.put("serv_getprofile_achieve.php", this::achievements);
		endpoints.put("v2/users/*/achievement", this::achievementLooks);
		endpoints.put("serv_getsystags.php", this::hobbies);
		// hall, search, follows
		endpoints.put("v2/homepage/rooms", this::roomsByTag);
		endpoints.put("v2/homepage/themerooms", this::roomsByTag);
		endpoints.put("v2/homepage/searchroom", this::searchRooms);
		endpoints.put("v2/yrooms/posters", this::posters);
		endpoints.put("serv_searchuser.php", this::searchUsers);
		endpoints.put("serv_updatefriendship.php", this::follow);
		endpoints.put("serv_user_attention.php", this::friendsNews);
		endpoints.put("serv_getfriends.php", this::friends);
		endpoints.put("serv_update_pushswitch.php", this::pushSwitch);
		// the live room
		endpoints.put("serv_enterroom_shall.php", this::enterRoom);
		endpoints.put("serv_interact_shall.php", this::roomAction);
		endpoints.put("serv_givegift_shall.php", this::giveGift);
		endpoints.put("v2/users/money", this::money);
		endpoints.put("serv_getvisiters_shall.php", this::roomUsers);
		endpoints.put("serv_getprofile_room.php", this::roomProfile);
		endpoints.put("serv_rcvgift_shall.php", this::giftsReceived);
		endpoints.put("serv_getusergiftsbyrank.php", this::giftsByRank);
		endpoints.put("serv_getusergifts.php", this::userGifts);
		endpoints.put("v2/yrooms/*/flyscreen", this::danmu);
		endpoints.put("v2/yrooms/*/initialRooms", this::initialRoom);
		endpoints.put("v2/yrooms/banner/*", this::giftBanner);
		endpoints.put("v2/rooms/*/members/users", this::roomAudience);
		endpoints.put("v2/rooms/*/members/visitors/*", this::roomManagers);
		endpoints.put("v2/yrooms/attack/*", this::attacks);
		endpoints.put("v2/pk/cancelAttack/*", this::cancelAttack);
		endpoints.put("v2/yrooms/chest", this::chest);
		endpoints.put("coreservice/adminAnchorSong/song/getSongListByRoomid.do", this::songs);
		endpoints.put("coreservice/custAnchorSong/song/custPointSong.do", this::pointSong);
		endpoints.put("coreservice/custAnchorSong/song/custPointSongsList.do", this::pointedSongs);
		endpoints.put("v2/yrooms/*/sendflower", this::sendFlower);
		endpoints.put("v2/yrooms/decoration/set", this::decoration);
		endpoints.put("v2/rooms/setting", r -> {
			State.User u = me(r);
			synchronized (state) {
				u.roomPosterDisplay = Boolean.parseBoolean(r.str("roomposter_display"));
			}
			return new JsonObject();
		});
		// going live: the anchor's room, the push address, beauty and effects, the end of the live
		endpoints.put("v2/yrooms/getRoomidBeforeShow", this::roomBeforeShow);
		endpoints.put("v2/yrooms/*/pk/status", this::pushStatus);
		endpoints.put("v2/yrooms/*/anchorBeautyParam", this::beautyParams);
		endpoints.put("v2/song/search", this::searchLibrary);
		endpoints.put("v2/song/*", this::librarySong);
		endpoints.put("v2/yrooms/*/arAnimation", this::arAnimation);
		endpoints.put("v2/users/pcoftoken/*", this::effectsToken);
		endpoints.put("serv_update_livestatus.php", this::updateLiveStatus);
		// photos, album, comments, reports; blacklist
		endpoints.put("serv_uploadphoto.php", this::uploadPhoto);
		endpoints.put("serv_upload4chat.php", this::uploadForChat);
		endpoints.put("serv_getgift_detail.php", this::chatGifts);
		endpoints.put("serv_sendgiftwithoutroom.php", this::chatGift);
		endpoints.put("serv_getalbum.php", this::album);
		endpoints.put("serv_getalbumcomment.php", this::photoComments);
		endpoints.put("serv_commentalbum.php", this::commentPhoto);
		endpoints.put("serv_interact.php", this::interact);
		endpoints.put("serv_getinteractusers.php", this::praisers);
		endpoints.put("serv_getletterusers.php", this::messageBox);
		endpoints.put("serv_user_comment_lists.php", this::commentsOnMine);
		endpoints.put("serv_delete_usercomment.php", this::deleteCommentOnMine);
		endpoints.put("serv_getblacklist.php", this::blacklist);
		endpoints.put("serv_manageblacklist.php", this::block);
		endpoints.put("v2/users/mobile", this::bindMobile);
		endpoints.put("v2/users/delete/smsVerify/send", this::sendCode);
		// settings, juvenile mode, account removal
		endpoints.put("v2/users/privateMessage", this::privateMessage);
		endpoints.put("v2/users/usersupervisions", this::supervision);
		endpoints.put("v2/users/delete", this::deleteAccount);
		endpoints.put("v2/users/customerServiceInfo", this::customerService);
		endpoints.put("v2/users/extendibleFunction/SAVE_USER_INFO", this::clientInfo);
		// wallet: recharge channels, pay orders, conversion; the store and one's props
		endpoints.put("serv_getsysproducts.php", this::payChannels);
		endpoints.put("serv_getandroid_rechargelist.php", this::rechargeValues);
		endpoints.put("serv_android_recharge.php", this::cardRecharge);
		endpoints.put("serv_get_androidrecharge_result.php", this::cardRechargeResult);
		endpoints.put("v2/pay/alipay/app/channel", this::payOrder);
		endpoints.put("v2/pay/weixin/app/channel", this::payOrder);
		endpoints.put("v2/pay/order", this::payOrder);
		endpoints.put("serv_exchangediamond.php", this::exchange);
		endpoints.put("serv_buyprop.php", this::buyProp);
		endpoints.put("serv_getprofile_prop.php", this::myProps);
		endpoints.put("serv_getprop_shall.php", this::roomProps);
		endpoints.put("v2/games/redpacket/gamesettings", r -> redPacketSettings());
		endpoints.put("v2/games/redpacket/rooms/*/packetgames", this::sendRedPacket);
		endpoints.put("v2/games/redpacket/rooms/*/packetgames/*/packets", this::redPacketShares);
		endpoints.put("v2/mall", this::mall);
		endpoints.put("v2/mall/buyvehicle", r -> {
			JsonObject d = buy(r, "adminPropId");
			r.message = "购买成功";
			return d;
		});
		endpoints.put("v2/mall/buyvip", r -> { // a short balance is -300 as its callers (request 200043) read it
			try {
				return buy(r, "product_id");
			} catch (State.Failure f) {
				throw f.code == -2 ? new State.Failure(-300, f.getMessage()) : f;
			}
		});
		endpoints.put("serv_getvipdetail.php", this::vipDetail);
		endpoints.put("serv_buy_vip.php", this::buyVip);
		endpoints.put("serv_getprops.php", this::myProps);
		endpoints.put("serv_getprop_detail.php", this::propDetail);
		endpoints.put("serv_applyprop.php", this::useProp);
		endpoints.put("v2/users/*/userProps", this::tickets);
		endpoints.put("v2/medalservice/medals", this::medals);
		endpoints.put("v2/medalservice/medals/*/manage", this::manageMedal);
		endpoints.put("serv_vip_exchange_gold.php", this::exchangeVip);
		endpoints.put("serv_get_auctionlist.php", this::glory);
		endpoints.put("v2/prettyno/my", this::prettyNumbers);
		endpoints.put("v2/prettyno/my/ind", this::prettyNumberInUse);
		endpoints.put("v2/prettyno/useno", r -> usePrettyNumber(r, true));
		endpoints.put("v2/prettyno/cancelno", r -> usePrettyNumber(r, false));
		endpoints.put("v2/prettyno/renew/*", this::renewPrettyNumber);
		endpoints.put("serv_syssetup.php", this::feedback);
		// rankings and armies
		endpoints.put("v2/homepage/ranks/rankDef", this::rankBoards);
		endpoints.put("v2/homepage/ranks/rankInfo", this::rankPage);
		endpoints.put("serv_getfans_contribution.php", this::fanContributions);
		endpoints.put("armyservice/armygroupmemberinfo/baseinfo", this::armyHome);
		endpoints.put("armyservice/armygroupmemberinfo/getArmyGroupMemberInfo.do", this::armyOfUser);
		endpoints.put("armyservice/custarmygrouprank/weekrank", this::armyWeekRank);
		endpoints.put("armyservice/armygroupinfo/checkcreatearmygroup.do", this::armyCheckCreate);
		endpoints.put("armyservice/armygroupinfo/saveCustArmyGroupInfo.do", this::armyCreate);
		endpoints.put("armyservice/armygroupinfo/config", this::armyConfig);
		endpoints.put("armyservice/armygroupinfo/updatearmygroupname.do", this::armyRename);
		endpoints.put("armyservice/armygroupinfo/exitarmygroup.do", this::armyLeave);
		endpoints.put("armyservice/armygroupmemberinfo/updatearmygroupmemberarmyrole.do", this::armyRole);
		endpoints.put("armyservice/armygroupinfo/updatearmygroupstatus.do", this::armyDismiss);
		endpoints.put("armyservice/armygroupinfo/getarmygrouplist.do", this::armyList);
		endpoints.put("armyservice/armygroupinfo/searcharmygroup.do", this::armySearch);
		endpoints.put("armyservice/armygroupinfo/getarmygroupjoin.do", this::armyPage);
		endpoints.put("armyservice/armygroupinfo/updateCustArmyGroupInfoAnnouncement.do", this::armyAnnouncement);
		endpoints.put("armyservice/armygroupinfo/updateisShowBadge.do", this::armyShowBadge);
		endpoints.put("armyservice/custarmygrouprank/memberrank", this::armyMemberRank);
		endpoints.put("armyservice/custarmygrouprank/occupyanchor", this::armyGuardedAnchors);
		endpoints.put("armyservice/custarmygrouprank/occupyarmy/*", this::armiesGuardingRoom);
		// fan (true-love) groups
		endpoints.put("v2/users/fansGroup/infos", this::fanGroupsOf);
		endpoints.put("v2/users/fansGroup/members", this::fanGroupMembers);
		endpoints.put("v2/users/fansGroup/join", this::fanGroupJoin);
		endpoints.put("v2/users/fansGroup/info", this::fanGroupInfo);
		endpoints.put("v2/users/fansGroup/ownInfo", this::fanGroupInfo);
		endpoints.put("v2/users/fansGroup/setDefault", this::fanGroupDefault);
		endpoints.put("v2/users/fansGroup/modifyName", this::fanGroupRename);
		endpoints.put("v2/users/fansGroup/groupAndMemberCount", this::fanGroupCounts);
		// an activity's discussion
		endpoints.put("serv_gethallactcomment.php", this::discussion);
		endpoints.put("serv_commenthall.php", this::discuss);
		// activities, their voters and the messages to their participants; dance partners
		endpoints.put("serv_getactivities.php", this::activities);
		endpoints.put("serv_getactvoters.php", this::activityVoters);
		endpoints.put("serv_commentact.php", this::commentActivity);
		endpoints.put("serv_dp_mine_get.php", this::partners);
		endpoints.put("serv_dp_update_relation.php", this::changePartnership);
		endpoints.put("serv_dp_trend_get.php", this::partnerInvitations);
		endpoints.put("serv_dp_reply_request.php", this::changePartnership);
		// auctions
		endpoints.put("serv_getsysgifts.php", this::giftPage);
		endpoints.put("serv_getauctiongift.php", this::auctionInfo);
		endpoints.put("serv_auctiongift.php", this::auctionBid);
		endpoints.put("armyservice/custarmygroupmemberapply/savearmygroupmemberapply.do", this::armyApply);
		endpoints.put("armyservice/custarmygroupmemberapply/armyGroupMemberApply.do", this::armyApplicants);
		endpoints.put("armyservice/custarmygroupmemberapply/updatearmygroupmemberapplystatus.do", this::armyDecide);
		endpoints.put("armyservice/armygroupmemberinfo/listandconvalue", this::armyMembers);
		endpoints.put("armyservice/custarmygroupreward/custarmygrouprewardlist.do", this::armyRewards);
		endpoints.put("armyservice/custarmygroupreward/updatecustarmyrewardsentgift.do", this::armyReward);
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
			if (e == null) {
				// a room's own paths (v2/yrooms/12/pk/status) are kept under "*" for the number
				e = endpoints.get(r.path.replaceAll("/\\d+(?=/|$)", "/*"));
			}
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
			JsonElement data = e.answer(r);
			reply = status(0, r.message, data);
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
	private static JsonObject status(int code, String message, JsonElement data) {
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
		if (type != null && type.startsWith("multipart/") && type.contains("boundary=")) {
			text = parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""), r.files);
		} else if (body.length > 2 && body[0] == '-' && body[1] == '-') {
			// BaseHttpRequest names its multipart body "application/text" or a bare "multipart/form-data": the boundary is its first line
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
		// the find tab's rows and the other feature switches, as the server is set up
		d.addProperty("search_switch", state.settings.getOrDefault("search_switch", "1,4510,4,5,6,4509"));
		d.addProperty("other_switch", state.settings.getOrDefault("other_switch", ""));
		// the contribution ranking's tabs: each a period of ContributeSingleFragment's subcategory
		d.addProperty("contribution_periods", state.settings.getOrDefault("contribution_periods",
				"[{\"period\":0,\"descr\":\"日榜\"},{\"period\":1,\"descr\":\"周榜\"},{\"period\":2,\"descr\":\"月榜\"},{\"period\":3,\"descr\":\"总榜\"}]"));
		d.addProperty("credit", u.credit);
		int vip = 0;
		synchronized (state) {
			for (int id : u.props.keySet()) {
				State.Offer o = state.storeProps.get(id);
				vip = o != null && o.category == 5 ? Math.max(vip, (id - 3000) / 10) : vip;
			}
		}
		d.addProperty("vip_type", vip);
		d.addProperty("register_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(u.registeredAt)));
		d.addProperty("register_hours", (System.currentTimeMillis() - u.registeredAt) / 3600000L);
		d.addProperty("supervision_state", u.supervisionPassword == null ? 0 : 1);
		// the server's settings: the public chat's rule for low grades (interval in milliseconds), the home's refresh and auto-play
		for (String[] s : new String[][]{{"chat_min_grade", "0"}, {"chat_interval", "0"}, {"chat_max_length", "50"},
				{"privilege_arg", "0"}, {"refresh_interval", "60"}, {"autoplay_flag", "1"}}) {
			d.addProperty(s[0], Integer.parseInt(state.settings.getOrDefault(s[0], s[1])));
		}
		for (String[] s : new String[][]{{"chat_interval_alert", "发言太快了，请稍后再发"}, {"chat_max_length_alert", "发言内容太长了"},
				{"chat_repeat_alert", "请不要重复发言"}}) {
			d.addProperty(s[0], state.settings.getOrDefault(s[0], s[1]));
		}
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
		// ShowInfo (fans, follows, search) reads the nickname as "username"
		o.addProperty("username", u.nickname);
		o.addProperty("avatar", u.avatar);
		o.addProperty("gender", u.gender);
		o.addProperty("intro", u.profile.getOrDefault("intro", ""));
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
		// a live room's video preview (frame type 4): its stream, as the room plays it
		JsonArray frames = new JsonArray();
		if (room.liveStatus == 1) {
			JsonObject video = new JsonObject();
			video.addProperty("type", 4);
			video.addProperty("url", "rtmp://127.0.0.1/jspush/live_" + room.roomid);
			frames.add(video);
		}
		o.add("framePicList", frames);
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

	/**
	 * The notice poll: keeps the privileges' uses the app counted ("change"), and answers the
	 * user's limits and uses, the privilege texts newer than the app's (resource_version), the notices not yet told (the newest as the text notice, how many
	 * the system box holds) and, once a day while there are rewards, the daily reward.
	 */
	private JsonObject notifications(Request r) throws State.Failure {
		State.User u = me(r);
		JsonObject d = new JsonObject();
		d.addProperty("dateline", System.currentTimeMillis() / 1000);
		d.addProperty("fans_num", u.fans.size());
		d.addProperty("follow_num", u.follows.size());
		d.addProperty("money", u.money);
		synchronized (state) {
			JsonElement change = r.data.get("change");
			if (change != null && change.isJsonArray()) {
				for (JsonElement e : change.getAsJsonArray()) {
					JsonObject c = e.getAsJsonObject();
					u.vipUses.put(c.get("fuid").getAsString() + ":" + c.get("type").getAsString(), c.get("num").getAsInt());
				}
			}
			JsonArray limits = new JsonArray();
			for (Map.Entry<Integer, Integer> e : u.vipLimits.entrySet()) {
				JsonObject o = new JsonObject();
				o.addProperty("type", e.getKey());
				o.addProperty("num", e.getValue());
				limits.add(o);
			}
			d.add("vipinfo", limits);
			JsonArray uses = new JsonArray();
			for (Map.Entry<String, Integer> e : u.vipUses.entrySet()) {
				JsonObject o = new JsonObject();
				o.addProperty("buid", e.getKey().split(":")[0]);
				o.addProperty("type", e.getKey().split(":")[1]);
				o.addProperty("num", e.getValue());
				uses.add(o);
			}
			d.add("vipnuminfo", uses);
			if (r.num("resource_version", 0) < state.privilegeTextsVersion) {
				JsonArray texts = new JsonArray();
				for (String[] t : state.privilegeTexts) {
					texts.add(reply(texts.size() + 1, t[0], t[1], t[2], t[3], t[4]));
				}
				for (State.Offer o : state.storeProps.values()) {
					if (o.category == 5 && o.id % 10 == 0) { // one a level: its badge, as the VIP page shows it
						texts.add(reply(texts.size() + 1, "100", "0", "0", String.valueOf((o.id - 3000) / 10), picture("badge/" + o.name.toLowerCase() + ".png")));
					}
				}
				for (String role : new String[] {"103", "104"}) { // a red person's badge, as a profile of that role shows it
					texts.add(reply(texts.size() + 1, "130", "0", "0", role, picture("badge/role" + role + ".png")));
				}
				d.add("replys", texts);
				d.addProperty("sysreply_version", state.privilegeTextsVersion);
			}
			d.addProperty("system_num", u.notices.size() - u.noticesTold);
			if (u.noticesTold < u.notices.size()) {
				d.addProperty("notice", u.notices.get(u.notices.size() - 1).note);
				u.noticesTold = u.notices.size();
			}
			long today = System.currentTimeMillis() / DAY;
			if (!state.dailyRewards.isEmpty() && u.rewardDay != today) {
				u.rewardDays = u.rewardDay == today - 1 ? Math.min(3, u.rewardDays + 1) : 1;
				u.rewardDay = today;
				d.addProperty("reward", 1);
			}
		}
		return d;
	}

	private static JsonObject reply(int id, String type, String subtype, String gender, String key, String content) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("type", Integer.parseInt(type));
		o.addProperty("subtype", Integer.parseInt(subtype));
		o.addProperty("gender", Integer.parseInt(gender));
		o.addProperty("key", key);
		o.addProperty("content", content);
		return o;
	}

	/** The daily reward offered today (request 10089): how many cards to pick (the days in a row) and the rewards the cards hold, as the reward dialog reads them. */
	private JsonObject dailyReward(Request r) throws State.Failure {
		State.User u = me(r);
		synchronized (state) {
			if (u.rewardDay != System.currentTimeMillis() / DAY || u.rewardTakenDay == u.rewardDay) {
				throw new State.Failure(-1, "今日没有奖励可领");
			}
			JsonArray rewards = new JsonArray();
			for (Map.Entry<Integer, Integer> e : state.dailyRewards.entrySet()) {
				JsonObject o = new JsonObject();
				o.addProperty("id", e.getKey());
				o.addProperty("count", e.getValue());
				o.addProperty("type", 6);
				o.addProperty("image", picture("prop/" + e.getKey() + ".png"));
				rewards.add(o);
			}
			JsonObject d = new JsonObject();
			d.addProperty("day", u.rewardDays);
			d.add("rewards", rewards);
			d.add("extra_rewards", rewards);
			return d;
		}
	}

	/** The rewards picked from today's cards (request 10087, "rewardids"): each becomes one of the user's props. */
	private JsonObject takeDailyReward(Request r) throws State.Failure {
		State.User u = me(r);
		synchronized (state) {
			if (u.rewardDay != System.currentTimeMillis() / DAY || u.rewardTakenDay == u.rewardDay) {
				throw new State.Failure(-1, "今日没有奖励可领");
			}
			String ids = r.str("rewardids");
			for (String id : (ids == null ? "" : ids).split(",")) {
				if (!id.isEmpty() && state.dailyRewards.containsKey(Integer.parseInt(id))) {
					u.props.merge(Integer.parseInt(id), 1, Integer::sum);
				}
			}
			u.rewardTakenDay = u.rewardDay;
		}
		return new JsonObject();
	}

	/** The push statistics (request 10121: category, sub_category, pushid): the server keeps no special news to show, so show_type 0. */
	private JsonObject specialNews(Request r) throws State.Failure {
		me(r);
		JsonObject all = new JsonObject();
		all.addProperty("category", r.num("category", 0));
		all.addProperty("show_type", 0);
		return all;
	}

	/** The system notices (type system: Notice) under "systems", newest first; honour notices (glory: FeedMessage) the server keeps none of. */
	private JsonObject systemNotices(Request r) throws State.Failure {
		State.User u = me(r);
		List<JsonObject> items = new java.util.ArrayList<>();
		synchronized (state) {
			if ("system".equals(r.str("type"))) {
				for (State.Notice n : u.notices) {
					JsonObject o = new JsonObject();
					o.addProperty("title", n.title);
					o.addProperty("note", n.note);
					o.addProperty("image", n.image);
					o.addProperty("dateline", n.dateline);
					items.add(0, o);
				}
			}
		}
		return page("systems", items, r.num("startindex", 0), r.num("recordnum", 20));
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

	/** The resource data, with the hall's tag list (constant homepage.leisi.smalltags) built from the tags held. */
	private JsonObject resource(Request r) {
		JsonObject d = JsonParser.parseString(state.resourceData).getAsJsonObject();
		JsonArray tags = new JsonArray();
		synchronized (state) {
			d.addProperty("version", state.resourceVersion);
			for (Map.Entry<Integer, String> t : state.tags.entrySet()) {
				JsonObject tag = new JsonObject();
				tag.addProperty("id", t.getKey());
				tag.addProperty("tagName", t.getValue());
				tags.add(tag);
			}
		}
		if (!d.has("dataLists")) {
			d.add("dataLists", new JsonObject());
		}
		JsonObject lists = d.getAsJsonObject("dataLists");
		addGiftShelf(lists);
		addGiftTemplates(lists);
		addPredefinedMessages(lists);
		// the effects link's server (ResourceConfig.getOpServerIp): the XMPP stand-in
		JsonObject effectsServer = new JsonObject();
		effectsServer.addProperty("serverName", "of_server1");
		effectsServer.addProperty("opServerIp", state.xmppHost);
		effectsServer.addProperty("opPort", state.xmppPort);
		JsonArray pcServers = new JsonArray();
		pcServers.add(effectsServer);
		lists.add("pcServers", pcServers);
		addGameResources(lists);
		if (!lists.has("constants")) {
			lists.add("constants", new JsonArray());
		}
		JsonArray constants = lists.getAsJsonArray("constants");
		addConstant(constants, "homepage.leisi.smalltags", tags.toString());
		addConstant(constants, "fans.group.price.amount", String.valueOf(state.fanGroupPrice));
		addConstant(constants, "fans.group.price.string", state.fanGroupPrice + "金币/30天");
		// the emoji list that home loads (EmojiCache)
		addConstant(constants, "enmojiJsonUrl", base + "/v2/emoji");
		// the anchor's PK page (YJLiveShowFragment.getPkH5Url), under the web address
		addConstant(constants, "anchor.pk.h5.url", state.settings.getOrDefault("web_address", base + "/web") + "/catPk");
		return d;
	}

	private static void addConstant(JsonArray constants, String key, String value) {
		JsonObject constant = new JsonObject();
		constant.addProperty("key", key);
		constant.addProperty("value", value);
		constants.add(constant);
	}

	private JsonObject pcResourceVersion(Request r) {
		JsonObject d = new JsonObject();
		d.addProperty("version", state.pcResourceVersion);
		return d;
	}

	/** The PC suite's resource data (v2/pcsuiteservice/resource/{version}), at its version. */
	private JsonObject pcResource(Request r) {
		JsonObject d = JsonParser.parseString(state.pcResourceData).getAsJsonObject();
		d.addProperty("version", state.pcResourceVersion);
		return d;
	}

	/** What the app's event tracker uploads (Tracker): one entity with its batch threshold and rules, from the settings. */
	private JsonObject analyticsSetting(Request r) {
		JsonObject entity = new JsonObject();
		entity.addProperty("threshold", Integer.parseInt(state.settings.getOrDefault("analytics_threshold", "50")));
		entity.add("rules", JsonParser.parseString(state.settings.getOrDefault("analytics_rules", "[]")));
		JsonArray entities = new JsonArray();
		entities.add(entity);
		JsonObject d = new JsonObject();
		d.add("entities", entities);
		return d;
	}

	/** The tracker's upload (Tracker.uploadFiles): its zipped batch is kept as sent (its files share one part name: the last). */
	private JsonObject analyticsFiles(Request r) {
		synchronized (state) {
			state.trackerUploads.addAll(r.files.values());
		}
		return new JsonObject();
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
		r.message = "修改成功";
		return new JsonObject();
	}

	/** Password login; with a token (the code login's salt), the pass is the SMS code and a new number is registered. */
	private JsonObject login(Request r) throws State.Failure {
		String account = r.str("account");
		String pass = r.str("pass", "password");
		String salt = r.str("token");
		if (account == null || account.isEmpty()) {
			throw new State.Failure(-1, "请输入账号");
		}
		if (salt != null) {
			if (!state.checkCode(account, pass)) {
				throw new State.Failure(-1, "验证码错误");
			}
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
				// a service's access token (QQ, Weibo) stays good for the next logins, unlike a one-time code
				id = state.signIns.get(token);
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

	/**
	 * v2/users/mobile/{uid}/bind binds the signed-in user's phone with the code sent to it; .../unbind
	 * frees it with the code sent to the bound phone. A wrong code is answered with success false.
	 */
	private JsonObject bindMobile(Request r) throws State.Failure {
		State.User u = me(r);
		String phone = r.str("phone", "mobile");
		boolean ok;
		synchronized (state) {
			ok = state.checkCode(phone, r.str("code", "yz"));
			if (ok && !r.path.endsWith("/unbind")) {
				State.User other = state.findUser(phone);
				if (other != null && other != u) {
					throw new State.Failure(-1, "该手机号已绑定其他账号");
				}
			}
			if (ok) {
				state.codes.remove(phone);
				u.mobile = r.path.endsWith("/unbind") ? null : phone;
			}
		}
		JsonObject d = new JsonObject();
		d.addProperty("success", ok);
		d.addProperty("mobile", u.mobile == null ? "" : u.mobile);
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

	/** A feedback note from a signed-in user; an empty one is refused. */
	private JsonObject feedback(Request r) throws State.Failure {
		me(r);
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
				default:
					if (r.str(f) != null) {
						u.profile.put(f, r.str(f));
					}
					break;
			}
		}
		if (r.files.containsKey("image")) {
			u.avatar = base + "/avatar/" + u.uid + "?v=" + state.nextMessageId();
			synchronized (state) {
				state.downloads.put("avatar/" + u.uid, r.files.get("image"));
			}
		}
		JsonObject d = userBrief(u, u);
		d.addProperty("avatar", u.avatar);
		return d;
	}

	/** The hobbies ProfileActivity offers, under "hobby". */
	private JsonObject hobbies(Request r) throws State.Failure {
		me(r);
		JsonArray list = new JsonArray();
		synchronized (state) {
			state.hobbies.forEach(list::add);
		}
		JsonObject d = new JsonObject();
		d.add("hobby", list);
		return d;
	}

	private JsonObject profile(Request r) throws State.Failure {
		State.User viewer = me(r);
		int fuid = r.num("fuid", viewer.uid);
		State.User u = state.existingUser(fuid);
		JsonObject d = userBrief(u, viewer);
		d.addProperty("fans_num", u.fans.size());
		d.addProperty("follow_num", u.follows.size());
		d.addProperty("location", u.location);
		// UserPageInfo reads the counts as "followings" and "followers", the gender from "isgender",
		// the welcome (sent as "address") from "welcome"
		d.addProperty("followings", u.follows.size());
		d.addProperty("followers", u.fans.size());
		d.addProperty("isgender", u.gender);
		// the card's ID line reads the user's show id as "referee_showid"
		d.addProperty("referee_showid", String.valueOf(u.showid));
		// UserPageInfo reads a user with a room as an anchor, and the room live now as "online" (the card's 直播中)
		State.Room room = state.rooms.get(u.uid);
		d.addProperty("is_anchor", room != null ? 1 : 0);
		d.addProperty("online", room != null && room.liveStatus == 1 ? 1 : 0);
		for (String f : new String[] {"height", "weight", "birthday"}) {
			d.addProperty(f, "0");
		}
		for (Map.Entry<String, String> e : u.profile.entrySet()) {
			d.addProperty(e.getKey().equals("address") ? "welcome" : e.getKey(), e.getValue());
		}
		if (u == viewer) {
			d.addProperty("money", u.money);
			d.addProperty("mobile", u.mobile == null ? "" : u.mobile);
		}
		return d;
	}

	/** A card's levels (ProgressInfoParser): its wealth ("exp_info") from the gifts fuid gave, its charm ("anchor_info") from those it received. */
	private JsonObject achievements(Request r) throws State.Failure {
		State.User viewer = me(r);
		State.User u = state.existingUser(r.num("fuid", viewer.uid));
		JsonObject[] levels = levels(u);
		JsonObject d = new JsonObject();
		d.add("exp_info", levels[0]);
		d.add("anchor_info", levels[1]);
		// the live time in seconds (the lives ended and the one on now); verified: has a room to go live in
		State.Room room = ownRoom(u);
		synchronized (state) {
			d.addProperty("total", room == null ? 0 : (room.liveMillis + (room.liveStatus == 1 ? System.currentTimeMillis() - room.startedAt : 0)) / 1000);
		}
		d.addProperty("pass_step", room == null ? "未认证" : "已认证");
		d.addProperty("pass_color", room == null ? "999999" : "4cb050");
		if (u == viewer) {
			d.addProperty("diamond", u.diamonds);
			d.addProperty("money", u.money);
		}
		// the card's guard and vehicle tiles, with the guard switch off (ProgressInfoParser)
		d.add("ward_props", guardsOf(u));
		JsonArray vehicles = new JsonArray();
		for (JsonElement v : vehiclesOf(u)) {
			JsonObject o = new JsonObject();
			o.addProperty("pic_url", v.getAsString());
			vehicles.add(o);
		}
		d.add("vehicle_props", vehicles);
		// the card's medal tile: the medals held, its picture the first one's
		d.add("user_medal", heldMedals(u));
		return d;
	}

	private static final byte[] PLAIN_PICTURE = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mP4ukyZJMQwqmFUw/DVAADtFb4QnFyF1gAAAABJRU5ErkJggg==");

	/** The address of a picture the answers name (a grade, a VIP badge, a medal, a prop, a gift): a plain square, served from the downloads. */
	private String picture(String path) {
		synchronized (state) {
			state.downloads.putIfAbsent(path, PLAIN_PICTURE);
		}
		return base + "/" + path;
	}

	/** u's wealth level, from the gifts u gave, and charm level, from those u received. */
	private JsonObject[] levels(State.User u) {
		long given = 0;
		long received = 0;
		synchronized (state) {
			for (State.GiftRecord g : state.gifts) {
				given += g.from == u.uid ? g.value : 0;
				received += g.to == u.uid ? g.value : 0;
			}
		}
		return new JsonObject[] {level(given), level(received)};
	}

	/** The level (from 1) that a worth reaches: level 1 is below 1000, each next one ends at ten times the last; score and score_up bound it, short_score is what is missing. */
	private JsonObject level(long worth) {
		long down = 0;
		long up = 1000;
		int grade = 1;
		while (worth >= up) {
			down = up;
			up *= 10;
			grade++;
		}
		JsonObject o = new JsonObject();
		o.addProperty("grade", grade);
		o.addProperty("score", down);
		o.addProperty("score_up", up);
		o.addProperty("short_score", up - worth);
		o.addProperty("image", picture("levels/" + grade + ".png"));
		o.addProperty("next_image", picture("levels/" + (grade + 1) + ".png"));
		return o;
	}

	/** A card's looks (v2/users/{uid}/achievement): its guards, vehicle pictures (the one in use first), cloth pictures (none kept here) and its VIP badge. */
	private JsonObject achievementLooks(Request r) throws State.Failure {
		State.User u = state.existingUser(Integer.parseInt(r.segments[2]));
		JsonObject d = new JsonObject();
		d.add("userWandCredits", guardsOf(u));
		d.add("clothesList", new JsonArray());
		d.add("vehicles", vehiclesOf(u));
		d.addProperty("vip", vipBadge(u));
		return d;
	}

	/** The guards bought for u, as RoomUserGroup reads them with the guard switch off: each guard's avatar (t_avatar), the guard's picture and the guard's room. */
	private JsonArray guardsOf(State.User u) {
		JsonArray guards = new JsonArray();
		synchronized (state) {
			for (State.User g : state.users.values()) {
				if (g.guarding.containsKey(u.uid)) {
					State.Room room = ownRoom(g);
					JsonObject o = new JsonObject();
					o.addProperty("t_avatar", g.avatar);
					o.addProperty("pic_url", picture("prop/" + g.guarding.get(u.uid) + ".png"));
					o.addProperty("roomid", room == null ? 0 : room.roomid);
					guards.add(o);
				}
			}
		}
		return guards;
	}

	/** The pictures of the vehicles (store category 3) u holds, the one in use first. */
	private JsonArray vehiclesOf(State.User u) {
		JsonArray vehicles = new JsonArray();
		synchronized (state) {
			for (boolean inUse : new boolean[]{true, false}) {
				for (int pid : u.props.keySet()) {
					State.Offer o = state.storeProps.get(pid);
					if (o != null && o.category == 3 && (pid == u.usedProp) == inUse) {
						vehicles.add(picture("prop/" + pid + ".png"));
					}
				}
			}
		}
		return vehicles;
	}

	// ---- hall, search, follows

	private JsonObject roomsByTag(Request r) {
		int tag = r.num("tag_id", 0);
		if (r.segments.length > 3 && r.segments[3].matches("-?\\d+")) {
			tag = Integer.parseInt(r.segments[3]);
		}
		State.User viewer = meOrNull(r);
		List<JsonObject> items = new java.util.ArrayList<>();
		if (tag == 2 && viewer != null) {
			// tag 2 is the vest home's 关注 tab: the rooms of the anchors the viewer follows
			synchronized (state) {
				for (State.Room room : state.rooms.values()) {
					if (viewer.follows.contains(room.uid)) {
						items.add(roomItem(room, viewer));
					}
				}
			}
		} else {
			for (State.Room room : state.roomsWithTag(tag)) {
				items.add(roomItem(room, viewer));
			}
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
			theme.add("roominfolist", rooms);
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
			if (r.num("start_show", 0) == 1 && room.uid == u.uid) {
				// the anchor starts the show with its title: the room is live (and in the hall) from now on
				room.liveStatus = 1;
				room.startedAt = System.currentTimeMillis();
				room.greeting = r.str("greetings") == null ? room.greeting : r.str("greetings");
			}
			if (room.members.add(u.uid)) {
				state.announceViewer(room, u.uid, true);
			}
			room.visits++;
			int role = room.uid == u.uid ? 2 : room.admins.contains(u.uid) ? 1 : 0;
			d.addProperty("role", role);
			d.addProperty("uid", u.uid);
			d.addProperty("nickname", u.nickname);
			d.addProperty("avatar", u.avatar);
			d.addProperty("money", u.money);
			d.addProperty("member_num", String.valueOf(room.members.size()));
			d.addProperty("relation", anchor == null ? 0 : state.relation(u, anchor));
			d.addProperty("fly_screen_words", State.DANMU_WORDS);
			d.addProperty("fly_screen_alertmessage", "弹幕最多" + State.DANMU_WORDS + "个字");
			d.addProperty("shall_serv_ip", state.xmppHost);
			d.addProperty("shall_serv_port", state.xmppPort);
			d.addProperty("shall_serv_domain", state.xmppHost);
			// the room config (RoomConfig reads the same answer): live status and the chest box's items
			d.addProperty("live_status", room.liveStatus);
			d.addProperty("chest_rs_url", base + "/inf/v2/yrooms/chest?role=" + role);
			// the share texts of a watched room, each with the room page as its link
			JsonArray shares = new JsonArray();
			for (String content : state.watchShares) {
				JsonObject share = new JsonObject();
				share.addProperty("content", content);
				share.addProperty("url", base + "/web/room");
				share.addProperty("title", anchor == null ? "" : anchor.avatar);
				shares.add(share);
			}
			d.add("mywatch", shares);
			JsonArray anchors = new JsonArray();
			if (anchor != null) {
				JsonObject a = new JsonObject();
				a.addProperty("anchor_uid", anchor.uid);
				a.addProperty("anchor_nickname", anchor.nickname);
				a.addProperty("anchor_avatar", anchor.avatar);
				a.addProperty("showid", anchor.showid);
				a.addProperty("greetings", room.greeting);
				a.addProperty("hostvalue", state.received(anchor.uid));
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

	/** type 1 follows fuid, type 4 turns its live pushes on (push 0) or off (push 1), any other type stops following. */
	private JsonObject follow(Request r) throws State.Failure {
		State.User u = me(r);
		int fuid = r.num("fuid", 0);
		if (fuid == u.uid) {
			throw new State.Failure(-1, "不能关注自己");
		}
		if (r.num("type", 1) == 4) {
			synchronized (state) {
				state.existingUser(fuid);
				if (r.num("push", 0) == 1) {
					u.pushOff.add(fuid);
				} else {
					u.pushOff.remove(fuid);
				}
			}
		} else {
			state.follow(u, fuid, r.num("type", 1) == 1);
		}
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
		// the names AlbumPhoto reads
		o.addProperty("bigurl", p.url);
		o.addProperty("praisenum", p.praisedBy.size());
		o.addProperty("commentnum", p.comments.size());
		o.addProperty("actionid", viewer != null && p.praisedBy.contains(viewer.uid) ? 1 : 0);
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
				o.addProperty("aavatar", a == null ? "" : a.avatar);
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
			JsonObject o = userBrief(f, u);
			o.addProperty("dateline", u.blockedAt.getOrDefault(f.uid, 0L));
			items.add(o);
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
				u.blockedAt.put(fuid, System.currentTimeMillis() / 1000);
			}
		}
		return new JsonObject();
	}

	/**
	 * type 1 the fans of fuid, type 2 the users it follows, type 3 its blacklist; type 4 the users it follows, each with
	 * its "push" (1 on), and its "push_switch" (1 on).
	 */
	private JsonObject friends(Request r) throws State.Failure {
		State.User viewer = me(r);
		State.User u = state.existingUser(r.num("fuid", 0) > 0 ? r.num("fuid", 0) : viewer.uid);
		int type = r.num("type", 1);
		List<JsonObject> items = new java.util.ArrayList<>();
		for (State.User f : state.usersOf(type == 2 || type == 4 ? u.follows : type == 3 ? u.blacklist : u.fans)) {
			JsonObject o = userBrief(f, viewer);
			if (type == 4) {
				o.addProperty("push", u.pushOff.contains(f.uid) ? 0 : 1);
			}
			if (type == 3) {
				o.addProperty("dateline", u.blockedAt.getOrDefault(f.uid, 0L));
			}
			items.add(o);
		}
		JsonObject d = page("members", items, r.num("startindex", 0), r.num("recordnum", 20));
		if (type == 4) {
			d.addProperty("push_switch", u.pushSwitchOff ? 0 : 1);
		}
		return d;
	}

	/** push_switch 0 lets the live pushes of followed users come, 1 stops them all. */
	private JsonObject pushSwitch(Request r) throws State.Failure {
		State.User u = me(r);
		synchronized (state) {
			u.pushSwitchOff = r.num("push_switch", 0) == 1;
		}
		return new JsonObject();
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
				p.addProperty("image", picture("pay/" + o.id + ".png"));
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

	/** A card recharge (RechargeActivity) opens an order: ret 0, its id, and the seconds before its result is asked. */
	private JsonObject cardRecharge(Request r) throws State.Failure {
		State.User u = me(r);
		JsonObject d = new JsonObject();
		d.addProperty("ret", 0);
		d.addProperty("orderid", state.openOrder(u));
		d.addProperty("actiontime", "1");
		return d;
	}

	/** A card's order is never paid here: its result is the refusal with the reason, and no money is added. */
	private JsonObject cardRechargeResult(Request r) throws State.Failure {
		State.User u = me(r);
		synchronized (state) {
			Integer owner = state.openOrders.get(r.str("orderid"));
			throw new State.Failure(-1, owner != null && owner == u.uid ? "充值卡未支付成功，金币未到账" : "订单不存在");
		}
	}

	/** Converts by c_id; a short balance is refused and changes nothing. */
	private JsonObject exchange(Request r) throws State.Failure {
		State.User u = me(r);
		state.convert(u, r.num("c_id", 0));
		r.message = "兑换成功";
		synchronized (state) {
			return balances(u);
		}
	}

	/** Buys a prop (used 1: and puts it in use), or renews a held one (used 2); a short balance is -300 as the callers read it. */
	private JsonObject buyProp(Request r) throws State.Failure {
		State.User u = me(r);
		int pid = r.num("admin_pid", 0);
		if (r.num("used", 0) == 2 && r.num("type", 2) != 1 && !u.props.containsKey(pid)) { // type 1: a new purchase, kept unused
			throw new State.Failure(-1, "您没有该物品");
		}
		try {
			state.buyProp(u, pid);
		} catch (State.Failure f) {
			throw f.code == -2 ? new State.Failure(-300, f.getMessage()) : f;
		}
		synchronized (state) {
			if (r.num("used", 0) == 1) {
				u.usedProp = pid;
			}
			if (state.storeProps.get(pid).category == 4 && r.num("fuid", u.uid) != u.uid) {
				u.guarding.put(r.num("fuid", 0), pid);
			}
			JsonObject d = balances(u);
			d.addProperty("event_cost", state.storeProps.get(pid).price);
			r.message = "购买成功";
			return d;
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

	/** The VIP levels for sale (store category 5), one a name, each with its picture (its badge), products and perms as VipInfo reads them. */
	private JsonArray vipLevels() {
		JsonArray vips = new JsonArray();
		Map<String, JsonObject> vipsByName = new LinkedHashMap<>();
		synchronized (state) {
			for (State.Offer o : state.storeProps.values()) {
				if (o.category != 5) {
					continue;
				}
				JsonObject vip = vipsByName.get(o.name);
				if (vip == null) {
					vip = new JsonObject();
					vip.addProperty("vip", vipsByName.size() + 1);
					vip.addProperty("name", o.name);
					vip.addProperty("vimage", picture("badge/" + o.name.toLowerCase() + ".png"));
					vip.add("products", new JsonArray());
					JsonObject perm = new JsonObject();
					perm.addProperty("p_name", o.name);
					perm.addProperty("p_des", o.name + "身份");
					JsonArray perms = new JsonArray();
					perms.add(perm);
					vip.add("perms", perms);
					vipsByName.put(o.name, vip);
					vips.add(vip);
				}
				JsonObject p = new JsonObject();
				p.addProperty("productid", o.id);
				p.addProperty("name", o.value + "天");
				p.addProperty("spend", o.price);
				p.addProperty("renew_price", o.price);
				p.addProperty("duration", o.value);
				vip.getAsJsonArray("products").add(p);
			}
		}
		return vips;
	}

	/** The VIP page (serv_getvipdetail.php): the levels for sale and the user's own VIP levels ("owns"). */
	private JsonObject vipDetail(Request r) throws State.Failure {
		State.User u = me(r);
		JsonArray owns = new JsonArray();
		synchronized (state) {
			for (Map.Entry<Integer, Integer> e : u.props.entrySet()) {
				State.Offer o = state.storeProps.get(e.getKey());
				if (o != null && o.category == 5) {
					JsonObject own = new JsonObject();
					own.addProperty("id", (o.id - 3000) / 10);
					own.addProperty("desc", o.name + " " + o.value * e.getValue() + "天");
					own.addProperty("pay_code", "确定将" + o.name + "兑换为金币吗？");
					own.addProperty("btn_text", "兑换金币");
					owns.add(own);
				}
			}
		}
		JsonObject d = new JsonObject();
		d.addProperty("curr_desc", owns.size() == 0 ? "您还不是VIP" : "");
		d.addProperty("info", "");
		d.addProperty("btn_show", 1);
		d.add("owns", owns);
		d.add("vips", vipLevels());
		return d;
	}

	/** Buys a VIP product with the balance (serv_buy_vip.php): type 1 bought, type 2 the balance is short (retmsg says so). */
	private JsonObject buyVip(Request r) throws State.Failure {
		State.User u = me(r);
		int pid = r.num("productId", 0);
		JsonObject d = new JsonObject();
		try {
			state.buyProp(u, pid);
			d.addProperty("type", 1);
			d.addProperty("retmsg", "");
		} catch (State.Failure f) {
			if (f.code != -2) {
				throw f;
			}
			d.addProperty("type", 2);
			d.addProperty("retmsg", f.getMessage());
		}
		d.addProperty("vip", (pid - 3000) / 10);
		return d;
	}

	/** The store (v2/mall/{uid}): the balance and the vehicles (category 3), guards (4) and VIP (5) for sale. */
	private JsonObject mall(Request r) throws State.Failure {
		State.User u = me(r);
		JsonArray vehicles = new JsonArray();
		JsonArray wards = new JsonArray();
		JsonArray vips = vipLevels();
		synchronized (state) {
			for (State.Offer o : state.storeProps.values()) {
				JsonObject p = new JsonObject();
				p.addProperty("admin_pid", o.id);
				p.addProperty("name", o.name);
				p.addProperty("price", o.price);
				p.addProperty("duration", o.value);
				p.addProperty("renew_pid", o.id);
				p.addProperty("renew_price", o.price);
				p.addProperty("descr", o.name);
				p.addProperty("pic_url", picture("prop/" + o.id + ".png"));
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

	/** The medals there are (v2/medalservice/medals/{uid}), the user's and the anchor's, each held (status 1) or not. */
	private JsonObject medals(Request r) throws State.Failure {
		State.User u = state.existingUser(Integer.parseInt(r.segments[3]));
		JsonArray userMedals = new JsonArray();
		JsonArray anchorMedals = new JsonArray();
		int held = 0;
		synchronized (state) {
			for (Map.Entry<Integer, String> m : state.medalNames.entrySet()) {
				Integer days = u.medals.get(m.getKey());
				JsonObject o = new JsonObject();
				o.addProperty("medalId", m.getKey());
				o.addProperty("medalName", m.getValue());
				o.addProperty("medalUrl", picture("medal/" + m.getKey() + ".png"));
				o.addProperty("desc", m.getValue());
				o.addProperty("displayOrder", m.getKey());
				o.addProperty("status", days == null ? 0 : 1);
				o.addProperty("indate", days == null ? 0 : days);
				o.addProperty("expire", days == null ? 0 : days);
				o.addProperty("isShow", u.medalsWorn.contains(m.getKey()) ? 1 : 0);
				(m.getKey() < 200 ? userMedals : anchorMedals).add(o);
				held += days == null ? 0 : 1;
			}
		}
		JsonObject d = new JsonObject();
		d.addProperty("user_max_show", held);
		d.addProperty("anchor_max_show", held);
		// the wall's level pictures: the wealth and the charm levels, as the card's (achievements)
		JsonObject[] levels = levels(u);
		d.addProperty("user_level_url", levels[0].get("image").getAsString());
		d.addProperty("anchor_level_url", levels[1].get("image").getAsString());
		d.add("userMedal", userMedals);
		d.add("anchorMedal", anchorMedals);
		return d;
	}

	/** A user's tickets (v2/users/{uid}/userProps): the counted props (category 1, 2) held, as Coupons. */
	private JsonObject tickets(Request r) throws State.Failure {
		State.User u = state.existingUser(Integer.parseInt(r.segments[2]));
		JsonArray tickets = new JsonArray();
		synchronized (state) {
			for (Map.Entry<Integer, Integer> e : u.props.entrySet()) {
				State.Offer o = state.storeProps.get(e.getKey());
				if (o != null && (o.category == 1 || o.category == 2)) {
					JsonObject t = new JsonObject();
					t.addProperty("couponId", o.id);
					t.addProperty("category", o.category);
					t.addProperty("name", o.name);
					t.addProperty("price", o.price);
					t.addProperty("num", e.getValue());
					tickets.add(t);
				}
			}
		}
		JsonObject d = new JsonObject();
		d.add("ticket", tickets);
		// the user card's look (VehicleDialogController): the cloth at its head (none held here) and the VIP badge
		d.add("clothesList", new JsonArray());
		d.addProperty("vip", vipBadge(u));
		return d;
	}

	/** Puts a held vehicle in use (serv_interact_shall.php action 40), or out of use when it is (status 1); answers one's props. */
	private JsonObject useVehicle(Request r) throws State.Failure {
		State.User u = me(r);
		int pid = r.num("admin_pid", 0);
		synchronized (state) {
			if (!u.props.containsKey(pid)) {
				throw new State.Failure(-1, "您没有该座驾");
			}
			u.usedProp = r.num("status", 0) == 1 ? 0 : pid;
		}
		return myProps(r);
	}

	/** Uses a held prop: one of a counted prop (category 1, 2) is spent, any other is put in use. */
	private JsonObject useProp(Request r) throws State.Failure {
		State.User u = me(r);
		int pid = r.num("admin_pid", 0);
		synchronized (state) {
			Integer held = u.props.get(pid);
			if (held == null) {
				throw new State.Failure(-1, "您没有该物品");
			}
			State.Offer o = state.storeProps.get(pid);
			if (o != null && (o.category == 1 || o.category == 2)) {
				if (held > 1) {
					u.props.put(pid, held - 1);
				} else {
					u.props.remove(pid);
				}
			} else {
				u.usedProp = pid;
			}
			return balances(u);
		}
	}

	/**
	 * One's props (or fuid's, as a profile's lists read them): each with how many are held, the days
	 * left and whether it is in use; the vehicles (store category 3), guards (4) and VIP (5) again
	 * under their own keys.
	 */
	/** A store prop's page (serv_getprop_detail.php, admin_pid): the prop as GoodsInfo reads it, with how many one holds, and a page of the users holding it (PropUser). */
	private JsonObject propDetail(Request r) throws State.Failure {
		State.User viewer = me(r);
		int pid = r.num("admin_pid", 0);
		State.Offer o = state.storeProps.get(pid);
		if (o == null) {
			throw new State.Failure(-1, "该物品已不存在");
		}
		List<JsonObject> persons = new java.util.ArrayList<>();
		JsonObject prop = new JsonObject();
		synchronized (state) {
			prop.addProperty("admin_pid", o.id);
			prop.addProperty("name", o.name);
			prop.addProperty("image", picture("prop/" + o.id + ".png"));
			prop.addProperty("money", o.price);
			prop.addProperty("renew_price", o.price);
			prop.addProperty("duration", o.value);
			prop.addProperty("category", o.category);
			prop.addProperty("unit", "天");
			prop.addProperty("own_num", viewer.props.getOrDefault(pid, 0));
			for (State.User u : state.users.values()) {
				if (u.props.containsKey(pid)) {
					JsonObject p = new JsonObject();
					p.addProperty("uid", u.uid);
					p.addProperty("nickname", u.nickname);
					p.addProperty("avatar", u.avatar);
					p.addProperty("remain_num", o.value * u.props.get(pid));
					p.addProperty("unit", "天");
					persons.add(p);
				}
			}
		}
		JsonObject d = page("persons", persons, r.num("start_index", 0), r.num("record_num", 20));
		d.add("prop", prop);
		return d;
	}

	private JsonObject myProps(Request r) throws State.Failure {
		State.User viewer = me(r);
		State.User u = r.str("fuid") == null ? viewer : state.user(r.num("fuid", 0));
		if (u == null) {
			throw new State.Failure(-1, "该用户不存在");
		}
		JsonArray props = new JsonArray();
		JsonArray vehicles = new JsonArray();
		JsonArray wards = new JsonArray();
		JsonArray vips = new JsonArray();
		synchronized (state) {
			for (Map.Entry<Integer, Integer> e : u.props.entrySet()) {
				State.Offer o = state.storeProps.get(e.getKey());
				int category = o == null ? 0 : o.category;
				int days = o == null ? 0 : o.value * e.getValue();
				JsonObject p = new JsonObject();
				p.addProperty("admin_pid", e.getKey());
				p.addProperty("productid", e.getKey());
				p.addProperty("renew_pid", e.getKey());
				p.addProperty("name", o == null ? "" : o.name);
				p.addProperty("desc", o == null ? "" : o.name);
				// GoodsInfo (我的物品's rows and item dialog) reads the picture as "image", RoomPropsResult as "pic_url"
				p.addProperty("image", picture("prop/" + e.getKey() + ".png"));
				p.addProperty("pic_url", picture("prop/" + e.getKey() + ".png"));
				// the guard list's 48 dp picture of a guard (WardCardAdapter): the guard's own, as the store names it
				p.addProperty("small_url", category == 4 ? picture("prop/" + e.getKey() + ".png") : "");
				p.addProperty("category", category);
				p.addProperty("price", o == null ? 0 : o.price);
				p.addProperty("renew_price", o == null ? 0 : o.price);
				p.addProperty("own_num", e.getValue());
				p.addProperty("valid", days);
				p.addProperty("remain", days);
				p.addProperty("left", days);
				p.addProperty("duration", String.valueOf(o == null ? 0 : o.value));
				p.addProperty("vip", category == 5 ? (e.getKey() - 3000) / 10 : 0);
				p.addProperty("used", u.usedProp == e.getKey() ? 1 : 0);
				p.addProperty("status", u.usedProp == e.getKey() ? 1 : 0);
				p.addProperty("unit", "天");
				// a guard's row: whom it is for (the ward list's name, renewal and room entry)
				for (Map.Entry<Integer, Integer> w : u.guarding.entrySet()) {
					State.User anchor = state.user(w.getKey());
					if (category == 4 && w.getValue().equals(e.getKey()) && anchor != null) {
						State.Room room = ownRoom(anchor);
						p.addProperty("fuid", anchor.uid);
						p.addProperty("t_nickname", anchor.nickname);
						p.addProperty("roomid", room == null ? 0 : room.roomid);
						break;
					}
				}
				props.add(p);
				(category == 3 ? vehicles : category == 4 ? wards : category == 5 ? vips : new JsonArray()).add(p);
			}
		}
		JsonObject d = balances(viewer);
		d.addProperty("current_pid", u.usedProp);
		d.add("props", props);
		d.add("vehicle_props", vehicles);
		d.add("ward_props", wards);
		d.add("vips", vips);
		return d;
	}

	/** Wears (action 1) or takes off (action 2) one's held medal; answers the medals as v2/medalservice/medals does. */
	private JsonObject manageMedal(Request r) throws State.Failure {
		State.User u = me(r);
		if (u.uid != Integer.parseInt(r.segments[3])) {
			throw new State.Failure(-1, "只能佩戴自己的勋章");
		}
		int medal = r.num("medalId", 0);
		synchronized (state) {
			if (!u.medals.containsKey(medal)) {
				throw new State.Failure(-1, "您还没有获得该勋章");
			}
			if (r.num("action", 0) == 1) {
				u.medalsWorn.add(medal);
			} else if (r.num("action", 0) == 2) {
				u.medalsWorn.remove(medal);
			} else {
				throw new State.Failure(-1, "操作类型不正确");
			}
		}
		return medals(r);
	}

	/** Gives up one's VIP of a level (serv_vip_exchange_gold.php, "vip") for the money paid for it. */
	private JsonObject exchangeVip(Request r) throws State.Failure {
		State.User u = me(r);
		state.exchangeVip(u, r.num("vip", 0));
		synchronized (state) {
			return balances(u);
		}
	}

	/** The auctions' glory list (serv_get_auctionlist.php): each ended auction with a winner, the latest first, as AuctionRecord reads it. */
	private JsonObject glory(Request r) throws State.Failure {
		me(r);
		List<JsonObject> records = new java.util.ArrayList<>();
		synchronized (state) {
			for (State.Auction a : state.auctions.values()) {
				State.User auctor = state.user(a.auctor);
				State.User target = state.user(a.anchor);
				if (auctor == null || target == null || a.endsAt > System.currentTimeMillis()) {
					continue;
				}
				JsonObject o = new JsonObject();
				o.addProperty("auctor", auctor.uid);
				o.addProperty("auctor_nickname", auctor.nickname);
				o.addProperty("auctor_avatar", auctor.avatar);
				o.addProperty("target_uid", target.uid);
				o.addProperty("target_nickname", target.nickname);
				o.addProperty("target_avatar", target.avatar);
				o.addProperty("cost", a.cost);
				o.addProperty("roomid", state.rooms.containsKey(a.anchor) ? state.rooms.get(a.anchor).roomid : 0);
				o.addProperty("dateline", a.endsAt / 1000);
				records.add(o);
			}
		}
		records.sort((x, y) -> Long.compare(y.get("dateline").getAsLong(), x.get("dateline").getAsLong()));
		return page("auctionlist", records, r.num("startindex", 0), r.num("recordnum", 20));
	}

	/** One's pretty numbers (store category 6) as AdminProp reads them, the one in use with status 1: a list as the data. */
	private JsonArray prettyNumbers(Request r) throws State.Failure {
		State.User u = me(r);
		JsonArray list = new JsonArray();
		synchronized (state) {
			for (Map.Entry<Integer, Integer> e : u.props.entrySet()) {
				State.Offer o = state.storeProps.get(e.getKey());
				if (o == null || o.category != 6) {
					continue;
				}
				JsonObject p = new JsonObject();
				p.addProperty("uid", u.uid);
				p.addProperty("adminPropId", o.id);
				p.addProperty("name", o.name);
				p.addProperty("icon", picture("prop/" + o.id + ".png"));
				p.addProperty("price", o.price);
				p.addProperty("renewPrice", o.price);
				p.addProperty("duration", o.value);
				p.addProperty("deadline", o.value * e.getValue());
				p.addProperty("status", u.prettyNo == o.id ? 1 : 0);
				list.add(p);
			}
		}
		return list;
	}

	/** The pretty number in use (v2/prettyno/my/ind) as one's card's badge reads it: its picture, and success false with none in use. */
	private JsonObject prettyNumberInUse(Request r) throws State.Failure {
		State.User u = me(r);
		JsonObject d = new JsonObject();
		synchronized (state) {
			d.addProperty("success", u.prettyNo != 0 && u.props.containsKey(u.prettyNo));
			d.addProperty("icon", u.prettyNo == 0 ? "" : picture("prop/" + u.prettyNo + ".png"));
		}
		return d;
	}

	/** Renews a held pretty number (v2/prettyno/renew/{admin prop id}) for its price; a short balance is -300 as PrettySignActivity reads it. */
	private JsonObject renewPrettyNumber(Request r) throws State.Failure {
		State.User u = me(r);
		int pid = Integer.parseInt(r.segments[3]);
		State.Offer o = state.storeProps.get(pid);
		if (!u.props.containsKey(pid) || o == null || o.category != 6) {
			throw new State.Failure(-1, "您没有该靓号");
		}
		try {
			state.buyProp(u, pid);
		} catch (State.Failure f) {
			throw f.code == -2 ? new State.Failure(-300, f.getMessage()) : f;
		}
		synchronized (state) {
			return balances(u);
		}
	}

	/** Puts a held pretty number in use (v2/prettyno/useno) or out of use (cancelno); answers one's pretty numbers. */
	private JsonArray usePrettyNumber(Request r, boolean use) throws State.Failure {
		State.User u = me(r);
		int pid = r.num("adminPropId", 0);
		synchronized (state) {
			State.Offer o = state.storeProps.get(pid);
			if (!u.props.containsKey(pid) || o == null || o.category != 6) {
				throw new State.Failure(-1, "您没有该靓号");
			}
			if (use) {
				u.prettyNo = pid;
			} else if (u.prettyNo == pid) {
				u.prettyNo = 0;
			}
		}
		return prettyNumbers(r);
	}

	// --- groups-rank ---

	private static final long DAY = 24L * 3600 * 1000;

	/** The boards: anchors by gifts received (31), users by gifts given (30), the gift stars (35) and the armies' board. */
	private JsonObject rankBoards(Request r) {
		JsonArray boards = new JsonArray();
		synchronized (state) {
			for (State.Board b : state.rankBoards) {
				boards.add(board(b.category, b.name, b.style, b.subs.toArray(new String[0])));
			}
		}
		JsonObject d = new JsonObject();
		d.add("entities", boards);
		return d;
	}

	private static JsonObject board(int category, String name, int style, String... subs) {
		JsonObject b = new JsonObject();
		b.addProperty("category", category);
		b.addProperty("category_name", name);
		b.addProperty("style_type", style);
		JsonArray list = new JsonArray();
		for (int i = 0; i < subs.length; i++) {
			JsonObject sub = new JsonObject();
			sub.addProperty("subcategory", i + 1);
			sub.addProperty("category_name", subs[i]);
			list.add(sub);
		}
		b.add("subCategorys", list);
		return b;
	}

	/** A user on a board as RankListUser reads one. */
	private JsonObject ranked(int uid, long value, int rank) {
		State.User u = state.user(uid);
		State.Room room = state.rooms.get(uid);
		JsonObject o = new JsonObject();
		o.addProperty("uid", uid);
		o.addProperty("nickname", u == null ? "" : u.nickname);
		o.addProperty("avatar", u == null ? "" : u.avatar);
		o.addProperty("roomid", room == null ? 0 : room.roomid);
		o.addProperty("rank_value", String.valueOf(value));
		o.addProperty("cal_rank", rank);
		return o;
	}

	/** One page of a board, counted from the gifts given in its period (subcategory 1 a day, 2 a week, else all). */
	private JsonObject rankPage(Request r) {
		int category = r.num("category", 31);
		int sub = r.num("subcategory", 1);
		long now = System.currentTimeMillis() + 1;
		List<JsonObject> items = new java.util.ArrayList<>();
		synchronized (state) {
			List<State.GiftRecord> gifts = state.giftsBetween(sub == 1 ? now - DAY : sub == 2 ? now - 7 * DAY : 0, now);
			if (category == 35) {
				// each gift, with the users who received most of it
				Map<Integer, Map<Integer, Long>> byGift = new LinkedHashMap<>();
				Map<Integer, String> names = new LinkedHashMap<>();
				for (State.GiftRecord g : gifts) {
					byGift.computeIfAbsent(g.giftId, k -> new LinkedHashMap<>()).merge(g.to, (long) g.count, Long::sum);
					names.put(g.giftId, g.giftName);
				}
				for (Map.Entry<Integer, Map<Integer, Long>> e : byGift.entrySet()) {
					List<Map.Entry<Integer, Long>> receivers = State.ranked(e.getValue());
					JsonObject o = ranked(receivers.get(0).getKey(), receivers.get(0).getValue(), 1);
					o.addProperty("giftid", e.getKey());
					o.addProperty("gift_name", names.get(e.getKey()));
					o.addProperty("gift_image", picture("gift/" + e.getKey() + ".png"));
					JsonArray subs = new JsonArray();
					for (int i = 1; i < receivers.size(); i++) {
						subs.add(ranked(receivers.get(i).getKey(), receivers.get(i).getValue(), i + 1));
					}
					o.add("subRankDataList", subs);
					items.add(o);
				}
			} else {
				Map<Integer, Long> totals = new LinkedHashMap<>();
				for (State.GiftRecord g : gifts) {
					totals.merge(category == 30 ? g.from : g.to, g.value, Long::sum);
				}
				int rank = 1;
				for (Map.Entry<Integer, Long> e : State.ranked(totals)) {
					items.add(ranked(e.getKey(), e.getValue(), rank++));
				}
			}
		}
		return page("items", items, r.num("startindex", 0), r.num("recordnum", 20));
	}

	/** Who gave an anchor (fuid) most in a period: subcategory 0 a day ("user"), 1 a week ("userW"), 2 a month ("userM"), else all ("userA"). */
	private JsonObject fanContributions(Request r) {
		int fuid = r.num("fuid", 0);
		int sub = r.num("subcategory", 0);
		long now = System.currentTimeMillis() + 1;
		List<JsonObject> items = new java.util.ArrayList<>();
		synchronized (state) {
			Map<Integer, Long> totals = new LinkedHashMap<>();
			for (State.GiftRecord g : state.giftsBetween(sub == 0 ? now - DAY : sub == 1 ? now - 7 * DAY : sub == 2 ? now - 30 * DAY : 0, now)) {
				if (g.to == fuid) {
					totals.merge(g.from, g.value, Long::sum);
				}
			}
			for (Map.Entry<Integer, Long> e : State.ranked(totals)) {
				State.User u = state.user(e.getKey());
				JsonObject o = new JsonObject();
				o.addProperty("uid", e.getKey());
				o.addProperty("nickname", u == null ? "" : u.nickname);
				o.addProperty("avatar", u == null ? "" : u.avatar);
				o.addProperty("gender", u == null ? 0 : u.gender);
				o.addProperty("contribute", String.valueOf(e.getValue()));
				items.add(o);
			}
		}
		return page(new String[] {"user", "userW", "userM", "userA"}[Math.max(0, Math.min(sub, 3))], items, r.num("startindex", 0), r.num("recordnum", 20));
	}

	/** The signed-in anchor names his own fan group. */
	private JsonObject fanGroupRename(Request r) throws State.Failure {
		State.User u = me(r);
		String name = r.str("name");
		if (name == null || name.trim().isEmpty()) {
			throw new State.Failure(-1, "名字不能为空");
		}
		synchronized (state) {
			state.fanGroup(u.uid).name = name;
		}
		return new JsonObject();
	}

	/** The viewer's army as the army home reads it (userStatus 0: in none). */
	private JsonObject armyHome(Request r) throws State.Failure {
		State.User u = me(r);
		JsonObject d = new JsonObject();
		synchronized (state) {
			State.Army a = state.armyOf(u.uid);
			d.addProperty("userStatus", a == null ? 0 : 2);
			if (a != null) {
				d.addProperty("armyGroupId", a.id);
				d.addProperty("armyName", a.name);
				d.addProperty("armyRole", a.members.get(u.uid));
				d.addProperty("memberCount", a.members.size());
				d.addProperty("applyCount", a.pendingCount());
			}
		}
		return d;
	}

	/** A user's army as the profile's army card and the chest box's 军团 entry read it (armyGroupId 0, isJoin 0: in none). */
	private JsonObject armyOfUser(Request r) throws State.Failure {
		me(r);
		JsonObject d = new JsonObject();
		synchronized (state) {
			State.Army a = state.armyOf(r.num("uid", 0));
			d.addProperty("armyGroupId", a == null ? 0 : a.id);
			d.addProperty("isJoin", a == null ? 0 : 1);
			d.addProperty("role", a == null ? 0 : a.members.get(r.num("uid", 0)));
			if (a != null) {
				d.addProperty("armyName", a.name);
				d.addProperty("armyLevel", 1);
				d.addProperty("appLevelBgImage", a.icon);
			}
		}
		return d;
	}

	/** The armies by what their members gave this week (weekrank/this) or the week before (weekrank/last). */
	private JsonObject armyWeekRank(Request r) {
		long now = System.currentTimeMillis() + 1;
		long until = r.path.endsWith("/last") ? now - 7 * DAY : now;
		List<JsonObject> items = new java.util.ArrayList<>();
		synchronized (state) {
			Map<Integer, Long> totals = new LinkedHashMap<>();
			for (State.Army a : state.armies.values()) {
				long sum = 0;
				for (Map.Entry<Integer, Long> e : state.armyContributions(a, until - 7 * DAY, until)) {
					sum += e.getValue();
				}
				totals.put(a.id, sum);
			}
			int rank = 1;
			for (Map.Entry<Integer, Long> e : State.ranked(totals)) {
				State.Army a = state.armies.get(e.getKey());
				JsonObject o = new JsonObject();
				o.addProperty("id", a.id);
				o.addProperty("showArmyGroupId", a.id);
				o.addProperty("armyName", a.name);
				o.addProperty("armyIconUrl", a.icon);
				o.addProperty("armyLevel", 1);
				o.addProperty("conValue", e.getValue());
				o.addProperty("rank", rank++);
				items.add(o);
			}
		}
		return page("rankList", items, r.num("startindex", 0), r.num("recordnum", 20));
	}

	/** Whether the user may found an army: not while in one, nor without the money it costs. */
	private JsonObject armyCheckCreate(Request r) throws State.Failure {
		State.User u = me(r);
		synchronized (state) {
			if (state.armyOf(u.uid) != null) {
				throw new State.Failure(-1, "你已加入部落");
			}
			if (u.money < state.armyCreateCost) {
				throw new State.Failure(-300, "余额不足，创建部落需要" + state.armyCreateCost + "金币");
			}
		}
		return new JsonObject();
	}

	private JsonObject armyCreate(Request r) throws State.Failure {
		State.User u = me(r);
		State.Army a = state.createArmy(u, r.str("armyName"), r.str("announcement"), r.str("armyIconUrl"));
		JsonObject home = new JsonObject();
		home.addProperty("armyGroupId", a.id);
		home.addProperty("armyName", a.name);
		home.addProperty("armyRole", 2);
		home.addProperty("userStatus", 2);
		JsonObject d = new JsonObject();
		d.add("custArmyMemberForHome", home);
		return d;
	}

	/** What founding an army takes: its cost and the rank named in the terms. */
	private JsonObject armyConfig(Request r) {
		JsonObject config = new JsonObject();
		config.addProperty("createArmyCoin", state.armyCreateCost);
		config.addProperty("userLevelName", "公爵");
		JsonObject d = new JsonObject();
		d.add("armyConfigData", config);
		return d;
	}

	private JsonObject armyRename(Request r) throws State.Failure {
		state.renameArmy(me(r), r.num("armyGroupId", 0), r.str("armyGroupName"), r.str("armyIconUrl"));
		return new JsonObject();
	}

	/** armyRole 1 makes the members in uids officers, 0 plain members again (the head only); 3 puts them out (an officer: plain members only). */
	private JsonObject armyRole(Request r) throws State.Failure {
		State.User u = me(r);
		int action = r.num("armyRole", -1);
		synchronized (state) {
			State.Army a = state.armyOf(u.uid);
			int mine = a == null ? 0 : a.members.get(u.uid);
			String uids = r.str("uids");
			for (String id : uids == null ? new String[0] : uids.split(",")) {
				int uid = Integer.parseInt(id.trim());
				Integer theirs = a == null ? null : a.members.get(uid);
				if (theirs == null || theirs >= mine || (action != 3 && mine != 2) || (action != 0 && action != 1 && action != 3)) {
					throw new State.Failure(-1, "没有操作权限");
				}
				if (action == 3) {
					a.members.remove(uid);
				} else {
					a.members.put(uid, action);
				}
			}
		}
		return new JsonObject();
	}

	/** A member leaves; the head can only dismiss the army. */
	private JsonObject armyLeave(Request r) throws State.Failure {
		State.User u = me(r);
		synchronized (state) {
			State.Army a = state.army(r.num("armyGroupId", 0));
			Integer role = a.members.get(u.uid);
			if (role == null) {
				throw new State.Failure(-1, "你不在该部落中");
			}
			if (role == 2) {
				throw new State.Failure(-1, "团长不能退出部落，请解散部落");
			}
			a.members.remove(u.uid);
		}
		return new JsonObject();
	}

	/** The head dismisses the army. */
	private JsonObject armyDismiss(Request r) throws State.Failure {
		State.User u = me(r);
		synchronized (state) {
			State.Army a = state.army(r.num("armyGroupId", 0));
			if (a.members.getOrDefault(u.uid, 0) != 2) {
				throw new State.Failure(-1, "只有团长可以解散部落");
			}
			state.armies.remove(a.id);
		}
		return new JsonObject();
	}

	/** The armies one may join, as ArmyGroupListResult reads them (nickName: the head's). */
	private JsonObject armyList(Request r) throws State.Failure {
		State.User viewer = me(r);
		List<JsonObject> items = new java.util.ArrayList<>();
		synchronized (state) {
			for (State.Army a : state.armies.values()) {
				JsonObject info = armyGroupInfo(a, viewer);
				JsonObject o = new JsonObject();
				o.addProperty("id", a.id);
				o.addProperty("showId", a.id);
				o.addProperty("armyName", a.name);
				o.addProperty("armyIconUrl", a.icon);
				o.addProperty("armyLevel", 1);
				o.addProperty("totalMember", a.members.size());
				o.addProperty("containPerson", 50);
				o.addProperty("nickName", info.get("createArmyUserName").getAsString());
				o.addProperty("applystatus", a.pending(viewer.uid) != null ? 1 : 0);
				items.add(o);
			}
		}
		return page("armyGroupList", items, r.num("startindex", 0), r.num("recordnum", 20));
	}

	/** An army as ArmyGroupParser's custArmyGroupInfo reads it, seen by viewer (when given). */
	private JsonObject armyGroupInfo(State.Army a, State.User viewer) {
		State.User head = null;
		int managers = 0;
		for (Map.Entry<Integer, Integer> m : a.members.entrySet()) {
			if (m.getValue() == 2) {
				head = state.user(m.getKey());
			} else if (m.getValue() == 1) {
				managers++;
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("armyGroupId", a.id);
		o.addProperty("armyName", a.name);
		o.addProperty("announcement", a.announcement);
		o.addProperty("armyIcon", a.icon);
		o.addProperty("level", 1);
		o.addProperty("createArmyUserName", head == null ? "" : head.nickname);
		o.addProperty("containPerson", 50);
		o.addProperty("totalPerson", a.members.size());
		o.addProperty("armyManagerTotalNum", managers + 1);
		o.addProperty("armyMemberTotalNum", a.members.size());
		o.addProperty("applyNum", a.pendingCount());
		o.addProperty("showArmyGroupId", a.id);
		if (viewer != null) {
			// userStatus: 0 not in it, 1 waiting to be taken in, 2 a member
			o.addProperty("armyRole", a.members.getOrDefault(viewer.uid, 0));
			o.addProperty("userStatus", a.members.containsKey(viewer.uid) ? 2 : a.pending(viewer.uid) != null ? 1 : 0);
			o.addProperty("isApply", a.pending(viewer.uid) != null ? 1 : 0);
			o.addProperty("showBadge", viewer.showBadge ? 1 : 0);
		}
		return o;
	}

	/** searchtype 1: the armies whose name holds searchtext, or whose id it is (-4100 when none); 0: the biggest armies. */
	private JsonObject armySearch(Request r) throws State.Failure {
		me(r);
		String text = r.str("searchtext") == null ? "" : r.str("searchtext").trim();
		boolean search = r.num("searchtype", 0) == 1;
		List<JsonObject> items = new java.util.ArrayList<>();
		synchronized (state) {
			List<State.Army> found = new java.util.ArrayList<>();
			for (State.Army a : state.armies.values()) {
				if (!search || (!text.isEmpty() && (a.name.contains(text) || String.valueOf(a.id).equals(text)))) {
					found.add(a);
				}
			}
			if (search && found.isEmpty()) {
				throw new State.Failure(-4100, "没有找到相关部落");
			}
			if (!search) {
				found.sort((x, y) -> y.members.size() - x.members.size());
			}
			for (State.Army a : found) {
				JsonObject o = new JsonObject();
				o.addProperty("armyId", a.id);
				o.addProperty("showArmyGroupId", a.id);
				o.addProperty("armyName", a.name);
				o.addProperty("armyIcon", a.icon);
				o.addProperty("level", 1);
				items.add(o);
			}
		}
		return page("result", items, r.num("startindex", 0), r.num("recordnum", 20));
	}

	/** An army's page: its info as the viewer sees it, its members and what they gave, the applications waiting (memberCount). */
	private JsonObject armyPage(Request r) throws State.Failure {
		State.User viewer = me(r);
		JsonObject d = new JsonObject();
		long now = System.currentTimeMillis() + 1;
		synchronized (state) {
			State.Army a = state.army(r.num("armyGroupId", 0));
			JsonObject info = armyGroupInfo(a, viewer);
			JsonArray members = new JsonArray();
			long total = 0;
			for (Map.Entry<Integer, Long> e : state.armyContributions(a, now - 7 * DAY, now)) {
				State.User m = state.user(e.getKey());
				JsonObject o = new JsonObject();
				o.addProperty("uid", m.uid);
				o.addProperty("armyRole", a.members.get(m.uid));
				o.addProperty("nickName", m.nickname);
				o.addProperty("avatar", m.avatar);
				o.addProperty("toltalContribution", String.valueOf(e.getValue()));
				members.add(o);
				total += e.getValue();
			}
			info.addProperty("totalValue", total);
			d.add("armyGroupInfo", info);
			d.add("memberList", members);
			JsonArray guarded = guardedAnchors(a);
			d.add("occupyRankList", guarded);
			d.addProperty("nowOccupyNum", guarded.size());
			d.addProperty("memberCount", a.pendingCount());
		}
		return d;
	}

	/** The anchors an army guards: those its members gave to this week, by how much (conValue). */
	private JsonArray guardedAnchors(State.Army a) {
		long now = System.currentTimeMillis() + 1;
		Map<Integer, Long> totals = new LinkedHashMap<>();
		for (State.GiftRecord g : state.giftsBetween(now - 7 * DAY, now)) {
			if (a.members.containsKey(g.from)) {
				totals.merge(g.to, g.value, Long::sum);
			}
		}
		JsonArray list = new JsonArray();
		int sn = 1;
		for (Map.Entry<Integer, Long> e : State.ranked(totals)) {
			State.User anchor = state.user(e.getKey());
			State.Room room = state.rooms.get(e.getKey());
			JsonObject o = new JsonObject();
			o.addProperty("uid", anchor.uid);
			o.addProperty("roomid", room == null ? 0 : room.roomid);
			o.addProperty("nickname", anchor.nickname);
			o.addProperty("avatar", anchor.avatar);
			o.addProperty("liveStatus", room == null ? 0 : room.liveStatus);
			o.addProperty("conValue", e.getValue());
			o.addProperty("sn", sn++);
			list.add(o);
		}
		return list;
	}

	private JsonObject armyGuardedAnchors(Request r) throws State.Failure {
		me(r);
		JsonObject d = new JsonObject();
		synchronized (state) {
			State.Army a = state.army(lastId(r));
			JsonArray all = guardedAnchors(a);
			JsonArray page = new JsonArray();
			int start = r.num("startindex", 0);
			for (int i = start; i < all.size() && i < start + r.num("recordnum", 20); i++) {
				page.add(all.get(i));
			}
			d.add("occupyRankList", page);
		}
		return d;
	}

	/** The armies guarding a room's anchor (occupyarmy/{roomid}), by what their members gave the anchor: this week's (teamrankinglists) and last week's first, who holds the anchor (custArmyGuardAnchor). */
	private JsonObject armiesGuardingRoom(Request r) throws State.Failure {
		me(r);
		State.Room room = state.rooms.get(lastId(r));
		if (room == null) {
			throw new State.Failure(-1, "该直播间不存在");
		}
		long now = System.currentTimeMillis() + 1;
		JsonArray week = armiesGuarding(room.uid, now);
		JsonObject d = new JsonObject();
		d.add("teamrankinglists", week);
		JsonArray last = armiesGuarding(room.uid, now - 7 * DAY);
		if (last.size() > 0) {
			d.add("custArmyGuardAnchor", last.get(0));
		}
		return d;
	}

	/** The armies by what their members gave the anchor in the week until then, as ArmyRankInfo reads them. */
	private JsonArray armiesGuarding(int anchor, long until) {
		JsonArray list = new JsonArray();
		synchronized (state) {
			Map<Integer, Long> totals = new LinkedHashMap<>();
			for (State.GiftRecord g : state.giftsBetween(until - 7 * DAY, until)) {
				State.Army a = g.to == anchor ? state.armyOf(g.from) : null;
				if (a != null) {
					totals.merge(a.id, g.value, Long::sum);
				}
			}
			int rank = 1;
			for (Map.Entry<Integer, Long> e : State.ranked(totals)) {
				State.Army a = state.armies.get(e.getKey());
				JsonObject o = new JsonObject();
				o.addProperty("armyId", a.id);
				o.addProperty("showArmyGroupId", a.id);
				o.addProperty("armyName", a.name);
				o.addProperty("badgeUrl", a.icon);
				o.addProperty("armyLevel", 1);
				o.addProperty("conValue", e.getValue());
				o.addProperty("rank", rank++);
				list.add(o);
			}
		}
		return list;
	}

	/** The head or an officer sets the army's announcement. */
	private JsonObject armyAnnouncement(Request r) throws State.Failure {
		State.User u = me(r);
		synchronized (state) {
			State.Army a = state.army(r.num("armyGroupId", 0));
			if (a.members.getOrDefault(u.uid, 0) == 0) {
				throw new State.Failure(-1, "没有修改公告的权限");
			}
			String text = r.str("armyAnnouncement");
			a.announcement = text == null ? "" : text;
		}
		return new JsonObject();
	}

	/** isShowBadge 1 shows the viewer's army badge by the viewer's name, 0 hides it. */
	private JsonObject armyShowBadge(Request r) throws State.Failure {
		State.User u = me(r);
		synchronized (state) {
			u.showBadge = r.num("isShowBadge", 0) == 1;
		}
		return new JsonObject();
	}

	/** What each member gave this week, highest first (memberrank/top: the first three). */
	private JsonObject armyMemberRank(Request r) throws State.Failure {
		me(r);
		long now = System.currentTimeMillis() + 1;
		JsonArray list = new JsonArray();
		synchronized (state) {
			State.Army a = state.army(r.num("armyGroupId", 0));
			int rank = 1;
			for (Map.Entry<Integer, Long> e : state.armyContributions(a, now - 7 * DAY, now)) {
				if (r.path.endsWith("/top") && rank > 3) {
					break;
				}
				State.User m = state.user(e.getKey());
				JsonObject o = new JsonObject();
				o.addProperty("uid", m.uid);
				o.addProperty("armyName", a.name);
				o.addProperty("nickName", m.nickname);
				o.addProperty("avatar", m.avatar);
				o.addProperty("rank", rank++);
				o.addProperty("toltalContribution", e.getValue());
				list.add(o);
			}
		}
		JsonObject d = new JsonObject();
		d.add("rankDataList", list);
		return d;
	}

	/** The number after the endpoint's path: v2/users/fansGroup/infos/{id}. */
	private static int lastId(Request r) {
		try {
			return Integer.parseInt(r.segments[r.segments.length - 1]);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The groups a user is in (allGroup), as FollowUser reads them: each the anchor's. */
	private JsonObject fanGroupsOf(Request r) throws State.Failure {
		State.User viewer = me(r);
		int uid = lastId(r) > 0 ? lastId(r) : viewer.uid;
		JsonArray groups = new JsonArray();
		synchronized (state) {
			for (State.FanGroup g : state.fanGroups.values()) {
				Long end = g.members.get(uid);
				if (end == null) {
					continue;
				}
				State.User anchor = state.user(g.anchor);
				State.Room room = state.rooms.get(g.anchor);
				JsonObject o = new JsonObject();
				o.addProperty("uid", g.anchor);
				o.addProperty("roomid", room == null ? 0 : room.roomid);
				o.addProperty("name", g.name);
				o.addProperty("endDate", end);
				o.addProperty("isDefault", Integer.valueOf(g.anchor).equals(state.defaultFanGroup.get(uid)) ? 1 : 0);
				o.addProperty("nickName", anchor.nickname);
				o.addProperty("avatar", anchor.avatar);
				groups.add(o);
			}
		}
		JsonObject d = new JsonObject();
		d.add("allGroup", groups);
		return d;
	}

	/** The members of an anchor's group (allMember), as FriendItem reads them. */
	private JsonObject fanGroupMembers(Request r) throws State.Failure {
		me(r);
		List<JsonObject> items = new java.util.ArrayList<>();
		synchronized (state) {
			State.FanGroup g = state.fanGroup(lastId(r));
			for (Map.Entry<Integer, Long> m : g.members.entrySet()) {
				State.User u = state.user(m.getKey());
				JsonObject o = new JsonObject();
				o.addProperty("uid", u.uid);
				o.addProperty("fuid", g.anchor);
				o.addProperty("name", g.name);
				o.addProperty("nickName", u.nickname);
				o.addProperty("avatar", u.avatar);
				o.addProperty("endDate", m.getValue());
				items.add(o);
			}
		}
		return page("allMember", items, r.num("startIndex", 0), r.num("recordnum", 20));
	}

	private JsonObject fanGroupJoin(Request r) throws State.Failure {
		State.User u = me(r);
		State.FanGroup g = state.joinFanGroup(u, lastId(r), r.num("costMoney", 0));
		JsonObject d = new JsonObject();
		synchronized (state) {
			d.addProperty("money", u.money);
			d.addProperty("endDate", g.members.get(u.uid));
		}
		return d;
	}

	/** A group's name, anchor and size; endDate: when the viewer's membership ends (0 when not a member). */
	private JsonObject fanGroupInfo(Request r) throws State.Failure {
		State.User viewer = me(r);
		JsonObject d = new JsonObject();
		synchronized (state) {
			State.FanGroup g = state.fanGroup(lastId(r) > 0 ? lastId(r) : viewer.uid);
			State.User anchor = state.user(g.anchor);
			d.addProperty("uid", g.anchor);
			d.addProperty("name", g.name);
			d.addProperty("avatar", anchor.avatar);
			d.addProperty("nickName", anchor.nickname);
			d.addProperty("memberCount", g.members.size());
			d.addProperty("endDate", g.members.getOrDefault(viewer.uid, 0L));
		}
		return d;
	}

	/** isDefault 1 makes the anchor's group the one the user shows, 0 clears it. */
	private JsonObject fanGroupDefault(Request r) throws State.Failure {
		State.User u = me(r);
		synchronized (state) {
			if (r.num("isDefault", 1) == 1) {
				state.defaultFanGroup.put(u.uid, lastId(r));
			} else {
				state.defaultFanGroup.remove(u.uid);
			}
		}
		return new JsonObject();
	}

	/** How many groups the user is in (fansGroups) and how many members the user's own group has (fansMembers). */
	private JsonObject fanGroupCounts(Request r) throws State.Failure {
		me(r);
		int uid = lastId(r);
		int groups = 0;
		JsonObject d = new JsonObject();
		synchronized (state) {
			for (State.FanGroup g : state.fanGroups.values()) {
				groups += g.members.containsKey(uid) ? 1 : 0;
			}
			State.FanGroup own = state.fanGroups.get(uid);
			d.addProperty("fansGroups", groups);
			d.addProperty("fansMembers", own == null ? 0 : own.members.size());
		}
		return d;
	}

	/** The auction of gift gid in fuid's room: its price, bidder, seconds left and the raises offered. */
	private JsonObject auctionInfo(Request r) throws State.Failure {
		me(r);
		JsonObject d = new JsonObject();
		synchronized (state) {
			State.Auction a = state.auction(r.num("fuid", 0), r.num("gid", 0));
			State.User auctor = state.user(a.auctor);
			d.addProperty("cost", a.cost);
			d.addProperty("auctor", a.auctor);
			d.addProperty("auctor_avatar", auctor == null ? "" : auctor.avatar);
			d.addProperty("duration", (a.endsAt - System.currentTimeMillis()) / 1000);
			JsonArray rates = new JsonArray();
			for (int rate : a.rates) {
				rates.add(String.valueOf(rate));
			}
			d.add("rate", rates);
		}
		return d;
	}

	private JsonObject auctionBid(Request r) throws State.Failure {
		State.User u = me(r);
		State.Auction a = state.bid(u, r.num("fuid", 0), r.num("gid", 0), r.num("money", 0), r.num("addrate", 0));
		JsonObject d = new JsonObject();
		synchronized (state) {
			d.addProperty("cost", a.cost);
			d.addProperty("money", u.money);
		}
		return d;
	}

	/** The gift page: the shelf's gifts and the auctioned one as Gift reads them, the user's props, the balance. */
	private JsonObject giftPage(Request r) throws State.Failure {
		State.User u = me(r);
		JsonArray gifts = new JsonArray();
		JsonArray props = new JsonArray();
		synchronized (state) {
			for (State.ShelfGift g : state.giftShelf.values()) {
				gifts.add(gift(g.id, g.name, g.price));
			}
			gifts.add(gift(state.auctionGiftId, state.auctionGiftName, new State.Auction().cost));
			for (Map.Entry<Integer, Integer> e : u.props.entrySet()) {
				State.Offer o = state.storeProps.get(e.getKey());
				JsonObject p = new JsonObject();
				p.addProperty("admin_pid", e.getKey());
				p.addProperty("name", o == null ? "" : o.name);
				p.addProperty("money", o == null ? 0 : o.price);
				p.addProperty("category", o == null ? 0 : o.category);
				props.add(p);
			}
		}
		JsonObject d = new JsonObject();
		d.add("gifts", gifts);
		d.add("vip", new JsonArray());
		d.add("props", props);
		d.addProperty("money", String.valueOf(u.money));
		return d;
	}

	private JsonObject gift(int id, String name, long price) {
		JsonObject o = new JsonObject();
		o.addProperty("admingiftid", String.valueOf(id));
		o.addProperty("name", name);
		o.addProperty("image", picture("gift/" + id + ".png"));
		o.addProperty("money", String.valueOf(price));
		o.addProperty("beautyvalue", String.valueOf(price));
		o.addProperty("weathvalue", String.valueOf(price));
		return o;
	}

	/** An activity's discussion, newest first, as ActivityRecord reads it. */
	private JsonObject discussion(Request r) throws State.Failure {
		me(r);
		int activity = r.num("act_id", 0);
		List<JsonObject> items = new java.util.ArrayList<>();
		synchronized (state) {
			for (State.Comment c : state.discussions.getOrDefault(activity, new java.util.ArrayList<>())) {
				State.User u = state.user(c.uid);
				JsonObject o = new JsonObject();
				o.addProperty("id", c.cid);
				o.addProperty("act_id", activity);
				o.addProperty("uid", c.uid);
				o.addProperty("nickname", u == null ? "" : u.nickname);
				o.addProperty("avatar", u == null ? "" : u.avatar);
				o.addProperty("note", c.note);
				o.addProperty("join_flag", 0);
				o.addProperty("dateline", c.dateline);
				items.add(0, o);
			}
		}
		return page("comment", items, r.num("startindex", 0), r.num("recordnum", 20));
	}

	private JsonObject discuss(Request r) throws State.Failure {
		State.Comment c = state.discuss(me(r), r.num("act_id", 0), r.str("note"));
		JsonObject d = new JsonObject();
		d.addProperty("mid", c.cid);
		d.addProperty("join_flag", 0);
		return d;
	}

	/** The activities, newest first, as Activity2 reads them (status 0 not begun, 1 on, -1 over); and one that is on, for the find page's row. */
	private JsonObject activities(Request r) {
		long now = System.currentTimeMillis() / 1000;
		List<JsonObject> items = new java.util.ArrayList<>();
		String on = null;
		synchronized (state) {
			for (State.Activity a : state.activities.values()) {
				int status = now < a.startDate ? 0 : now < a.endDate ? 1 : -1;
				JsonObject o = new JsonObject();
				o.addProperty("id", a.id);
				o.addProperty("title", a.title);
				o.addProperty("image", a.image);
				o.addProperty("app_url", a.url);
				o.addProperty("activity_start_date", a.startDate);
				o.addProperty("activity_end_date", a.endDate);
				o.addProperty("activity_status", status);
				items.add(0, o);
				on = status == 1 ? a.title : on;
			}
		}
		JsonObject d = page("posters", items, r.num("startindex", 0), r.num("recordnum", 20));
		d.addProperty("has_recommend", on == null ? 0 : 1);
		d.addProperty("recommend_hotact_title", on == null ? "" : on);
		return d;
	}

	/** Who voted for fuid in the activity, as PartnerInfo reads them: type 1 by their votes, most first; type 2 the latest first. */
	private JsonObject activityVoters(Request r) throws State.Failure {
		me(r);
		int fuid = r.num("fuid", 0);
		Map<Integer, Integer> counts = new LinkedHashMap<>();
		synchronized (state) {
			for (State.Vote v : state.votes.getOrDefault(r.num("aid", 0), List.of())) {
				if (v.target == fuid) {
					// the latest voter last
					Integer n = counts.remove(v.voter);
					counts.put(v.voter, n == null ? 1 : n + 1);
				}
			}
		}
		List<Map.Entry<Integer, Integer>> order = new java.util.ArrayList<>(counts.entrySet());
		java.util.Collections.reverse(order);
		if (r.num("type", 1) == 1) {
			order.sort((a, b) -> b.getValue() - a.getValue());
		}
		List<JsonObject> items = new java.util.ArrayList<>();
		synchronized (state) {
			for (Map.Entry<Integer, Integer> e : order) {
				State.User u = state.user(e.getKey());
				JsonObject o = new JsonObject();
				o.addProperty("partnerid", u.uid);
				o.addProperty("username", u.nickname);
				o.addProperty("avatar", u.avatar);
				o.addProperty("gender", u.gender);
				o.addProperty("intro", u.profile.getOrDefault("intro", ""));
				o.addProperty("birthday", u.profile.getOrDefault("birthday", "0"));
				o.addProperty("votenum", e.getValue());
				items.add(o);
			}
		}
		return page("voters", items, r.num("startindex", 0), r.num("recordnum", 20));
	}

	/** A message left to an activity's participant (fuid), or an answer to one who left one (buid). */
	private JsonObject commentActivity(Request r) throws State.Failure {
		State.Comment c = state.commentActivity(me(r), r.num("aid", 0), r.num("fuid", 0), r.num("buid", 0), r.str("note"));
		JsonObject d = new JsonObject();
		d.addProperty("mid", c.cid);
		return d;
	}

	/** fuid's dance partners as UserCard reads them, with how the viewer stands to fuid (follow and partner status, intimacy: what they gave each other). */
	private JsonObject partners(Request r) throws State.Failure {
		State.User viewer = me(r);
		State.User u = state.existingUser(r.num("fuid", viewer.uid));
		List<JsonObject> items = new java.util.ArrayList<>();
		JsonObject d;
		synchronized (state) {
			for (State.User p : state.partnersOf(u.uid)) {
				JsonObject o = new JsonObject();
				o.addProperty("uid", p.uid);
				o.addProperty("nickname", p.nickname);
				o.addProperty("avatar", p.avatar);
				o.addProperty("gender", p.gender);
				o.addProperty("birthday", p.profile.getOrDefault("birthday", "0"));
				o.addProperty("intimate", String.valueOf(intimacy(u.uid, p.uid)));
				o.addProperty("category_desc", "舞伴");
				items.add(o);
			}
			d = page("persons", items, r.num("startindex", 0), r.num("recordnum", 20));
			int status = state.partnership(viewer.uid, u.uid);
			d.addProperty("avatar", u.avatar);
			d.addProperty("is_myself", u == viewer ? 1 : 0);
			d.addProperty("follow_relation_status", state.relation(viewer, u));
			d.addProperty("dp_relation_status", status);
			d.addProperty("intimate", String.valueOf(intimacy(viewer.uid, u.uid)));
			d.addProperty("category_desc", status == 2 ? "舞伴" : status == 1 ? "邀请中" : "");
		}
		return d;
	}

	/** What two users gave each other. */
	private long intimacy(int a, int b) {
		long sum = 0;
		for (State.GiftRecord g : state.gifts) {
			sum += (g.from == a && g.to == b) || (g.from == b && g.to == a) ? g.value : 0;
		}
		return sum;
	}

	/** type 1 invites fuid to be a partner (or takes up fuid's invitation), 2 ends it. */
	private JsonObject changePartnership(Request r) throws State.Failure {
		state.changePartnership(me(r), r.num("fuid", 0), r.num("type", 1));
		return new JsonObject();
	}

	/** The partner invitations waiting for the user, as category 1 trends (TrendItem): accepted or declined through serv_dp_reply_request.php. */
	private JsonObject partnerInvitations(Request r) throws State.Failure {
		State.User u = me(r);
		List<JsonObject> items = new java.util.ArrayList<>();
		synchronized (state) {
			for (Map.Entry<String, Integer> e : state.partners.entrySet()) {
				int from = Integer.parseInt(e.getKey().split(":")[0]);
				State.User inviter = state.user(from);
				if (!e.getKey().equals(from + ":" + u.uid) || e.getValue() != 1 || inviter == null) {
					continue;
				}
				JsonObject o = new JsonObject();
				o.addProperty("trend_id", from);
				o.addProperty("fuid", from);
				o.addProperty("avatar", inviter.avatar);
				o.addProperty("nickname", inviter.nickname);
				o.addProperty("gender", inviter.gender);
				o.addProperty("category", 1);
				o.addProperty("dateline", state.invitedAt.getOrDefault(e.getKey(), 0L));
				items.add(o);
			}
		}
		return page("trends", items, r.num("startindex", 0), r.num("recordnum", 20));
	}

	private JsonObject armyApply(Request r) throws State.Failure {
		state.applyToArmy(me(r), r.num("armyGroupId", 0));
		return new JsonObject();
	}

	/** The applications to join (type 1), newest first, as ArmyApplyItem reads them. */
	private JsonObject armyApplicants(Request r) throws State.Failure {
		me(r);
		List<JsonObject> items = new java.util.ArrayList<>();
		synchronized (state) {
			for (State.Application app : state.army(r.num("armyGroupId", 0)).applications) {
				State.User u = state.user(app.uid);
				State.User m = state.user(app.manager);
				JsonObject o = new JsonObject();
				o.addProperty("type", 1);
				o.addProperty("userUid", app.uid);
				o.addProperty("userNickName", u == null ? "" : u.nickname);
				o.addProperty("avatar", u == null ? "" : u.avatar);
				o.addProperty("status", app.status);
				o.addProperty("applyDate", app.applyDate);
				o.addProperty("disposeDate", app.disposeDate);
				o.addProperty("managerUid", app.manager);
				o.addProperty("managerNickName", m == null ? "" : m.nickname);
				items.add(0, o);
			}
		}
		return page("memberDynamicList", items, r.num("startindex", 0), r.num("recordnum", 20));
	}

	/** status 1 takes the listed uids in, 2 turns them away. */
	private JsonObject armyDecide(Request r) throws State.Failure {
		State.User u = me(r);
		String uids = r.str("uids");
		for (String uid : uids == null ? new String[0] : uids.split(",")) {
			state.decideApplication(u, r.num("armyGroupId", 0), Integer.parseInt(uid.trim()), r.num("status", 1) == 1);
		}
		return new JsonObject();
	}

	/** The army with its members and what each gave this week; the viewer's own entry under "self". */
	private JsonObject armyMembers(Request r) throws State.Failure {
		State.User viewer = me(r);
		JsonObject d = new JsonObject();
		long now = System.currentTimeMillis() + 1;
		synchronized (state) {
			State.Army a = state.army(r.num("armyGroupId", 0));
			d.add("custArmyGroupInfo", armyGroupInfo(a, viewer));
			JsonArray members = new JsonArray();
			for (Map.Entry<Integer, Long> e : state.armyContributions(a, now - 7 * DAY, now)) {
				State.User m = state.user(e.getKey());
				JsonObject o = new JsonObject();
				o.addProperty("uid", m.uid);
				o.addProperty("armyRole", a.members.get(m.uid));
				o.addProperty("nickName", m.nickname);
				o.addProperty("avatar", m.avatar);
				o.addProperty("gender", m.gender);
				o.addProperty("conValue", e.getValue());
				if (m.uid == viewer.uid) {
					d.add("self", o);
				} else {
					members.add(o);
				}
			}
			d.add("memberList", members);
		}
		return d;
	}

	/** The gifts the army holds to reward members with, as GiftBean reads them (giftType: the shelf's category, giftDate: the days it stays valid). */
	private JsonObject armyRewards(Request r) throws State.Failure {
		me(r);
		JsonArray list = new JsonArray();
		synchronized (state) {
			for (State.Reward w : state.army(r.num("armyGroupId", 0)).rewards) {
				State.ShelfGift g = state.giftShelf.get(w.giftId);
				JsonObject o = new JsonObject();
				o.addProperty("giftId", w.giftId);
				o.addProperty("giftName", g == null ? "" : g.name);
				o.addProperty("giftIcon", picture("gift/" + w.giftId + ".png"));
				o.addProperty("giftNum", w.count);
				o.addProperty("giftType", g == null ? 0 : g.category);
				o.addProperty("giftDate", w.days);
				list.add(o);
			}
		}
		JsonObject d = new JsonObject();
		d.add("armyRewards", list);
		return d;
	}

	/** The head sends giftNum of a reward gift (giftId, giftDate) to a member (reciveUid). */
	private JsonObject armyReward(Request r) throws State.Failure {
		state.rewardMember(me(r), r.num("armyGroupId", 0), r.num("reciveUid", 0), r.num("giftId", 0), r.num("giftDate", 0), r.num("giftNum", 1));
		return new JsonObject();
	}

	// --- anchor-media ---

	/** The user's own room, for an anchor that goes live (0: none yet, the app sends them to verify). */
	private State.Room ownRoom(State.User u) {
		synchronized (state) {
			for (State.Room room : state.rooms.values()) {
				if (room.uid == u.uid) {
					return room;
				}
			}
		}
		return null;
	}

	private State.Room anchorsRoom(Request r) throws State.Failure {
		State.User u = me(r);
		State.Room room = state.rooms.get(Integer.parseInt(r.segments[2]));
		if (room == null || room.uid != u.uid) {
			throw new State.Failure(-1, "您不是该直播间的主播");
		}
		return room;
	}

	private JsonObject roomBeforeShow(Request r) throws State.Failure {
		State.Room room = ownRoom(me(r));
		JsonObject d = new JsonObject();
		d.addProperty("roomid", room == null ? 0 : room.roomid);
		d.addProperty("param_quality", state.settings.getOrDefault("param_quality", ""));
		d.addProperty("shall_other_switch", "");
		// an anchor already live (on another device) may not go live again
		d.addProperty("live_type_check", room == null || room.liveStatus != 1);
		return d;
	}

	/** Where the anchor's stream goes (the media stand-in's address for the room), and the room's PK while one runs. */
	private JsonObject pushStatus(Request r) throws State.Failure {
		State.Room room = anchorsRoom(r);
		JsonObject d = new JsonObject();
		JsonArray others = new JsonArray();
		synchronized (state) {
			long remain = (room.pkEndsAt - System.currentTimeMillis()) / 1000;
			boolean pk = room.pkId > 0 && remain > 0;
			if (pk) {
				others.add(room.pkWith);
			}
			d.addProperty("pushMediaUrl", "rtmp://127.0.0.1/jspush/live_" + room.roomid);
			d.addProperty("linkMicType", pk ? "PK" : "");
			d.addProperty("remainSeconds", pk ? remain : 0);
			d.add("roomIds", others);
			d.addProperty("id", pk ? room.pkId : 0);
		}
		return d;
	}

	/** Keeps the beauty fields the app sends (mFaceBeauty..., beautyFilter...). */
	private JsonObject beautyParams(Request r) throws State.Failure {
		State.Room room = anchorsRoom(r);
		synchronized (state) {
			for (Map.Entry<String, JsonElement> e : r.data.entrySet()) {
				if (e.getKey().matches("m[A-Z].*|beautyFilter.*")) {
					room.beautyParams.put(e.getKey(), e.getValue().getAsString());
				}
			}
		}
		return new JsonObject();
	}

	/** The anchor's song search (v2/song/search): the library's songs whose name or singer holds searchTxt. */
	private JsonObject searchLibrary(Request r) throws State.Failure {
		me(r);
		String key = r.str("searchTxt");
		JsonArray entities = new JsonArray();
		synchronized (state) {
			for (State.Song s : state.library.values()) {
				if (key != null && (s.name.contains(key) || s.singer.contains(key))) {
					JsonObject o = new JsonObject();
					o.addProperty("id", s.id);
					o.addProperty("name", s.name);
					o.addProperty("singer", s.singer);
					entities.add(o);
				}
			}
		}
		JsonObject d = new JsonObject();
		d.add("entities", entities);
		return d;
	}

	/** A library song's files (v2/song/{id}): where its mp3 and its lyrics are downloaded from. */
	private JsonObject librarySong(Request r) throws State.Failure {
		me(r);
		State.Song s;
		synchronized (state) {
			s = state.library.get(Integer.parseInt(r.segments[2]));
		}
		if (s == null) {
			throw new State.Failure(-1, "该歌曲不存在");
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", s.id);
		o.addProperty("mp3Url", base + "/song/" + s.id + ".mp3");
		o.addProperty("lrcUrl", base + "/song/" + s.id + ".lrc");
		JsonArray entities = new JsonArray();
		entities.add(o);
		JsonObject d = new JsonObject();
		d.add("entities", entities);
		return d;
	}

	private JsonObject arAnimation(Request r) throws State.Failure {
		State.Room room = anchorsRoom(r);
		synchronized (state) {
			room.arAnimations.add(r.str("bundle") + ":" + r.num("duration", 0));
		}
		return new JsonObject();
	}

	/** The effects link's login (v2/users/pcoftoken/{uid}): a new token, kept among the credentials that log the user in. */
	private JsonObject effectsToken(Request r) throws State.Failure {
		State.User u = me(r);
		JsonObject entity = new JsonObject();
		synchronized (state) {
			entity.addProperty("token", state.hex(16));
			u.secrets.add(entity.get("token").getAsString());
		}
		JsonArray entities = new JsonArray();
		entities.add(entity);
		JsonObject d = new JsonObject();
		d.add("entities", entities);
		return d;
	}

	/** type 3: the anchor's live has ended; the answer counts the viewers that came and the gifts' value since it began. */
	private JsonObject updateLiveStatus(Request r) throws State.Failure {
		State.User u = me(r);
		State.Room room = ownRoom(u);
		JsonObject d = new JsonObject();
		long tickets = 0;
		synchronized (state) {
			d.addProperty("visitors", room == null ? 0 : room.members.size() - (room.members.contains(u.uid) ? 1 : 0));
			for (State.GiftRecord g : state.gifts) {
				if (room != null && g.to == u.uid && g.time >= room.startedAt) {
					tickets += g.value;
				}
			}
			if (room != null && r.num("type", 0) == 3) {
				state.endLive(room, tickets);
			}
		}
		d.addProperty("tickets", tickets);
		return d;
	}

	// --- audio-chat ---

	/** The emoji list as EmojiCache reads it: one group, each emoji with its picture as still and moving image. */
	private JsonObject emojis(Request r) {
		JsonArray list = new JsonArray();
		synchronized (state) {
			for (Map.Entry<String, String> e : state.emojis.entrySet()) {
				JsonObject o = new JsonObject();
				o.addProperty("code", e.getKey());
				o.addProperty("static_url", base + "/" + e.getValue());
				o.addProperty("url", base + "/" + e.getValue());
				list.add(o);
			}
		}
		JsonObject group = new JsonObject();
		group.add("emoji", list);
		JsonArray groups = new JsonArray();
		groups.add(group);
		JsonObject d = new JsonObject();
		d.add("emoji_list", groups);
		return d;
	}

	/**
	 * type praisephoto: who praised fuid's photos, each with the photo (ShowInfo); the first page marks them seen.
	 * type love: who gave fuid free flowers, newest first, each with when and how many (beautychange).
	 */
	private JsonObject praisers(Request r) throws State.Failure {
		State.User viewer = me(r);
		int fuid = r.num("fuid", viewer.uid);
		List<JsonObject> items = new java.util.ArrayList<>();
		synchronized (state) {
			if ("love".equals(r.str("type"))) {
				for (State.GiftRecord g : state.gifts) {
					State.User u = state.user(g.from);
					if (g.to != fuid || g.giftId != state.freeFlowerId || u == null) {
						continue;
					}
					JsonObject o = userBrief(u, viewer);
					o.addProperty("birthday", u.profile.getOrDefault("birthday", "0"));
					o.addProperty("dateline", g.time / 1000);
					o.addProperty("beautychange", g.count);
					items.add(0, o);
				}
				return page("members", items, r.num("startindex", 0), r.num("recordnum", 20));
			}
			if (!"praisephoto".equals(r.str("type"))) {
				throw new State.Failure(-1, "不支持的类型");
			}
			for (State.Photo p : state.albumOf(fuid)) {
				for (int uid : p.praisedBy) {
					State.User u = state.user(uid);
					if (u == null) {
						continue;
					}
					JsonObject o = userBrief(u, viewer);
					o.addProperty("username", u.nickname);
					o.addProperty("type", 1);
					o.addProperty("dateline", p.dateline);
					o.addProperty("owner_id", p.uid);
					o.addProperty("rid", p.pid);
					o.addProperty("url", p.url);
					o.addProperty("big_url", p.url);
					o.addProperty("praisenum", p.praisedBy.size());
					o.addProperty("commentnum", p.comments.size());
					items.add(o);
				}
			}
			if (fuid == viewer.uid && r.num("startindex", 0) == 0) {
				state.praisesSeen.put(viewer.uid, items.size());
			}
		}
		return page("members", items, r.num("startindex", 0), r.num("recordnum", 20));
	}

	/** Others' comments on one's photos, newest first (PhotoComment.parse reads them); the first page marks them seen. */
	private JsonObject commentsOnMine(Request r) throws State.Failure {
		State.User u = me(r);
		List<JsonObject> items = new java.util.ArrayList<>();
		synchronized (state) {
			for (State.Photo p : state.albumOf(u.uid)) {
				for (State.Comment c : p.comments) {
					State.User a = state.user(c.uid);
					State.User b = state.user(c.toUid);
					if (c.uid == u.uid || a == null) {
						continue;
					}
					JsonObject o = new JsonObject();
					o.addProperty("type", 1);
					o.addProperty("comment_id", c.cid);
					o.addProperty("comment", c.note);
					o.addProperty("a_uid", a.uid);
					o.addProperty("a_nickname", a.nickname);
					o.addProperty("a_avatar", a.avatar);
					o.addProperty("b_nickname", b == null ? u.nickname : b.nickname);
					o.addProperty("photo_id", p.pid);
					o.addProperty("photo_url", p.url);
					o.addProperty("photo_bigurl", p.url);
					o.addProperty("praise_num", p.praisedBy.size());
					o.addProperty("comment_num", p.comments.size());
					o.addProperty("owner_uid", u.uid);
					o.addProperty("owner_nickname", u.nickname);
					o.addProperty("note", p.note);
					items.add(0, o);
				}
			}
			if (r.num("startindex", 0) == 0) {
				state.commentsSeen.put(u.uid, items.size());
			}
		}
		return page("comments", items, r.num("startindex", 0), r.num("recordnum", 20));
	}

	/** Removes a comment on one of one's own photos. */
	private JsonObject deleteCommentOnMine(Request r) throws State.Failure {
		State.User u = me(r);
		int cid = r.num("comment_id", 0);
		synchronized (state) {
			for (State.Photo p : state.albumOf(u.uid)) {
				if (p.comments.removeIf(c -> c.cid == cid)) {
					state.commentsSeen.computeIfPresent(u.uid, (k, v) -> Math.max(0, v - 1));
					return new JsonObject();
				}
			}
		}
		throw new State.Failure(-1, "评论不存在");
	}

	/** The message box's entries (showselfMsg): the comments (1000038) and praises (1000042) of one's photos, with how many are unseen and the avatar of who wrote or praised last. */
	private JsonObject messageBox(Request r) throws State.Failure {
		State.User u = me(r);
		JsonArray entries = new JsonArray();
		synchronized (state) {
			int praises = 0;
			State.User last = null;
			long dateline = 0;
			for (State.Photo p : state.albumOf(u.uid)) {
				praises += p.praisedBy.size();
				for (int uid : p.praisedBy) {
					last = state.user(uid);
					dateline = Math.max(dateline, p.dateline);
				}
			}
			int comments = 0;
			State.Comment latest = null;
			for (State.Photo p : state.albumOf(u.uid)) {
				for (State.Comment c : p.comments) {
					if (c.uid != u.uid) {
						comments++;
						latest = latest == null || c.dateline >= latest.dateline ? c : latest;
					}
				}
			}
			if (latest != null) {
				JsonObject o = new JsonObject();
				o.addProperty("uid", 1000038);
				o.addProperty("nickname", "评论");
				o.addProperty("avatar", state.user(latest.uid) == null ? "" : state.user(latest.uid).avatar);
				o.addProperty("message", latest.note);
				o.addProperty("dateline", latest.dateline);
				o.addProperty("num", comments - state.commentsSeen.getOrDefault(u.uid, 0));
				entries.add(o);
			}
			if (praises > 0) {
				JsonObject o = new JsonObject();
				o.addProperty("uid", 1000042);
				o.addProperty("nickname", "赞");
				o.addProperty("avatar", last == null ? "" : last.avatar);
				o.addProperty("message", (last == null ? "" : last.nickname) + "赞了你的照片");
				o.addProperty("dateline", dateline);
				o.addProperty("num", praises - state.praisesSeen.getOrDefault(u.uid, 0));
				entries.add(o);
			}
		}
		JsonObject d = new JsonObject();
		d.add("showselfMsg", entries);
		return d;
	}

	/** A chat's picture (type 1) or voice (type 2): kept and served at the url of the answer (AlbumPhoto). */
	private JsonObject uploadForChat(Request r) throws State.Failure {
		me(r);
		byte[] file = r.files.get(r.num("type", 0) == 1 ? "image" : "media");
		if (file == null || file.length == 0) {
			throw new State.Failure(-1, "上传失败");
		}
		String path = "chat/" + state.nextMessageId();
		synchronized (state) {
			state.downloads.put(path, file);
		}
		JsonObject d = new JsonObject();
		d.addProperty("type", r.num("type", 0));
		d.addProperty("url", base + "/" + path);
		d.addProperty("bigurl", base + "/" + path);
		d.addProperty("duration", r.num("duration", 0));
		return d;
	}

	/** The gift count templates as the resource data carries them ("giftTemplatesNew"). */
	private void addGiftTemplates(JsonObject lists) {
		JsonArray templates = new JsonArray();
		synchronized (state) {
			for (Map.Entry<Integer, Integer> t : state.giftTemplates.entrySet()) {
				JsonObject o = new JsonObject();
				o.addProperty("tplId", t.getKey());
				o.addProperty("count", t.getValue());
				templates.add(o);
			}
		}
		lists.add("giftTemplatesNew", templates);
	}

	/** The games' resources as the resource data carries them ("gameResources"): each a zip, served from the downloads, that holds the game's code, name and version. */
	private void addGameResources(JsonObject lists) {
		JsonArray games = new JsonArray();
		synchronized (state) {
			for (Map.Entry<Integer, String> g : state.games.entrySet()) {
				JsonObject o = new JsonObject();
				o.addProperty("code", g.getKey());
				o.addProperty("gameName", g.getValue());
				o.addProperty("gameVersion", state.gameVersion);
				ByteArrayOutputStream zip = new ByteArrayOutputStream();
				try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
					out.putNextEntry(new java.util.zip.ZipEntry("game.json"));
					out.write(o.toString().getBytes(StandardCharsets.UTF_8));
				} catch (IOException e) {
					throw new java.io.UncheckedIOException(e);
				}
				state.downloads.put("games/" + g.getKey() + ".zip", zip.toByteArray());
				o.addProperty("au", base + "/games/" + g.getKey() + ".zip");
				games.add(o);
			}
		}
		lists.add("gameResources", games);
	}

	/** The notices a room opens with, as the resource data carries them ("predefinedMessages"): category RoomInit, in order (seq), each body a public-list template. */
	private void addPredefinedMessages(JsonObject lists) {
		JsonArray messages = new JsonArray();
		synchronized (state) {
			for (String text : state.roomOpeningNotices) {
				JsonObject body = new JsonObject();
				XmppStandIn.addTemplate(body, new String[][]{{text, "#ffd35c"}});
				JsonObject o = new JsonObject();
				o.addProperty("seq", messages.size() + 1);
				o.addProperty("category", "RoomInit");
				o.addProperty("body", body.toString());
				messages.add(o);
			}
		}
		lists.add("predefinedMessages", messages);
	}

	/** A gift sent in a private chat (serv_sendgiftwithoutroom.php): gids is the gift, gifttpl_id its count template (one without), category 999 from the backpack; the answer tells what was given and the balance (and backpack) left. */
	private JsonObject chatGift(Request r) throws State.Failure {
		State.User u = me(r);
		int count;
		synchronized (state) {
			count = state.giftTemplates.getOrDefault(r.num("gifttpl_id", 0), 1);
		}
		// category 999: from the backpack, which the answer lists again
		boolean fromBackpack = "999".equals(r.str("category"));
		State.GiftRecord g = fromBackpack ? state.giveFromBackpack(u, r.num("fuid", 0), r.num("gids", 0), count)
				: state.giveGift(u, r.num("fuid", 0), r.num("gids", 0), count);
		JsonObject d = new JsonObject();
		if (fromBackpack) {
			d.add("packagegifts", backpackGifts(u));
		}
		d.addProperty("money", u.money);
		d.addProperty("giftid", g.giftId);
		d.addProperty("giftcount", g.count);
		d.addProperty("giftname", g.giftName);
		d.addProperty("giftimage", picture("gift/" + g.giftId + ".png"));
		d.addProperty("lotterycount", 0);
		d.addProperty("lotterygold", 0);
		return d;
	}

	/** The chat's gift panel (serv_getgift_detail.php): the shelf's gifts by category name, the backpack's (背包), and the balance. */
	private JsonObject chatGifts(Request r) throws State.Failure {
		State.User u = me(r);
		JsonObject tabs = new JsonObject();
		synchronized (state) {
			for (State.ShelfGift g : state.giftShelf.values()) {
				String tab = state.giftCategories.getOrDefault(g.category, "");
				if (!tabs.has(tab)) {
					tabs.add(tab, new JsonArray());
				}
				JsonObject o = new JsonObject();
				o.addProperty("giftid", String.valueOf(g.id));
				o.addProperty("name", g.name);
				o.addProperty("price", String.valueOf(g.price));
				tabs.getAsJsonArray(tab).add(o);
			}
		}
		tabs.add("背包", backpackGifts(u));
		JsonObject d = new JsonObject();
		d.add("gift_list", tabs);
		d.addProperty("money", u.money);
		return d;
	}

	/** The gifts in the user's backpack as the panel's rows (ShopGift), each with how many are held. */
	private JsonArray backpackGifts(State.User u) {
		JsonArray gifts = new JsonArray();
		synchronized (state) {
			for (Map.Entry<Integer, Integer> e : state.backpacks.getOrDefault(u.uid, Map.of()).entrySet()) {
				State.ShelfGift g = state.giftShelf.get(e.getKey());
				JsonObject o = new JsonObject();
				o.addProperty("giftid", String.valueOf(g.id));
				o.addProperty("name", g.name);
				o.addProperty("price", String.valueOf(g.price));
				o.addProperty("gift_num", e.getValue());
				gifts.add(o);
			}
		}
		return gifts;
	}

	// --- live-room ---

	/** The room's audience (its members but the anchor), for the strip at its top. */
	private JsonObject roomAudience(Request r) throws State.Failure {
		me(r);
		State.Room room = state.rooms.get(Integer.parseInt(r.segments[2]));
		if (room == null) {
			throw new State.Failure(-1, "该直播间不存在");
		}
		List<JsonObject> users = new java.util.ArrayList<>();
		synchronized (state) {
			for (State.User u : state.usersOf(room.members)) {
				if (u.uid != room.uid) {
					users.add(userBrief(u, null));
				}
			}
		}
		return page("users", users, 0, users.size());
	}

	/** A room's admins (type 1) or guards (2, those who bought a guard for its anchor), a page of them as RoomManageDialog reads it: "user", and how many are in the room of how many. */
	private JsonObject roomManagers(Request r) throws State.Failure {
		me(r);
		State.Room room = state.rooms.get(Integer.parseInt(r.segments[2]));
		if (room == null) {
			throw new State.Failure(-1, "该直播间不存在");
		}
		boolean admins = Integer.parseInt(r.segments[5]) == 1;
		List<JsonObject> users = new java.util.ArrayList<>();
		int online = 0;
		synchronized (state) {
			for (State.User u : state.users.values()) {
				if (admins ? room.admins.contains(u.uid) : u.guarding.containsKey(room.uid)) {
					JsonObject o = userBrief(u, null);
					o.addProperty("roleUrl", admins ? "" : picture("prop/" + u.guarding.get(room.uid) + ".png"));
					users.add(o);
					online += room.members.contains(u.uid) ? 1 : 0;
				}
			}
		}
		JsonObject d = page("user", users, r.num("startindex", 0), r.num("recordnum", 20));
		d.addProperty(admins ? "admin_num" : "wand_online_num", online);
		d.addProperty(admins ? "total_admin_num" : "wand_num", users.size());
		return d;
	}

	/** The users kicked out of (type 2) or muted in (1) the room of the path's anchor, as JieJinFragment lists them ("entities"). */
	private JsonObject attacks(Request r) throws State.Failure {
		State.Room room = managedRoom(r);
		JsonArray entities = new JsonArray();
		synchronized (state) {
			for (State.User u : state.usersOf((r.num("type", 0) == 2 ? room.kicked : room.muted).keySet())) {
				JsonObject o = userBrief(u, null);
				o.addProperty("admin", room.admins.contains(u.uid));
				entities.add(o);
			}
		}
		JsonObject d = new JsonObject();
		d.add("entities", entities);
		return d;
	}

	/** Releases a user (fuid) kicked out of (type 2) or muted in (1) the room of the path's anchor. */
	private JsonObject cancelAttack(Request r) throws State.Failure {
		State.Room room = managedRoom(r);
		boolean released;
		synchronized (state) {
			released = (r.num("type", 0) == 2 ? room.kicked : room.muted).remove(r.num("fuid", 0)) != null;
		}
		JsonObject d = new JsonObject();
		d.addProperty("success", released);
		return d;
	}

	/** The room of the path's anchor, for its anchor or one of its admins. */
	private State.Room managedRoom(Request r) throws State.Failure {
		State.User u = me(r);
		State.Room room = ownRoom(state.existingUser(Integer.parseInt(r.segments[3])));
		if (room == null || (room.uid != u.uid && !room.admins.contains(u.uid))) {
			throw new State.Failure(-1, "你没有该操作的权限");
		}
		return room;
	}

	/** Where a viewer plays the room's stream (the anchor's push address) while the room is live. */
	private JsonObject initialRoom(Request r) throws State.Failure {
		me(r);
		State.Room room = state.rooms.get(Integer.parseInt(r.segments[2]));
		if (room == null) {
			throw new State.Failure(-1, "该直播间不存在");
		}
		JsonObject d = new JsonObject();
		d.addProperty("live_status", room.liveStatus);
		d.addProperty("media_url_app", room.liveStatus == 1 ? "rtmp://127.0.0.1/jspush/live_" + room.roomid : "");
		return d;
	}

	/** A gift's banner in the room's gift panel (banner/{giftid}?roomId=): the gift as the shelf holds it and how many of it the room's anchor has had, the values its banner template fills in. */
	private JsonObject giftBanner(Request r) throws State.Failure {
		me(r);
		JsonObject d = new JsonObject();
		synchronized (state) {
			State.ShelfGift g = state.giftShelf.get(lastId(r));
			if (g == null) {
				throw new State.Failure(-1, "该礼物已下架");
			}
			State.Room room = state.rooms.get(r.num("roomId", 0));
			int received = 0;
			for (State.GiftRecord x : state.gifts) {
				if (room != null && x.to == room.uid && x.giftId == g.id) {
					received += x.count;
				}
			}
			d.addProperty("giftid", g.id);
			d.addProperty("name", g.name);
			d.addProperty("price", g.price);
			d.addProperty("num", received);
		}
		return d;
	}

	/** The gift shelf as the resource data carries it: "giftCategories" and "gifts" (GiftPresenter.loadGiftResources). */
	private void addGiftShelf(JsonObject lists) {
		JsonArray categories = new JsonArray();
		JsonArray gifts = new JsonArray();
		synchronized (state) {
			int order = 0;
			for (Map.Entry<Integer, String> c : state.giftCategories.entrySet()) {
				JsonObject o = new JsonObject();
				o.addProperty("categoryId", c.getKey());
				o.addProperty("name", c.getValue());
				o.addProperty("status", 1);
				o.addProperty("displayOrder", order++);
				categories.add(o);
			}
			for (State.ShelfGift g : state.giftShelf.values()) {
				JsonObject o = new JsonObject();
				o.addProperty("giftid", String.valueOf(g.id));
				o.addProperty("name", g.name);
				o.addProperty("price", String.valueOf(g.price));
				o.addProperty("category", g.category);
				o.addProperty("status", 1);
				o.addProperty("displayOrder", order++);
				gifts.add(o);
			}
		}
		lists.add("giftCategories", categories);
		lists.add("gifts", gifts);
	}

	/** The room's actions (serv_interact_shall.php): 3 reports (on a user outside a room with roomid 0), 21 sets the room's notice and greeting, 33 opens the gift panel with the user's balance, 40 uses a vehicle. */
	private JsonObject roomAction(Request r) throws State.Failure {
		State.User u = me(r);
		int action = r.num("action", 0);
		if (action == 40) {
			return useVehicle(r);
		}
		JsonObject d = new JsonObject();
		d.addProperty("action", action);
		State.Room room = state.rooms.get(r.num("roomid", 0));
		boolean outsideRoom = action == 3 && r.num("roomid", 0) == 0 && r.num("fuid", 0) != 0;
		if ((action == 3 || action == 21) && room == null && !outsideRoom) {
			throw new State.Failure(-1, "该直播间不存在");
		}
		synchronized (state) {
			if (outsideRoom) {
				// a report on a user made outside a room (the private chat's, roomid 0)
				state.userReports.add(u.uid + ":" + r.num("fuid", 0) + ":" + (r.str("note") == null ? "" : r.str("note")));
				r.message = "举报已提交";
				return d;
			}
			if (action == 3) {
				// a report on the room, or on a user in it (fuid); the card's report sends no note
				String note = r.str("note") == null ? "" : r.str("note");
				state.roomReports.computeIfAbsent(room.roomid, k -> new java.util.ArrayList<>()).add(u.uid + ":" + r.num("fuid", 0) + ":" + note);
				r.message = "举报已提交";
				return d;
			}
			if (action == 21) {
				// the room's settings: its notice (note) and greeting (note1), by its anchor only
				if (room.uid != u.uid) {
					throw new State.Failure(-1, "只有主播可以设置直播间");
				}
				state.roomNotices.put(room.roomid, r.str("note") == null ? "" : r.str("note"));
				room.greeting = r.str("note1") == null ? "" : r.str("note1");
				return d;
			}
			if (action >= 5 && action <= 8) {
				// the anchor or an admin kicks out (5, for pd days) or mutes (6) a user; the anchor makes one an admin (7) or no more (8)
				int fuid = state.existingUser(r.num("fuid", 0)).uid;
				if (room == null || (room.uid != u.uid && (action >= 7 || !room.admins.contains(u.uid)))) {
					throw new State.Failure(-1, "你没有该操作的权限");
				}
				if (action == 5) {
					room.kicked.put(fuid, r.num("pd", 0));
				} else if (action == 6) {
					room.muted.put(fuid, r.num("pd", 0));
				} else if (action == 7) {
					room.admins.add(fuid);
				} else {
					room.admins.remove(fuid);
				}
				r.message = new String[] {"已踢出", "已禁言", "已设为场控", "已取消场控"}[action - 5];
				return d;
			}
		}
		if (action != 33) {
			throw new State.Failure(-1, "暂不支持该操作");
		}
		d.addProperty("money", u.money);
		return d;
	}

	/** A room's danmu (v2/yrooms/{id}/flyscreen): asked, the free sends left; with a text, sends it, free or for its price. */
	private JsonObject danmu(Request r) throws State.Failure {
		State.User u = me(r);
		State.Room room = state.rooms.get(Integer.parseInt(r.segments[2]));
		if (room == null) {
			throw new State.Failure(-1, "该直播间不存在");
		}
		String text = r.str("text");
		if (text != null) {
			state.sendDanmu(u, room, text);
		}
		JsonObject d = new JsonObject();
		synchronized (state) {
			d.addProperty("remain", state.freeDanmu.getOrDefault(u.uid, State.FREE_DANMU));
			d.addProperty("money", u.money);
		}
		return d;
	}

	/** The gifts a room's anchor received (serv_rcvgift_shall.php): type 2 each gift given, newest first ("users"); type 1 by gift ("gifts"). */
	private JsonObject giftsReceived(Request r) throws State.Failure {
		me(r);
		int anchor = r.num("anchor_uid", 0);
		List<JsonObject> items = new java.util.ArrayList<>();
		Map<Integer, JsonObject> byGift = new LinkedHashMap<>();
		synchronized (state) {
			for (State.GiftRecord g : state.gifts) {
				if (g.to != anchor) {
					continue;
				}
				State.User from = state.user(g.from);
				JsonObject o = from == null ? new JsonObject() : userBrief(from, null);
				o.addProperty("fuid", g.from);
				o.addProperty("name", g.giftName);
				o.addProperty("pic_url", picture("gift/" + g.giftId + ".png"));
				o.addProperty("num", g.count);
				o.addProperty("price", g.count == 0 ? 0 : g.value / g.count);
				o.addProperty("add_value", g.value);
				o.addProperty("dateline", g.time / 1000);
				items.add(0, o);
				JsonObject sum = byGift.computeIfAbsent(g.giftId, k -> new JsonObject());
				sum.addProperty("giftid", g.giftId);
				sum.addProperty("name", g.giftName);
				sum.addProperty("pic_url", picture("gift/" + g.giftId + ".png"));
				sum.addProperty("price", g.count == 0 ? 0 : g.value / g.count);
				sum.addProperty("num", (sum.has("num") ? sum.get("num").getAsInt() : 0) + g.count);
				sum.addProperty("total_wealth", (sum.has("total_wealth") ? sum.get("total_wealth").getAsLong() : 0) + g.value);
				sum.addProperty("add_value", sum.get("total_wealth").getAsLong());
			}
		}
		return r.num("type", 2) == 1 ? page("gifts", new java.util.ArrayList<>(byGift.values()), r.num("startindex", 0), r.num("recordnum", 20))
				: page("users", items, r.num("startindex", 0), r.num("recordnum", 20));
	}

	/** The gifts fuid received (serv_getusergiftsbyrank.php): type 1 its givers by worth ("giftpersons", as PrivateMessage reads them), type 3 by gift ("gifts", as Gift reads them). */
	private JsonObject giftsByRank(Request r) throws State.Failure {
		me(r);
		int fuid = r.num("fuid", 0);
		Map<Integer, Long> worth = new LinkedHashMap<>();
		Map<Integer, Integer> counts = new LinkedHashMap<>();
		List<JsonObject> items = new java.util.ArrayList<>();
		synchronized (state) {
			for (State.GiftRecord g : state.gifts) {
				if (g.to == fuid) {
					worth.merge(r.num("type", 1) == 3 ? g.giftId : g.from, g.value, Long::sum);
					counts.merge(g.giftId, g.count, Integer::sum);
				}
			}
			for (Map.Entry<Integer, Long> e : State.ranked(worth)) {
				JsonObject o = new JsonObject();
				if (r.num("type", 1) == 3) {
					State.ShelfGift g = state.giftShelf.get(e.getKey());
					o.addProperty("admingiftid", e.getKey());
					o.addProperty("name", g == null ? "" : g.name);
					o.addProperty("image", picture("gift/" + e.getKey() + ".png"));
					o.addProperty("money", g == null ? 0 : g.price);
					o.addProperty("gender", 0);
					o.addProperty("beautyvalue", e.getValue());
					o.addProperty("weathvalue", e.getValue());
					o.addProperty("consumernum", counts.get(e.getKey()));
				} else {
					State.User from = state.user(e.getKey());
					o.addProperty("sender", e.getKey());
					o.addProperty("gender", from == null ? 0 : from.gender);
					o.addProperty("beautyvalue", e.getValue());
					o.addProperty("wealthvalue", e.getValue());
					o.addProperty("birthday", from == null ? "0" : from.profile.getOrDefault("birthday", "0"));
					o.addProperty("avatar", from == null ? "" : from.avatar);
					o.addProperty("nickname", from == null ? "" : from.nickname);
					o.addProperty("intro", from == null ? "" : from.profile.getOrDefault("intro", ""));
				}
				items.add(o);
			}
		}
		return page(r.num("type", 1) == 3 ? "gifts" : "giftpersons", items, r.num("startindex", 0), r.num("recordnum", 20));
	}

	/** The gifts fuid received, newest first (serv_getusergifts.php): each given gift with its giver, as Gift reads them. */
	private JsonObject userGifts(Request r) throws State.Failure {
		me(r);
		int fuid = r.num("fuid", 0);
		List<JsonObject> items = new java.util.ArrayList<>();
		synchronized (state) {
			for (State.GiftRecord g : state.gifts) {
				if (g.to != fuid) {
					continue;
				}
				State.User from = state.user(g.from);
				State.ShelfGift shelf = state.giftShelf.get(g.giftId);
				JsonObject o = new JsonObject();
				o.addProperty("admingiftid", g.giftId);
				o.addProperty("name", g.giftName);
				o.addProperty("image", picture("gift/" + g.giftId + ".png"));
				o.addProperty("money", shelf == null ? 0 : shelf.price);
				o.addProperty("gender", from == null ? 0 : from.gender);
				o.addProperty("beautyvalue", g.value);
				o.addProperty("weathvalue", g.value);
				o.addProperty("consumernum", g.count);
				o.addProperty("fuid", g.from);
				o.addProperty("username", from == null ? "" : from.nickname);
				o.addProperty("avatar", from == null ? "" : from.avatar);
				o.addProperty("givetime", g.time / 1000);
				items.add(0, o);
			}
		}
		return page("gifts", items, r.num("startindex", 0), r.num("recordnum", 20));
	}

	/** Sends a gift in a room (serv_givegift_shall.php): gids gifts giftcount times to fuid; the answer holds the balance left. */
	private JsonObject giveGift(Request r) throws State.Failure {
		State.User u = me(r);
		State.Room room = state.rooms.get(r.num("roomid", 0));
		if (room == null) {
			throw new State.Failure(-1, "该直播间不存在");
		}
		State.GiftRecord g = state.giveGift(u, r.num("fuid", 0), r.num("gids", 0), r.num("giftcount", 1));
		// the room hears of it: who gave whom how many of what
		JsonObject line = new JsonObject();
		line.addProperty("uid", u.uid);
		line.addProperty("nickname", u.nickname);
		line.addProperty("to_nickname", state.user(g.to).nickname);
		line.addProperty("giftid", g.giftId);
		line.addProperty("gift_name", g.giftName);
		line.addProperty("giftcount", String.valueOf(g.count));
		XmppStandIn.addTemplate(line, new String[][]{{"$nickname", "#ffd35c"}, {" 送给 $to_nickname ", "#ffffff"}, {"$giftcount个$gift_name", "#ff5c8a"}});
		line.addProperty("region", state.giftShelf.get(g.giftId).region);
		// and of the anchor's value and the room's big gift ranking it moves
		line.addProperty("hostvalue", state.received(room.uid));
		line.add("giftRank", giftRank(room.uid));
		if (state.roomAnnouncer != null) {
			state.roomAnnouncer.accept(r.num("roomid", 0), line.toString());
		}
		JsonObject d = new JsonObject();
		d.addProperty("money", u.money);
		d.addProperty("giftid", g.giftId);
		d.addProperty("giftcount", g.count);
		return d;
	}

	/** The givers to an anchor, most worth given first (VipSeatsView's giftRank): each with the picture and number of its biggest gift. */
	private JsonArray giftRank(int anchor) {
		Map<Integer, long[]> givers = new java.util.HashMap<>();
		synchronized (state) {
			for (State.GiftRecord g : state.gifts) {
				// the giver's worth given, then its biggest gift's worth, id and number
				long[] giver = g.to == anchor ? givers.computeIfAbsent(g.from, k -> new long[4]) : new long[4];
				giver[0] += g.value;
				if (g.value >= giver[1]) {
					giver[1] = g.value;
					giver[2] = g.giftId;
					giver[3] = g.count;
				}
			}
		}
		List<Map.Entry<Integer, long[]>> ranked = new java.util.ArrayList<>(givers.entrySet());
		ranked.sort((a, b) -> Long.compare(b.getValue()[0], a.getValue()[0]));
		JsonArray rank = new JsonArray();
		for (Map.Entry<Integer, long[]> e : ranked) {
			JsonObject o = new JsonObject();
			o.addProperty("uid", e.getKey());
			o.addProperty("nickname", state.user(e.getKey()).nickname);
			o.addProperty("giftUrl", picture("gift/" + e.getValue()[2] + ".png"));
			o.addProperty("giftNum", e.getValue()[3]);
			rank.add(o);
		}
		return rank;
	}

	private JsonObject money(Request r) throws State.Failure {
		JsonObject d = new JsonObject();
		d.addProperty("money", me(r).money);
		return d;
	}

	// --- settings-misc ---

	/** The customer-service account that a user's service chat goes to (0 while there is none). */
	private JsonObject customerService(Request r) throws State.Failure {
		me(r);
		JsonObject d = new JsonObject();
		d.addProperty("uid", Integer.parseInt(state.settings.getOrDefault("customer_service_uid", "0")));
		return d;
	}

	/** What the app tells of itself as a chat with the service or a user opens: its version, phone, network and the user's registration. */
	private JsonObject clientInfo(Request r) throws State.Failure {
		State.User u = me(r);
		synchronized (state) {
			for (String key : new String[] {"appVersion", "phoneType", "network", "createDateTime"}) {
				u.clientInfo.put(key, r.str(key));
			}
		}
		return new JsonObject();
	}

	/** A room's users of one kind (serv_getvisiters_shall.php): type 3 its viewers; the room keeps no wards (2) or controllers (0). */
	private JsonObject roomUsers(Request r) throws State.Failure {
		me(r);
		State.Room room = state.rooms.get(r.num("roomid", 0));
		if (room == null) {
			throw new State.Failure(-1, "该直播间不存在");
		}
		List<JsonObject> users = new java.util.ArrayList<>();
		if (r.num("type", 3) == 3) {
			synchronized (state) {
				for (State.User u : state.usersOf(room.members)) {
					JsonObject o = userBrief(u, null);
					o.addProperty("roomid", room.roomid);
					o.addProperty("role", u.uid == room.uid ? 1 : 0);
					users.add(o);
				}
			}
		}
		return page("users", users, r.num("startindex", 0), r.num("recordnum", 50));
	}

	/** A user's card in a room (serv_getprofile_room.php, read by UserInfoResult): role 2 the room's anchor, 1 one of its admins, as the card and RoleManagerDialog read it. */
	private JsonObject roomProfile(Request r) throws State.Failure {
		State.User viewer = me(r);
		State.User u = state.existingUser(r.num("fuid", 0));
		JsonObject d = userBrief(u, viewer);
		synchronized (state) {
			d.addProperty("followings", u.follows.size());
			d.addProperty("followers", u.fans.size());
			d.addProperty("location", u.location);
			State.Room room = state.rooms.get(r.num("roomid", 0));
			d.addProperty("role", room == null ? 0 : room.uid == u.uid ? 2 : room.admins.contains(u.uid) ? 1 : 0);
			d.add("user_medal", heldMedals(u));
		}
		return d;
	}

	// --- room-extras ---

	/** The red packets' amounts (one string, as SendRedPacketDialog splits it) and the seconds a sender has to send one. */
	private JsonObject redPacketSettings() {
		JsonObject d = new JsonObject();
		synchronized (state) {
			d.addProperty("redPacket", state.redPacketAmounts);
			d.addProperty("redPacketSendTime", state.redPacketSendTime);
		}
		return d;
	}

	/** A red packet of coinAmount into the room (the path's room id): it comes off the sender's money, and the room hears of it. */
	private JsonObject sendRedPacket(Request r) throws State.Failure {
		state.sendRedPacket(me(r), Integer.parseInt(r.segments[4]), r.num("coinAmount", 0));
		return new JsonObject();
	}

	/** A packet of the room (the path's room and game ids) with its sender: type Mine opens it for the asker (the share taken, or -2000 when none is left) and lists that share; Top10 lists the largest ten shares. count is how many have taken one; max marks the largest. */
	private JsonObject redPacketShares(Request r) throws State.Failure {
		State.User u = me(r);
		int id = Integer.parseInt(r.segments[6]);
		synchronized (state) {
			State.RedPacket p = id < 1 || id > state.redPackets.size() ? null : state.redPackets.get(id - 1);
			if (p == null || p.roomid != Integer.parseInt(r.segments[4])) {
				throw new State.Failure(-1, "红包不存在");
			}
			List<Map.Entry<Integer, Integer>> shares = new java.util.ArrayList<>(p.shares.entrySet());
			if ("Mine".equals(r.str("type"))) {
				state.openRedPacket(u, p);
				shares.clear();
				shares.add(Map.entry(u.uid, p.shares.get(u.uid)));
			} else {
				shares.sort((a, b) -> b.getValue() - a.getValue());
				shares = shares.subList(0, Math.min(10, shares.size()));
			}
			int max = p.shares.values().stream().mapToInt(Integer::intValue).max().orElse(0);
			JsonArray packets = new JsonArray();
			for (Map.Entry<Integer, Integer> share : shares) {
				State.User taker = state.user(share.getKey());
				JsonObject o = new JsonObject();
				o.addProperty("id", p.id);
				o.addProperty("gameId", p.id);
				o.addProperty("uid", taker.uid);
				o.addProperty("amount", share.getValue());
				o.addProperty("max", share.getValue() == max);
				o.addProperty("nickname", taker.nickname);
				o.addProperty("avatar", taker.avatar);
				packets.add(o);
			}
			State.User sender = state.user(p.uid);
			JsonObject game = new JsonObject();
			game.addProperty("nickname", sender.nickname);
			game.addProperty("avatar", sender.avatar);
			game.addProperty("count", p.shares.size());
			game.add("packets", packets);
			JsonObject d = new JsonObject();
			d.add("game", game);
			return d;
		}
	}

	/** The room's prop shop (InputFragment's guards and vehicles): the store's guards (bought for the anchor) and vehicles (for oneself), each with the days the asker holds, "" if none. */
	private JsonObject roomProps(Request r) throws State.Failure {
		State.User u = me(r);
		JsonArray list = new JsonArray();
		synchronized (state) {
			for (String name : new String[]{"守护", "座驾"}) {
				int category = name.equals("座驾") ? 3 : 4;
				JsonArray props = new JsonArray();
				for (State.Offer o : state.storeProps.values()) {
					if (o.category == category) {
						JsonObject p = new JsonObject();
						Integer held = u.props.get(o.id);
						p.addProperty("admin_pid", o.id);
						p.addProperty("renew_pid", o.id);
						p.addProperty("name", o.name);
						p.addProperty("descr", o.name);
						p.addProperty("pic_url", picture("prop/" + o.id + ".png"));
						p.addProperty("price", o.price);
						p.addProperty("renew_price", o.price);
						p.addProperty("duration", o.value);
						p.addProperty("remain", held == null ? "" : String.valueOf(o.value * held));
						p.addProperty("type", category == 3 ? 0 : 1);
						props.add(p);
					}
				}
				JsonObject c = new JsonObject();
				c.addProperty("name", name);
				c.add("props", props);
				list.add(c);
			}
		}
		JsonObject d = new JsonObject();
		d.add("prop_list", list);
		if (r.num("type", 0) == 2) {
			// the vehicle page (MotoringMoreActivity.loadProps) reads one's vehicles after a renewal
			d.add("vehicle_props", myProps(r).get("vehicle_props"));
		}
		return d;
	}

	/** A chest box item of the type, enabled, with one look (its label and icon), added to the items in its place; its caller adds what the type names it by. */
	private JsonObject chestItem(JsonArray items, String type, String text, String icon) {
		JsonObject look = new JsonObject();
		look.addProperty("state", 1);
		look.addProperty("text", text);
		look.addProperty("icon", picture(icon));
		JsonObject o = new JsonObject();
		o.addProperty("enabled", true);
		o.addProperty("seq", items.size());
		o.addProperty("type", type);
		o.add("appearances", new JsonArray());
		o.getAsJsonArray("appearances").add(look);
		items.add(o);
		return o;
	}

	/** The chest box's items (the room config's chest_rs_url, by the user's role in the room): each function a NativeCode item with its label and icon; the anchor's (role 2) and admins' (1) with the managers' functions. */
	private JsonObject chest(Request r) {
		JsonArray items = new JsonArray();
		synchronized (state) {
			Map<Integer, String> functions = new LinkedHashMap<>(state.chestFunctions);
			if (r.num("role", 0) > 0) {
				functions.putAll(state.managerChestFunctions);
			}
			for (Map.Entry<Integer, String> f : functions.entrySet()) {
				JsonObject o = chestItem(items, "NativeCode", f.getValue(), "chest/" + f.getKey() + ".png");
				o.addProperty("codeKey", f.getKey());
				o.addProperty("id", f.getKey());
			}
			// the games, each entered once its resources are downloaded
			for (Map.Entry<Integer, String> g : state.games.entrySet()) {
				chestItem(items, "Interaction", g.getValue(), "chest/game" + g.getKey() + ".png").addProperty("gameCode", g.getKey());
			}
			// the pages, which the room shows with the user's keys
			for (Map.Entry<Integer, String[]> p : state.chestPages.entrySet()) {
				JsonObject o = chestItem(items, "H5Page", p.getValue()[0], "chest/" + p.getKey() + ".png");
				o.addProperty("codeKey", p.getKey());
				o.addProperty("url", p.getValue()[1]);
			}
		}
		JsonObject d = new JsonObject();
		d.add("items", items);
		return d;
	}

	/** The VIP chat bubbles under "defs", as MagicPropDialog.loadBubbleDefs saves them: each its id and picture (bubble, checked, unchecked). */
	private JsonObject bubbleDefs(Request r) {
		JsonArray defs = new JsonArray();
		synchronized (state) {
			for (Map.Entry<Integer, String> b : state.bubbles.entrySet()) {
				JsonObject o = new JsonObject();
				o.addProperty("id", b.getKey());
				o.addProperty("bubbleUrl", base + "/" + b.getValue());
				o.addProperty("checkedUrl", base + "/" + b.getValue());
				o.addProperty("uncheckedUrl", base + "/" + b.getValue());
				defs.add(o);
			}
		}
		JsonObject d = new JsonObject();
		d.add("defs", defs);
		return d;
	}

	/** The songs of a room's anchor (read by Song.parseList). */
	private JsonObject songs(Request r) throws State.Failure {
		me(r);
		State.Room room = state.rooms.get(r.num("roomid", 0));
		if (room == null) {
			throw new State.Failure(-1, "该直播间不存在");
		}
		List<JsonObject> items = new java.util.ArrayList<>();
		synchronized (state) {
			for (State.Song s : state.songs.values()) {
				if (s.anchor == room.uid) {
					JsonObject o = new JsonObject();
					o.addProperty("id", s.id);
					o.addProperty("songName", s.name);
					o.addProperty("originalSinger", s.singer);
					items.add(o);
				}
			}
		}
		return page("songs", items, r.num("startindex", 0), r.num("recordnum", 50));
	}

	/** A viewer asks the live anchor of the room for one of the anchor's songs. */
	private JsonObject pointSong(Request r) throws State.Failure {
		State.User u = me(r);
		State.Room room = state.rooms.get(r.num("roomid", 0));
		if (room == null || room.liveStatus != 1) {
			throw new State.Failure(-1, "主播不在直播中");
		}
		synchronized (state) {
			State.Song s = state.songs.get(r.num("songId", 0));
			if (s == null || s.anchor != room.uid) {
				throw new State.Failure(-1, "该歌曲不存在");
			}
			State.PointedSong pointed = new State.PointedSong();
			pointed.roomid = room.roomid;
			pointed.uid = u.uid;
			pointed.songId = s.id;
			state.pointedSongs.add(pointed);
		}
		r.message = "点歌成功";
		return new JsonObject();
	}

	/** The songs asked for in a room, oldest first, each with who asked, when (seconds) and the anchor's answer (read by PointSong.parseList). */
	private JsonObject pointedSongs(Request r) throws State.Failure {
		me(r);
		List<JsonObject> items = new java.util.ArrayList<>();
		synchronized (state) {
			for (State.PointedSong p : state.pointedSongs) {
				if (p.roomid == r.num("roomid", 0)) {
					JsonObject o = new JsonObject();
					o.addProperty("songName", state.songs.get(p.songId).name);
					o.addProperty("nickname", state.user(p.uid).nickname);
					o.addProperty("dataline", String.valueOf(p.time / 1000));
					o.addProperty("status", p.status);
					items.add(o);
				}
			}
		}
		return page("pointSongs", items, r.num("startindex", 0), r.num("recordnum", 50));
	}

	/** A free flower from the signed-in user (uid) to the room's anchor (v2/yrooms/{id}/sendflower): the answer names the free flower's gift id. */
	private JsonObject sendFlower(Request r) throws State.Failure {
		State.User u = me(r);
		if (r.num("uid", 0) != u.uid) {
			throw new State.Failure(-1, "只能以自己的名义送花");
		}
		State.Room room = state.rooms.get(Integer.parseInt(r.segments[2]));
		if (room == null) {
			throw new State.Failure(-1, "该直播间不存在");
		}
		state.giveFreeFlower(u, room.uid);
		JsonObject d = new JsonObject();
		d.addProperty("money", u.money);
		d.addProperty("free_flowerid", state.freeFlowerId);
		return d;
	}

	/** The pendant shown over a room's stream: type 1 shows picUrl at x, y (parts of the video's size), 2 takes it off; the answer is what the room keeps. */
	private JsonObject decoration(Request r) throws State.Failure {
		me(r);
		State.Room room = state.rooms.get(r.num("roomId", 0));
		if (room == null) {
			throw new State.Failure(-1, "该直播间不存在");
		}
		JsonObject d = new JsonObject();
		synchronized (state) {
			room.decoration.clear();
			if (r.num("type", 1) == 1) {
				for (String key : new String[] {"picUrl", "x", "y"}) {
					room.decoration.put(key, r.str(key));
				}
			}
			for (Map.Entry<String, String> e : room.decoration.entrySet()) {
				d.addProperty(e.getKey(), e.getValue());
			}
		}
		return d;
	}

	/** The badge of the highest VIP level u holds (store category 5, named "VIP" + level), "" for none. */
	private String vipBadge(State.User u) {
		String best = "";
		synchronized (state) {
			for (Integer pid : u.props.keySet()) {
				State.Offer o = state.storeProps.get(pid);
				if (o != null && o.category == 5 && o.name.compareTo(best) > 0) {
					best = o.name;
				}
			}
		}
		return best.isEmpty() ? "" : picture("badge/" + best.toLowerCase() + ".png");
	}

	/** The medals u holds, as the user card reads them (MedalInfo.parseUserMedals). */
	private JsonArray heldMedals(State.User u) {
		JsonArray medals = new JsonArray();
		for (Map.Entry<Integer, Integer> m : u.medals.entrySet()) {
			JsonObject o = new JsonObject();
			o.addProperty("medal_id", m.getKey());
			o.addProperty("medal_name", state.medalNames.getOrDefault(m.getKey(), ""));
			o.addProperty("medal_url", picture("medal/" + m.getKey() + ".png"));
			o.addProperty("indate", m.getValue());
			o.addProperty("status", 1);
			medals.add(o);
		}
		return medals;
	}

	// --- start-login-home ---

	/**
	 * The friends' news (serv_user_attention.php), as PhotoItem reads a row: type 1 the photos
	 * that followed users uploaded, newest first; type 2 the gifts that followed users gave or received, newest
	 * first (the followed one on top, the other under, the gift beside him); type 3 the users who followed me,
	 * when each did. The server keeps the medals held but not when each was won, so type 4 lists none.
	 */
	private JsonObject friendsNews(Request r) throws State.Failure {
		State.User me = me(r);
		int type = r.num("type", 1);
		List<JsonObject> items = new java.util.ArrayList<>();
		synchronized (state) {
			if (type == 1) {
				List<State.Photo> photos = new java.util.ArrayList<>(state.photos.values());
				java.util.Collections.reverse(photos);
				for (State.Photo p : photos) {
					State.User owner = state.user(p.uid);
					if (owner == null || !me.follows.contains(owner.uid)) {
						continue;
					}
					JsonObject o = new JsonObject();
					o.addProperty("type", type);
					o.addProperty("photo_id", p.pid);
					o.addProperty("owner_uid", owner.uid);
					o.addProperty("owner_nickname", owner.nickname);
					o.addProperty("owner_gender", owner.gender);
					o.addProperty("follow_uid", owner.uid);
					o.addProperty("follow_nickname", owner.nickname);
					o.addProperty("follow_avatar", owner.avatar);
					o.addProperty("img1", p.url);
					o.addProperty("photo_bigurl", p.url);
					o.addProperty("str1", p.note);
					o.addProperty("note", p.note);
					o.addProperty("tags", p.tags);
					o.addProperty("duration", p.duration);
					o.addProperty("praise_num", p.praisedBy.size());
					o.addProperty("is_praise", p.praisedBy.contains(me.uid) ? 1 : 0);
					o.addProperty("comment_num", p.comments.size());
					o.addProperty("dateline", p.dateline);
					items.add(o);
				}
			} else if (type == 2) {
				for (State.GiftRecord g : state.gifts) {
					boolean gave = me.follows.contains(g.from);
					State.User friend = state.user(gave ? g.from : g.to), other = state.user(gave ? g.to : g.from);
					if (friend == null || other == null || !me.follows.contains(friend.uid)) {
						continue;
					}
					JsonObject o = new JsonObject();
					o.addProperty("type", type);
					o.addProperty("follow_uid", friend.uid);
					o.addProperty("follow_nickname", friend.nickname);
					o.addProperty("follow_avatar", friend.avatar);
					o.addProperty("relation_uid", other.uid);
					o.addProperty("relation_avatar", other.avatar);
					o.addProperty("str1", gave ? "送给 " + other.nickname : "收到 " + other.nickname + " 送的");
					o.addProperty("str2", g.count + "个" + g.giftName);
					o.addProperty("img1", picture("gift/" + g.giftId + ".png"));
					o.addProperty("dateline", g.time / 1000);
					items.add(0, o);
				}
			} else if (type == 3) {
				for (State.User fan : state.usersOf(me.fans)) {
					JsonObject o = new JsonObject();
					o.addProperty("type", type);
					o.addProperty("follow_uid", fan.uid);
					o.addProperty("follow_nickname", fan.nickname);
					o.addProperty("follow_avatar", fan.avatar);
					o.addProperty("relation_uid", me.uid);
					o.addProperty("relation_avatar", me.avatar);
					o.addProperty("dateline", me.followedAt.getOrDefault(fan.uid, 0L));
					items.add(o);
				}
			}
		}
		return page("users", items, r.num("startindex", 0), r.num("recordnum", 20));
	}
}
