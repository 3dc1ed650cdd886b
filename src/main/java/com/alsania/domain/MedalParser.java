/*
 * Parses a medal response into a map of user and anchor medal lists. The mode given to the
 * constructor decides whether the data object's level and display-limit fields are also copied:
 * mode 1 copies them and any other mode skips them. Both arrays are read with the same nine keys
 * into UserMedal and AnchorMedal beans, stored under "medal_user" and "medal_anchor".
 */
package com.alsania.domain;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;
import com.alsania.show.bean.AnchorMedal;
import com.alsania.show.bean.UserMedal;

public class MedalParser extends ResponseParser{
	/**
	 * Set once at construction and checked on each parse.
	 */
	private int mode;
	public MedalParser(int mode){
		super(2);
		this.mode =mode;
	}
	
	/**
	 * Returns null without a status object, and "connect" is 1 for the literal input "fail". Each
	 * medal list is put only when its array has at least one element.
	 */
	private HashMap<Object, Object> parseResponse(String jsonStr){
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
				
				JSONObject medal = json.optJSONObject(dataKey);
				JSONArray arr_user = null;
				if(mode == 1){
					// In mode 1 the eight summary fields are stored under their own JSON names,
					// taking optInt and optString defaults when missing.
					loginMap.put("level",medal.optInt("level"));
					loginMap.put("can_show",medal.optInt("can_show"));
					loginMap.put("user_max_show",medal.optInt("user_max_show"));
					loginMap.put("user_level",medal.optInt("user_level"));
					loginMap.put("anchor_max_show",medal.optInt("anchor_max_show"));
					loginMap.put("anchor_level",medal.optInt("anchor_level"));
					loginMap.put("user_level_url",medal.optString("user_level_url"));
					loginMap.put("anchor_level_url",medal.optString("anchor_level_url"));
				}
				
				// The variable medal is reused below as the cursor for each array element, so
				// every read from the data object has to happen before this point.
				arr_user = medal.optJSONArray("userMedal");
				JSONArray arr_zhubo = medal.optJSONArray("anchorMedal");
				
				
				// The list is built either way but stored only for a non-empty array, so
				// "medal_user" is absent when there are no user medals.
				ArrayList<UserMedal> list_user_medal = new ArrayList<UserMedal>();
				if (arr_user != null) {
					if (arr_user.length() > 0) {
						for (int i = 0; i < arr_user.length(); i++) {
							medal = arr_user.optJSONObject(i);
							UserMedal userMedal = new UserMedal();
				            userMedal.setMedalId(medal.optInt("medalId"));
				            userMedal.setMedalName(medal.optString("medalName"));
				            userMedal.setIndate(medal.optInt("indate"));
				            userMedal.setDisplayOrder(medal.optInt("displayOrder"));
				            userMedal.setMedalUrl(medal.optString("medalUrl"));
				            userMedal.setStatus(medal.optInt("status"));
				            userMedal.setExpire(medal.optInt("expire"));
				            userMedal.setDesc(medal.optString("desc"));
				            userMedal.setIsShow(medal.optInt("isShow"));
				          
				            list_user_medal.add(userMedal);
						}
						loginMap.put("medal_user", list_user_medal);
					}
				}
				ArrayList<AnchorMedal> list_anchor_medal = new ArrayList<AnchorMedal>();
				if(arr_zhubo.length()>0){
					for(int j = 0;j<arr_zhubo.length();j++){
						// Anchor medals are read with exactly the same keys and setters as user
						// medals.
						medal = arr_zhubo.optJSONObject(j);
						AnchorMedal anchorMedal = new AnchorMedal();
			            anchorMedal.setMedalId(medal.optInt("medalId"));
			            anchorMedal.setMedalName(medal.optString("medalName"));
			            anchorMedal.setIndate(medal.optInt("indate"));
			            anchorMedal.setDisplayOrder(medal.optInt("displayOrder"));
			            anchorMedal.setMedalUrl(medal.optString("medalUrl"));
			            anchorMedal.setStatus(medal.optInt("status"));
			            anchorMedal.setExpire(medal.optInt("expire"));
			            anchorMedal.setDesc(medal.optString("desc"));
			            anchorMedal.setIsShow(medal.optInt("isShow"));
			        
			        
			            list_anchor_medal.add(anchorMedal);
					}
					loginMap.put("medal_anchor", list_anchor_medal);
				}

			} catch (Exception e) {
				// An exception prints its stack trace and returns the map as filled so far.
				e.printStackTrace();
			}

		}
		return loginMap;
	}
	@Override
	protected HashMap<Object, Object> parseStatusMap() {
		if(json!=null){
			return parseResponse(json);
		}
		return null;
	}
}
