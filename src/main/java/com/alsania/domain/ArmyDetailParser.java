/*
 * Turns a server response string for an army detail screen into a map of plain values and bean
 * lists. The static parseResponse can be called directly, and parseStatusMap also calls it with
 * the inherited json text. It first records a connect flag, then the status code and message. Only
 * when the status code is 0 does it read the data object's mass list, member list, occupy rank
 * list and group info into ConfigInfo, ArmyMember, StyledItem and GameInfo beans. One map of
 * context extras, parsed from the whole response, is attached to every ConfigInfo and StyledItem
 * it builds.
 */
package com.alsania.domain;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.alsania.context.ContextStack;
import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;
import com.alsania.show.bean.ConfigInfo;
import com.alsania.show.bean.GameInfo;
import com.alsania.show.bean.ArmyMember;
import com.alsania.show.bean.StyledItem;

public class ArmyDetailParser extends ResponseParser{
	public ArmyDetailParser(){
		// Passes 2 to the ResponseParser constructor, the same value every parser in this package
		// passes.
		super(2);
	}
	
	/**
	 * Returns null when the response has no status object. Otherwise it returns a map whose
	 * "connect" key is 1 for the literal input "fail" and 0 for anything else. List keys are added
	 * only when the matching array is present and non-empty, so callers must treat an absent key
	 * as an empty list.
	 */
	public static HashMap<Object, Object> parseResponse(String jsonStr) {
		HashMap<Object, Object> loginMap = new HashMap<Object, Object>();
		// The literal string "fail" marks a failed connection and skips JSON parsing entirely.
		if (jsonStr.equals("fail")) {
			loginMap.put("connect", 1);
		} else {
			JSONObject json = null;
			loginMap.put("connect", 0);

			try {
				json = new JSONObject(jsonStr);
				JSONObject status = json.optJSONObject(statusKey);

				if(status == null)
					return null;
				
				// statuscode is read as a string and then parsed, so a missing or non-numeric
				// value throws here. The catch below then leaves only "connect" in the map.
				int statusCode = Integer.parseInt(status.optString("statuscode"));
				String message = status.optString("message");
				
				loginMap.put(NetConfig.StatusCodeKey, statusCode);
				loginMap.put(NetConfig.MessageKey, message);
				// A non-zero status ends parsing with just connect, status code and message, so
				// callers must check the status code before reading any data keys.
				if(statusCode!=0){
					return loginMap;
				}
				
				// Extras are parsed from the whole response, not the data object, and the same map
				// instance is shared by every ConfigInfo and StyledItem below.
				HashMap<String, String> extras = ContextStack.parseContext(json);
				JSONObject temp = json.optJSONObject(dataKey);
				
				if(temp==null){
					return loginMap;
				}
				
				// Mass entries go into general-purpose ConfigInfo slots: avatar into title,
				// massDate into timestamp, nickName into url and roomId into count.
				JSONArray masslist = temp.optJSONArray("masslist");
				if (masslist != null) {
					if (masslist.length() > 0) {
						ArrayList<ConfigInfo> mLookUidList = new ArrayList<ConfigInfo>();
						for (int i = 0; i < masslist.length(); i++) {
							JSONObject user = masslist.optJSONObject(i);
							ConfigInfo showinfo = new ConfigInfo();
							showinfo.setTitle(user.optString("avatar"));
							showinfo.setTimestamp(user.optLong("massDate"));	
							showinfo.setUrl(user.optString("nickName"));	
							showinfo.setCount(user.optInt("roomId"));
							showinfo.setParams(extras);
							mLookUidList.add(showinfo);
						}
						loginMap.put("masslist", mLookUidList);
					}
				}
				
				// Total contribution is read from the key spelled "toltalContribution", which must
				// match the server field exactly.
				JSONArray memberlist = temp.optJSONArray("memberList");
				if (memberlist != null) {
					if (memberlist.length() > 0) {
						ArrayList<ArmyMember> members = new ArrayList<ArmyMember>();
						for (int j = 0; j < memberlist.length(); j++) {
							JSONObject user = memberlist.optJSONObject(j);	
							ArmyMember member = new ArmyMember();
							member.setUid(user.optInt("uid"));
							member.setArmyRole(user.optInt("armyRole"));
							member.setGrade(user.optString("grade"));
							member.setAvatar(user.optString("avatar"));
							member.setNickName(user.optString("nickName"));
			
							member.setMemberLevel(user.optInt("memberLevel"));
							member.setNormalImage(user.optString("normalImage"));
							member.setTotalContribution(user.optString("toltalContribution"));
							members.add(member);
						}
						loginMap.put("memberList", members);
					}
				}
				
				// Stored whenever parsing reaches this point, with 0 when the key is missing.
				loginMap.put("nowOccupyNum",temp.optInt("nowOccupyNum", 0));
				
				// occupyRankList is stored under the key "anchorMemberList". Each StyledItem
				// carries roomid in total, uid in level, sn in status and conValue in count.
				// liveStatus goes into index, defaulting to 0.
				JSONArray anchorMemberList = temp.optJSONArray("occupyRankList");
				if (anchorMemberList != null) {
					if (anchorMemberList.length() > 0) {
						ArrayList<StyledItem> mAnchorMemberlist = new ArrayList<StyledItem>();
						for (int i = 0; i < anchorMemberList.length(); i++) {
							JSONObject item = anchorMemberList.optJSONObject(i);
							StyledItem user = new StyledItem();
							user.setTotal(item.optInt("roomid"));
							user.setSummary(item.optString("nickname"));
							user.setTitle(item.optString("levelUrl"));
							user.setIndex(item.optInt("liveStatus", 0));
							user.setCount(item.optInt("conValue"));
							user.setIconUrl(item.optString("avatar"));
							user.setStatus(item.optInt("sn"));
							user.setLevel(item.optInt("uid"));
							user.setExtras(extras);
							mAnchorMemberlist.add(user);
						}
						loginMap.put("anchorMemberList", mAnchorMemberlist);
					}
				}
				
				// The group info fills one GameInfo through general-purpose slots, for example
				// armyName into linkUrl, armyGroupId into height, armyManagerTotalNum into
				// minCount and the long totalValue into timestamp. Readers of "teamperson" must
				// use the same mapping.
				JSONObject user = temp.optJSONObject("armyGroupInfo");
				GameInfo teamperson = new GameInfo();
				teamperson.setIconUrl(user.optString("announcement"));
				teamperson.setGameType(user.optInt("level"));
				teamperson.setName(user.optString("armyIcon"));
				teamperson.setTitle(user.optString("badge"));
				teamperson.setSubtitle(user.optString("appLevelImage"));
				teamperson.setCoverUrl(user.optString("appLevelBgImage"));
				teamperson.setStatus(user.optInt("applyNum"));
				teamperson.setTotal(user.optInt("armyRole"));
				teamperson.setLinkUrl(user.optString("armyName"));
				teamperson.setTag(user.optString("createArmyUserName"));
				teamperson.setMode(user.optInt("showArmyGroupId"));
				teamperson.setCount(user.optInt("containPerson"));
				teamperson.setSortOrder(user.optInt("totalPerson"));
				teamperson.setWidth(user.optInt("totalSignIn"));
				teamperson.setHeight(user.optInt("armyGroupId"));
				teamperson.setLevel(user.optInt("userStatus"));
				teamperson.setRank(user.optInt("isSign"));
				teamperson.setFlags(user.optInt("isApply"));
				teamperson.setScore(user.optInt("showBadge"));
				teamperson.setMinCount(user.optInt("armyManagerTotalNum"));
				teamperson.setMaxCount(user.optInt("armyMemberTotalNum"));
				teamperson.setTimestamp(user.optLong("totalValue"));
				loginMap.put("teamperson", teamperson);
				
				// memberCount comes from the data object, not from the length of the member list.
				loginMap.put("memberCount", temp.optInt("memberCount"));
				
			} catch (Exception e) {
				// Any exception stops parsing and prints its stack trace. The map is returned as
				// filled so far, so later keys such as "teamperson" can be absent.
				e.printStackTrace();
			}

		}
		return loginMap;
	}
	@Override
	protected HashMap<Object, Object> parseStatusMap() {
		// Returns null when no response text is held in the inherited json field.
		if(json!=null){
			return ArmyDetailParser.parseResponse(json);
		}
		return null;
	}
}
