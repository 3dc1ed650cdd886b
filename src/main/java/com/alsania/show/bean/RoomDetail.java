/*
 * Holds the details of a live room, read from one JSON response string by parse. parse fills the
 * scalar fields with org.json opt getters, so missing keys become 0, "" or a stated default, then
 * turns the "anchor" and "roomlist" arrays into lists through ShowInfo.parseAnchorInfo and
 * RoomOwner.parseOwner. The army and shall-credit setters are private, so only parse can set those
 * fields. Several accessors at the end return or change the same fields as the regular ones.
 */
package com.alsania.show.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomDetail{
	private int money;// 消费金额
	private int category;// 分类
	private int relation;// 是否关注
	private String memberNum;// 成员数量
	private int rank;// 等级
	private String avatar;// 头像
	private String nickname;// 昵称
	private int noble;// vip等级
	private String notice;// 房间公告
	private int role;// 角色
	private int uid;
	private int level;
	private int silent;// 禁言
	private int kick;// 踢出
	private int wand;// 教鞭
	private int vehicle;// 座驾ID,
	private String msg;
	private int flyScreenWords;//发广告的免费字数
	private String flyScreenAlertMessage;//警告提示文字
	/**
	 * null when the response has no anchor entries; parse never stores an empty list.
	 */
	private List<ShowInfo> anchors;
	/**
	 * null when "roomlist" is missing or empty, as for anchors.
	 */
	private List<RoomOwner> rooms;
	private int anonymous;// 是否匿名
	private String anonyName;// 匿名昵称
	private String armyName;//房间所属的守护公会名称

	public int getAnonymous() {
		return anonymous;
	}


	public void setAnonymous(int anonymous) {
		this.anonymous = anonymous;
	}


	public void setAnonyName(String anonyName) {
		this.anonyName = anonyName;
	}


	private int armyLevel;//房间所属的守护公会等级
	private int shallServPort;
	private String shallServIp;
	private String shallServDomain;
	private int shallNotifInterval;
	private int shallHeartbeatInterval;
	private String htmlUrl;
	private String shallCredit;//断网提示
	private long showSt;//录播开始时间
	private int waitInterval;//轮询动态秀场服务器时间间隔

	private int useIp;//是否使用服务器IP地址
	/**
	* @return the shallCredit
	*/
	public String getShallCredit() {
		return shallCredit;
	}

	/**
	 * @param shallCredit the shallCredit to set
	 */
	private void setShallCredit(String shallCredit) {
		this.shallCredit = shallCredit;
	}

	/**
	 * @param armyName the armyName to set
	 */
	private void setArmyName(String armyName) {
		this.armyName = armyName;
	}

	/**
	 * @param armyLevel the armyLevel to set
	 */
	private void setArmyLevel(int armyLevel) {
		this.armyLevel = armyLevel;
	}

	public void setShowSt(long showSt) {
		this.showSt = showSt;
	}



	public void setAnchors(List<ShowInfo> anchors) {
		this.anchors = anchors;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public void setRooms(List<RoomOwner> rooms) {
		this.rooms = rooms;
	}

	public List<ShowInfo> getAnchors() {
		return anchors;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setFlyScreenAlertMessage(String flyScreenAlertMessage) {
		this.flyScreenAlertMessage = flyScreenAlertMessage;
	}

	public String getFlyScreenAlertMessage() {
		return flyScreenAlertMessage;
	}

	public int getRole() {
		return role;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getKick() {
		return kick;
	}

	public void setNoble(int noble) {
		this.noble = noble;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getSilent() {
		return silent;
	}

	public void setVehicle(int vehicle) {
		this.vehicle = vehicle;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getMsg() {
		return msg;
	}

	public void setWand(int wand) {
		this.wand = wand;
	}

	public void setMemberNum(String memberNum) {
		this.memberNum = memberNum;
	}

	public String getMemberNum() {
		return memberNum;
	}

	public String getNotice() {
		return notice;
	}

	public void setKick(int kick) {
		this.kick = kick;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public int getCategory() {
		return category;
	}

	public void setFlyScreenWords(int flyScreenWords) {
		this.flyScreenWords = flyScreenWords;
	}

	public int getFlyScreenWords() {
		return flyScreenWords;
	}

	public void setShallServIp(String shallServIp) {
		this.shallServIp = shallServIp;
	}

	public int getMoney() {
		return money;
	}

	public void setSilent(int silent) {
		this.silent = silent;
	}

	public void setShallServDomain(String shallServDomain) {
		this.shallServDomain = shallServDomain;
	}

	public int getRelation() {
		return relation;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setHtmlUrl(String htmlUrl) {
		this.htmlUrl = htmlUrl;
	}

	public void setShallServPort(int shallServPort) {
		this.shallServPort = shallServPort;
	}

	public void setShallNotifInterval(int shallNotifInterval) {
		this.shallNotifInterval = shallNotifInterval;
	}

	public void setShallHeartbeatInterval(int shallHeartbeatInterval) {
		this.shallHeartbeatInterval = shallHeartbeatInterval;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public void setUseIp(int useIp) {
		this.useIp = useIp;
	}

	public void setWaitInterval(int waitInterval) {
		this.waitInterval = waitInterval;
	}

	public static RoomDetail parse(String content) {
		// Returns null for null content or text that is not a JSON object. Once the JSONObject
		// parses, info exists, so a later exception returns a partly filled object instead of
		// null.
		RoomDetail info = null;
		if (content != null) {
			try {
				JSONObject json = new JSONObject(content);
				// The opt getters below do not throw for missing keys, so failures after this
				// point come only from the two array loops.
				info = new RoomDetail();
				info.setCategory(json.optInt("category"));
				info.setKick(json.optInt("kick"));
				info.setMsg(json.optString("msg"));
				info.setAvatar(json.optString("avatar"));
				info.setUid(json.optInt("uid"));
				info.setLevel(json.optInt("level"));
				info.setMemberNum(json.optString("member_num"));
				info.setNickname(json.optString("nickname"));
				info.setNoble(json.optInt("noble"));
				info.setNotice(json.optString("notice"));
				info.setRank(json.optInt("rank"));
				info.setRole(json.optInt("role"));
				info.setSilent(json.optInt("silent"));
				info.setFlyScreenAlertMessage(json.optString("fly_screen_alertmessage"));
				info.setFlyScreenWords(json.optInt("fly_screen_words"));
				info.setVehicle(json.optInt("vehicle"));
				info.setWand(json.optInt("wand"));
				info.setMoney(json.optInt("money"));
				info.setShallServIp(json.optString("shall_serv_ip"));
				info.setShallServPort(json.optInt("shall_serv_port"));
				info.setShallServDomain(json.optString("shall_serv_domain"));
				info.setShallNotifInterval(json.optInt("shall_notif_interval"));
				info.setShallHeartbeatInterval(json.optInt("shall_heartbeat_interval"));
				info.setHtmlUrl(json.optString("html_url"));
				info.setRelation(json.optInt("relation"));
				info.setShowSt(json.optLong("show_st"));
				// A missing or non-numeric "wait_interval" gives 10 rather than 0; "use_ip" falls
				// back to 0, the same as optInt without a default.
				info.setWaitInterval(json.optInt("wait_interval", 10));

				info.setUseIp(json.optInt("use_ip", 0));
				info.setArmyLevel(json.optInt("army_level"));
				info.setArmyName(json.optString("army_name"));

				info.setAnonymous(json.optInt("isanonymous"));//是否匿名
				info.setShallCredit(json.optString("shall_credit"));//断网提示
				info.setAnonyName(json.optString("anonyname"));

				// Each element is passed on as its JSON text. A non-object element makes
				// optJSONObject return null and toString throw; the catch absorbs it and anchors
				// stays null, since setAnchors runs only after the whole loop.
				JSONArray anchors = json.optJSONArray("anchor");
				List<ShowInfo> anchorList = null;
				if (anchors != null && anchors.length() > 0){
					anchorList = new ArrayList<ShowInfo>();
					for (int i = 0, max = anchors.length(); i < max; i++){
						anchorList.add(ShowInfo.parseAnchorInfo(anchors.optJSONObject(i).toString()));
					}
				}
				info.setAnchors(anchorList);
				// Anchors are already stored here, so a failure while reading "roomlist" keeps
				// them and leaves rooms null.
				JSONArray rooms = json.optJSONArray("roomlist");
				List<RoomOwner> roomList = null;
				if (rooms != null && rooms.length() > 0){
					RoomOwner owner;
					roomList = new ArrayList<RoomOwner>();
					for (int i = 0, max = rooms.length(); i < max; i++){
						owner = RoomOwner.parseOwner(rooms.optJSONObject(i).toString());
						roomList.add(owner);
					}
				}
				info.setRooms(roomList);

			} catch (Exception e) {
				// printStackTrace is the only report; callers see either null or a partly filled
				// object.
				e.printStackTrace();
			}
		}
		return info;
	}

	// Callers in the room read the anchors, money and the anonymous name under these names.
	public List<ShowInfo> getShowInfos() {
		return anchors;
	}

	/**
	 * Returns the same list reference as getAnchors and getShowInfos, so changes made through one
	 * are seen through all.
	 */
	public List<ShowInfo> getAnchorList() {
		return anchors;
	}

	public List<ShowInfo> getShowInfoList() {
		return anchors;
	}

	/**
	 * Writes the same field as setMoney.
	 */
	public void updateMoney(int money) {
		this.money = money;
	}

	/**
	 * Writes anonyName, the same field as setAnonyName.
	 */
	public void setAnonymousName(String anonyName) {
		this.anonyName = anonyName;
	}
}
