/*
 * Holds one Landlord game player and parses the players of a game reply. parsePlayers reads the
 * ddzItems array and pulls out the player whose roomId matches the caller's room, placing that one
 * first. The rest follow in ascending roomId order through compareTo. Every field is copied by a
 * setter from a JSON key, and the server's isLandlord value is stored as role.
 */
package com.alsania.show.bean.landlord;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 斗地主玩家
 *
 */
public class LandlordPlayer implements Comparable {
	/** 玩家ID */
	private int uid;
	/** 玩家房间号 */
	private int roomId;
	/** 是否逃跑 */
	private int isCoward;
	/** 当前金币数 */
	private int money;
	/** 玩家座位号 */
	private int colorId;
	/** 玩家头像 */
	private String avatar;
	/** 玩家等级 */
	private String levelDef;
	/** 玩家昵称 */
	private String nickname;
	/** 斗地主角色 */
	private int role;
	/** 角色的图标 */
	private String roleName;
	/** 斗地主游戏中叫分 */
	private int callLandlord;
	/** 中奖游戏币价值 */
	private int ddzGift;
	/** 炸弹数量 */
	private int zhaDanNum;
	/** 王炸数量 */
	private int wangZhaNum;
	/** 胜利者时的提醒信息 */
	private int remindToWin;
	/** 是否获胜 */
	private int win;
	
	/** 解析 ddzItems 中的玩家数据，房间号与 roomId 相同的玩家放在第一位 */
	public static ArrayList<LandlordPlayer> parsePlayers(JSONObject sourceItem,int roomId){
		// Any exception, including a missing ddzItems array or a non-object element, discards the
		// partial result and returns an empty list.
		try {
			// Starts as a blank player so index 0 is filled even when no element matches roomId;
			// that blank has zero numbers and null strings.
			LandlordPlayer meItem = new LandlordPlayer();
			JSONArray ddzItems= sourceItem.getJSONArray("ddzItems");
			ArrayList<LandlordPlayer> ddzPlayers = new ArrayList<LandlordPlayer>();
			JSONObject ddzItem;
			LandlordPlayer temp;
			for (int i = 0; i < ddzItems.length(); i++) {
				ddzItem = ddzItems.getJSONObject(i);
				temp = new LandlordPlayer();
				temp.setAvatar(ddzItem.optString("avatar"));
				temp.setColorId(ddzItem.optInt("colorId"));
				temp.setIsCoward(ddzItem.optInt("isCoward"));
				temp.setLevelDef(ddzItem.optString("levelDef"));
				temp.setMoney(ddzItem.optInt("money"));
				temp.setNickname(ddzItem.optString("nickname"));
				temp.setRoomId(ddzItem.optInt("roomId"));
				temp.setUid(ddzItem.optInt("uid"));
				// The isLandlord key fills role, which LandlordHand later turns into the role and
				// description icons.
				temp.setRole(ddzItem.optInt("isLandlord"));
				temp.setRoleName(ddzItem.optString("roleName"));
				temp.setCallLandlord(ddzItem.optInt("callLandlord"));
				temp.setDdzGift(ddzItem.optInt("ddzGift"));
				temp.setZhaDanNum(ddzItem.optInt("zhaDanNum"));//炸弹数量
				temp.setWangZhaNum(ddzItem.optInt("wangZhaNum"));//王炸数量
				temp.setRemindToWin(ddzItem.optInt("remindToWin"));
				temp.setWin(ddzItem.optInt("win"));//是否获胜
				// If several elements share the room id, the last one wins and earlier ones are
				// left out of the list.
				if (temp.getRoomId()==roomId) {
					meItem = temp;
				}else{
					ddzPlayers.add(temp);
				}
				
			}
			// Sorting happens before the insert so only the other players are ordered; for
			// example, room ids 30, 10, 20 with roomId 20 give 20, 10, 30.
			Collections.sort(ddzPlayers);//按房间号排序
			ddzPlayers.add(0, meItem);//集合中0角标位置插入自己数据
			return ddzPlayers;
		} catch (Exception e) {
			return new ArrayList<LandlordPlayer>();
		}
	}
	
	
	/** 按房间号比较 */
	public int compareByRoomId(LandlordPlayer another) {
		// Subtraction gives a negative, zero or positive result for ascending roomId order.
		return roomId-another.getRoomId();
	}

	/**
	 * Raw Comparable: the argument is cast, so comparing with anything but a LandlordPlayer throws
	 * ClassCastException.
	 */
	@Override
	public int compareTo(Object o) {
		return compareByRoomId((LandlordPlayer) o);
	}

	/**
	 * 玩家ID
	 */
	public void setUid(int uid) {
		this.uid = uid;
	}

	/**
	 * 玩家房间号
	 */
	public int getRoomId() {
		return roomId;
	}

	/**
	 * 玩家房间号
	 */
	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	/**
	 * 是否逃跑
	 */
	public int getIsCoward() {
		return isCoward;
	}

	/**
	 * 是否逃跑
	 */
	public void setIsCoward(int isCoward) {
		this.isCoward = isCoward;
	}

	/**
	 * 当前金币数
	 */
	public int getMoney() {
		return money;
	}

	/**
	 * 当前金币数
	 */
	public void setMoney(int money) {
		this.money = money;
	}

	/**
	 * 玩家座位号
	 */
	public int getColorId() {
		return colorId;
	}

	/**
	 * 玩家座位号
	 */
	public void setColorId(int colorId) {
		this.colorId = colorId;
	}

	/**
	 * 玩家头像
	 */
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * 玩家等级
	 */
	public void setLevelDef(String levelDef) {
		this.levelDef = levelDef;
	}

	/**
	 * 玩家昵称
	 */
	public String getNickname() {
		return nickname;
	}

	/**
	 * 玩家昵称
	 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	/** 斗地主角色 */
	public int getRole() {
		return role;
	}

	/** 斗地主角色 */
	public void setRole(int role) {
		this.role = role;
	}

	/** 角色的图标 */
	public String getRoleName() {
		return roleName;
	}

	/** 角色的图标 */
	public void setRoleName(String string) {
		this.roleName = string;
	}
	
	/** 斗地主游戏中叫分 */
	public int getCallLandlord() {
		return callLandlord;
	}
	/** 斗地主游戏中叫分 */
	public void setCallLandlord(int call) {
		this.callLandlord = call;
	}

	/** 中奖游戏币价值 */
	public int getDdzGift() {
		return ddzGift;
	}

	/** 中奖游戏币价值 */
	public void setDdzGift(int val) {
		this.ddzGift = val;
	}

	/** 炸弹数量 */
	public int getZhaDanNum() {
		return zhaDanNum;
	}

	/** 炸弹数量 */
	public void setZhaDanNum(int val) {
		this.zhaDanNum = val;
	}

	/** 王炸数量 */
	public int getWangZhaNum() {
		return wangZhaNum;
	}

	/** 王炸数量 */
	public void setWangZhaNum(int val) {
		this.wangZhaNum = val;
	}

	/** 胜利时提醒信息 */
	public int getRemindToWin() {
		return remindToWin;
	}

	/** 胜利时提醒信息 */
	public void setRemindToWin(int remind) {
		this.remindToWin = remind;
	}

	/** 是否获胜 */
	public int getWin() {
		return win;
	}

	/** 是否获胜 */
	public void setWin(int win) {
		this.win = win;
	}
}
