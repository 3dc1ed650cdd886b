/*
 * Holds one room entry of a room list and builds such lists from a JSON response. parseRoomList
 * reads the array stored under the given category key and creates one RoomItem per element with
 * opt getters. It also attaches the shared params map and, when present, the frame picture list.
 * toJson writes a few fields back under the same keys. Many fields are public as well as having
 * setters, so either path changes the same state.
 */
package com.alsania.show.bean;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomItem {
	public int roomId;
	public String avatar;// 头像
	public String bigAvatar;// big_avatar 大头像
	public int gender;// "gender" 性别
	public String greeting;// "greeting" 个性签名
	public int liveStatus;// "live_status" 直播状态
	public int memberNum;// member_num 成员数量
	public String nickname;// "nickname" 昵称
	public String levelUrl;// 等级
	public int replayId;// 录播ID
	public long endDt;// 录播结束时间
	public int visitCount;// 访问次数
	public String location;// 地区
	public String vipUrl;
	public String verifiedUrl;//认证ico
	public int pkType;
	public int pkName;
	public String pkGradeImage;
	public int videoPkWinTimes;
	private String familyAgentName;
	private String familyName;
	private String interRoomId;//互通房间id
	private String mediaUrl;//背景视频地址
	private int cornerMarkId;//角落标记id
	private int pkGrade;//pk奖章等级
	private int pkPower;//pk战斗力
	private int winTimes;//连胜次数
	private int recommend;//推荐等级
	private int highRecommend;//推荐等级
	/**
	 * Not read by parseRoomList, so it stays 0 unless setRank is called.
	 */
	private int rank;
	private int uid;
	private String tag;
	/**
	 * parseRoomList stores the caller's map by reference in every item of one call, so a change to
	 * it shows in all of them.
	 */
	private HashMap<String,String> params;
	/**
	 * null unless the element had a "framePicList" array; an empty array gives an empty list.
	 */
	private ArrayList<ValueLabel> framePics;
	/**
	 * parseRoomList never sets this, so it is false until setVisible is called.
	 */
	private boolean visible;//是否可见

	/**
	 * The room under the keys that parseRoomList reads, for reporting a shown list.
	 */
	public JSONObject toJson() {
		// Only five fields are written; passing the result back through parseRoomList yields an
		// item with every other number at 0 and every other string at "".
		JSONObject json = new JSONObject();
		try {
			json.put("roomid", roomId);
			json.put("uid", uid);
			json.put("live_status", liveStatus);
			// put with a null value removes the key, so a null nickname leaves no "nickname"
			// entry.
			json.put("nickname", nickname);
			json.put("member_num", memberNum);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static ArrayList<RoomItem> parseRoomList(JSONObject jObj, String categoryId, HashMap<String,String> params) {
		// Always returns a list: a missing key or a non-array value gives an empty one, while a
		// null jObj throws NullPointerException.
		ArrayList<RoomItem> mArrayRoomList = new ArrayList<RoomItem>();
		// categoryId is used as the JSON key, so the response holds one array per category.
		JSONArray mJSONArray = jObj.optJSONArray(categoryId);
		if (mJSONArray != null && mJSONArray.length() > 0) {

			for (int i = 0; i < mJSONArray.length(); i++) {
				RoomItem roomItem = new RoomItem();
				// An element that is not an object gives null here, and the next call throws
				// NullPointerException out of this method because nothing catches it; the same
				// holds for frame elements below.
				JSONObject oneMojb = mJSONArray.optJSONObject(i);
				// Keys mix snake_case and camelCase and do not always match the field names, for
				// example "interRoomid" and "videoPKWinTimes", so each string must match the
				// response exactly.
				roomItem.setRoomId(oneMojb.optInt("roomid"));
				roomItem.setUid((oneMojb.optInt("uid")));
				roomItem.setLiveStatus(oneMojb.optInt("live_status"));
				roomItem.setVipUrl(oneMojb.optString("vip_url"));
				roomItem.setGender(oneMojb.optInt("gender"));
				roomItem.setMemberNum(oneMojb.optInt("member_num"));
				roomItem.setAvatar(oneMojb.optString("avatar"));
				roomItem.setGreeting(oneMojb.optString("greeting"));
				roomItem.setNickname(oneMojb.optString("nickname"));
				roomItem.setLocation(oneMojb.optString("location"));
				roomItem.setBigAvatar(oneMojb.optString("big_avatar"));
				roomItem.setLevelUrl(oneMojb.optString("level_url"));
				roomItem.setReplayId(oneMojb.optInt("replay_id"));
				roomItem.setEndDt(oneMojb.optLong("end_dt"));
				roomItem.setVisitCount(oneMojb.optInt("visit_count"));
				roomItem.setVerifiedUrl(oneMojb.optString("verified_url"));
				roomItem.setMediaUrl(oneMojb.optString("mediaUrl"));
				roomItem.setCornerMarkId(oneMojb.optInt("cornerMarkId"));
				roomItem.setPkGrade(oneMojb.optInt("pkGrade"));
				roomItem.setPkPower(oneMojb.optInt("pkPower"));
				roomItem.setWinTimes(oneMojb.optInt("winTimes"));
				roomItem.setRecommend(oneMojb.optInt("recommend"));
				roomItem.setHighRecommend(oneMojb.optInt("highRecommend"));
				roomItem.setTag(oneMojb.optString("tag"));
				roomItem.setFamilyAgentName(oneMojb.optString("familyAgentName"));
				roomItem.setFamilyName(oneMojb.optString("familyName"));
				roomItem.setInterRoomId(oneMojb.optString("interRoomid"));
				roomItem.setPkType(oneMojb.optInt("pkType"));
				roomItem.setPkName(oneMojb.optInt("pkName"));
				roomItem.setPkGradeImage(oneMojb.optString("pkGradeImage"));
				roomItem.setVideoPkWinTimes(oneMojb.optInt("videoPKWinTimes"));
				roomItem.setParams(params);
				// Runs once per element, so long lists produce one log line per room.
				Log.i("khw","--xx> "+roomItem.getRoomId()+"   "+roomItem.getNickname());
				JSONArray framelist = oneMojb.optJSONArray("framePicList");
				if(framelist != null){
					ArrayList<ValueLabel> frames = new ArrayList<ValueLabel>();
					for(int j=0;j<framelist.length();j++){
						ValueLabel valueLabel = new ValueLabel();
						JSONObject framejobj = framelist.optJSONObject(j);
						// Each frame's integer "type" goes to the value and its "url" to the
						// label.
						valueLabel.setValue(framejobj.optInt("type"));
						valueLabel.setLabel(framejobj.optString("url"));
						frames.add(valueLabel);
					}
					// Assigned directly, as the class has no setter for framePics.
					roomItem.framePics = frames;
				}
				mArrayRoomList.add(roomItem);
			}
		}
		return mArrayRoomList;
	}

	public int getWinTimes() {
		return winTimes;
	}

	public void setWinTimes(int winTimes) {
		this.winTimes = winTimes;
	}

	public void setEndDt(long endDt) {
		this.endDt = endDt;
	}


	public void setPkGradeImage(String pkGradeImage) {
		this.pkGradeImage = pkGradeImage;
	}

	/**
	 * Stores the reference, not a copy.
	 */
	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public int getPkGrade() {
		return pkGrade;
	}

	public void setVideoPkWinTimes(int videoPkWinTimes) {
		this.videoPkWinTimes = videoPkWinTimes;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}



	public int getPkPower() {
		return pkPower;
	}

	public void setPkType(int pkType){
		this.pkType = pkType;
	}
	public void setVerifiedUrl(String verifiedUrl) {
		this.verifiedUrl = verifiedUrl;
	}

	public int getCornerMarkId() {
		return cornerMarkId;
	}

	public void setPkName(int pkName){
		this.pkName = pkName;
	}

	public void setNickname(String nickName) {
		this.nickname = nickName;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setPkGrade(int pkGrade) {
		this.pkGrade = pkGrade;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getReplayId() {
		return replayId;
	}

	public void setPkPower(int pkPower) {
		this.pkPower = pkPower;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getVerifiedUrl() {
		return verifiedUrl;
	}

	public void setCornerMarkId(int cornerMarkId) {
		this.cornerMarkId = cornerMarkId;
	}

	public void setBigAvatar(String bigAvatar) {
		this.bigAvatar = bigAvatar;
	}

	public long getEndDt() {
		return endDt;
	}

	public void setReplayId(int replayId) {
		this.replayId = replayId;
	}

	public void setLevelUrl(String levelUrl) {
		this.levelUrl = levelUrl;
	}

	public String getNickname() {
		return nickname;
	}

	public void setVisitCount(int visitCount) {
		this.visitCount = visitCount;
	}

	public void setGreeting(String greeting) {
		this.greeting = greeting;
	}

	public String getLocation() {
		return location;
	}

	public void setVipUrl(String vipUrl) {
		this.vipUrl = vipUrl;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getMemberNum() {
		return memberNum;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setMemberNum(int memberNum) {
		this.memberNum = memberNum;
	}


	public void setFamilyAgentName(String familyAgentName) {
		this.familyAgentName = familyAgentName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getBigAvatar() {
		return bigAvatar;
	}

	public void setInterRoomId(String interRoomId) {
		this.interRoomId = interRoomId;
	}

	public void setLiveStatus(int liveStatus) {
		this.liveStatus = liveStatus;
	}

	public String getLevelUrl() {
		return levelUrl;
	}

	public void setRecommend(int recommend) {
		this.recommend = recommend;
	}

	public String getGreeting() {
		return greeting;
	}

	public void setHighRecommend(int highRecommend) {
		this.highRecommend = highRecommend;
	}
	public int getLiveStatus() {
		return liveStatus;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getRecommend() {
		return recommend;
	}
	public int getHighRecommend() {
		return highRecommend;
	}

	public String getTag() {
		return tag;
	}

	public String getFamilyAgentName() {
		return familyAgentName;
	}

	public String getFamilyName() {
		return familyName;
	}

	public String getInterRoomId() {
		return interRoomId;
	}

	/**
	 * Returns the shared map given to parseRoomList, not a copy.
	 */
	public HashMap<String, String> getParams() {
		return params;
	}

	public ArrayList<ValueLabel> getFramePics() {
		return framePics;
	}

	public int getRank() {
		return rank;
	}
}
