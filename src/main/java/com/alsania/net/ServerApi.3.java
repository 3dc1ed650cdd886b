package com.alsania.net;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import com.alsania.domain.LeftPermissionEntry;
import com.alsania.domain.LoginResult;
import com.alsania.domain.RoomInfo;
import com.alsania.domain.UserConfig;
import com.alsania.domain.UserPageInfo;
import com.alsania.provider.FoxMessageDao;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.AppLog;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserLoginPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerApi {
	private static ServerApi instance;
    public LoginResult currentUser; // 正在使用的用户数据
    
    public HashMap<Object,Object> setPushState(int rid, boolean receive_notif) {
        HashMap<Object, Object> ret = new HashMap<Object, Object>();
    	JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        addCommonParams(data, true, true, true, ShowSelfApp.getInstance());
		try {
			json.put("data", data);

			String body = json.toString();
			// The push flag is sent in the query string, not the JSON body; the body carries only
			// the common parameters.
			String urlString = buildUrl("v2/rooms/" + rid + "/pushStatus?pushStatus=" + receive_notif);
			String pushInfo = HttpHelper.postForm(urlString, body);
			AppLog.logInfo("setPushState pushInfo", pushInfo);
			if (pushInfo != null) {
				// A literal "fail" reply means the request never reached the server; callers read
				// "connect" 1 for that and 0 for any other reply.
				if (pushInfo.equals("fail")) { // 网络连接失败
					ret.put("connect", 1);
				} else { // 网络连接成功
					ret.put("connect", 0);
					JSONObject jsonobj = new JSONObject(pushInfo);
					JSONObject statusObj = jsonobj.optJSONObject(ResponseParser.statusKey);
					jsonobj.optJSONObject(ResponseParser.dataKey);
					if (statusObj != null) { // 处理返回的服务器错误代码和消息
						// The status code arrives as a string and is parsed, so a non-numeric code
						// throws and is caught below, leaving only "connect" in the result.
						int statuscode = Integer.parseInt(statusObj.optString("statuscode"));
						String message = statusObj.optString("message");
						ret.put(NetConfig.StatusCodeKey, statuscode); // 服务器错误代码
						ret.put(NetConfig.MessageKey, message); // 服务器错误信息
					} else {
						// A reply without a status object returns null at once and skips the
						// session check.
						return null;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after an exception, so a partly filled map is still checked for an expired
		// session.
		ret = checkSessionExpired(ret, ShowSelfApp.getInstance());
    	return ret;
    }
    
    public HashMap<Object,Object> logout(Context context) {
        JSONObject json = new JSONObject();
        HashMap<Object, Object> ret = null;
		try {
	        JSONObject data = new JSONObject();
	        addCommonParams(data, true, true, true, context);
			json.put("data", data);
			String body = json.toString();
			AppLog.logInfo("logout:requestString", body);
			String resp = HttpHelper.postForm(buildUrlWithSkey(NetConfig.LogoutPath), body);
			AppLog.logInfo("logout:responseString", resp);
			if (resp != null) {
				ret = ResponseParser.parseEventResult(resp);
			}
			ret = checkSessionExpired(ret, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return ret;
    }

	public HashMap<Object, Object> getSmsList(Context context, int operatormode) {
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, true, context);
			data.put("opr_id", operatormode);
			json.put("data", data);
			String body = json.toString();
			AppLog.logInfo("getsmsLIST:requestdate", body);
			String resp = HttpHelper.postForm(buildUrlWithSkey(NetConfig.SmsPayProductsPath), body);
			AppLog.logInfo("getsmsLIST:responseString", resp);

			if (resp != null) {
				ret = ResponseParser.parseRechargeList(resp, 1);
			}
			ret = checkSessionExpired(ret, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public HashMap<Object, Object> updateProfile(UserPageInfo uif, String password, String imagePath, String activities_tips, Context context) {
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, true, context);
			List<String> fields = new ArrayList<String>();
			if (uif != null) {
				putOptionalParam(data, fields, uif.getUsername(), 0, "username");
				putOptionalParam(data, fields, uif.getEmail(), 0, "email");
				putOptionalParam(data, fields, null, uif.getGender(), "gender");
				putOptionalParam(data, fields, uif.getTags(), 0, "tags");
				putOptionalParam(data, fields, uif.getIntro(), 0, "intro");
				putOptionalParam(data, fields, uif.getInterest(), 0, "interest");
				if (uif.getBirthday() != null)
					putOptionalParam(data, fields, null, (int) (uif.getBirthday().getTime() / 1000), "birthday");
				putOptionalParam(data, fields, uif.getOccupation(), 0, "occupation");
				putOptionalParam(data, fields, uif.getAffectiveStatus(), 0, "affectivestatus"); // 婚恋状态
				putOptionalParam(data, fields, uif.getLocation(), 0, "location"); // 常居地
				putOptionalParam(data, fields, uif.getEducation(), 0, "education"); // 学历
				putOptionalParam(data, fields, uif.getMeasurements(), 0, "measurements"); // 三围
				putOptionalParam(data, fields, uif.getBloodType(), 0, "bloodtype"); // 血型
				putOptionalParam(data, fields, null, uif.getWeight(), "weight"); // 体重
				putOptionalParam(data, fields, uif.getCompany(), 0, "company"); // 公司
				putOptionalParam(data, fields, uif.getSalary(), 0, "salary"); // 收入
				putOptionalParam(data, fields, uif.getGraduateSchool(), 0, "graduateschool"); // 学校
				putOptionalParam(data, fields, null, uif.getHeight(), "height"); // 身高
			}
			putOptionalParam(data, fields, password, 0, "pass");

			StringBuffer sb_field = new StringBuffer();
			if (fields.size() > 0) {
				for (int i = 0; i < fields.size(); i++) {
					sb_field.append(fields.get(i));
					sb_field.append(",");
				}
			}
			File image = null;
			if (imagePath != null) {
				image = new File(imagePath);
				image.exists();
			}
			String str_field = sb_field.toString();
			data.put("field", str_field.length() > 0 ? str_field.substring(0, str_field.length() - 1) : str_field);
			if (!TextUtils.isEmpty(activities_tips)) {
				data.put("avatar_type", activities_tips);
			}
			json.put("data", data);
			String body = json.toString();
			AppLog.logInfo("updateProfileWithUser:requestdate", body);
			String resp;
			// The image is sent as a multipart upload only when the path is given and the file
			// exists; otherwise the profile goes as a plain form, without the picture.
			if (imagePath != null && image.exists()) {
				resp = HttpHelper.uploadPhotoAndAudio(buildUrlWithSkey(NetConfig.UpdateProfilePath), image, null, body, "image", context);
			} else {
				resp = HttpHelper.postForm(buildUrlWithSkey(NetConfig.UpdateProfilePath), body);
			}
			AppLog.logInfo("updateProfileWithUser:responseString", resp);
			if (resp != null) {
				ret = ResponseParser.parseAvatarResult(resp);
			}
			ret = checkSessionExpired(ret, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public HashMap<Object, Object> getFollowRoomList(Integer type, int startindex, int recordnum) {
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, true, ShowSelfApp.getInstance());
			data.put("startindex", startindex);
			data.put("recordnum", recordnum);
			if (type != null)
				data.put("type", type);
			json.put("data", data);
			String body = json.toString();
			AppLog.logInfo("getFllowRoomList req", body);
			String resp = HttpHelper.postForm(buildUrlWithSkey("serv_get_shalllist.php"), body);
			AppLog.logInfo("getFllowRoomList resp", resp);
			if (resp != null) {
				ret = ResponseParser.parseRoomsResult(resp, "rooms");
			}
			ret = checkSessionExpired(ret, ShowSelfApp.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public HashMap<Object, Object> searchUserWithKeyword(String keyword, int startindex, int recordnum, int subtype, Context context) {
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, true, context);
			if (keyword != null)
				data.put("keyword", keyword);
			data.put("startindex", startindex);
			data.put("recordnum", recordnum);
			data.put("type", 1);
			data.put("subtype", subtype);
			json.put("data", data);
			String body = json.toString();
			AppLog.logInfo("seachUserWithKeyword:requestdate", body);
			String resp = HttpHelper.postForm(buildUrlWithSkey(NetConfig.SearchUserPath), body);
			AppLog.logInfo("seachUserWithKeyword:responseString", resp);
			if (resp != null) {
				ret = ResponseParser.parseFriends(resp);
			}
			ret = checkSessionExpired(ret, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 私聊发送图片或媒体文件
	 */
	public HashMap<Object, Object> uploadMedia(String avatarFilePath, int type, int duration, Context context) {
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			String filedname;
			// Type 1 sends the file under the "image" field; every other type, including -1, uses
			// "media".
			if (type == 1) {
				filedname = "image";
			} else {
				filedname = "media";
			}
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, true, context);
			// Zero duration and type -1 are left out of the request.
			if (duration != 0)
				data.put("duration", duration);
			if (type != -1)
				data.put("type", type);
			File file = null;
			if (avatarFilePath != null) {
				file = new File(avatarFilePath);
				if (file.exists()) {
					AppLog.logInfo("audio.isexit()------------>", "true" + avatarFilePath);
				}
			}

			json.put("data", data);
			String reqStr = json.toString();
			AppLog.logInfo("uploadPhoto:requestdate", reqStr);
			String resp = HttpHelper.uploadFileWithField(buildUrlWithSkey(NetConfig.UploadChatPath), file, reqStr, filedname);
			AppLog.logInfo("uploadPhoto:responseString", resp);
			if (resp != null) {
				ret = ResponseParser.parseSmsMediaResult(resp);
			}
			ret = checkSessionExpired(ret, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public HashMap<Object, Object> getSystemProductWithType(String category, int startindex, int recordnum, String subcategory, int act_id,
			int roomid, Context context) {
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, true, context);
			data.put("category", category);
			data.put("startindex", startindex);
			data.put("recordnum", recordnum);
			data.put("subcategory", subcategory);
			if (act_id != -1) {
				data.put("act_id", act_id);
			}
			if (roomid != -1) {
				data.put("roomid", roomid);
			}
			json.put("data", data);
			String body = json.toString();
			AppLog.logInfo("getSystemProductWithType:requestdate", body);
			String resp = HttpHelper.postForm(buildUrlWithSkey(NetConfig.SysProductsPath), body);
			AppLog.logInfo("getSystemProductWithType:responseString", resp);
			if (resp != null) {
				ret = ResponseParser.parseRechargeProducts(resp);
			}
			ret = checkSessionExpired(ret, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public HashMap<Object, Object> getIdentifyingCode(String mobile, int type, int country_id, String account, Context context) {
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, true, context);
			data.put("type", type);
			data.put("mobile", mobile);
			data.put("country", country_id);
			if (account != null) {
				data.put("account", account);
			}
			json.put("data", data);
			String body = json.toString();
			AppLog.logInfo("getIdentifyingCode:requestdate", body);
			String resp = HttpHelper.postForm(buildUrlWithSkey(NetConfig.GetCodePath), body);
			AppLog.logInfo("getIdentifyingCode:responseString", resp);
			if (resp != null) {
				ret = ResponseParser.parseEventResult(resp);
			}
			ret = checkSessionExpired(ret, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public HashMap<Object, Object> activateSer(String type, int param1, Context context) {
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, true, context);
			if (type != null && !"".equals(type))
				data.put("type", type);
			if (param1 != 0)
				data.put("param1", param1);

			json.put("data", data);
			String body = json.toString();
			AppLog.logInfo("serActivate:requestString", body);
			String resp = HttpHelper.postForm(buildUrlWithSkey(NetConfig.ActivatePath), body);
			AppLog.logInfo("serActivate:responseString", resp);
			if (resp != null) {
				ret = ResponseParser.parseEventResult(resp);
			}
			ret = checkSessionExpired(ret, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 此接口供校验绑定或解绑手机时的手机验证码用
	 */

	public HashMap<Object, Object> verifyPhoneCode(String mobile, int type, String code, Context context) {
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			LoginResult u = PreferenceUtils.loadUser(context);
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, true, context);
			data.put("type", type);
			data.put("phone", mobile);
			data.put("code", code);
			// This throws if no user is saved, and the exception path returns null.
			data.put("userId", u.getUserId());
			json.put("data", data);
			String body = json.toString();
			String url;
			// Type 1 binds the phone to the user; any other type unbinds it. The user id is put
			// into both the URL and the body.
			if (type == 1) {
				url = buildUrl(String.format(NetConfig.BindMobilePath, Integer.valueOf(u.getUserId())));
			} else {
				url = buildUrl(String.format(NetConfig.UnbindMobilePath, Integer.valueOf(u.getUserId())));
			}
			String resp = HttpHelper.postForm(url, body);
			if (resp != null) {
				ret = ResponseParser.parseEventResult(resp);
			}
			ret = checkSessionExpired(ret, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public HashMap<Object, Object> login(String pass, int portraitID, String loginname, String os_push, String fb_token, String tw_token, Context context) {
		HashMap<Object, Object> ret = null;
		// Here pass is the raw server reply, not a password. Without it the method returns null
		// and changes nothing.
		if (pass != null) {
			ret = ResponseParser.parseLoginInfo(pass, context);
			if (ret == null) {
				return ret;
			} else if (((Integer) ret.get(NetConfig.StatusCodeKey)) != 0) {
				return ret;
			}
			ShowSelfApp.setAppLaunched(false);
			currentUser = (LoginResult) ret.get("loginresult");
			UserConfig config = UserConfig.getInstance();
			// The session is kept only when the reply has an access token; without one, the parsed
			// result is still returned but nothing is saved.
			String file = currentUser.getAccessToken();
			if (file != null) {
				currentUser.setLoginName(loginname);
				// Poll interval has a floor of 15 and poll count a floor of 1; a server interval
				// of 10 is stored as 15.
				if (currentUser.getPollInterval() > 15) {
					config.setPollInterval(currentUser.getPollInterval());
				} else {
					config.setPollInterval(15);
				}
				if (currentUser.getPollCount() >= 1) {
					config.setPollCount(currentUser.getPollCount());
				} else {
					config.setPollCount(1);
				}
				// The server host and port replace the stored ones only when both are valid;
				// otherwise the earlier values stay.
				if (currentUser.getServerHost() != null && currentUser.getServerPort() > 0) {
					config.setServerHost(currentUser.getServerHost());
					config.setServerPort(currentUser.getServerPort());
				}
				// System config is saved before the user, and both use the values set above.
				PreferenceUtils.saveSystemInfo(context, config);
				PreferenceUtils.saveUser(context, currentUser);
			}
		}

		return ret;
	}

	/**
	 * 获取充值结果
	 */
	public HashMap<Object, Object> getRechargeResult(String orderid, Context context) {
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, true, context);
			data.put("orderid", orderid);
			json.put("data", data);
			String body = json.toString();
			AppLog.logInfo("getRechargeResult:requestdate", body);
			String resp = HttpHelper.postForm(buildUrlWithSkey(NetConfig.RechargeResultPath), body);
			AppLog.logInfo("getRechargeResult:responseString", resp);
			if (resp != null) {
				AppLog.logInfo("打印充值结果的返回值", resp);
				ret = ResponseParser.parseRetMessage(resp);
			}
			ret = checkSessionExpired(ret, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public HashMap<Object, Object> uploadMediaWithTags(String note, String avatarFilePath, int aid, int type, String tags, String audioPath, int audioDuration, Context context) {
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, true, context);
			if (tags != null)
				data.put("tags", tags);
			// Duration is always sent, even when it is 0, unlike in uploadMedia.
			data.put("duration", audioDuration);
			if (aid != -1)
				data.put("aid", aid);
			if (type != -1)
				data.put("type", type);
			if (note != null)
				data.put("note", note);
			// avatarFilePath must not be null; a null path throws and the method returns null.
			File image = new File(avatarFilePath);
			if (image.exists()) {
				AppLog.logInfo("pic.isexit()------------>", "true");
			}
			File audio = null;
			if (audioPath != null) {
				audio = new File(audioPath);
				if (audio.exists()) {
					AppLog.logInfo("audio.isexit()------------>", "true" + audioPath);
				}
			}

			json.put("data", data);
			String reqStr = json.toString();
			AppLog.logInfo("uploadPhoto:requestdate", reqStr);
			String resp = HttpHelper.uploadPhotoAndAudio(buildUrlWithSkey(NetConfig.UploadPhotoPath), image, audio, reqStr, "image", context);
			AppLog.logInfo("uploadPhoto:responseString", resp);
			AppLog.logInfo("上传图片", resp);
			if (resp != null) {
				ret = ResponseParser.parsePhotoResult(resp);
			}
			ret = checkSessionExpired(ret, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public HashMap<Object, Object> checkAccountOnly(String account, String type, Context context) {
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			JSONObject data = new JSONObject();
			// The last flag is false here, as in registration and checkPin, so a shorter set of
			// common parameters goes with requests made before login.
			addCommonParams(data, true, true, false, context);
			data.put("key", account);
			data.put("type", type);
			json.put("data", data);
			String body = json.toString();
			AppLog.logInfo("checkAccountOnly:requestString", body);
			String resp = HttpHelper.postForm(buildUrlWithSkey(NetConfig.VerifyAccountPath), body);
			AppLog.logInfo("checkAccountOnly:responseString", resp);
			if (resp != null) {

				ret = ResponseParser.parseEventResult(resp);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public HashMap<Object, Object> loginWithRapidChange(String account, String token, String pass, Context context) {
		// The API base URL is reset before the request, so this call and later ones go to that
		// host.
		EnvConfig.setCurrentApiUrl(EnvConfig.ApiBaseUrl);
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, true, context);
			data.put("account", account);
			// The token argument goes out as "password" and pass goes out as "token". The server
			// reads the fields under these names.
			data.put("password", token);
			data.put("token", pass);
			json.put("data", data);
			String body = json.toString();
			AppLog.logInfo("loginWithRapidChange", body);
			String resp = HttpHelper.postForm(buildUrlWithSkey(NetConfig.EditPasswordPath), body);
			AppLog.logInfo("loginWithRapidChange", resp);
			// A null reply is handed to the parser unchecked; any exception clears the result to
			// null.
			ret = ResponseParser.parseStatusResult(resp, context);

		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}

		return ret;
	}

	/**
	 * 注册帐号
	 */
	public HashMap<Object, Object> registerAccount(String account, String pass, String type, String nickname, int gender, Date birthday, String filePath, String area, String referee_showid,
			int mCurrRoomNo, String promoCode, Context context) {
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, false, context);
			data.put("account", account);
			data.put("pass", pass);
			data.put("roomid", mCurrRoomNo);
			if (type != null)
				data.put("type", type);
			data.put("nickname", nickname);
			data.put("gender", gender);
			data.put("promo_code", promoCode);
			// birthday must not be null; it is sent in seconds since the epoch.
			data.put("birthday", (int) (birthday.getTime() / 1000));
			if (area != null) {
				data.put("location_full_str", area);

			}
			if (!TextUtils.isEmpty(referee_showid))
				data.put("referee_showid", referee_showid);
			File file = null;
			if (!TextUtils.isEmpty(filePath))
				file = new File(filePath);

			json.put("data", data);
			String reqStr = json.toString();
			AppLog.logInfo("registerAccount:requestdate", reqStr);
			String resp;
			// With no file path, registration is a plain form post; with a path, the file goes as
			// a multipart "image".
			if (file == null) {
				resp = HttpHelper.postForm(buildUrlWithSkey(NetConfig.RegMobilePath), reqStr);
			} else {
				resp = HttpHelper.uploadPhotoAndAudio(buildUrlWithSkey(NetConfig.RegMobilePath), file, null, reqStr, "image", context);
			}
			AppLog.logInfo("registerAccount:responseString", resp);
			ret = new HashMap<Object, Object>();
			// resp is not checked for null here; a null reply throws and returns an empty map.
			if (resp.equals("fail")) { // 网络连接失败
				ret.put("connect", 1);
			} else { // 网络连接成功
				ret.put("connect", 0);
				JSONObject jsonobj = new JSONObject(resp);
				JSONObject statusObj = jsonobj.optJSONObject("status");
				if (statusObj != null) { // 处理返回的服务器错误代码和消息
					int statuscode = Integer.parseInt(statusObj.optString("statuscode"));
					String message = statusObj.optString("message");
					ret.put(NetConfig.StatusCodeKey, statuscode); // 服务器错误代码
					ret.put(NetConfig.MessageKey, message); // 服务器错误信息
				} else {
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public HashMap<Object, Object> checkPin(String account, String mobile, String yz, String promoCode, Context context) {
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, false, context);
			data.put("mobile", mobile);
			data.put("account", account);
			data.put("yz", yz);
			data.put("promo_code",promoCode);
			json.put("data", data);
			String body = json.toString();
			AppLog.logInfo("checkping:requestString", body);
			String resp = HttpHelper.postForm(buildUrlWithSkey(NetConfig.CheckCodePath), body);
			AppLog.logInfo("checkpin:responseString", resp);
			if (resp != null) {
				ret = ResponseParser.parseEventResult(resp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public HashMap<Object, Object> setAnchorRecommendRoom(String showid, JSONObject recommendJson) {
		String urlString = buildUrl("v2/homepage/saveRecommendRoom");
		JSONObject obj = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			obj.put("showid", showid);
			obj.put("recommend", recommendJson);
			// This call sends a raw JSON body without the common parameters or the session key.
			String resp = HttpHelper.postBody(urlString, obj.toString(), "application/json", true);
			AppLog.logInfo("setAnchorRecommendRoom resp", resp);
			if (resp != null) {
				ret = ResponseParser.parseSuccessResult(resp);
			}
			ret = checkSessionExpired(ret, ShowSelfApp.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * @param path
	 *            视频路径
	 */
	public HashMap<Object, Object> uploadVideo(String path, boolean compressed, Context context, RoomInfo messageInfo) {
		HashMap<Object, Object> ret = null;
		try {
			File videoFile = null;
			if (path != null) {
				videoFile = new File(path);
			}

			HashMap<Object, Object> p = new HashMap<Object, Object>();
			// Platform 5 goes in the URL parameters, since this upload has no JSON body.
			p.put("platform", 5);
			AppLog.logDebug("chatSendVideo", "---" + System.currentTimeMillis());
			String resp = HttpHelper.uploadFile(buildUrlWithParams(NetConfig.UploadMsgVideoPath, p), videoFile, "videoStream");
			AppLog.logDebug("chatSendVideo", "---" + System.currentTimeMillis());
			AppLog.logInfo("uploadVideo:responseString", resp);
			if (resp != null) {
				ret = ResponseParser.parseVideoUrl(resp);
				// The local path, the compressed flag and the room are added to the result so the
				// caller can match it to what it sent.
				if (ret != null) {
					ret.put("videoPath", path);
					ret.put("compressed", compressed);
					ret.put("messageInfo", messageInfo);
				}
			}
			ret = checkSessionExpired(ret, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public void getNotifications(Date date, HashMap<Object, Object> param, Context context, Handler mainHandler, boolean isFrist) {
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;

		try {
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, true, context);

			UserLoginPrefs mInstance = UserLoginPrefs.getInstance();
			long dateline = mInstance.getDateline();
			FoxMessageDao instance = FoxMessageDao.getInstance();
			// The user is loaded lazily so the polling thread can run after the process restarts,
			// when the field is empty.
			if (currentUser == null) {
				currentUser = PreferenceUtils.loadUser(context);
			}
			// The last message id lets the server send only newer messages.
			int foxid = instance.getLastFoxMessageId(currentUser.getUserId());

			// The stored dateline is a long but is sent narrowed to an int.
			data.put("dateline", (int) dateline);
			data.put("last_sync_time", mInstance.getSyncTime());

			data.put("vip_current", mInstance.getVip());
			data.put("c_dateline", System.currentTimeMillis() / 1000);
			data.put("resource_version", mInstance.getSysreplyVersion());

			data.put("foxid", foxid);
			data.put("pushid", 0);// 推送消息的ID

			// Pending per-friend permission counts are reported to the server with each poll.
			List<LeftPermissionEntry> permissions = instance.getVipNumInfoList(currentUser.getUserId());
			JSONArray jsonArray = new JSONArray();

			for (int i = 0; i < permissions.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				LeftPermissionEntry permission = permissions.get(i);
				jsonObject.put("fuid", permission.getFuid());
				jsonObject.put("type", permission.getType());
				jsonObject.put("num", permission.getNum());
				jsonArray.put(i, jsonObject);

			}
			data.put("change", jsonArray);

			json.put("data", data);
			String body = json.toString();
			AppLog.logInfo("getNotifications:requestdate", body);
			String resp = HttpHelper.postForm(buildUrlWithSkey(NetConfig.GetNotifPath), body);
			AppLog.logInfo("getNotifications:responseString", resp);

			if (resp != null) {
				ret = ResponseParser.parseSystemConfig(resp, context, mainHandler, isFrist);
			}
			// Unlike the other calls, the result is broadcast rather than returned, and this
			// happens even when ret is null.
			sendBroadcastOnCode(ret, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void putAccessToken(HashMap<Object, Object> param, Context context) {
		// This throws if no user is saved; the token is added under "accessToken".
		LoginResult user = PreferenceUtils.loadUser(context);
		param.put("accessToken", user.getAccessToken());
	}

}
