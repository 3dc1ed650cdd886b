// Stands in for the app backend's data: users, sessions, codes, rooms, tags, follows and messages, in memory.
package standin.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class State {

	public static class User {
		public int uid;
		public int showid;
		public String account;
		public String mobile;
		public String password;
		public String nickname = "";
		public String avatar = "";
		public int gender;
		public String location = "";
		public long money;
		/** The other two currencies, converted into money (serv_exchangediamond.php). */
		public long diamonds;
		public long goldingot;
		/** Props bought in the store (admin_pid to how many), and the one in use. */
		public final Map<Integer, Integer> props = new LinkedHashMap<>();
		public int usedProp;
		public int sessionId;
		public String accessToken;
		/** The token a sign-in service's login hands out, for the next login without the service. */
		public String thirdToken;
		public boolean visitor;
		/** Other credentials that log this account in: "mb" + salt + code, third-party secrets. */
		public final Set<String> secrets = new LinkedHashSet<>();
		public final Set<Integer> follows = new LinkedHashSet<>();
		public final Set<Integer> fans = new LinkedHashSet<>();
		public final Set<Integer> blacklist = new LinkedHashSet<>();
		public boolean online;
		/** Only followed users may send private messages (v2/users/privateMessage). */
		public boolean chatLimited;
		/** The juvenile-mode password; null while the mode is off. */
		public String supervisionPassword;

		public boolean acceptsPassword(String pass) {
			return pass != null && (pass.equals(password) || secrets.contains(pass));
		}
	}

	public static class Room {
		public int roomid;
		public int uid;
		public String greeting = "";
		public int liveStatus = 1;
		public long startedAt;
		public final Set<Integer> tags = new LinkedHashSet<>();
		public final Set<Integer> members = new LinkedHashSet<>();
		public final List<String> messages = new ArrayList<>();
		public int visits;
	}

	/** A photo in a user's album (serv_uploadphoto.php), with its praises, comments and reports. */
	public static class Photo {
		public int pid;
		public int uid;
		public String url;
		public String note = "";
		public String tags = "";
		public int duration;
		public long dateline;
		public final Set<Integer> praisedBy = new LinkedHashSet<>();
		public final List<Comment> comments = new ArrayList<>();
		/** Report notes, "uid:type:note", oldest first. */
		public final List<String> reports = new ArrayList<>();
	}

	public static class Comment {
		public int cid;
		public int uid;
		/** The user answered (0 when the comment is on the photo itself). */
		public int toUid;
		public String note;
		public long dateline;
	}

	public static class Failure extends Exception {
		public final int code;

		public Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final SecureRandom random = new SecureRandom();
	private int nextUid = 10001;
	private int nextSession = 1;
	private int nextMsgId = 1;
	public final Map<Integer, User> users = new LinkedHashMap<>();
	public final Map<Integer, Room> rooms = new LinkedHashMap<>();
	/** Album photos by pid, oldest first. */
	public final Map<Integer, Photo> photos = new LinkedHashMap<>();
	public final Map<Integer, String> tags = new LinkedHashMap<>();
	/** Codes sent by SMS, by mobile (or account). */
	public final Map<String, String> codes = new LinkedHashMap<>();
	/** Codes and tokens that a sign-in service (WeChat, QQ, Weibo) handed the app, to the id they stand for. */
	public final Map<String, String> signIns = new LinkedHashMap<>();
	/** Tokens a checked code hands on to the password reset, token to account. */
	public final Map<String, String> resetTokens = new LinkedHashMap<>();
	public final Map<String, String> settings = new LinkedHashMap<>();
	/** Messages kept for users that were offline, by uid. */
	public final Map<Integer, List<String>> offline = new LinkedHashMap<>();
	/** Files served as they are (web pages, the update package), by path. */
	public final Map<String, byte[]> downloads = new LinkedHashMap<>();
	/** Feedback notes sent from the settings (serv_syssetup.php), oldest first. */
	public final List<String> feedback = new ArrayList<>();
	/** Devices that reported their first start (serv_activate.php), by imei. */
	public final Set<String> activatedDevices = new LinkedHashSet<>();
	/** The resource data (posters, tags, styles) the app merges into its own, and its version. */
	public int resourceVersion = 1;
	public String resourceData = "{}";
	public String xmppHost = "127.0.0.1";
	public int xmppPort;

	// ---- wallet and store

	/** A pay channel (serv_getsysproducts.php), a conversion or a store prop. */
	public static class Offer {
		public int id;
		public String name = "";
		/** The channel's category (0 quick, 1 bank, 2 card); the prop's category. */
		public int category;
		/** What it costs: diamonds or gold ingots for a conversion, money for a prop. */
		public int price;
		/** What a conversion gives in money; a prop's days. */
		public int value;
		/** A conversion: 1 from diamonds, 2 from gold ingots. */
		public int currency;
	}

	public final List<Offer> payChannels = new ArrayList<>();
	public final List<Offer> conversions = new ArrayList<>();
	/** The amounts a pay channel offers (serv_getandroid_rechargelist.php): price in yuan, value in money. */
	public final List<Offer> rechargeValues = new ArrayList<>();
	public final Map<Integer, Offer> storeProps = new LinkedHashMap<>();
	/** Orders opened for a pay SDK, order id to uid; an order adds money only when paid. */
	public final Map<String, Integer> openOrders = new LinkedHashMap<>();

	{
		addOffer(payChannels, 116, "支付宝", 0, 0, 0, 0);
		addOffer(payChannels, 131, "微信支付", 0, 0, 0, 0);
		addOffer(payChannels, 103, "移动充值卡", 2, 0, 0, 0);
		addOffer(rechargeValues, 501, "", 0, 6, 600, 0);
		addOffer(rechargeValues, 502, "", 0, 30, 3000, 0);
		addOffer(conversions, 1, "", 0, 10, 100, 1);
		addOffer(conversions, 2, "", 0, 100, 1000, 1);
		addOffer(conversions, 3, "", 0, 10, 100, 2);
		for (Offer o : new Offer[]{offer(1001, "小喇叭", 1, 500, 30), offer(2001, "跑车", 3, 2000, 30), offer(3001, "VIP", 5, 3000, 30), offer(4001, "守护", 4, 1500, 30)}) {
			storeProps.put(o.id, o);
		}
	}

	private static Offer offer(int id, String name, int category, int price, int days) {
		Offer o = new Offer();
		o.id = id;
		o.name = name;
		o.category = category;
		o.price = price;
		o.value = days;
		return o;
	}

	public synchronized Offer addOffer(List<Offer> list, int id, String name, int category, int price, int value, int currency) {
		Offer o = new Offer();
		o.id = id;
		o.name = name;
		o.category = category;
		o.price = price;
		o.value = value;
		o.currency = currency;
		list.add(o);
		return o;
	}

	public synchronized void convert(User u, int cid) throws Failure {
		for (Offer o : conversions) {
			if (o.id == cid) {
				long have = o.currency == 2 ? u.goldingot : u.diamonds;
				if (have < o.price) {
					throw new Failure(-1, o.currency == 2 ? "元宝不足" : "钻石不足");
				}
				if (o.currency == 2) {
					u.goldingot -= o.price;
				} else {
					u.diamonds -= o.price;
				}
				u.money += o.value;
				return;
			}
		}
		throw new Failure(-1, "兑换项不存在");
	}

	public synchronized void buyProp(User u, int adminPid) throws Failure {
		Offer o = storeProps.get(adminPid);
		if (o == null) {
			throw new Failure(-1, "该物品已不存在");
		}
		if (u.money < o.price) {
			throw new Failure(-2, "余额不足，请先充值");
		}
		u.money -= o.price;
		u.props.merge(adminPid, 1, Integer::sum);
	}

	public synchronized String openOrder(User u) {
		String id = "order" + hex(6);
		openOrders.put(id, u.uid);
		return id;
	}

	// ---- users and sessions

	public synchronized User findUser(String account) {
		if (account == null || account.isEmpty()) {
			return null;
		}
		for (User u : users.values()) {
			if (account.equals(u.account) || account.equals(u.mobile) || account.equals(String.valueOf(u.uid))
					|| account.equals(String.valueOf(u.showid))) {
				return u;
			}
		}
		return null;
	}

	public synchronized User user(int uid) {
		return users.get(uid);
	}

	public synchronized User addUser(String account, String password, String nickname) {
		User u = new User();
		u.uid = nextUid++;
		u.showid = u.uid + 100000;
		u.account = account;
		u.password = password;
		u.nickname = nickname == null ? "" : nickname;
		users.put(u.uid, u);
		return u;
	}

	public synchronized User bySession(int sessionId, String accessToken) {
		for (User u : users.values()) {
			if ((sessionId > 0 && u.sessionId == sessionId)
					|| (accessToken != null && accessToken.equals(u.accessToken))) {
				return u;
			}
		}
		return null;
	}

	/** Gives the user a new session and access token. */
	public synchronized void openSession(User u) {
		u.sessionId = nextSession++;
		u.accessToken = hex(16);
	}

	public synchronized User login(String account, String pass) throws Failure {
		User u = findUser(account);
		if (u == null) {
			throw new Failure(-1, "该账号不存在");
		}
		if (!u.acceptsPassword(pass)) {
			throw new Failure(-1, "账号或密码错误");
		}
		openSession(u);
		return u;
	}

	public synchronized boolean nicknameTaken(String nickname, int exceptUid) {
		for (User u : users.values()) {
			if (u.uid != exceptUid && nickname.equals(u.nickname)) {
				return true;
			}
		}
		return false;
	}

	// ---- codes

	/** Sends (keeps) a new six-digit code for the mobile or account. */
	public synchronized String issueCode(String target) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(target, code);
		return code;
	}

	/** The last code sent to this mobile or account, as a test reads it from the "SMS". */
	public synchronized String codeFor(String target) {
		return codes.get(target);
	}

	public synchronized boolean checkCode(String target, String code) {
		return target != null && code != null && code.equals(codes.get(target));
	}

	public synchronized String issueResetToken(String account) {
		String token = hex(12);
		resetTokens.put(token, account);
		return token;
	}

	/** What a sign-in service's stand-in does when the user agrees: a one-time code for that id. */
	public synchronized String signInCode(String openId) {
		String code = hex(8);
		signIns.put(code, openId);
		return code;
	}

	// ---- rooms and tags

	public synchronized Room addRoom(int anchorUid, String greeting, int... tagIds) {
		Room r = new Room();
		r.uid = anchorUid;
		r.roomid = anchorUid;
		r.greeting = greeting == null ? "" : greeting;
		r.startedAt = System.currentTimeMillis();
		for (int t : tagIds) {
			r.tags.add(t);
		}
		rooms.put(r.roomid, r);
		return r;
	}

	public synchronized List<Room> roomsWithTag(int tagId) {
		List<Room> list = new ArrayList<>();
		for (Room r : rooms.values()) {
			if (r.tags.contains(tagId)) {
				list.add(r);
			}
		}
		list.sort((a, b) -> a.members.size() != b.members.size() ? b.members.size() - a.members.size()
				: Long.compare(b.startedAt, a.startedAt));
		return list;
	}

	public synchronized List<Room> searchRooms(String keyword) {
		List<Room> list = new ArrayList<>();
		for (Room r : rooms.values()) {
			User anchor = users.get(r.uid);
			if (keyword != null && !keyword.isEmpty() && (String.valueOf(r.roomid).contains(keyword)
					|| (anchor != null && (anchor.nickname.contains(keyword) || String.valueOf(anchor.showid).contains(keyword))))) {
				list.add(r);
			}
		}
		return list;
	}

	public synchronized List<User> searchUsers(String keyword) {
		List<User> list = new ArrayList<>();
		for (User u : users.values()) {
			if (keyword != null && !keyword.isEmpty() && !u.visitor && (u.nickname.contains(keyword)
					|| String.valueOf(u.showid).contains(keyword) || String.valueOf(u.uid).equals(keyword))) {
				list.add(u);
			}
		}
		return list;
	}

	// ---- relations

	public synchronized void follow(User u, int fuid, boolean on) throws Failure {
		User f = users.get(fuid);
		if (f == null) {
			throw new Failure(-1, "该用户不存在");
		}
		if (on) {
			if (f.blacklist.contains(u.uid)) {
				throw new Failure(-1, "对方已将你拉黑");
			}
			u.follows.add(fuid);
			f.fans.add(u.uid);
		} else {
			u.follows.remove(fuid);
			f.fans.remove(u.uid);
		}
	}

	/** 0 none, 1 a fan of mine, 2 I follow, 3 both (SearchRoomUserActivity follows on 0 and 1). */
	public synchronized int relation(User me, User other) {
		if (me == null) {
			return 0;
		}
		return (me.follows.contains(other.uid) ? 2 : 0) | (other.follows.contains(me.uid) ? 1 : 0);
	}

	public synchronized List<User> usersOf(Collection<Integer> uids) {
		List<User> list = new ArrayList<>();
		for (int id : uids) {
			User u = users.get(id);
			if (u != null) {
				list.add(u);
			}
		}
		return list;
	}

	// ---- messages

	/** Keeps an uploaded picture: it is served at the photo's url. */
	public synchronized Photo addPhoto(User u, byte[] picture, String base) {
		Photo p = new Photo();
		p.pid = nextMsgId++;
		p.uid = u.uid;
		p.url = base + "/photos/" + p.pid + ".jpg";
		p.dateline = System.currentTimeMillis() / 1000;
		downloads.put("photos/" + p.pid + ".jpg", picture);
		photos.put(p.pid, p);
		return p;
	}

	public synchronized Photo photo(int pid) throws Failure {
		Photo p = photos.get(pid);
		if (p == null) {
			throw new Failure(-1, "照片不存在");
		}
		return p;
	}

	/** A user's photos, newest first. */
	public synchronized List<Photo> albumOf(int uid) {
		List<Photo> out = new ArrayList<>();
		for (Photo p : photos.values()) {
			if (p.uid == uid) {
				out.add(0, p);
			}
		}
		return out;
	}

	public synchronized int nextMessageId() {
		return nextMsgId++;
	}

	public synchronized void keepOffline(int uid, String stanza) {
		offline.computeIfAbsent(uid, k -> new ArrayList<>()).add(stanza);
	}

	public synchronized List<String> takeOffline(int uid) {
		List<String> list = offline.remove(uid);
		return list == null ? new ArrayList<>() : list;
	}

	String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x & 0xff));
		}
		return s.toString();
	}
}
