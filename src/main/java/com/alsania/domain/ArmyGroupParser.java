/*
 * Parses an army group response into a map holding the group's GameInfo under "teamperson" and an
 * ordered LayoutInfo member list under "memberList". The status object is checked first, and only
 * a zero status code leads on to the data object. Members from memberList are read in server
 * order. The caller's own entry from "self" is then inserted at a position chosen by its army
 * role, using the manager count already stored in the GameInfo. That is why the group info is
 * parsed before the list is assembled.
 */
package com.alsania.domain;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;
import com.alsania.show.bean.GameInfo;
import com.alsania.show.bean.LayoutInfo;

public class ArmyGroupParser extends ResponseParser{
	public ArmyGroupParser(){
		super(2);
	}
	
	/**
	 * Returns null without a status object. Otherwise "connect" is 1 for the literal input "fail"
	 * and 0 for anything else.
	 */
	public static HashMap<Object, Object> parseResponse(String jsonStr) {
		HashMap<Object, Object> loginMap = new HashMap<Object, Object>();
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
				
				int statusCode = Integer.parseInt(status.optString("statuscode"));
				String message = status.optString("message");
				
				loginMap.put(NetConfig.StatusCodeKey, statusCode);
				loginMap.put(NetConfig.MessageKey, message);
				if(statusCode!=0){
					return loginMap;
				}
			
				JSONObject temp = json.optJSONObject(dataKey);
				
				if(temp==null){
					return loginMap;
				}
				
				// The group info uses general-purpose GameInfo slots: armyName into linkUrl,
				// armyGroupId into height, armyManagerTotalNum into minCount and
				// armyMemberTotalNum into maxCount. minCount is read again below to place the self
				// entry.
				GameInfo teamperson = new GameInfo();
				JSONObject user = temp.optJSONObject("custArmyGroupInfo");
				teamperson.setIconUrl(user.optString("announcement"));
				teamperson.setGameType(user.optInt("level"));
				teamperson.setName(user.optString("armyIcon"));
				teamperson.setTitle(user.optString("badge"));
				teamperson.setStatus(user.optInt("applyNum"));
				teamperson.setTotal(user.optInt("armyRole"));
				teamperson.setLinkUrl(user.optString("armyName"));
				teamperson.setTag(user.optString("createArmyUserName"));
				teamperson.setCount(user.optInt("containPerson"));
				teamperson.setSortOrder(user.optInt("totalPerson"));
				teamperson.setWidth(user.optInt("totalSignIn"));
				teamperson.setHeight(user.optInt("armyGroupId")); 
				teamperson.setLevel(user.optInt("userStatus"));
				teamperson.setFlags(user.optInt("isApply"));
				teamperson.setRank(user.optInt("isSign"));
				teamperson.setScore(user.optInt("showBadge"));
				teamperson.setMinCount(user.optInt("armyManagerTotalNum"));
				teamperson.setMaxCount(user.optInt("armyMemberTotalNum"));
				loginMap.put("teamperson", teamperson);
				
				// The list is created even when memberList is missing. When parsing gets through,
				// "memberList" therefore holds a list, empty if nothing was read.
				ArrayList<LayoutInfo> mMemberList = new ArrayList<LayoutInfo>();
				JSONArray memberlist = temp.optJSONArray("memberList");
				if (memberlist != null) {
					if (memberlist.length() > 0) {
						for (int j = 0; j < memberlist.length(); j++) {
							user = memberlist.optJSONObject(j);	
							LayoutInfo stitem = new LayoutInfo();
							// Each member maps into a LayoutInfo: uid into height, armyRole into
							// spacing, nickName into iconUrl, avatar into linkUrl, memberLevel
							// into width and conValue into timestamp. enabled starts false.
							stitem.setHeight(user.optInt("uid"));
							stitem.setSpacing(user.optInt("armyRole"));
							stitem.setIconUrl(user.optString("nickName"));
							stitem.setLinkUrl(user.optString("avatar"));
							stitem.setTitle(user.optString("normalImage"));
							stitem.setSubtitle(user.optString("grade"));

							stitem.setPadding(user.optInt("gender"));
							stitem.setSortOrder(user.optInt("isSign"));
							stitem.setWidth(user.optInt("memberLevel"));
							stitem.setExtra(user.optString("titleUrl"));
							stitem.setTimestamp(user.optLong("conValue"));
							stitem.setEnabled(false);
							mMemberList.add(stitem);
						}
					}
				}
				
				// The self entry reads the same keys as list members, except memberLevel and
				// titleUrl, so its width and extra stay unset.
				user = temp.optJSONObject("self");
				if(user!=null){
					LayoutInfo stitem = new LayoutInfo();
					stitem.setHeight(user.optInt("uid"));
					stitem.setSpacing(user.optInt("armyRole"));
					stitem.setIconUrl(user.optString("nickName"));
					stitem.setLinkUrl(user.optString("avatar"));
					stitem.setTitle(user.optString("normalImage"));
					stitem.setSubtitle(user.optString("grade"));

					stitem.setPadding(user.optInt("gender"));
					stitem.setSortOrder(user.optInt("isSign"));
					stitem.setTimestamp(user.optLong("conValue"));
					stitem.setEnabled(false);
						
					// the own entry is inserted at a position that depends on its army role
					if(stitem.getSpacing()==2){
						// Role 2 is placed first even when the list is empty.
						mMemberList.add(0, stitem);
					}else if(stitem.getSpacing()==1){
						// For roles 1 and 0 an empty list means the self entry is not added at
						// all. Role values other than 0, 1 and 2 are never inserted.
						if(mMemberList.size()>0){
							mMemberList.add(1, stitem);
						}
					}else if(stitem.getSpacing()==0){
						if(mMemberList.size()>0){
							// Role 0 is inserted at index armyManagerTotalNum, just after the
							// managers; if that count exceeds the list size, the entry is
							// appended at the end instead.
							mMemberList.add(Math.min(teamperson.getMinCount(), mMemberList.size()), stitem);
						}
					}
				}
				
				loginMap.put("memberList", mMemberList);

			} catch (Exception e) {
				// An exception prints its stack trace and returns the map as filled so far,
				// possibly without "memberList".
				e.printStackTrace();
			}
		}
		return loginMap;
	}
	
	@Override
	protected HashMap<Object, Object> parseStatusMap() {
		if(json!=null){
			return ArmyGroupParser.parseResponse(json);
		}
		return null;
	}
}
