package com.alsania.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.alsania.net.NetConfig;
import com.alsania.http.ResponseParser;
import com.alsania.show.bean.AnchorDetail;
import com.alsania.show.bean.SessionInfo;
import com.alsania.context.ContextStack;

/**
 * Parses the room-props response into a flat map keyed by string; callers read lists and values
 * back by key and cast them.
 */
public class RoomPropsResult extends ResponseParser {

	public RoomPropsResult() {
		super(2);
	}

	/**
	 * Returns a map with "connect" 1 when strJson is "fail", null when the status object is
	 * missing, otherwise a map holding at least "connect" 0 plus whatever was parsed before any
	 * exception.
	 */
	public static HashMap<Object, Object> parseRoomProps(String strJson) {
		HashMap<Object, Object> statusMap = new HashMap<Object, Object>();
		// A null strJson throws here, before the try, so it reaches the caller.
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
				// optString yields "" when statuscode is absent, so parseInt throws and the catch
				// returns only "connect" 0.
				int statuscode = Integer.parseInt(status
						.optString("statuscode"));
				String message = status.optString("message");
				statusMap.put(NetConfig.StatusCodeKey, statuscode);
				statusMap.put(NetConfig.MessageKey, message);
				if (statuscode == 0) {
					// Parsed once and the same map instance is attached to every ward, vehicle,
					// luck-number, VIP and managed-room entry below.
					HashMap<String, String> contextMap = ContextStack.parseContext(json);
					JSONObject data = json.optJSONObject(dataKey);
					if (data != null) {
						statusMap.put("ward_switch", data.optInt("ward_switch"));
						
						// 主播勋章
						JSONArray anchorMedal = data.optJSONArray("anchor_medal");
						// Empty or absent arrays leave the key out of the map entirely, so readers
						// must treat a missing key as an empty list.
						if (anchorMedal != null && anchorMedal.length() > 0) {
							List<SessionInfo> list = new ArrayList<SessionInfo>();
							for (int i = 0; i < anchorMedal.length(); i++) {
								// optJSONObject returns null for a non-object element, and the
								// next dereference throws, abandoning all keys not yet stored.
								JSONObject obj = anchorMedal.optJSONObject(i);
								SessionInfo sessionInfo = new SessionInfo();
								sessionInfo.setDesc(obj.optString("desc"));
								sessionInfo.setMedalUrl(obj.optString("medal_url"));
								sessionInfo.setValidity(obj.optInt("validity"));
								sessionInfo.setIsUse(obj.optInt("is_use"));
								sessionInfo.setMedalId(obj.optInt("medal_id"));
								sessionInfo.setStatus(obj.optInt("status"));
								list.add(sessionInfo);
							}
							statusMap.put("anchor_medal", list);
						}
						// 观众勋章
						JSONArray userMedal = data.optJSONArray("user_medal");
						if (userMedal != null && userMedal.length() > 0) {
							List<SessionInfo> list = new ArrayList<SessionInfo>();
							for (int i = 0; i < userMedal.length(); i++) {
								JSONObject obj = userMedal.optJSONObject(i);
								SessionInfo sessionInfo = new SessionInfo();
								sessionInfo.setDesc(obj.optString("desc"));
								sessionInfo.setMedalUrl(obj.optString("medal_url"));
								sessionInfo.setValidity(obj.optInt("validity"));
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
								wardPropsMember.setAdminPid(ward.optInt("admin_pid"));
								wardPropsMember.setPrice(ward.optInt("price"));
								wardPropsMember.setName(ward.optString("name"));
								wardPropsMember.setPicUrl(ward.optString("pic_url"));
								wardPropsMember.setAnchorAvatar(ward.optString("anchor_avatar"));
								wardPropsMember.setDuration(ward.optString("duration"));
								wardPropsMember.setDesc(ward.optString("desc"));
								wardPropsMember.setRemain(ward.optInt("remain"));
								wardPropsMember.setRoomId(ward.optInt("roomid"));
								wardPropsMember.setFuid(ward.optInt("fuid"));
								wardPropsMember.setRenewPid(ward.optInt("renew_pid"));
								wardPropsMember.setRenewPrice(ward.optInt("renew_price"));
								wardPropsMember.setTNickname(ward.optString("t_nickname"));
								wardPropsMember.setSmallUrl(ward.optString("small_url"));
								// The ward's "t_avatar" goes into setAvatar, separate from the
								// "anchor_avatar" stored just above.
								wardPropsMember.setAvatar(ward.optString("t_avatar"));
								wardPropsMember.setBigAvatar(ward.optString("big_avatar"));
								wardPropsMember.setContextMap(contextMap);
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
								vehiclePropsMember.setAdminPid(veh.optInt("admin_pid"));
								vehiclePropsMember.setPrice(veh.optInt("price"));
								vehiclePropsMember.setName(veh.optString("name"));
								vehiclePropsMember.setPicUrl(veh.optString("pic_url"));
								vehiclePropsMember.setDuration(veh.optString("duration"));
								vehiclePropsMember.setDesc(veh.optString("desc"));
								vehiclePropsMember.setRemain(veh.optInt("remain"));
								vehiclePropsMember.setStatus(veh.optInt("status"));
								vehiclePropsMember.setRenewPid(veh.optInt("renew_pid"));
								vehiclePropsMember.setRenewPrice(veh.optInt("renew_price"));
								vehiclePropsMember.setAvatar(veh.optString("t_avatar"));
								vehiclePropsMember.setBigAvatar(veh.optString("big_avatar"));
								vehiclePropsMember.setContextMap(contextMap);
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
								luckNumberPropsMember.setAdminPid(luckNumber.optInt("admin_pid"));
								luckNumberPropsMember.setPrice(luckNumber.optInt("price"));
								luckNumberPropsMember.setName(luckNumber.optString("name"));
								luckNumberPropsMember.setLuckNumber(luckNumber.optString("luck_number"));
								luckNumberPropsMember.setDuration(luckNumber.optString("duration"));
								luckNumberPropsMember.setDesc(luckNumber.optString("desc"));
								luckNumberPropsMember.setRemain(luckNumber.optInt("remain"));
								luckNumberPropsMember.setStatus(luckNumber.optInt("status"));
								luckNumberPropsMember.setRenewPid(luckNumber.optInt("renew_pid"));
								luckNumberPropsMember.setRenewPrice(luckNumber.optInt("renew_price"));
								luckNumberPropsMember.setContextMap(contextMap);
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
								vipPropsMember.setName(vip.optString("name"));
								vipPropsMember.setProductId(vip.optInt("productid"));
								vipPropsMember.setLeft(vip.optInt("left"));
								vipPropsMember.setVip(vip.optInt("vip"));
								vipPropsMember.setPrice(vip.optInt("price"));
								vipPropsMember.setVipUrl(vip.optString("vip_url"));
								vipPropsMember.setRenewPid(vip.optInt("renew_pid"));
								vipPropsMember.setRenewPrice(vip.optInt("renew_price"));
								vipPropsMember.setContextMap(contextMap);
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
								manageRoomsMember.setRoomId(room.optInt("roomid"));
								// level_url is read as an int, so a URL string here gives 0.
								manageRoomsMember.setLevelUrl(room.optInt("level_url"));
								manageRoomsMember.setAvatar(room.optString("avatar"));
								manageRoomsMember.setContextMap(contextMap);
								manageRoomsBean.add(manageRoomsMember);
							}
							statusMap.put("manageRoomsBean", manageRoomsBean);
						}

						// Created even when the key is absent, but only put into the map when the
						// string is non-empty.
						List<Integer> shall_privilege_switchOld = new ArrayList<Integer>();
						String shall_privilege_switch = data.optString("shall_privilege_switch");
						// The null check comes after equals, yet optString never returns null, so
						// the empty check is what matters.
						if (!"".equals(shall_privilege_switch) && shall_privilege_switch != null) {
							String[] privilege = shall_privilege_switch.split(",");
							if (privilege != null && privilege.length > 0) {
								for (int i = 0; i < privilege.length; i++) {
									// Each comma-separated part must be a plain integer; "1, 2" or
									// a trailing comma throws and skips the level URLs and medal
									// counts below.
									shall_privilege_switchOld.add(Integer.parseInt(privilege[i]));
								}
								statusMap.put("shall_privilege_switch", shall_privilege_switchOld);
							}
							
						}
						// These four keys are written last, so any earlier exception inside data
						// leaves them out.
						statusMap.put("anchor_level_url", data.optString("anchor_level_url"));
						statusMap.put("user_level_url", data.optString("user_level_url"));
						statusMap.put("anchor_medal_num", data.optInt("anchor_medal_num"));
						statusMap.put("user_medal_num", data.optInt("user_medal_num"));
					}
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
			return parseRoomProps(json);
		} else {
			return null;
		}
	}
}
