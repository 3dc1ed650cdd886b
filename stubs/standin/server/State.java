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
		/** Guards bought for another user (serv_buyprop.php's fuid, the room's anchor): whom each is for, to its admin_pid. */
		public final Map<Integer, Integer> guarding = new LinkedHashMap<>();
		/** Medals held (v2/medalservice/medals/{uid}): medal id to days left. */
		public final Map<Integer, Integer> medals = new LinkedHashMap<>();
		/** The held medals worn (v2/medalservice/medals/{uid}/manage), and the pretty number in use (v2/prettyno/useno). */
		public final Set<Integer> medalsWorn = new LinkedHashSet<>();
		public int prettyNo;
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
		/** When each user was last put on the blacklist, in seconds. */
		public final Map<Integer, Long> blockedAt = new LinkedHashMap<>();
		/** When each fan last followed this user, in seconds. */
		public final Map<Integer, Long> followedAt = new LinkedHashMap<>();
		/** Followed users whose live pushes are off (serv_updatefriendship.php type 4), and all pushes off (serv_update_pushswitch.php). */
		public final Set<Integer> pushOff = new LinkedHashSet<>();
		public boolean pushSwitchOff;
		public boolean online;
		/** Only followed users may send private messages (v2/users/privateMessage). */
		public boolean chatLimited;
		/** The server's notices to this user, oldest first: the system box lists them (serv_getnotifsys.php) and the notice poll (serv_getnotif.php) tells each once as a text notice; how many it has told. */
		public final List<Notice> notices = new ArrayList<>();
		public int noticesTold;
		/** The privileges' limits the notice poll hands the app (FoxMessageDao's types to how many, -1 without limit; none, no limits), and the uses it reported, "buid:type" to how many. */
		public final Map<Integer, Integer> vipLimits = new LinkedHashMap<>();
		public final Map<String, Integer> vipUses = new LinkedHashMap<>();
		/** The day (since 1970) the notice poll last offered the daily reward, how many days in a row it did (up to three, the picks), and the day one was taken. */
		public long rewardDay;
		public int rewardDays;
		public long rewardTakenDay;
		/** The juvenile-mode password; null while the mode is off. */
		public String supervisionPassword;
		public int credit;
		public final long registeredAt = System.currentTimeMillis();
		/** The other profile fields, by the name serv_updateprofile.php takes them (intro, height, birthday ...). */
		public final Map<String, String> profile = new LinkedHashMap<>();
		/** What the app last told of itself (v2/users/extendibleFunction/SAVE_USER_INFO): appVersion, phoneType, network, createDateTime. */
		public final Map<String, String> clientInfo = new LinkedHashMap<>();
		/** The like bubble chosen in rooms (v2/yrooms/bubble), 0 for none. */
		public int bubble;
		/** Whether the badge of u's army shows by u's name (armyservice/armygroupinfo/updateisShowBadge.do). */
		public boolean showBadge;
		/** Whether u's room shows its poster (v2/rooms/setting, type 15). */
		public boolean roomPosterDisplay;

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
		/** How long the room's ended lives lasted, together. */
		public long liveMillis;
		public final Set<Integer> tags = new LinkedHashSet<>();
		public final Set<Integer> members = new LinkedHashSet<>();
		public final List<String> messages = new ArrayList<>();
		public int visits;
		/** The anchor's beauty settings as last saved (v2/yrooms/{id}/anchorBeautyParam). */
		public final Map<String, String> beautyParams = new LinkedHashMap<>();
		/** The pendant shown over the stream (v2/yrooms/decoration/set): picUrl, x, y; empty with none. */
		public final Map<String, String> decoration = new LinkedHashMap<>();
		/** AR effects played over the stream, "bundle:seconds", oldest first. */
		public final List<String> arAnimations = new ArrayList<>();
		/** A PK with another room (started from the PK page): its id, the other room, when it ends. */
		public int pkId;
		public int pkWith;
		public long pkEndsAt;
		/** The room's admins (场控, serv_interact_shall.php action 7, revoked by 8); the users kicked out (action 5) and muted (6), each to the days given (pd, 0 for none), until released (v2/pk/cancelAttack). */
		public final Set<Integer> admins = new LinkedHashSet<>();
		public final Map<Integer, Integer> kicked = new LinkedHashMap<>();
		public final Map<Integer, Integer> muted = new LinkedHashMap<>();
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

	/** A system notice to a user (Notice as the system box reads it): title, text, picture, when (seconds). */
	public static class Notice {
		public String title = "";
		public String note = "";
		public String image = "";
		public long dateline;
	}

	public synchronized Notice addNotice(User u, String title, String note) {
		Notice n = new Notice();
		n.title = title;
		n.note = note;
		n.dateline = System.currentTimeMillis() / 1000;
		u.notices.add(n);
		return n;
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

	{
		// the hall's tabs as the server holds them: 1 hot and 4 newest have their own pages, 8 the hall
		tags.put(1, "热门");
		tags.put(4, "最新");
		tags.put(8, "大厅");
	}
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
	/** The event tracker's uploads (v2/analytics/files): each zipped batch as sent, oldest first. */
	public final List<byte[]> trackerUploads = new ArrayList<>();
	/** The hobbies a profile offers to pick from (serv_getsystags.php, type 4). */
	public final List<String> hobbies = new ArrayList<>(List.of("唱歌", "跳舞", "旅行", "读书"));
	/** Devices that reported their first start (serv_activate.php), by imei. */
	public final Set<String> activatedDevices = new LinkedHashSet<>();
	/** The resource data (posters, tags, styles) the app merges into its own, and its version. */
	public int resourceVersion = 1;
	public String resourceData = "{}";
	/** The PC suite's resources (v2/pcsuiteservice/resource), kept apart from the app's. */
	public int pcResourceVersion = 1;
	public String pcResourceData = "{}";
	/** The emoji the app offers (v2/emoji): code to the path its picture is served at (downloads). */
	public final Map<String, String> emojis = new LinkedHashMap<>();
	/** The VIP chat bubbles (v2/yrooms/bubble/def): id to the path their picture is served at (downloads), a plain solid nine-patch. */
	public final Map<Integer, String> bubbles = new LinkedHashMap<>(Map.of(1, "bubble/1.png"));

	{
		downloads.put("bubble/1.png", java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAVG5wVGMAAgIJAAAAAAAAAAAAAAACAAAAAgAAAAIAAAACAAAAAAAAAAIAAAAGAAAAAgAAAAb//4q0//+KtP//irT//4q0//+KtP//irT//4q0//+KtP//irR9xnlFAAAAEUlEQVR42mP437UFK2IYWhIAC9CPQc0OwS0AAAAASUVORK5CYII="));
	}
	/** How many of the praises of a user's photos it has seen (serv_getinteractusers.php), by uid. */
	public final Map<Integer, Integer> praisesSeen = new LinkedHashMap<>();
	/** How many of the others' comments on a user's photos it has seen (serv_user_comment_lists.php), by uid. */
	public final Map<Integer, Integer> commentsSeen = new LinkedHashMap<>();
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
	/** The privilege texts the notice poll hands the app (FoxMessageDao's chatreplay: type, subtype, gender, key, content), and their version; the poll adds the VIP levels' icons (type 100, key the level) and the red persons' badges (type 130, key the role 103 or 104). */
	public final List<String[]> privilegeTexts = new ArrayList<>();
	public int privilegeTextsVersion = 1;

	{
		// 116: a text to a peer (subtype its gender, gender the sender's) past the limit without VIP
		for (int peer = 0; peer <= 2; peer++) {
			for (int gender = 0; gender <= 2; gender++) {
				privilegeTexts.add(new String[] {"116", String.valueOf(peer), String.valueOf(gender), "0", "今日与TA的私信已达非VIP上限，开通VIP可继续畅聊"});
			}
		}
		// the photo prompts: gender the viewer's grade or privilege_arg (0 as the app keeps them), key the viewer's VIP level (0 to 3) or 0
		for (int vip = 0; vip <= 3; vip++) {
			// 110: others' photos past the day's limit; 108: saving a photo with a VIP below 尊贵VIP
			privilegeTexts.add(new String[] {"110", "0", "0", String.valueOf(vip), "今日查看照片已达上限，升级VIP可查看更多照片"});
			privilegeTexts.add(new String[] {"108", "0", "0", String.valueOf(vip), "保存照片是尊贵VIP的特权，升级尊贵VIP即可保存"});
			for (int other = 0; other <= 2; other++) {
				// 113: saving a user's photos (subtype its gender) past the limit
				privilegeTexts.add(new String[] {"113", String.valueOf(other), "0", String.valueOf(vip), "今日保存TA的照片已达上限，升级VIP可保存更多"});
				// 117: a message from a peer (subtype its gender, gender the reader's) held back past the limit
				for (int gender = 0; gender <= 2; gender++) {
					privilegeTexts.add(new String[] {"117", String.valueOf(other), String.valueOf(gender), String.valueOf(vip), "TA给你发来了消息，开通VIP即可查看"});
				}
			}
		}
		for (int owner = 0; owner <= 2; owner++) {
			// 114: a user's photos (subtype its gender) past the limit for that user
			privilegeTexts.add(new String[] {"114", String.valueOf(owner), "0", "0", "今日查看TA的照片已达上限，开通VIP可继续查看"});
		}
		// 122: leaving the app (gender the user type, 1 an anchor)
		privilegeTexts.add(new String[] {"122", "0", "0", "0", "确定要退出吗？还有好多精彩直播等着你哦"});
		privilegeTexts.add(new String[] {"122", "0", "1", "0", "确定要退出吗？你的粉丝还在等你开播哦"});
		// 131: the tags a photo (photo_tag) or an event's photo (act_photo_tag) can take, comma-separated
		privilegeTexts.add(new String[] {"131", "0", "0", "photo_tag", "自拍,生活,美食,旅行,宠物,才艺"});
		privilegeTexts.add(new String[] {"131", "0", "0", "act_photo_tag", "活动,才艺,自拍,合影"});
	}
	/** The store props the daily reward's cards hold (serv_gethalltaskext.php), admin_pid to how many days; none, no daily reward. */
	public final Map<Integer, Integer> dailyRewards = new LinkedHashMap<>();
	/** The medals there are, by id: below 200 a user's, from 200 an anchor's. */
	public final Map<Integer, String> medalNames = new java.util.TreeMap<>(Map.of(101, "新人勋章", 102, "富豪勋章", 201, "人气主播"));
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
		for (Offer o : new Offer[]{offer(1001, "小喇叭", 1, 500, 30), offer(2001, "跑车", 3, 2000, 30), offer(4001, "守护", 4, 1500, 30),
				// pretty numbers (v2/prettyno) are category 6
				offer(6001, "888888", 6, 8000, 30), offer(6002, "666666", 6, 6000, 30)}) {
			storeProps.put(o.id, o);
		}
		// VIP levels 1 to 3 (v2/mall/buyvip), each sold for 30 or 90 days: id 3000 + level * 10 + 0 or 1
		for (int level = 1; level <= 3; level++) {
			for (int i = 0; i < 2; i++) {
				Offer o = offer(3000 + level * 10 + i, "VIP" + level, 5, level * 3000 * (1 + 2 * i), 30 + 60 * i);
				storeProps.put(o.id, o);
			}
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

	/** Gives up the user's VIP of this level (store category 5) for the money paid for it; answers that money. */
	public synchronized long exchangeVip(User u, int level) throws Failure {
		long refund = 0;
		for (int i = 0; i < 2; i++) {
			Integer held = u.props.remove(3000 + level * 10 + i);
			Offer o = storeProps.get(3000 + level * 10 + i);
			refund += held == null || o == null ? 0 : (long) o.price * held;
		}
		if (refund == 0) {
			throw new Failure(-1, "您还不是该等级的VIP");
		}
		u.money += refund;
		return refund;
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

	/** The user with this id, or the server's refusal when there is none. */
	public synchronized User existingUser(int uid) throws Failure {
		User u = users.get(uid);
		if (u == null) {
			throw new Failure(-1, "该用户不存在");
		}
		return u;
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
			// a room whose live has ended leaves the hall
			if (r.tags.contains(tagId) && r.liveStatus != 0) {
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
		User f = existingUser(fuid);
		if (on) {
			if (f.blacklist.contains(u.uid)) {
				throw new Failure(-1, "对方已将你拉黑");
			}
			u.follows.add(fuid);
			f.fans.add(u.uid);
			f.followedAt.put(u.uid, System.currentTimeMillis() / 1000);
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

	// --- groups-rank ---

	/** A gift given in a room: from whom to whom, which gift, how many and their worth, when (ms). */
	public static class GiftRecord {
		public int from;
		public int to;
		public int giftId;
		public String giftName = "";
		public int count;
		public long value;
		public long time;
	}

	/** An army: members by role (2 its head, 1 an officer, 0 a member) and the applications to join, oldest first. */
	public static class Army {
		public int id;
		public String name;
		public String announcement = "";
		public String icon = "";
		public final Map<Integer, Integer> members = new LinkedHashMap<>();
		public final List<Application> applications = new ArrayList<>();
		/** The gifts its head rewards members with (armyRewards). */
		public final List<Reward> rewards = new ArrayList<>();

		public Application pending(int uid) {
			for (Application a : applications) {
				if (a.uid == uid && a.status == 0) {
					return a;
				}
			}
			return null;
		}

		public int pendingCount() {
			int n = 0;
			for (Application a : applications) {
				n += a.status == 0 ? 1 : 0;
			}
			return n;
		}
	}

	/** An application to join: status 0 waiting, 1 taken in, 2 turned away (by manager); times in seconds. */
	public static class Application {
		public int uid;
		public int status;
		public int manager;
		public long applyDate;
		public long disposeDate;
	}

	/** Reward gifts an army holds: which shelf gift, how many are left, the days each stays valid. */
	public static class Reward {
		public int giftId;
		public int count;
		public int days;
	}

	public final List<GiftRecord> gifts = new ArrayList<>();
	public final Map<Integer, Army> armies = new LinkedHashMap<>();
	/** What founding an army costs in money. */
	public long armyCreateCost = 50000;
	private int nextArmyId = 1;

	/** A ranking board (v2/homepage/ranks/rankDef): its category, name, style_type and its sub-boards' names. */
	public static class Board {
		public final int category;
		public final String name;
		public final int style;
		public final List<String> subs;

		public Board(int category, String name, int style, String... subs) {
			this.category = category;
			this.name = name;
			this.style = style;
			this.subs = new ArrayList<>(List.of(subs));
		}
	}

	public final List<Board> rankBoards = new ArrayList<>(List.of(new Board(31, "主播榜", 1, "日榜", "周榜", "总榜"),
			new Board(30, "富豪榜", 1, "日榜", "周榜", "总榜"), new Board(35, "礼物之星", 2, "日榜", "周榜", "总榜"), new Board(40, "部落榜", 3)));

	/** Keeps a gift given (what serv_givegifts.php records); the rankings are counted from these. */
	public synchronized GiftRecord recordGift(int from, int to, int giftId, String giftName, int count, long value) {
		GiftRecord g = new GiftRecord();
		g.from = from;
		g.to = to;
		g.giftId = giftId;
		g.giftName = giftName == null ? "" : giftName;
		g.count = count;
		g.value = value;
		g.time = System.currentTimeMillis();
		gifts.add(g);
		return g;
	}

	/** The worth of the gifts uid received (an anchor's value). */
	public synchronized long received(int uid) {
		long worth = 0;
		for (GiftRecord g : gifts) {
			worth += g.to == uid ? g.value : 0;
		}
		return worth;
	}

	/** The gifts given in [since, until) ms. */
	public synchronized List<GiftRecord> giftsBetween(long since, long until) {
		List<GiftRecord> out = new ArrayList<>();
		for (GiftRecord g : gifts) {
			if (g.time >= since && g.time < until) {
				out.add(g);
			}
		}
		return out;
	}

	/** Totals by key (a uid, or a gift id), highest first. */
	public static List<Map.Entry<Integer, Long>> ranked(Map<Integer, Long> totals) {
		List<Map.Entry<Integer, Long>> list = new ArrayList<>(totals.entrySet());
		list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
		return list;
	}

	public synchronized Army armyOf(int uid) {
		for (Army a : armies.values()) {
			if (a.members.containsKey(uid)) {
				return a;
			}
		}
		return null;
	}

	public synchronized Army army(int id) throws Failure {
		Army a = armies.get(id);
		if (a == null) {
			throw new Failure(-1, "该部落不存在");
		}
		return a;
	}

	/** Founds an army headed by u: a name that is empty or taken, or one already in an army, is refused; it costs armyCreateCost. */
	public synchronized Army createArmy(User u, String name, String announcement, String icon) throws Failure {
		if (name == null || name.trim().isEmpty()) {
			throw new Failure(-1, "部落名称不能为空");
		}
		if (armyOf(u.uid) != null) {
			throw new Failure(-1, "你已加入部落");
		}
		for (Army a : armies.values()) {
			if (a.name.equals(name)) {
				throw new Failure(-1, "部落名称已被使用");
			}
		}
		if (u.money < armyCreateCost) {
			throw new Failure(-300, "余额不足，创建部落需要" + armyCreateCost + "金币");
		}
		u.money -= armyCreateCost;
		Army a = new Army();
		a.id = nextArmyId++;
		a.name = name;
		a.announcement = announcement == null ? "" : announcement;
		a.icon = icon == null ? "" : icon;
		a.members.put(u.uid, 2);
		armies.put(a.id, a);
		return a;
	}

	/** The head renames the army (and may change its icon): an empty or taken name is refused. */
	public synchronized void renameArmy(User u, int armyId, String name, String icon) throws Failure {
		Army a = army(armyId);
		if (a.members.getOrDefault(u.uid, 0) != 2) {
			throw new Failure(-1, "只有团长可以修改部落资料");
		}
		if (name == null || name.trim().isEmpty()) {
			throw new Failure(-1, "部落名称不能为空");
		}
		for (Army other : armies.values()) {
			if (other != a && other.name.equals(name)) {
				throw new Failure(-1, "部落名称已被使用");
			}
		}
		a.name = name;
		if (icon != null && !icon.isEmpty()) {
			a.icon = icon;
		}
	}

	public synchronized void applyToArmy(User u, int armyId) throws Failure {
		Army a = army(armyId);
		if (armyOf(u.uid) != null) {
			throw new Failure(-1, "你已加入部落");
		}
		if (a.pending(u.uid) != null) {
			throw new Failure(-1, "已申请，请等待审批");
		}
		Application app = new Application();
		app.uid = u.uid;
		app.applyDate = System.currentTimeMillis() / 1000;
		a.applications.add(app);
	}

	/** The head or an officer takes in (or turns away) an applicant. */
	public synchronized void decideApplication(User by, int armyId, int uid, boolean accept) throws Failure {
		Army a = army(armyId);
		if (a.members.getOrDefault(by.uid, 0) == 0) {
			throw new Failure(-1, "没有审批权限");
		}
		Application app = a.pending(uid);
		if (app == null) {
			throw new Failure(-1, "该申请已处理");
		}
		app.status = accept ? 1 : 2;
		app.manager = by.uid;
		app.disposeDate = System.currentTimeMillis() / 1000;
		if (accept && armyOf(uid) == null) {
			a.members.put(uid, 0);
		}
	}

	/** Gives the army count of a shelf gift, valid for days, to reward its members with. */
	public synchronized Reward addArmyReward(Army a, int giftId, int count, int days) {
		Reward w = new Reward();
		w.giftId = giftId;
		w.count = count;
		w.days = days;
		a.rewards.add(w);
		return w;
	}

	/** The head hands count of a reward gift to a member: it comes off the army's and the member receives it, recorded at no worth (no one paid for it). */
	public synchronized GiftRecord rewardMember(User by, int armyId, int to, int giftId, int days, int count) throws Failure {
		Army a = army(armyId);
		if (a.members.getOrDefault(by.uid, 0) != 2) {
			throw new Failure(-1, "只有团长可以发放奖励");
		}
		if (!a.members.containsKey(to)) {
			throw new Failure(-1, "该用户不在部落中");
		}
		for (Reward w : a.rewards) {
			if (w.giftId == giftId && w.days == days && w.count >= count && count > 0) {
				w.count -= count;
				if (w.count == 0) {
					a.rewards.remove(w);
				}
				ShelfGift g = giftShelf.get(giftId);
				return recordGift(by.uid, to, giftId, g == null ? "" : g.name, count, 0);
			}
		}
		throw new Failure(-1, "奖励礼物不足");
	}

	/** An anchor's fan group: its name and its members with the day (seconds) their membership ends. */
	public static class FanGroup {
		public int anchor;
		public String name = "真爱团";
		public final Map<Integer, Long> members = new LinkedHashMap<>();
	}

	/** What joining or renewing a fan group costs in money (the resource data's fans.group.price.amount, and with its 30 days in .string). */
	public long fanGroupPrice = 100;
	/** Fan groups by their anchor's uid; each user's chosen (default) group. */
	public final Map<Integer, FanGroup> fanGroups = new LinkedHashMap<>();
	public final Map<Integer, Integer> defaultFanGroup = new LinkedHashMap<>();

	public synchronized FanGroup fanGroup(int anchor) throws Failure {
		if (users.get(anchor) == null) {
			throw new Failure(-1, "该主播不存在");
		}
		return fanGroups.computeIfAbsent(anchor, k -> {
			FanGroup g = new FanGroup();
			g.anchor = k;
			return g;
		});
	}

	/** Joins (or renews) u's membership of the anchor's group for 30 days, for cost in money. */
	public synchronized FanGroup joinFanGroup(User u, int anchor, long cost) throws Failure {
		FanGroup g = fanGroup(anchor);
		if (anchor == u.uid) {
			throw new Failure(-1, "不能加入自己的真爱团");
		}
		if (cost < 0 || u.money < cost) {
			throw new Failure(-2, "余额不足，请先充值");
		}
		u.money -= cost;
		long now = System.currentTimeMillis() / 1000;
		g.members.put(u.uid, Math.max(now, g.members.getOrDefault(u.uid, 0L)) + 30L * 24 * 3600);
		return g;
	}

	/** A gift auctioned in an anchor's room: the price now, its bidder (0: none yet), when it ends (ms) and the raises offered. */
	public static class Auction {
		public int anchor;
		public int gift;
		public long cost = 1000;
		public int auctor;
		public long endsAt;
		public final int[] rates = {100, 500, 1000};
	}

	/** The gift that the gift page (serv_getsysgifts.php) lists beside the shelf's, to be auctioned rather than given. */
	public int auctionGiftId = 9999;
	public String auctionGiftName = "竞拍礼物";
	/** Auctions by "anchor:gift"; one opens for a day when first asked for. */
	public final Map<String, Auction> auctions = new LinkedHashMap<>();

	public synchronized Auction auction(int anchor, int gift) throws Failure {
		if (users.get(anchor) == null) {
			throw new Failure(-1200, "该拍卖不存在");
		}
		Auction a = auctions.computeIfAbsent(anchor + ":" + gift, k -> {
			Auction n = new Auction();
			n.anchor = anchor;
			n.gift = gift;
			n.endsAt = System.currentTimeMillis() + 24L * 3600 * 1000;
			return n;
		});
		if (System.currentTimeMillis() >= a.endsAt) {
			throw new Failure(-1300, "拍卖已结束");
		}
		return a;
	}

	/**
	 * Bids the price seen (money) plus a raise offered: a price that moved meanwhile is refused
	 * (-1500), as is a raise not offered (-1400) or a balance short of the new price (-300). The
	 * bidder pays the new price; the one outbid gets theirs back.
	 */
	public synchronized Auction bid(User u, int anchor, int gift, long money, int raise) throws Failure {
		Auction a = auction(anchor, gift);
		if (money != a.cost) {
			throw new Failure(-1500, "价格已变化，请重新出价");
		}
		boolean offered = false;
		for (int r : a.rates) {
			offered |= r == raise;
		}
		if (!offered) {
			throw new Failure(-1400, "加价幅度不正确");
		}
		long price = a.cost + raise;
		if (u.money < price) {
			throw new Failure(-300, "余额不足，请先充值");
		}
		User outbid = users.get(a.auctor);
		if (outbid != null) {
			outbid.money += a.cost;
		}
		u.money -= price;
		a.cost = price;
		a.auctor = u.uid;
		return a;
	}

	/** What was said in an activity's discussion, by activity id, oldest first. */
	public final Map<Integer, List<Comment>> discussions = new LinkedHashMap<>();

	public synchronized Comment discuss(User u, int activity, String note) throws Failure {
		Comment c = comment(u, note);
		discussions.computeIfAbsent(activity, k -> new ArrayList<>()).add(c);
		return c;
	}

	/** A new comment by u, now; an empty note is refused. */
	private Comment comment(User u, String note) throws Failure {
		if (note == null || note.trim().isEmpty()) {
			throw new Failure(-1, "内容不能为空");
		}
		Comment c = new Comment();
		c.cid = nextMessageId();
		c.uid = u.uid;
		c.note = note;
		c.dateline = System.currentTimeMillis() / 1000;
		return c;
	}

	/** An activity (event) the server runs: its poster, its page and its days (seconds). */
	public static class Activity {
		public int id;
		public String title;
		public String image = "";
		public String url = "";
		public long startDate;
		public long endDate;
	}

	/** A vote cast in an activity (on its web page): by whom, for whom, when (seconds). */
	public static class Vote {
		public int voter;
		public int target;
		public long dateline;
	}

	/** The activities by id, oldest first; the votes cast in each, oldest first; the messages left to an activity's participant, by "aid:fuid". */
	public final Map<Integer, Activity> activities = new LinkedHashMap<>();
	public final Map<Integer, List<Vote>> votes = new LinkedHashMap<>();
	public final Map<String, List<Comment>> activityComments = new LinkedHashMap<>();
	private int nextActivityId = 1;

	public synchronized Activity addActivity(String title, String url, long startDate, long endDate) {
		Activity a = new Activity();
		a.id = nextActivityId++;
		a.title = title;
		a.url = url;
		a.startDate = startDate;
		a.endDate = endDate;
		activities.put(a.id, a);
		return a;
	}

	public synchronized Vote vote(User u, int activity, int target) {
		Vote v = new Vote();
		v.voter = u.uid;
		v.target = target;
		v.dateline = System.currentTimeMillis() / 1000;
		votes.computeIfAbsent(activity, k -> new ArrayList<>()).add(v);
		return v;
	}

	/** u leaves a message to the activity's participant fuid, in answer to toUid (0: to the participant). */
	public synchronized Comment commentActivity(User u, int activity, int fuid, int toUid, String note) throws Failure {
		Comment c = comment(u, note);
		c.toUid = toUid;
		activityComments.computeIfAbsent(activity + ":" + fuid, k -> new ArrayList<>()).add(c);
		return c;
	}

	/** Dance partners: an invitation from one user to another ("uid:fuid") stands at 1 until the other invites back, when both stand at 2. */
	public final Map<String, Integer> partners = new LinkedHashMap<>();
	/** When each invitation ("uid:fuid") was last made, in seconds. */
	public final Map<String, Long> invitedAt = new LinkedHashMap<>();

	/** As uid sees it: 0 none (or invited by fuid), 1 uid's invitation waits, 2 partners. */
	public synchronized int partnership(int uid, int fuid) {
		return partners.getOrDefault(uid + ":" + fuid, 0);
	}

	/** type 1 invites fuid (or takes up fuid's invitation), 2 ends the partnership or the invitation. */
	public synchronized void changePartnership(User u, int fuid, int type) throws Failure {
		existingUser(fuid);
		if (type != 1) {
			partners.remove(u.uid + ":" + fuid);
			partners.remove(fuid + ":" + u.uid);
		} else if (partners.containsKey(fuid + ":" + u.uid)) {
			partners.put(u.uid + ":" + fuid, 2);
			partners.put(fuid + ":" + u.uid, 2);
		} else {
			partners.put(u.uid + ":" + fuid, 1);
			invitedAt.put(u.uid + ":" + fuid, System.currentTimeMillis() / 1000);
		}
	}

	/** The users that are uid's partners (2), oldest first. */
	public synchronized List<User> partnersOf(int uid) {
		List<Integer> uids = new ArrayList<>();
		for (Map.Entry<String, Integer> e : partners.entrySet()) {
			if (e.getValue() == 2 && e.getKey().startsWith(uid + ":")) {
				uids.add(Integer.parseInt(e.getKey().substring(e.getKey().indexOf(':') + 1)));
			}
		}
		return usersOf(uids);
	}

	/** What each member of the army gave in [since, until) ms, highest first. */
	public synchronized List<Map.Entry<Integer, Long>> armyContributions(Army a, long since, long until) {
		Map<Integer, Long> totals = new LinkedHashMap<>();
		for (int uid : a.members.keySet()) {
			totals.put(uid, 0L);
		}
		for (GiftRecord g : giftsBetween(since, until)) {
			if (a.members.containsKey(g.from)) {
				totals.merge(g.from, g.value, Long::sum);
			}
		}
		return ranked(totals);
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

	// --- live-room ---

	/** A gift on the rooms' shelf (the resource data's "gifts"), in one of the shelf's categories ("giftCategories"). */
	public static class ShelfGift {
		public int id;
		public String name;
		public int price;
		public int category;
		/** The room region its message's template names: the public list, or a global or banner line. */
		public String region = "PublicMessage";
	}

	public final Map<Integer, String> giftCategories = new LinkedHashMap<>();
	public final Map<Integer, ShelfGift> giftShelf = new LinkedHashMap<>();
	/** The gifts in each user's backpack (the chat panel's 背包), by uid: gift id to how many. */
	public final Map<Integer, Map<Integer, Integer>> backpacks = new LinkedHashMap<>();
	/** The rooms' notices (set with their greetings in the room settings), and the reports on each room ("uid:fuid:note"). */
	public final Map<Integer, String> roomNotices = new LinkedHashMap<>();
	public final Map<Integer, List<String>> roomReports = new LinkedHashMap<>();
	/** The reports on users made outside a room (the private chat's 举报), "uid:fuid:note". */
	public final List<String> userReports = new ArrayList<>();
	/** The notices every room opens with in its public list (the resource data's "predefinedMessages"), in order. */
	public final List<String> roomOpeningNotices = new ArrayList<>(List.of("欢迎来到直播间，请文明聊天，共同维护良好的直播环境"));
	/** The share texts of a watched room ("mywatch" of the enter answer): the title, "{nickname}" the anchor's name. */
	public final List<String> watchShares = new ArrayList<>(List.of("{nickname}正在直播，快来看看吧"));
	/** The danmu a user may still send free (FREE_DANMU at first); later ones cost DANMU_PRICE money each. */
	public static final int FREE_DANMU = 3;
	public static final int DANMU_PRICE = 10;
	public static final int DANMU_WORDS = 30;
	public final Map<Integer, Integer> freeDanmu = new LinkedHashMap<>();
	/** Sends a room's own messages (a body to a room id) to the room's members: the XMPP stand-in. */
	public volatile java.util.function.BiConsumer<Integer, String> roomAnnouncer;
	/** Sends the server's own message (a body to a uid) to the user's sessions, or keeps it until the user is back: the XMPP stand-in. */
	public volatile java.util.function.BiConsumer<Integer, String> userNotifier;

	{
		giftCategories.put(1, "礼物");
		giftCategories.put(2, "豪华");
		shelve(101, "玫瑰", 10, 1);
		shelve(102, "棒棒糖", 50, 1);
		shelve(201, "跑车", 5000, 2).region = "GlobalMessage";
	}

	public synchronized ShelfGift shelve(int id, String name, int price, int category) {
		ShelfGift g = new ShelfGift();
		g.id = id;
		g.name = name;
		g.price = price;
		g.category = category;
		giftShelf.put(id, g);
		return g;
	}

	/** Sends a danmu to the room: a free one while any are left, else for its price; it is kept with the room's messages and goes to its members. */
	public synchronized void sendDanmu(User u, Room room, String text) throws Failure {
		if (text.trim().isEmpty() || text.length() > DANMU_WORDS) {
			throw new Failure(-1, text.trim().isEmpty() ? "请输入内容" : "弹幕最多" + DANMU_WORDS + "个字");
		}
		int free = freeDanmu.getOrDefault(u.uid, FREE_DANMU);
		if (free > 0) {
			freeDanmu.put(u.uid, free - 1);
		} else if (u.money < DANMU_PRICE) {
			throw new Failure(-300, "您的余额不足，请先充值");
		} else {
			u.money -= DANMU_PRICE;
		}
		com.google.gson.JsonObject line = new com.google.gson.JsonObject();
		line.addProperty("danmu", true);
		line.addProperty("uid", u.uid);
		line.addProperty("nickname", u.nickname);
		line.addProperty("avatar", u.avatar);
		line.addProperty("text", text);
		room.messages.add(line.toString());
		if (roomAnnouncer != null) {
			roomAnnouncer.accept(room.roomid, line.toString());
		}
	}

	/** A viewer came into the room or left it: its members hear who, with the room's count. */
	public synchronized void announceViewer(Room room, int uid, boolean came) {
		com.google.gson.JsonObject line = new com.google.gson.JsonObject();
		if (came) {
			com.google.gson.JsonObject viewer = new com.google.gson.JsonObject();
			viewer.addProperty("uid", uid);
			viewer.addProperty("avatar", users.get(uid) == null ? "" : users.get(uid).avatar);
			line.add("enter", viewer);
		} else {
			line.addProperty("leave", uid);
		}
		line.addProperty("member_num", room.members.size());
		if (roomAnnouncer != null) {
			roomAnnouncer.accept(room.roomid, line.toString());
		}
	}

	/** The anchor ends the room's live: its members hear it, with the audience, the tickets and up to two live rooms to go on to. */
	public synchronized void endLive(Room room, long tickets) {
		room.liveMillis += room.liveStatus == 1 ? System.currentTimeMillis() - room.startedAt : 0;
		room.liveStatus = 0;
		com.google.gson.JsonObject end = new com.google.gson.JsonObject();
		end.addProperty("live_status", 0);
		end.addProperty("visitors", room.members.size() - (room.members.contains(room.uid) ? 1 : 0));
		end.addProperty("tickets", tickets);
		com.google.gson.JsonArray others = new com.google.gson.JsonArray();
		for (Room other : rooms.values()) {
			User anchor = users.get(other.uid);
			if (other != room && other.liveStatus == 1 && anchor != null && others.size() < 2) {
				com.google.gson.JsonObject o = new com.google.gson.JsonObject();
				o.addProperty("roomid", other.roomid);
				o.addProperty("nickname", anchor.nickname);
				o.addProperty("avatar", anchor.avatar);
				o.addProperty("visitors", other.members.size());
				others.add(o);
			}
		}
		end.add("rooms", others);
		if (roomAnnouncer != null) {
			roomAnnouncer.accept(room.roomid, end.toString());
		}
	}

	/** Gives count of a shelf gift from u to the user to: its price comes off u's money, and the gift is recorded. */
	public synchronized GiftRecord giveGift(User u, int to, int giftId, int count) throws Failure {
		ShelfGift g = giftShelf.get(giftId);
		if (g == null) {
			throw new Failure(-1, "该礼物已下架");
		}
		if (users.get(to) == null) {
			throw new Failure(-1, "该用户不存在");
		}
		long cost = (long) g.price * Math.max(1, count);
		if (u.money < cost) {
			throw new Failure(-300, "您的余额不足，请先充值");
		}
		u.money -= cost;
		return recordGift(u.uid, to, giftId, g.name, Math.max(1, count), cost);
	}

	/** Gives gifts from the user's backpack: they cost no money, and fewer are left; refused when it holds too few. */
	public synchronized GiftRecord giveFromBackpack(User u, int to, int giftId, int count) throws Failure {
		Map<Integer, Integer> pack = backpacks.computeIfAbsent(u.uid, k -> new LinkedHashMap<>());
		ShelfGift g = giftShelf.get(giftId);
		int held = pack.getOrDefault(giftId, 0);
		if (g == null || held < Math.max(1, count)) {
			throw new Failure(-1, "背包礼物数量不足");
		}
		if (users.get(to) == null) {
			throw new Failure(-1, "该用户不存在");
		}
		if (held == Math.max(1, count)) {
			pack.remove(giftId);
		} else {
			pack.put(giftId, held - Math.max(1, count));
		}
		return recordGift(u.uid, to, giftId, g.name, Math.max(1, count), (long) g.price * Math.max(1, count));
	}

	// --- audio-chat ---

	/** The gift count templates (the resource data's "giftTemplatesNew"): template id to how many of a gift it gives. */
	public final Map<Integer, Integer> giftTemplates = new LinkedHashMap<>();

	{
		giftTemplates.put(1, 1);
		giftTemplates.put(2, 10);
	}

	// --- room-extras ---

	/** A song an anchor sings on request (the room's song list). */
	public static class Song {
		public int id;
		public int anchor;
		public String name;
		public String singer;
	}

	/** The music library the anchor's song search finds (v2/song/search), by id; each song's mp3 and lyrics are served from the downloads as song/{id}.mp3 and song/{id}.lrc. */
	public final Map<Integer, Song> library = new LinkedHashMap<>();

	public synchronized Song addLibrarySong(String name, String singer, byte[] mp3, String lyrics) {
		Song song = new Song();
		song.id = library.size() + 1;
		song.name = name;
		song.singer = singer;
		library.put(song.id, song);
		downloads.put("song/" + song.id + ".mp3", mp3);
		downloads.put("song/" + song.id + ".lrc", lyrics.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		return song;
	}

	/** The chest box's functions in every room (code key and label, in order), as the server sets them up. */
	public final Map<Integer, String> chestFunctions = new LinkedHashMap<>();
	/** The games the chest box offers (game code and name), and the version of their resources. */
	public final Map<Integer, String> games = new LinkedHashMap<>();
	public int gameVersion = 1;
	/** The chest box's functions that only the room's anchor and admins have: its admins' and guards' lists. */
	public final Map<Integer, String> managerChestFunctions = new LinkedHashMap<>();
	/** The chest box's pages (code key to its label and its path on the server), shown in the room with the user's keys. */
	public final Map<Integer, String[]> chestPages = new LinkedHashMap<>();
	public final Map<Integer, Song> songs = new LinkedHashMap<>();
	/** The songs viewers asked for, oldest first. */
	public final List<PointedSong> pointedSongs = new ArrayList<>();

	/** A viewer's request for a song in a room, when (ms) and the anchor's answer: 1 queued, 2 agreed, 3 refused. */
	public static class PointedSong {
		public int roomid;
		public int uid;
		public int songId;
		public long time = System.currentTimeMillis();
		public int status = 1;
	}

	{
		chestFunctions.put(1, "守护");
		chestFunctions.put(2, "座驾");
		chestFunctions.put(9, "点歌");
		chestFunctions.put(11, "礼物包");
		chestFunctions.put(21, "举报");
		chestFunctions.put(22, "军团");
		games.put(58, "幸运转盘");
		managerChestFunctions.put(15, "管理员");
		managerChestFunctions.put(25, "守护");
		chestPages.put(41, new String[] {"商城", "/h5/mall/index.html"});
		downloads.put("h5/mall/index.html", "<html><body>商城</body></html>".getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/** The red packets' amounts a sender picks from, the seconds the send dialog lasts, how many shares a packet splits into, how long (ms) its room may open it, and the packets sent (a packet's game id is its place here plus one). */
	public String redPacketAmounts = "10 50 100";
	public int redPacketSendTime = 30;
	public int redPacketShares = 5;
	public int redPacketMillis = 20000;
	public final List<RedPacket> redPackets = new ArrayList<>();

	/** A red packet sent into a room: what is left of it, and the shares taken (who, how much, in the order opened). */
	public static class RedPacket {
		public final int id, roomid, uid, amount, parts;
		public int left;
		public final Map<Integer, Integer> shares = new LinkedHashMap<>();

		RedPacket(int id, int roomid, int uid, int amount, int parts) {
			this.id = id;
			this.roomid = roomid;
			this.uid = uid;
			this.amount = amount;
			this.parts = parts;
			this.left = amount;
		}
	}

	/** u sends a red packet of amount into the room: it comes off u's money, and the room hears of it (its game id, the sender, how long it may be opened). */
	public synchronized RedPacket sendRedPacket(User u, int roomid, int amount) throws Failure {
		if (amount <= 0 || u.money < amount) {
			throw new Failure(-300, "余额不足，请先充值");
		}
		u.money -= amount;
		RedPacket p = new RedPacket(redPackets.size() + 1, roomid, u.uid, amount, Math.min(redPacketShares, amount));
		redPackets.add(p);
		com.google.gson.JsonObject notice = new com.google.gson.JsonObject();
		notice.addProperty("packetgame", p.id);
		notice.addProperty("nickname", u.nickname);
		notice.addProperty("avatar", u.avatar);
		notice.addProperty("lifetime", redPacketMillis);
		if (roomAnnouncer != null) {
			roomAnnouncer.accept(roomid, notice.toString());
		}
		return p;
	}

	/** u opens the packet: a random share of what is left (each share left keeps at least 1, the last takes the rest) goes to u's money; opened again, the same share. -2000 when none is left. */
	public synchronized int openRedPacket(User u, RedPacket p) throws Failure {
		Integer had = p.shares.get(u.uid);
		if (had != null) {
			return had;
		}
		int partsLeft = p.parts - p.shares.size();
		if (partsLeft <= 0) {
			throw new Failure(-2000, "红包已经被抢完了");
		}
		int share = partsLeft == 1 ? p.left : Math.min(p.left - (partsLeft - 1), 1 + random.nextInt(Math.max(1, 2 * p.left / partsLeft - 1)));
		p.left -= share;
		p.shares.put(u.uid, share);
		u.money += share;
		return share;
	}

	/** The free flower: the gift id it is given as, and how many a viewer may give a day. */
	public int freeFlowerId = 100;
	public int freeFlowersADay = 3;

	/** u gives the anchor one free flower (worth nothing), while u has some left today. */
	public synchronized GiftRecord giveFreeFlower(User u, int anchor) throws Failure {
		long dayStart = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
		int given = 0;
		for (GiftRecord g : gifts) {
			given += g.from == u.uid && g.giftId == freeFlowerId && g.time >= dayStart ? g.count : 0;
		}
		if (given >= freeFlowersADay) {
			throw new Failure(-1, "今天的免费鲜花已送完");
		}
		return recordGift(u.uid, anchor, freeFlowerId, "鲜花", 1, 0);
	}

	public synchronized Song addSong(int anchor, String name, String singer) {
		Song song = new Song();
		song.id = songs.size() + 1;
		song.anchor = anchor;
		song.name = name;
		song.singer = singer;
		songs.put(song.id, song);
		return song;
	}
}
