/*
 * Parses a reply that lists room props, medals, VIP entries and managed rooms into one result map.
 * parseStatusMap hands the inherited json string to the static parseRoomProps. After the shared
 * status handling, status code 0 with a data object adds ward_switch and up to two MedalInfo
 * lists. It also adds five AnchorDetail lists built from the ward, vehicle, lucky number, VIP and
 * managed room arrays. Last come a privilege switch list and four level and medal count fields.
 * Every AnchorDetail receives the context map that ContextStack.parseContext reads from the whole
 * reply.
 */
package com.alsania.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.alsania.net.NetConfig;
import com.alsania.http.ResponseParser;
import com.alsania.show.bean.AnchorDetail;
import com.alsania.show.bean.MedalInfo;
import com.alsania.context.ContextStack;

public class RoomPropsResult extends ResponseParser {

	public RoomPropsResult() {
		super(2);
	}

	public static HashMap<Object, Object> parseRoomProps(String strJson) {
		HashMap<Object, Object> statusMap = new HashMap<Object, Object>();
		// The literal reply fail sets connect to 1 and skips all parsing; any other text sets
		// connect to 0 and is parsed as JSON.
		if (strJson.equals("fail")) {
			statusMap.put("connect", 1);
		} else {
			statusMap.put("connect", 0);
			try {
				JSONObject json = new JSONObject(strJson);
				JSONObject status = json.optJSONObject(statusKey);
				if (status == null) {
					// A reply without the status object yields null rather than a map, so callers
					// must check for null as well as connect.
					return null;
				}
				// A missing statuscode gives an empty string here, so parseInt throws and the
				// catch returns a map holding only connect 0.
				int statuscode = Integer.parseInt(status
						.optString("statuscode"));
				String message = status.optString("message");
				statusMap.put(NetConfig.StatusCodeKey, statuscode);
				statusMap.put(NetConfig.MessageKey, message);
				if (statuscode == 0) {
					// Parsed once from the full reply, not from data, and the same map reference
					// is passed to setExtras on every AnchorDetail built below.
					HashMap<String, String> contextMap = ContextStack.parseContext(json);
					JSONObject data = json.optJSONObject(dataKey);
					if (data != null) {
						// Put whenever data exists, with optInt giving 0 if the key is missing.
						statusMap.put("ward_switch", data.optInt("ward_switch"));
						
						// 主播勋章
						JSONArray anchorMedal = data.optJSONArray("anchor_medal");
						// Each medal list is stored only when its array is non-empty, so a missing
						// or empty array leaves the key out of the map instead of storing an empty
						// list.
						if (anchorMedal != null && anchorMedal.length() > 0) {
							List<MedalInfo> list = new ArrayList<MedalInfo>();
							for (int i = 0; i < anchorMedal.length(); i++) {
								// A non-object entry gives null here and the next call throws.
								// That ends parsing through the catch and drops every key not yet
								// put, including all sections below.
								JSONObject obj = anchorMedal.optJSONObject(i);
								MedalInfo sessionInfo = new MedalInfo();
								sessionInfo.setDesc(obj.optString("desc"));
								sessionInfo.setMedalUrl(obj.optString("medal_url"));
								sessionInfo.setValidity(obj.optString("validity"));
								sessionInfo.setIsUse(obj.optInt("is_use"));
								sessionInfo.setMedalId(obj.optInt("medal_id"));
								sessionInfo.setStatus(obj.optInt("status"));
								list.add(sessionInfo);
							}
							statusMap.put("anchor_medal", list);
						}
						// 观众勋章
						JSONArray userMedal = data.optJSONArray("user_medal");
						// Built with the same field mapping as the anchor medals, but stored under
						// user_medal.
						if (userMedal != null && userMedal.length() > 0) {
							List<MedalInfo> list = new ArrayList<MedalInfo>();
							for (int i = 0; i < userMedal.length(); i++) {
								JSONObject obj = userMedal.optJSONObject(i);
								MedalInfo sessionInfo = new MedalInfo();
								sessionInfo.setDesc(obj.optString("desc"));
								sessionInfo.setMedalUrl(obj.optString("medal_url"));
								sessionInfo.setValidity(obj.optString("validity"));
								sessionInfo.setIsUse(obj.optInt("is_use"));
								sessionInfo.setMedalId(obj.optInt("medal_id"));
								sessionInfo.setStatus(obj.optInt("status"));
								list.add(sessionInfo);
							}
							statusMap.put("user_medal", list);
						}

						JSONArray wardProps = data.optJSONArray("ward_props");
						if (wardProps != null && wardProps.length() > 0) {
							List<AnchorDetail> wardPropsBean = new ArrayList<AnchorDetail>();
							for (int i = 0; i < wardProps.length(); i++) {
								JSONObject ward = wardProps.optJSONObject(i);
								AnchorDetail wardPropsMember = new AnchorDetail();
								// Ward props reuse AnchorDetail with unrelated property names.
								// admin_pid goes to visitCount, price to replayId, roomid to sex,
								// fuid to roomId, renew_pid to liveStatus and renew_price to
								// memberNum, so readers must apply the same mapping.
								wardPropsMember.setVisitCount(ward.optInt("admin_pid"));
								wardPropsMember.setReplayId(ward.optInt("price"));
								wardPropsMember.setSignature(ward.optString("name"));
								wardPropsMember.setIntro(ward.optString("pic_url"));
								wardPropsMember.setCover(ward.optString("duration"));
								wardPropsMember.setBanner(ward.optString("desc"));
								wardPropsMember.setRank(ward.optInt("remain"));
								wardPropsMember.setSex(ward.optInt("roomid"));
								wardPropsMember.setRoomId(ward.optInt("fuid"));
								wardPropsMember.setLiveStatus(ward.optInt("renew_pid"));
								wardPropsMember.setMemberNum(ward.optInt("renew_price"));
								wardPropsMember.setNickname(ward.optString("t_nickname"));
								wardPropsMember.setShowDuration(ward.optString("small_url"));
								wardPropsMember.setAvatar(ward.optString("t_avatar"));
								wardPropsMember.setBigAvatar(ward.optString("big_avatar"));
								wardPropsMember.setExtras(contextMap);
								wardPropsBean.add(wardPropsMember);
							}
							statusMap.put("wardPropsBean", wardPropsBean);
						}

						JSONArray vehicleProps = data.optJSONArray("vehicle_props");
						if (vehicleProps != null && vehicleProps.length() > 0) {
							List<AnchorDetail> vehiclePropsBean = new ArrayList<AnchorDetail>();
							for (int i = 0; i < vehicleProps.length(); i++) {
								JSONObject veh = vehicleProps.optJSONObject(i);
								AnchorDetail vehiclePropsMember = new AnchorDetail();
								// Vehicle props follow the ward mapping, except that status goes
								// to grade and there is no roomid, fuid, t_nickname or small_url
								// field.
								vehiclePropsMember.setVisitCount(veh.optInt("admin_pid"));
								vehiclePropsMember.setReplayId(veh.optInt("price"));
								vehiclePropsMember.setSignature(veh.optString("name"));
								vehiclePropsMember.setIntro(veh.optString("pic_url"));
								vehiclePropsMember.setCover(veh.optString("duration"));
								vehiclePropsMember.setBanner(veh.optString("desc"));
								vehiclePropsMember.setRank(veh.optInt("remain"));
								vehiclePropsMember.setGrade(veh.optInt("status"));
								vehiclePropsMember.setLiveStatus(veh.optInt("renew_pid"));
								vehiclePropsMember.setMemberNum(veh.optInt("renew_price"));
								vehiclePropsMember.setAvatar(veh.optString("t_avatar"));
								vehiclePropsMember.setBigAvatar(veh.optString("big_avatar"));
								vehiclePropsMember.setExtras(contextMap);
								vehiclePropsBean.add(vehiclePropsMember);
							}
							statusMap.put("vehiclePropsBean", vehiclePropsBean);
						}
						
						JSONArray luckNumberProps = data.optJSONArray("luck_number_props");
						if (luckNumberProps != null && luckNumberProps.length() > 0) {
							List<AnchorDetail> luckNumberPropsBean = new ArrayList<AnchorDetail>();
							for (int i = 0; i < luckNumberProps.length(); i++) {
								JSONObject luckNumber = luckNumberProps.optJSONObject(i);
								AnchorDetail luckNumberPropsMember = new AnchorDetail();
								luckNumberPropsMember.setVisitCount(luckNumber.optInt("admin_pid"));
								luckNumberPropsMember.setReplayId(luckNumber.optInt("price"));
								luckNumberPropsMember.setSignature(luckNumber.optString("name"));
								// Lucky number entries store luck_number in roomName where wards
								// and vehicles store pic_url in intro, and they carry no avatars.
								luckNumberPropsMember.setRoomName(luckNumber.optString("luck_number"));
								luckNumberPropsMember.setCover(luckNumber.optString("duration"));
								luckNumberPropsMember.setBanner(luckNumber.optString("desc"));
								luckNumberPropsMember.setRank(luckNumber.optInt("remain"));
								luckNumberPropsMember.setGrade(luckNumber.optInt("status"));
								luckNumberPropsMember.setLiveStatus(luckNumber.optInt("renew_pid"));
								luckNumberPropsMember.setMemberNum(luckNumber.optInt("renew_price"));
								luckNumberPropsMember.setExtras(contextMap);
								luckNumberPropsBean.add(luckNumberPropsMember);
							}
							statusMap.put("luckNumberPropsBean", luckNumberPropsBean);
						}

						JSONArray vips = data.optJSONArray("vips");
						if (vips != null && vips.length() > 0) {
							List<AnchorDetail> vipPropsBean = new ArrayList<AnchorDetail>();
							for (int i = 0; i < vips.length(); i++) {
								JSONObject vip = vips.optJSONObject(i);
								AnchorDetail vipPropsMember = new AnchorDetail();
								vipPropsMember.setSignature(vip.optString("name"));
								// VIP entries map productid to followCount, left to anchorLevel,
								// vip to grade and vip_url to bigAvatar. Like the props above,
								// they keep the renewal fields in liveStatus and memberNum.
								vipPropsMember.setFollowCount(vip.optInt("productid"));
								vipPropsMember.setAnchorLevel(vip.optInt("left"));
								vipPropsMember.setGrade(vip.optInt("vip"));
								vipPropsMember.setReplayId(vip.optInt("price"));
								vipPropsMember.setBigAvatar(vip.optString("vip_url"));
								vipPropsMember.setLiveStatus(vip.optInt("renew_pid"));
								vipPropsMember.setMemberNum(vip.optInt("renew_price"));
								vipPropsMember.setExtras(contextMap);
								vipPropsBean.add(vipPropsMember);
							}
							statusMap.put("vipPropsBean", vipPropsBean);
						}

						JSONArray manageRooms = data.optJSONArray("manage_rooms");
						if (manageRooms != null && manageRooms.length() > 0) {
							List<AnchorDetail> manageRoomsBean = new ArrayList<AnchorDetail>();
							for (int i = 0; i < manageRooms.length(); i++) {
								JSONObject room = manageRooms.optJSONObject(i);
								AnchorDetail manageRoomsMember = new AnchorDetail();
								manageRoomsMember.setNickname(room.optString("nickname"));
								manageRoomsMember.setSex(room.optInt("roomid"));
								// level_url is read as an int into anchorLevel, so a non-numeric
								// value becomes 0 through optInt.
								manageRoomsMember.setAnchorLevel(room.optInt("level_url"));
								manageRoomsMember.setAvatar(room.optString("avatar"));
								manageRoomsMember.setExtras(contextMap);
								manageRoomsBean.add(manageRoomsMember);
							}
							statusMap.put("manageRoomsBean", manageRoomsBean);
						}

						// The field is a comma-separated list of integers, for example 1,3,7
						// becomes the list [1, 3, 7]. A missing key gives an empty string, which
						// skips this block and leaves the key absent.
						List<Integer> shall_privilege_switchOld = new ArrayList<Integer>();
						String shall_privilege_switch = data.optString("shall_privilege_switch");
						if (!"".equals(shall_privilege_switch) && shall_privilege_switch != null) {
							String[] privilege = shall_privilege_switch.split(",");
							if (privilege != null && privilege.length > 0) {
								for (int i = 0; i < privilege.length; i++) {
									// split drops trailing empty items, so 1,2, gives [1, 2]. An
									// item with spaces or an empty middle item such as 1,,2 makes
									// parseInt throw and jumps to the catch before the fields
									// below are put.
									shall_privilege_switchOld.add(Integer.parseInt(privilege[i]));
								}
								statusMap.put("shall_privilege_switch", shall_privilege_switchOld);
							}
							
						}
						// These four values are put on every successful reply with data, as an
						// empty string or 0 when absent, provided nothing above threw.
						statusMap.put("anchor_level_url", data.optString("anchor_level_url"));
						statusMap.put("user_level_url", data.optString("user_level_url"));
						statusMap.put("anchor_medal_num", data.optInt("anchor_medal_num"));
						statusMap.put("user_medal_num", data.optInt("user_medal_num"));
					}
				}
			} catch (Exception e) {
				// A failure is printed and swallowed, and the map is returned with whatever
				// sections were put before it.
				e.printStackTrace();
			}
		}
		return statusMap;
	}

	@Override
	protected HashMap<Object, Object> parseStatusMap() {
		if (json != null) {
			return parseRoomProps(json);
		} else {
			return null;
		}
	}
}
