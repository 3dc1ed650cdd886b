package com.alsania.net;

import android.content.Context;
import android.text.TextUtils;
import com.alsania.domain.UserInfo;
import com.alsania.domain.WalletPropsResult;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.AppLog;
import java.util.HashMap;
import java.util.LinkedHashMap;
import org.json.JSONException;
import org.json.JSONObject;

// Request methods: each builds a JSON body, sends it, and parses the reply.
public class ServerApi {

	private static ServerApi instance;
	public UserInfo currentUser;

	/**
	 * 获取微吧秀直播列表
	 */
	public HashMap<Object, Object> getShowSelfMessage(int level) {
		String url;
		HashMap<Object, Object> hashMap = null;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			// The application instance stands in for a context, since this method takes none; the
			// session check below uses it too.
			addCommonParams(data, true, true, true,
					ShowSelfApp.getInstance());
			data.put("type", level);
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("getShowSelfMsg req", params);
			url = buildUrlWithSkey(NetConfig.UpdateLiveStatusPath);
			String response = HttpHelper.postForm(url, params);
			AppLog.logInfo("getShowSelfMsg resp", response);
			if (response != null) {
				hashMap = ResponseParser.parseRoomVisitors(response);
			}
			// The session check runs even when no response arrived, so it is handed a null map in
			// that case.
			hashMap = checkSessionExpired(hashMap, ShowSelfApp.getInstance());
		} catch (Exception e) {
			// Any failure, including a thrown session check, ends with whatever the map held at
			// that moment, often null.
			e.printStackTrace();
		}
		return hashMap;
	}

	/**
	 * 获取拍档列表
	 */
	public HashMap<Object, Object> getDancerPartners(int identity, int sort, int startIndex, int requestNum, Context context) {
		String url;
		HashMap<Object, Object> hashMap = null;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("fuid", identity);
			data.put("type", sort);
			// A value of -1 means "leave the field out" so the server applies its own default; the
			// same applies to requestNum below.
			if (startIndex != -1) {
				data.put("startindex", startIndex);
			}
			if (requestNum != -1) {
				data.put("recordnum", requestNum);
			}
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("getDancerPartner req", params);
			url = buildUrlWithSkey("serv_dp_mine_get.php");
			String response = HttpHelper.postForm(url, params);
			AppLog.logInfo("getDancerPartner resp", response);
			if (response != null) {
				hashMap = ResponseParser.parseUserInfo(response);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 礼物使用界面的礼物使用记录
	public HashMap<Object, Object> getPropUsageDetail(int admin_pid,
													  int start_index, int record_num, Context context) {
		String url;
		String responseString;

		HashMap<Object, Object> hashMap = null;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("admin_pid", admin_pid);
			// start_index and record_num are always sent, with no "omit" value as in
			// getDancerPartners.
			data.put("start_index", start_index);
			data.put("record_num", record_num);
			domain.put("data", data);
			String requestdate = domain.toString();
			AppLog.logInfo("propUsageDetial:requestdate", requestdate);
			url = buildUrlWithSkey(NetConfig.PropDetailPath);
			responseString = HttpHelper.postForm(url, requestdate);
			AppLog.logInfo("propUsageDetial:responseString", responseString);
			if (responseString != null) {
				hashMap = ResponseParser.parsePropAndPersons(responseString);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 变更视频聊天接听状态
	public HashMap<Object, Object> changePrivateCallStatus(int status,
														   int rate_id, Context context) {
		HashMap<Object, Object> hashMap = null;
		String url;
		String responseString;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("status", status);
			// rate_id is sent under the key "rateid".
			data.put("rateid", rate_id);
			domain.put("data", data);
			String requestdate = domain.toString();
			AppLog.logInfo("changePrivateCallDetial:requestdate", requestdate);
			url = buildUrlWithSkey(NetConfig.PpCallUserSetupPath);
			responseString = HttpHelper.postForm(url, requestdate);
			AppLog.logInfo("changePrivateCallDetial:responseString",
					responseString);
			if (responseString != null) {
				hashMap = ResponseParser.parseEventResult(responseString);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 获取任务列表
	public HashMap<Object, Object> getTaskList(int fuid, Context context) {
		HashMap<Object, Object> hashMap = null;
		String url;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("fuid", fuid);
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("getTaskList req", params);
			url = buildUrlWithSkey("serv_gethalltask_detail.php");
			String response = HttpHelper.postForm(url, params);
			AppLog.logInfo("getTaskList resp", response);
			if (response != null) {
				hashMap = ResponseParser.parseTaskList(response);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 获取星座详细情况
	public HashMap<Object, Object> getTodayLuck(Context context) {
		HashMap<Object, Object> hashMap = null;
		String url;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("getTodayLuck req", params);
			url = buildUrlWithSkey("serv_fatetoday_get.php");
			String response = HttpHelper.postForm(url, params);
			AppLog.logInfo("getTodayLuck resp", response);
			if (response != null) {
				hashMap = ResponseParser.parseSharePersons(response);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 获取微吧秀直播列表
	public HashMap<Object, Object> getInteractShall(int action) {
		String url;
		HashMap<Object, Object> hashMap = null;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			// Uses the application instance because no context is passed in.
			addCommonParams(data, true, true, true,
					ShowSelfApp.getInstance());
			data.put("action", action);
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("getShowSelfMsg req", params);
			url = buildUrlWithSkey("serv_interact_shall.php");
			String response = HttpHelper.postForm(url, params);
			AppLog.logInfo("getShowSelfMsg resp", response);
			if (response != null) {
				hashMap = ResponseParser.parseBigAvatarAndRoom(response);
			}
			hashMap = checkSessionExpired(hashMap, ShowSelfApp.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 上报分享结果
	public HashMap<Object, Object> shareCallBack(int task_id, int id,
												 int shareType, Context context) {
		HashMap<Object, Object> hashMap = null;
		String url;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			// The id argument is sent under the key "type".
			data.put("type", id);
			data.put("share_type", shareType);
			domain.put("data", data);
			// task_id goes on the outer object beside "data", not inside it, and is left out
			// entirely when it is 0.
			if (task_id != 0) {
				domain.put("task_id", task_id);
			}
			String params = domain.toString();
			AppLog.logInfo("shareCallBack req", params);
			url = buildUrlWithSkey(NetConfig.CompleteTaskPath);
			String response = HttpHelper.postForm(url, params);
			AppLog.logInfo("shareCallBack resp", response);
			if (response != null) {
				hashMap = ResponseParser.parseEventResult(response);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 获取私信记录
	public HashMap<Object, Object> getPrivateCallRecords(int start_index,
														 int record_num, Context context) {
		HashMap<Object, Object> hashMap = null;
		String url;
		String responseString;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("startindex", start_index);
			data.put("recordnum", record_num);
			domain.put("data", data);
			String requestdate = domain.toString();
			AppLog.logInfo("getPrivateCallRecords:requestdate", requestdate);
			url = buildUrlWithSkey(NetConfig.PpCallUserListPath);
			responseString = HttpHelper.postForm(url, requestdate);
			AppLog.logInfo("getPrivateCallRecords:responseString",
					responseString);
			if (responseString != null) {
				hashMap = ResponseParser.parseRecords(responseString);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 点击礼物或表情 获取礼物列表
	public HashMap<Object, Object> getPropsList(int admin_guard_id, Context context) {
		HashMap<Object, Object> hashMap = null;
		String url;
		String responseString;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			// admin_guard_id is sent under the key "type".
			data.put("type", admin_guard_id);
			domain.put("data", data);
			String requestdate = domain.toString();
			AppLog.logInfo("getPropsList:requestdate", requestdate);
			url = buildUrlWithSkey(NetConfig.PropsPath);
			responseString = HttpHelper.postForm(url, requestdate);
			AppLog.logInfo("getPropsList:responseString", responseString);
			if (responseString != null) {
				hashMap = ResponseParser.parseMoneyAndProps(responseString);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	/**
	 * The map starts empty rather than null, so a missing response yields an empty map instead of
	 * null, and parseDataObject receives the same map it is being stored into under "data".
	 */
	public HashMap<Object, Object> getUserMoney(Context context) {
		String url;
		HashMap<Object, Object> hashMap = new LinkedHashMap<Object, Object>();
		try {
			// A plain GET with no body, so none of the common parameters are sent.
			url = buildUrl("v2/users/money");
			String response = HttpHelper.httpGet(url);
			AppLog.logInfo("getMasterHistoryMessages resp", response);
			if (response != null) {
				hashMap.put("data", ResponseParser.parseDataObject(hashMap,
						response));
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	public HashMap<Object, Object> getTrueLoveGroupList(int anchorId) {
		// No try block: errors from the GET or parsing propagate to the caller, and a null
		// response gives a null map that is still passed to the session check.
		String url = buildUrl(String.format("v2/users/fansGroup/infos/%d",
				anchorId));
		String json = HttpHelper.httpGet(url);
		AppLog.logInfo("getTrueLoveGroupList resp", json);
		HashMap<Object, Object> hashMap = json != null ? ResponseParser
				.parseAllGroups(json) : null;
		return checkSessionExpired(hashMap, ShowSelfApp.getInstance());
	}

	// 获取家族成员列表
	public HashMap<Object, Object> getFamilyMembers(int familyId, int start_index,
													int record_num, Context context) {
		HashMap<Object, Object> hashMap = null;
		String url;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("family_id", familyId);
			data.put("startindex", start_index);
			data.put("recordnum", record_num);
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("getFamilyMember req", params);
			url = buildUrlWithSkey(NetConfig.FamilyMembersPath);
			// The body is serialized a second time here; it matches the logged params because
			// domain is not changed in between.
			String response = HttpHelper.postForm(url, domain.toString());
			AppLog.logInfo("getFamilyMember resp", response);
			// An empty response is treated the same as null here, so parseMembers2 never sees an
			// empty string.
			if (!TextUtils.isEmpty(response)) {
				hashMap = ResponseParser.parseMembers2(response);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	/**
	 * 充值（服务器保存订单）
	 *
	 * @param productid ：商品ID
	 */
	public HashMap<Object, Object> tencentRecharge(int id, int productid, Context context) {
		HashMap<Object, Object> hashMap = null;
		String url;
		String responseString;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			// id is sent under the key "type" beside the product id.
			data.put("type", id);
			data.put("productid", productid);
			domain.put("data", data);
			String requestdate = domain.toString();
			AppLog.logInfo("tencentRecharge:requestdate", requestdate);
			// Built with buildUrl rather than buildUrlWithSkey, so no skey is appended to this
			// order request.
			url = buildUrl("coreservice/system/qqPayment/saveOrder.do");
			responseString = HttpHelper.postForm(url, requestdate);
			AppLog.logInfo("tencentRecharge:responseString", responseString);
			if (responseString != null) {
				// The reply is logged a second time under a separate tag before it is parsed.
				AppLog.logInfo("打印充值的返回值", responseString);
				hashMap = ResponseParser.parseQqPaymentResult(responseString);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 购买座驾
	public HashMap<Object, Object> buyProp(int admin_prop_id, Context context) {
		HashMap<Object, Object> hashMap = null;
		String url;
		String responseString;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("adminPropId", admin_prop_id);
			domain.put("data", data);
			String requestdate = domain.toString();
			AppLog.logInfo("buyProp:requestdate", requestdate);
			// This endpoint takes a raw JSON body via postBody, not a form post, and its URL is
			// built without the skey.
			url = buildUrl(NetConfig.MallBuyVehiclePath);
			responseString = HttpHelper.postBody(url, requestdate,
					"application/json", false);
			AppLog.logInfo("buyProp:responseString", responseString);
			if (responseString != null) {
				hashMap = ResponseParser.parseEventResult(responseString);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 我的靓号
	public HashMap<Object, Object> getMyPretty(Context context) {
		HashMap<Object, Object> hashMap = null;
		// No try block, so exceptions propagate; a null response still goes through the session
		// check as null.
		String url = buildUrl(NetConfig.MyPrettyNoPath);
		String json = HttpHelper.httpGet(url);
		AppLog.logInfo("getMyPrettyFromHttp resp", json);
		hashMap = json != null ? ResponseParser.parseEntities(json) : null;
		return checkSessionExpired(hashMap, context);
	}

	public HashMap<Object, Object> getTrueLoveGroupInfo(int familyId) {
		// The id is formatted with %d into the path, so it must be an int; a negative id gives a
		// leading minus sign in the path.
		String url = buildUrl(String.format("v2/users/fansGroup/ownInfo/%d",
				familyId));
		String json = HttpHelper.httpGet(url);
		AppLog.logInfo("getTrueLoveGroupInfo resp", json);
		HashMap<Object, Object> hashMap = json != null ? ResponseParser
				.parseGroupInfo(json) : null;
		return checkSessionExpired(hashMap, ShowSelfApp.getInstance());
	}

	public HashMap<Object, Object> manageFamilyMember(int type, int familyId,
													  int fuid, Context context) {
		HashMap<Object, Object> hashMap = null;
		String url;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("type", type);
			data.put("family_id", familyId);
			data.put("fuid", fuid);
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("manageFamilyMember req", params);
			url = buildUrlWithSkey(NetConfig.ManageFamilyMembersPath);
			String response = HttpHelper.postForm(url, domain.toString());
			AppLog.logInfo("manageFamilyMember resp", response);
			// Only a non-empty response is parsed; empty or null leaves the map null.
			if (!TextUtils.isEmpty(response)) {
				hashMap = ResponseParser.parseEventResult(response);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 开始领取任务的奖励
	public HashMap<Object, Object> getTaskAward(int fuid, int id, Context context) {
		String url;
		HashMap<Object, Object> hashMap = null;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("fuid", fuid);
			data.put("task_id", id);
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("getTaskAward req", params);
			url = buildUrlWithSkey("serv_rewardhalltask.php");
			String response = HttpHelper.postForm(url, params);
			AppLog.logInfo("getTaskAward resp", response);
			if (response != null) {
				hashMap = ResponseParser.parseStatusDetail(response);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 获取家族详情
	public HashMap<Object, Object> getFamilyDetail(int familyId, Context context) {
		HashMap<Object, Object> hashMap = null;
		String url;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("family_id", familyId);
			domain.put("data", data);
			AppLog.logInfo("getFamilyDetial req", domain.toString());
			url = buildUrlWithSkey(NetConfig.FamilyInfoPath);
			String response = HttpHelper.postForm(url, domain.toString());
			AppLog.logInfo("getFamilyDetial resp", response);
			// Empty and null responses both leave the map null before the session check.
			if (!TextUtils.isEmpty(response)) {
				hashMap = ResponseParser.parseFamilyDetail(response);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 使用靓号
	public HashMap<Object, Object> useMyPretty(Context context) {
		HashMap<Object, Object> hashMap = null;
		// Same shape as getMyPretty: no try block, and a null body reaches the session check as
		// null.
		String url = buildUrl(NetConfig.MyPrettyNoIndPath);
		String json = HttpHelper.httpGet(url);
		AppLog.logInfo("useMyPrettyFromHttp resp", json);
		hashMap = json != null ? ResponseParser.parseDataResult(json) : null;
		return checkSessionExpired(hashMap, context);
	}

	public HashMap<Object, Object> getOwnTrueLoveGroupInfo(int familyId) {
		// Uses the "info" path, unlike "ownInfo" in getTrueLoveGroupInfo, but is parsed by the
		// same parseGroupInfo.
		String url = buildUrl(String.format("v2/users/fansGroup/info/%d",
				familyId));
		String json = HttpHelper.httpGet(url);
		AppLog.logInfo("getOwnTrueLoveGroupInfo resp", json);
		HashMap<Object, Object> hashMap = json != null ? ResponseParser
				.parseGroupInfo(json) : null;
		return checkSessionExpired(hashMap, ShowSelfApp.getInstance());
	}

	// 获取家族排行榜
	public HashMap<Object, Object> getFamilyBoard(int boardType,
												  int start_index, int record_num, Context context) {
		HashMap<Object, Object> hashMap = null;
		String url;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("board_type", boardType);
			data.put("startindex", start_index);
			data.put("recordnum", record_num);
			domain.put("data", data);
			AppLog.logInfo("getFamilyBoard req", domain.toString());
			url = buildUrlWithSkey(NetConfig.FamilyBoardPath);
			String response = HttpHelper.postForm(url, domain.toString());
			AppLog.logInfo("getFamilyBoard resp", response);
			// Empty responses are skipped, so parseFamilies2 only sees non-empty text.
			if (!TextUtils.isEmpty(response)) {
				hashMap = ResponseParser.parseFamilies2(response);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 拍卖界面的拍卖列表
	public HashMap<Object, Object> getAuctionInfo(int fuid, int gid,
												  Context context) {
		HashMap<Object, Object> hashMap = null;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("fuid", fuid);
			data.put("gid", gid);
			domain.put("data", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The request is sent even if building the body threw; domain then holds only what was put
		// before the failure, possibly nothing at all.
		AppLog.logInfo("getAuctionInfo req", domain.toString());
		// This call, the parsing and the session check sit outside any try, so exceptions here
		// reach the caller instead of yielding null.
		String response = HttpHelper.postForm(
				buildUrlWithSkey("serv_getauctiongift.php"),
				domain.toString());
		AppLog.logInfo("getAuctionInfo resp", response);
		if (!TextUtils.isEmpty(response)) {
			hashMap = ResponseParser.parseAuctionInfo2(response);
		}
		hashMap = checkSessionExpired(hashMap, context);
		return hashMap;
	}

	public HashMap<Object, Object> getArmyContribution(int userid, Context context) {
		String url;
		HashMap<Object, Object> hashMap = null;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("getArmyContribution req", params);
			// The user id is turned into text and substituted for the %s after buildUrl has
			// produced the full address, so the format runs over the whole URL, not just the path.
			url = String.format(buildUrl("v2/mall/%s"), "" + userid);
			String response = HttpHelper.postForm(url, params);
			AppLog.logInfo("getArmyContribution resp", response);
			if (response != null) {
				hashMap = WalletPropsResult.parseWalletProps(response);
			}
			// The session check uses the application instance even though a context was passed in.
			hashMap = checkSessionExpired(hashMap, ShowSelfApp.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	public HashMap<Object, Object> getGroupAndMemberCount(int uid) {
		// No try block; a failed GET leaves json null, and the null map goes through the session
		// check.
		String url = buildUrl(String.format(
				"v2/users/fansGroup/groupAndMemberCount/%d", uid));
		String json = HttpHelper.httpGet(url);
		AppLog.logInfo("getGroupAndMemberCount resp", json);
		HashMap<Object, Object> hashMap = json != null ? ResponseParser
				.parseFansStats(json) : null;
		return checkSessionExpired(hashMap, ShowSelfApp.getInstance());
	}

	// 获取家族申请信息
	public HashMap<Object, Object> getFamilyMessages(int familyId,
													 int start_index, int record_num, Context context) {
		HashMap<Object, Object> hashMap = null;
		String url;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("family_id", familyId);
			data.put("startindex", start_index);
			data.put("recordnum", record_num);
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("getFamilyMessage req", params);
			url = buildUrlWithSkey(NetConfig.FamilyApplyInfoPath);
			String response = HttpHelper.postForm(url, domain.toString());
			AppLog.logInfo("getFamilyMessage resp", response);
			// Empty responses are skipped, leaving the map null.
			if (!TextUtils.isEmpty(response)) {
				hashMap = ResponseParser.parseApplicants(response);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 改变伴侣关系
	public HashMap<Object, Object> changeDancerRelation(int fuid, int type, Context context) {
		HashMap<Object, Object> hashMap = null;
		String url;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("fuid", fuid);
			data.put("type", type);
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("changeDancerRelation req", params);
			url = buildUrlWithSkey(NetConfig.UpdateRelationPath);
			String response = HttpHelper.postForm(url, domain.toString());
			AppLog.logInfo("changeDancerRelation resp", response);
			if (response != null) {
				hashMap = ResponseParser.parseEventResult(response);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 购买靓号
	public HashMap<Object, Object> purchaseProp(int admin_prop_id, Context context) {
		HashMap<Object, Object> hashMap = null;
		String url;
		String responseString;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("adminPropId", admin_prop_id);
			domain.put("data", data);
			String requestdate = domain.toString();
			AppLog.logInfo("buyProp:requestdate", requestdate);
			// Uses buildUrl without the skey, and the reply goes through parseDataResult rather
			// than parseEventResult.
			url = buildUrl(NetConfig.BuyPrettyNoPath);
			responseString = HttpHelper.postForm(url, requestdate);
			AppLog.logInfo("buyProp:responseString", responseString);
			if (responseString != null) {
				hashMap = ResponseParser.parseDataResult(responseString);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 处理家族申请信息
	public HashMap<Object, Object> deleteFamilyMessage(int familyId, int type,
													   int applyId, Context context) {
		HashMap<Object, Object> hashMap = null;
		String url;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("family_id", familyId);
			data.put("type", type);
			// An applyId of 0 leaves "id" out of the request.
			if (applyId != 0) {
				data.put("id", applyId);
			}
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("deleteFamilyMessage req", params);
			url = buildUrlWithSkey(NetConfig.DeleteFamilyApplyInfoPath);
			String response = HttpHelper.postForm(url, domain.toString());
			AppLog.logInfo("deleteFamilyMessage resp", response);
			// Empty responses are skipped, leaving the map null.
			if (!TextUtils.isEmpty(response)) {
				hashMap = ResponseParser.parseEventResult(response);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 获取推荐游戏
	public HashMap<Object, Object> getGameInfo(int type, int gameID,
											   Context context) {
		HashMap<Object, Object> hashMap = null;
		String url;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("type", type);
			// A gameID of 0 leaves "game_id" out, so only the type is sent.
			if (gameID != 0) {
				data.put("game_id", gameID);
			}
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("getGameInfo req", params);
			url = buildUrlWithSkey(NetConfig.RecommendGamePath);
			String response = HttpHelper.postForm(url, domain.toString());
			AppLog.logInfo("getGameInfo resp", response);
			if (response != null) {
				hashMap = ResponseParser.parseGameInfo(response);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	public HashMap<Object, Object> getNotifBoxDp(int fuid, int startIndex,
												 int recordNum, Context context) {
		String url;
		HashMap<Object, Object> hashMap = null;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("fuid", fuid);
			data.put("startindex", startIndex);
			data.put("recordnum", recordNum);
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("getNotifBoxDP req", params);
			url = buildUrlWithSkey("serv_dp_trend_get.php");
			String response = HttpHelper.postForm(url, params);
			AppLog.logInfo("getNotifBoxDP resp", response);
			if (response != null) {
				hashMap = ResponseParser.parseTrends(response);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	/**
	 * 管理员启动和禁用礼物滚屏
	 */
	public HashMap<Object, Object> setGiftTrackState(int roomId, int disable, Context context) {
		HashMap map = null;
		try {
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, true, context);
			data.put("roomId", roomId);
			data.put("disable", disable);
			// The fields go straight into the posted body with no "data" wrapper, unlike the other
			// form requests here.
			String response = HttpHelper.postForm(
					buildUrl("v2/yrooms/setGiftTrackDisable"),
					data.toString());
			AppLog.logError("setGiftTrackState resp", response);
			if (response != null) {
				map = ResponseParser.parseActivity(response);
				// The session check runs only on a parsed map; a null response or null parse
				// result is returned as null without it.
				if (map != null) {
					map = checkSessionExpired(map, context);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	public HashMap<Object, Object> handleDpRequest(int fuid, int trend_id, int type, Context context) {
		String responseString;
		String url;
		HashMap<Object, Object> hashMap = null;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("fuid", fuid);
			data.put("trend_id", trend_id);
			data.put("type", type);
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("handleDPRequest req", params);
			url = buildUrlWithSkey("serv_dp_reply_request.php");
			responseString = HttpHelper.postForm(url, params);
			AppLog.logInfo("handleDPRequest resp", responseString);
			if (responseString != null) {
				hashMap = ResponseParser.parseEventResult(responseString);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	public HashMap<Object, Object> getSpecialNews(int category,
												  int subcategory, int pushid, Context context) {
		String url;
		HashMap<Object, Object> hashMap = null;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("category", category);
			// A subcategory or pushid of 0 is not sent; only category is always present.
			if (subcategory != 0) {
				data.put("sub_category", subcategory);
			}
			if (pushid != 0) {
				data.put("pushid", pushid);
			}
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("getSpecialnews req", params);
			url = buildUrlWithSkey("serv_get_specialnews.php");
			String response = HttpHelper.postForm(url, params);
			AppLog.logInfo("getSpecialnews resp", response);
			if (response != null) {
				hashMap = ResponseParser.parsePushInfo(response);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	public HashMap<Object, Object> getMasterHistoryMessages(int masterid,
															int lastRecordNum, int requestNum, Context context) {
		String url;
		HashMap<Object, Object> hashMap = null;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("roomid", masterid);
			// msgid is the id of the first record to load and recordnum the total to load, so
			// paging goes by message id rather than a start index.
			data.put("msgid", lastRecordNum);// 需要加载的第一条记录
			data.put("recordnum", requestNum);// 要加载的总条数
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("getMasterHistoryMessages req", params);
			url = buildUrlWithSkey("serv_getoldmsg_shall.php");
			String response = HttpHelper.postForm(url, params);
			AppLog.logInfo("getMasterHistoryMessages resp", response);
			if (response != null) {
				hashMap = ResponseParser.parseHistoryMessages(response);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

}
