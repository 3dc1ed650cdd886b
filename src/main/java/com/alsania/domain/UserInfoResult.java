/*
 * Parses a user profile reply into a result map with a connect flag, the status code and message.
 * For status code 0 it adds a GoodsItem under userInfo and a MedalInfo list under medallist.
 * parseStatusMap passes the inherited json string to the static parseUserInfo. Profile fields are
 * copied from data into GoodsItem, then the medals are parsed from the same data object by
 * MedalInfo.parseUserMedals.
 */
package com.alsania.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.alsania.net.NetConfig;
import com.alsania.http.ResponseParser;
import com.alsania.show.bean.MedalInfo;

public class UserInfoResult extends ResponseParser {

	public UserInfoResult() {
		super(2);
	}

	public static HashMap<Object, Object> parseUserInfo(String strJson) {
		HashMap<Object, Object> statusMap = new HashMap<Object, Object>();
		if (strJson.equals("fail")) {
			statusMap.put("connect", 1);
		} else {
			statusMap.put("connect", 0);
			try {
				JSONObject json = new JSONObject(strJson);
				JSONObject status = json.optJSONObject(statusKey);
				if (status == null) {
					return null;
				}
				int statuscode = Integer.parseInt(status
						.optString("statuscode"));
				String message = status.optString("message");
				statusMap.put(NetConfig.StatusCodeKey, statuscode);
				statusMap.put(NetConfig.MessageKey, message);
				if (statuscode == 0) {
					// When data is absent the first read below throws, so neither userInfo nor
					// medallist is put.
					JSONObject data = json.optJSONObject(dataKey);
					GoodsItem userInfo = new GoodsItem();
					userInfo.setLuckUrl(data.optString("luckUrl"));
					userInfo.setAdminNum(data.optInt("admin_num"));
					userInfo.setRefereeShowId(data.optInt("referee_showid"));
					userInfo.setThumbAvatar(data.optString("thumb_avatar"));
					// Counts and profile text land in GoodsItem properties of other names, for
					// example followings in price, followers in duration, gender in status,
					// nickname in imageUrl and intro in iconUrl.
					userInfo.setPrice(data.optInt("followings"));
					userInfo.setDuration(data.optInt("followers"));
					userInfo.setQuantity(data.optInt("spendmoney"));
					userInfo.setWardNum(data.optInt("ward_num"));
					userInfo.setFlag(data.optInt("diamond"));
					userInfo.setVerified(data.optInt("verified"));
					userInfo.setVerifiedReason(data.optString("verified_reason"));
					userInfo.setStatus(data.optInt("gender"));
					userInfo.setTitle(data.optString("avatar"));
					userInfo.setImageUrl(data.optString("nickname"));
					userInfo.setLinkUrl(data.optString("location"));
					userInfo.setSummary(data.optString("exp_url"));
					userInfo.setVipUrl(data.optString("vip_url"));
					userInfo.setIconUrl(data.optString("intro"));
					// relation, role and uid are written straight to the public fields minAge,
					// type and level.
					userInfo.minAge = data.optInt("relation");
					userInfo.type = data.optInt("role");
					userInfo.level = data.optInt("uid");
					JSONArray userAArray = data.optJSONArray("userA");
					if(userAArray != null && userAArray.length() > 0) {
						// Only the first userA entry supplies firstUserAvatar, and later entries
						// are read but unused. An empty or missing array leaves firstUserAvatar
						// unset.
						for(int i=0;i<userAArray.length();i++){
							JSONObject obj = userAArray.optJSONObject(i);
							if(i==0){
								userInfo.setFirstUserAvatar(obj.optString("avatar"));
							}
						}
					}
					List<MedalInfo> medalInfos = new ArrayList<MedalInfo>();
					medalInfos.addAll(MedalInfo.parseUserMedals(data));
					statusMap.put("medallist", medalInfos);
					// userInfo is put after medallist, so a failure while parsing medals leaves
					// both keys out of the map.
					statusMap.put("userInfo", userInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusMap;
	}

	@Override
	protected HashMap<Object, Object> parseStatusMap() {
		if (json != null) {
			return parseUserInfo(json);
		} else {
			return null;
		}
	}
}
