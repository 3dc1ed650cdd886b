/*
 * Wraps Android SharedPreferences so the rest of the app can read and write small settings through
 * static calls, each tied to a fixed preference file name and key. Almost every method opens its
 * file from the ShowSelfApp singleton or a passed Context, then either reads with a default or
 * writes through an editor that it finishes with commit (synchronous) or apply (asynchronous).
 * Login data works differently: loadUser and saveUser share the static cachedUser, so after the
 * first load, reads come from memory until saveUser replaces it or clearLoginInfo resets it.
 * Several getter and setter pairs share one file, such as login_info, system_info, luckuser_info,
 * chest_box_switch and share, and the key strings in each pair must stay identical.
 */
package com.alsania.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galvavik.core.util.JsonUtil;
import com.media.beauty.effect.EffectLoadRequest;
import com.alsania.domain.AppInfo;
import com.alsania.domain.Md5CheckResult;
import com.alsania.domain.UnreadCounter;
import com.alsania.domain.UserInfo;
import com.alsania.show.rsparser.DefaultResourceProvider;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.audio.AudioTrack;
import com.taltatec.App;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance state; the only shared fields are the static cachedUser and versionName, and
 * every method is static.
 */
public class PreferenceUtils {

	/**
	 * 获取播放状态
	 */
	public static int getMusicStatus() {
		// Mode 0 is the value of Context.MODE_PRIVATE, so this opens the same private file as the
		// calls below that pass the constant by name.
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("music_status", 0);
		// When nothing has been saved yet, the status reads as 1.
		return shared.getInt("music_status", 1);
	}

	/**
	 * 保存播放状态
	 */
	public static void saveMusicStatus(int status) {
		SharedPreferences.Editor editor = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("music_status", 0).edit();
		editor.putInt("music_status", status);
		// commit writes to disk before it returns; its boolean result is not checked here.
		editor.commit();

	}

	/**
	 * Goes into the createarmy file, which also holds createArmyCoin; getUserLevelName reads this
	 * key back.
	 */
	public static void saveUserLevelName(String userLevelName) {
		SharedPreferences.Editor editor = ShowSelfApp.getInstance()
				.getSharedPreferences("createarmy", Context.MODE_PRIVATE)
				.edit();
		editor.putString("userLevelName", userLevelName);
		editor.commit();
	}

	/**
	 * armyName and armyLevel share the roomArmy file and are read back by getArmyName and
	 * getArmyLevel.
	 */
	public static void saveArmyName(String armyName) {
		SharedPreferences.Editor editor = ShowSelfApp.getInstance()
				.getSharedPreferences("roomArmy", Context.MODE_PRIVATE).edit();
		editor.putString("armyName", armyName);
		editor.commit();
	}

	public static void saveArmyLevel(int armyLevel) {
		SharedPreferences.Editor editor = ShowSelfApp.getInstance()
				.getSharedPreferences("roomArmy", Context.MODE_PRIVATE).edit();
		editor.putInt("armyLevel", armyLevel);
		editor.commit();
	}

	/**
	 * Records when a gift was first seen and marks it handled. The dateline is written only if no
	 * entry exists yet, so the first value stays: saving 100 and then 200 leaves 100. The _state
	 * flag is always set to true, which makes isGiftTabShelfDue return false afterwards.
	 */
	public static void saveGiftTabShelfDateline(String giftId, long dateline) {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getSharedPreferences("GiftTabShelfDateline",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (!sharedPreferences.contains(giftId)) {
			editor.putLong(giftId, dateline);
		}
		editor.putBoolean(giftId + "_state", true);
		editor.apply();
	}

	/**
	 * The first call for a gift id stores the dateline with _state false and reports the gift as
	 * due. Later calls return the negation of _state, so the gift stays due until
	 * saveGiftTabShelfDateline sets the flag to true. Sequence for one id: due true, due true,
	 * save, due false. Once an entry exists, the dateline argument is ignored.
	 */
	public static boolean isGiftTabShelfDue(String giftId, long dateline) {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getSharedPreferences("GiftTabShelfDateline",
						Context.MODE_PRIVATE);
		if (!sharedPreferences.contains(giftId)) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong(giftId, dateline);
			editor.putBoolean(giftId + "_state", false);
			editor.apply();
			return true;
		} else {
			return !sharedPreferences.getBoolean(giftId + "_state", false);
		}
	}

	/**
	 * 存应用日志文件的路径
	 */
	public static void saveLogName(String logName) {
		// getLogName reads this same key from the logName file and returns an empty string when
		// nothing was saved.
		SharedPreferences.Editor editor = ShowSelfApp.getInstance()
				.getSharedPreferences("logName", 0).edit();
		editor.putString("logName", logName);
		editor.commit();
	}

	/**
	 * 得到应用日志文件的路径
	 */
	public static String getLogName() {
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getSharedPreferences("logName", 0);
		return shared.getString("logName", "");
	}

	/**
	 * 存时期
	 */
	public static void saveNearByDate() {
		// Stores the current wall-clock time in milliseconds; getNearByDate returns 0 when nothing
		// was ever saved.
		SharedPreferences.Editor editor = ShowSelfApp.getInstance().getApplicationContext()
				.getSharedPreferences("luckuser_info", 0).edit();
		editor.putLong("NearByDate", System.currentTimeMillis());
		editor.commit();
	}

	public static long getNearByDate() {
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("luckuser_info", 0);
		return shared.getLong("NearByDate", 0);
	}

	public static void saveSongList(ArrayList<AudioTrack> audioTracks) {
		// Turns each track into an object with songId (the track's index), singer and name, and
		// stores the whole array as one string under the song key. If one track fails to
		// serialize, it is skipped and the rest are still saved. An empty list stores an empty
		// JSON array.
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < audioTracks.size(); i++) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("songId", audioTracks.get(i).index);
				jsonObject.put("singer", audioTracks.get(i).singer);
				jsonObject.put("name", audioTracks.get(i).title);
				jsonArray.put(jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		SharedPreferences.Editor editor = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("song", Context.MODE_PRIVATE).edit();
		editor.putString("song", jsonArray.toString());
		editor.commit();
	}

	public static void savePropData(EffectLoadRequest effectLoadRequest) {
		SharedPreferences.Editor propEditor = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("prop_data", Context.MODE_PRIVATE).edit();

		// Each array is encoded only when the request is non-null, its state is non-zero and the
		// array is non-empty. In every other case the key receives an empty string, which the two
		// getters below turn into null. Example: state 1 with two prop URLs stores the JSON text
		// of a two-element array.
		try {
			String propUrl = "";
			if (effectLoadRequest != null && effectLoadRequest.getState() != 0
					&& effectLoadRequest.getPropUrls() != null
					&& effectLoadRequest.getPropUrls().length != 0) {
				JSONArray jsonArray = new JSONArray();
				String[] str = effectLoadRequest.getPropUrls();
				for (int i = 0; i < str.length; i++) {
					String content = str[i];
					jsonArray.put(content);
				}
				propUrl = jsonArray.toString();

			}
			propEditor.putString("prop_url", propUrl);

			String downloadUrl = "";
			if (effectLoadRequest != null && effectLoadRequest.getState() != 0
					&& effectLoadRequest.getDownloadUrls() != null
					&& effectLoadRequest.getDownloadUrls().length != 0) {
				JSONArray jsonArray = new JSONArray();
				String[] str = effectLoadRequest.getDownloadUrls();
				for (String content : str) {
					jsonArray.put(content);
				}
				downloadUrl = jsonArray.toString();
			}
			propEditor.putString("prop_download_url", downloadUrl);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// commit runs in finally, so any keys put before an exception are still written.
			propEditor.commit();
		}

	}

	/**
	 * An empty or missing value gives null, not an empty array. Otherwise the method parses the
	 * JSON array and casts each element to String. A parse error or a non-string element falls
	 * into the catch and also yields null.
	 */
	public static String[] getPropUrls() {
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("prop_data", Context.MODE_PRIVATE);
		String str = shared.getString("prop_url", "");
		if (StringUtils.isEmpty(str)) {
			return null;
		}
		try {
			JSONArray jsonArray = new JSONArray(str);
			String[] url = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				url[i] = (String) jsonArray.get(i);
			}
			return url;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Uses the same decoding as getPropUrls, applied to the prop_download_url key that
	 * savePropData writes.
	 */
	public static String[] getPropDownloadUrls() {
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("prop_data", Context.MODE_PRIVATE);
		String str = shared.getString("prop_download_url", "");
		if (StringUtils.isEmpty(str)) {
			return null;
		}
		try {
			JSONArray jsonArray = new JSONArray(str);
			String[] url = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				url[i] = (String) jsonArray.get(i);
			}
			return url;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The key joins the three parts with underscores: guide gift, room 12 and id 7 give gift_12_7.
	 * The stored value is a date string from getCurrentDate.
	 */
	private static void saveTalkMessageGuide(String guide, int roomId,
			int shumei_id, String time) {
		SharedPreferences.Editor emojiEditor = ShowSelfApp.getAppContext()
				.getApplicationContext()
				.getSharedPreferences("talk_message_guide", Context.MODE_PRIVATE)
				.edit();
		emojiEditor.putString(guide + "_" + roomId + "_" + shumei_id, time);
		emojiEditor.commit();
	}

	private static String getTalkMessageGuide(String guide, int roomId,
			int shumei_id) {
		// A missing key returns the empty default, which never equals a formatted date in
		// isMessageGuideToday.
		SharedPreferences emojiSharedPreferences = ShowSelfApp.getAppContext()
				.getApplicationContext()
				.getSharedPreferences("talk_message_guide", Context.MODE_PRIVATE);
		return emojiSharedPreferences.getString(guide + "_" + roomId + "_"
				+ shumei_id, "");
	}

	public static void saveEmoji(String emoji) {
		// Overwrites the single emoji key in the Emoji file on every call.
		SharedPreferences.Editor emojiEditor = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("Emoji", Context.MODE_PRIVATE).edit();
		emojiEditor.putString("emoji", emoji);
		emojiEditor.commit();
	}

	/**
	 * Each stored element is an object whose text field becomes one list entry, in stored order.
	 * When the key is missing, the default is not a JSON array, so the parse throws; the
	 * JSONException is caught and an empty list comes back. The same happens after
	 * clearSearchHistory.
	 */
	public static List<String> getSearchHistory() {
		List<String> list = new ArrayList<>();
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("SearchHistory", Context.MODE_PRIVATE);
		String str = shared.getString("data", "");
		try {
			JSONArray jsonArray = new JSONArray(str);
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					list.add(jsonArray.optJSONObject(i).optString("text"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Replaces the whole history rather than appending to it. A null or empty list stores an empty
	 * array, and getSearchHistory then returns an empty list. List order is kept.
	 */
	public static void saveSearchHistory(List<String> list) {
		SharedPreferences searchHistory = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("SearchHistory", Context.MODE_PRIVATE);
		JSONArray searchArray = new JSONArray();

		if (list != null && list.size() > 0) {
			for (String searchText : list) {
				try {
					JSONObject obj = new JSONObject();
					obj.put("text", searchText);
					searchArray.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		SharedPreferences.Editor editor = searchHistory.edit();
		editor.putString("data", searchArray.toString());
		editor.commit();
	}

	/**
	 * Putting null for a key removes it under the SharedPreferences.Editor contract, so
	 * getSearchHistory falls back to an empty list.
	 */
	public static void clearSearchHistory() {
		SharedPreferences.Editor emojiEditor = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("SearchHistory", Context.MODE_PRIVATE).edit();
		emojiEditor.putString("data", null);
		emojiEditor.commit();
	}

	/**
	 * Writes four values into system_info. savePlayUrl and savePlayUid write other keys into the
	 * same file, and loadSystemInfo reads back only these four.
	 */
	public static void saveSystemInfo(Context ctx, AppInfo system) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(
				"system_info", Context.MODE_PRIVATE).edit();
		editor.putString("sKeyString", system.getSKeyString());
		editor.putInt("sKeyVersion", system.getSKeyVersion());
		editor.putInt("defaultTimeOutSeconds", system.getDefaultTimeOutSeconds());
		editor.putInt("repeatRequestCount", system.getRepeatRequestCount());
		editor.commit();
	}

	/**
	 * The key names here, including the spelling md5ChecktResult, must match loadMd5Info exactly
	 * or the saved values will not be found.
	 */
	public static void saveMd5Info(Context ctx, Md5CheckResult result) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences("md5_info",
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("md5ChecktResult", result.md5Check);
		editor.putString("md5Msg", result.md5CheckPrompt);
		editor.putString("md5Url", result.md5RedirectUrl);
		editor.commit();
	}

	/**
	 * Shares the md5_info file with saveMd5Info but uses its own key; getMd5 returns null until
	 * this has been called.
	 */
	public static void saveMd5(Context ctx, String md5) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences("md5_info",
				Context.MODE_PRIVATE).edit();
		editor.putString("md5", md5);
		editor.commit();
	}

	/**
	 * Fills the shared AppInfo singleton instead of a new object, so every holder of that instance
	 * sees the loaded values. Missing keys fall back to version 5, timeout 15 and repeat count 1.
	 */
	public static AppInfo loadSystemInfo(Context ctx) {
		AppInfo system = AppInfo.getInstance();
		SharedPreferences sp = ctx.getSharedPreferences("system_info",
				Context.MODE_PRIVATE);
		system.setSKeyString(sp.getString("sKeyString", "aaaaaaaaaaaaaaaa"));
		system.setSKeyVersion(sp.getInt("sKeyVersion", 5));
		system.setDefaultTimeOutSeconds(sp.getInt("defaultTimeOutSeconds", 15));
		system.setRepeatRequestCount(sp.getInt("repeatRequestCount", 1));
		return system;
	}

	public static Md5CheckResult loadMd5Info(Context ctx) {
		// Builds a new result on every call. With nothing saved, the check flag is true and both
		// strings are null.
		Md5CheckResult result = new Md5CheckResult();
		SharedPreferences sp = ctx.getSharedPreferences("md5_info",
				Context.MODE_PRIVATE);
		result.setMd5Check(sp.getBoolean("md5ChecktResult", true));
		result.setMd5RedirectUrl(sp.getString("md5Url", null));
		result.setMd5CheckPrompt(sp.getString("md5Msg", null));
		return result;
	}

	public static String getMd5(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("md5_info",
				Context.MODE_PRIVATE);
		return sp.getString("md5", null);
	}

	/**
	 * In-memory copy of the login_info user. loadUser fills it on a cache miss, saveUser replaces
	 * it, and clearLoginInfo sets it back to null.
	 */
	private static UserInfo cachedUser = null;

	public static UserInfo getCurrentUser() {
		// Uses the application context, so it returns the same cached object as any other loadUser
		// call.
		return loadUser(ShowSelfApp.getAppContext());
	}

	/**
	 * Once cachedUser is set, the Context argument is ignored and that same object is returned,
	 * even if login_info was changed on disk by other methods. On a cache miss the method builds a
	 * UserInfo from login_info, using null, 0 or empty-string defaults for absent keys, so it
	 * never returns null. Keys must match the spellings in saveUser, including pop_senconds and
	 * annoucement.
	 */
	public static UserInfo loadUser(Context ctx) {
		if (cachedUser != null) {
			return cachedUser;
		}

		cachedUser = new UserInfo();
		SharedPreferences sp = ctx.getSharedPreferences("login_info",
				Context.MODE_PRIVATE);
		cachedUser.setSessionId(sp.getString("sessionId", null));
		cachedUser.setUserName(sp.getString("userName", null));
		cachedUser.setGender(sp.getInt("gender", 0));
		cachedUser.setUserId(sp.getInt("userId", 0));
		cachedUser.setShowId(sp.getInt("showid", 0));
		cachedUser.setAlterPwd(sp.getInt("alterpwd", 0));
		cachedUser.setEmail(sp.getString("email", null));
		cachedUser.setAvatar(sp.getString("avatar", null));
		cachedUser.setPhotoNum(sp.getInt("photoNum", 0));
		cachedUser.setMobile(sp.getString("mobile", null));
		cachedUser.setAccountString(sp.getString("accountString", null));
		cachedUser.setEmailStatus(sp.getInt("emailstatus", 0));
		cachedUser.setMobileStatus(sp.getInt("mobilestatus", 0));
		cachedUser.setNotificationInterval(sp.getInt("notificationInterval", 0));
		cachedUser.setSkyVersion(sp.getInt("skyVersion", 0));
		cachedUser.setSkey(sp.getString("skey", null));
		cachedUser.setAppVersion(sp.getString("appVersion", null));
		cachedUser.setAppUrl(sp.getString("appUrl", null));
		cachedUser.setXmppPort(sp.getInt("xmppPort", 0));
		cachedUser.setXmppServer(sp.getString("xmppServer", null));
		cachedUser.setServerHost(sp.getString("serverHost", null));
		cachedUser.setServerPort(sp.getInt("serverPort", 0));
		cachedUser.setClientTimeout(sp.getInt("client_timeout", 0));
		cachedUser.setClientRetryTimes(sp.getInt("client_retry_times", 0));
		cachedUser.setSinaWeiboId(sp.getString("sinaWeiboId", null));
		cachedUser.setQqOpenId(sp.getString("qqOpenId", null));
		cachedUser.setRenrenId(sp.getString("renrenId", null));
		cachedUser.setLoginType(sp.getInt("loginType", 0));
		cachedUser.setAccessToken(sp.getString("accessToken", null));
		cachedUser.setPartner(sp.getInt("partner", 0));

		cachedUser.discoverIndex = sp.getInt("discover_index", 0);
		cachedUser.homepageIndex = sp.getInt("homepage_index", 0);
		cachedUser.liveshowIndex = sp.getInt("liveshow_index", 0);
		cachedUser.messageboxIndex = sp.getInt("messagebox_index", 0);
		cachedUser.setIntro(sp.getString("intro", ""));
		cachedUser.setTaskDef(sp.getInt("taskDef", 0));
		cachedUser.setRoomPosterDisplay(sp.getInt("roomposter_display", 0));
		cachedUser.setCrHours(sp.getLong("cr_hours", 0));
		cachedUser.popSeconds = sp.getInt("pop_senconds", 0);
		cachedUser.popTimes = sp.getInt("pop_times", 0);

		cachedUser.announcement = sp.getString("annoucement", null);
		cachedUser.gbSwitch = sp.getInt("gb_switch", 0);
		cachedUser.setPrivLetterUploadSwitch(sp.getInt("priv_letter_upload_switch", 0));
		cachedUser.setFanBoardDef(sp.getString("fan_board_def", ""));
		cachedUser.setSpvSwitch(sp.getInt("spvswitch", 0));
		cachedUser.setCreditLevel(sp.getInt("credit_level", 0));
		cachedUser.setCredit(sp.getInt("credit", 0));
		cachedUser.setVipType(sp.getInt("vip_type", 0));
		cachedUser.setPrivilegeArg(sp.getInt("privilege_arg", 0));
		cachedUser.setRefreshInterval(sp.getInt("refresh_interval", 0));
		cachedUser.setAutoPlayFlag(sp.getInt("autoplay_flag", 0));
		cachedUser.setRegisterTime(sp.getString("register_time", null));
		cachedUser.setRegisterHours(sp.getLong("register_hours", 0));
		cachedUser.setSupervisionState(sp.getInt("supervision_state", 0));
		// setChatRule takes six stored values in this order: minimum grade, interval, interval
		// alert, maximum length, maximum length alert and repeat alert. These match the chat_ keys
		// that saveUser writes from getMinGrade through getRepeatAlert.
		cachedUser.setChatRule(sp.getInt("chat_min_grade", 0), sp.getInt("chat_interval", 0), sp.getString("chat_interval_alert", null),
				sp.getInt("chat_max_length", 0), sp.getString("chat_max_length_alert", null), sp.getString("chat_repeat_alert", null));
		// viewStatus 和 rowAnchorNum 不从配置文件读取, 保留对象自身的值
		cachedUser.setViewStatus(cachedUser.getViewStatus());
		cachedUser.setRowAnchorNum(cachedUser.getRowAnchorNum());

		return cachedUser;
	}

	public static void saveUser(Context ctx, UserInfo userInfo) {

		// The cache holds the caller's object itself, not a copy. Later changes to that object
		// show up in getCurrentUser at once, but they reach disk only on the next saveUser.
		cachedUser = userInfo;
		// The session id is pushed to App's singleton before the preferences are written.
		App.getInstance().setSessionId(userInfo.getSessionId());

		// Every field goes through one editor and is committed together at the end, so login_info
		// is updated in a single write.
		SharedPreferences.Editor editor = ctx.getSharedPreferences(
				"login_info", Context.MODE_PRIVATE).edit();
		editor.putString("sessionId", cachedUser.getSessionId());
		editor.putString("userName", cachedUser.getUserName());
		editor.putInt("gender", cachedUser.getGender());
		editor.putInt("userId", cachedUser.getUserId());
		editor.putInt("showid", cachedUser.getShowId());
		editor.putString("email", cachedUser.getEmail());
		editor.putString("avatar", cachedUser.getAvatar());
		editor.putInt("photoNum", cachedUser.getPhotoNum());
		editor.putString("mobile", cachedUser.getMobile());
		editor.putString("accountString", cachedUser.getAccountString());
		editor.putInt("emailstatus", cachedUser.getEmailStatus());
		editor.putInt("mobilestatus", cachedUser.getMobileStatus());
		editor.putInt("notificationInterval", cachedUser.getNotificationInterval());
		editor.putInt("skyVersion", cachedUser.getSkyVersion());
		editor.putString("skey", cachedUser.getSkey());
		editor.putString("appVersion", cachedUser.getAppVersion());
		editor.putInt("alterpwd", cachedUser.getAlterPwd());
		editor.putString("appUrl", cachedUser.getAppUrl());
		editor.putInt("xmppPort", cachedUser.getXmppPort());
		editor.putString("xmppServer", cachedUser.getXmppServer());
		editor.putString("serverHost", cachedUser.getServerHost());
		editor.putInt("serverPort", cachedUser.getServerPort());
		editor.putInt("client_timeout", cachedUser.getClientTimeout());
		editor.putInt("client_retry_times", cachedUser.getClientRetryTimes());
		editor.putString("sinaWeiboId", cachedUser.getSinaWeiboId());
		editor.putString("wxOpenId", cachedUser.getWxOpenId());
		editor.putString("qqOpenId", cachedUser.getQqOpenId());
		editor.putString("renrenId", cachedUser.getRenrenId());
		editor.putInt("loginType", cachedUser.getLoginType());
		editor.putString("accessToken", cachedUser.getAccessToken());
		editor.putInt("partner", cachedUser.getPartner());

		editor.putInt("discover_index", cachedUser.discoverIndex);
		editor.putInt("homepage_index", cachedUser.homepageIndex);
		editor.putInt("liveshow_index", cachedUser.liveshowIndex);
		editor.putInt("messagebox_index", cachedUser.messageboxIndex);
		editor.putString("intro", cachedUser.getIntro());
		editor.putInt("taskDef", cachedUser.getTaskDef());
		editor.putInt("roomposter_display", cachedUser.getRoomPosterDisplay());
		editor.putInt("pop_senconds", cachedUser.popSeconds);
		editor.putInt("pop_times", cachedUser.popTimes);
		editor.putInt("priv_letter_upload_switch", cachedUser.getPrivLetterUploadSwitch());

		editor.putString("annoucement", cachedUser.announcement);
		editor.putLong("cr_hours", cachedUser.getCrHours());
		editor.putInt("gb_switch", cachedUser.gbSwitch);
		editor.putString("fan_board_def", cachedUser.getFanBoardDef());
		editor.putInt("spvswitch", cachedUser.getSpvSwitch());
		editor.putInt("credit_level", cachedUser.getCreditLevel());
		editor.putInt("credit", cachedUser.getCredit());
		editor.putInt("vip_type", cachedUser.getVipType());
		editor.putInt("privilege_arg", cachedUser.getPrivilegeArg());
		editor.putInt("refresh_interval", cachedUser.getRefreshInterval());
		editor.putInt("autoplay_flag", cachedUser.getAutoPlayFlag());
		editor.putString("register_time", cachedUser.getRegisterTime());
		editor.putLong("register_hours", cachedUser.getRegisterHours());
		editor.putInt("supervision_state", cachedUser.getSupervisionState());
		editor.putInt("chat_min_grade", cachedUser.getMinGrade());
		editor.putInt("chat_interval", cachedUser.getIntervalMillis());
		editor.putString("chat_interval_alert", cachedUser.getIntervalAlert());
		editor.putInt("chat_max_length", cachedUser.getMaxLength());
		editor.putString("chat_max_length_alert", cachedUser.getMaxLengthAlert());
		editor.putString("chat_repeat_alert", cachedUser.getRepeatAlert());
		editor.putInt("viewStatus", cachedUser.getViewStatus());
		editor.putInt("rowAnchorNum", cachedUser.getRowAnchorNum());
		editor.commit();
	}

	public static void savePlayUrl(String playUrl, Context ctx) {
		// Shares system_info with saveSystemInfo; loadSystemInfo does not read play_url or
		// play_uid.
		SharedPreferences.Editor editor = ctx.getSharedPreferences(
				"system_info", Context.MODE_PRIVATE).edit();
		editor.putString("play_url", playUrl);
		editor.commit();
	}

	public static void savePlayUid(int uid, Context ctx) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(
				"system_info", Context.MODE_PRIVATE).edit();
		editor.putInt("play_uid", uid);
		editor.commit();
	}

	public static void saveHideGame(int hideGame, Context ctx) {
		// Lives in login_info, so clearLoginInfo erases it together with the user fields.
		SharedPreferences.Editor editor = ctx.getSharedPreferences(
				"login_info", Context.MODE_PRIVATE).edit();
		editor.putInt("isHideGame", hideGame);
		editor.commit();
	}

	public static boolean isFlagOff() {
		return false;
	}

	public static void saveWebAddress(String address, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"web_address", Context.MODE_PRIVATE).edit();
		// getWebAddress reads this key back and returns an empty string when nothing was saved.
		editor.putString("web_address", address);
		editor.commit();
	}

	public static String getWebAddress(Context context) {
		SharedPreferences shared = context.getSharedPreferences("web_address",
				Context.MODE_PRIVATE);
		return shared.getString("web_address", "");
	}

	public static void savePassword(Context context, String password) {
		// Also stored in login_info, so clearLoginInfo removes it. Before any save or after a
		// clear, getPassword returns null.
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"login_info", Context.MODE_PRIVATE).edit();
		editor.putString("password", password);
		editor.commit();
	}

	public static String getPassword(Context context) {
		SharedPreferences shared = context.getSharedPreferences("login_info",
				Context.MODE_PRIVATE);
		return shared.getString("password", null);
	}

	public static void saveDeviceId(String deviceId) {
		SharedPreferences.Editor editor = ShowSelfApp.getAppContext()
				.getSharedPreferences("sp_device_id", Context.MODE_PRIVATE)
				.edit();
		// getDeviceId returns null until this has been called.
		editor.putString("sp_device_id", deviceId);
		editor.commit();
	}

	public static String getDeviceId() {
		SharedPreferences shared = ShowSelfApp.getAppContext()
				.getSharedPreferences("sp_device_id", Context.MODE_PRIVATE);
		return shared.getString("sp_device_id", null);
	}

	public static void saveShumeiState(boolean state) {
		SharedPreferences.Editor editor = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("deviceId_update", Context.MODE_PRIVATE)
				.edit();
		// isDeviceIdUpdated reads this same shumei flag and defaults to false.
		editor.putBoolean("shumei", state);
		editor.commit();
	}

	public static boolean isDeviceIdUpdated() {
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("deviceId_update", Context.MODE_PRIVATE);
		return shared.getBoolean("shumei", false);
	}

	public static void savePatriarchalMode(boolean checked) {
		SharedPreferences.Editor editor = ShowSelfApp.getInstance()
				.getSharedPreferences("patriarchalMode", Context.MODE_PRIVATE)
				.edit();
		// isPatriarchalModeOn reads this flag and defaults to false, so the mode is off until it
		// is saved as true.
		editor.putBoolean("patriarchal_mode_state", checked);
		editor.commit();
	}

	public static boolean isPatriarchalModeOn() {
		return ShowSelfApp.getInstance()
				.getSharedPreferences("patriarchalMode", Context.MODE_PRIVATE)
				.getBoolean("patriarchal_mode_state", false);
	}

	public static void saveMsgReadFirst(int id, boolean readFirst) {
		SharedPreferences.Editor editor = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("msg_read_first", Context.MODE_PRIVATE)
				.edit();
		// The id is appended with no separator: id 5 gives msg_read_first5.
		editor.putBoolean("msg_read_first" + id, readFirst);
		editor.commit();
	}

	public static boolean isAlertShown(int key) {
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("show_res", Context.MODE_PRIVATE);
		// Reads from show_res, the file saveResVersion also writes. The default is true, so this
		// returns true for any key until false is stored under isShowAlert followed by that key.
		return shared.getBoolean("isShowAlert" + key, true);
	}

	public static boolean isGiftEffectShown(int id) {
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getSharedPreferences("chest_box_switch", Context.MODE_PRIVATE);
		// The key ends with versionName, so a switch saved under one app version is not found
		// after the version name changes, and the default true applies again. Example: id 12 gives
		// gift_effect_12_ followed by the version name.
		return shared.getBoolean("gift_effect_" + id + "_" + versionName, true);
	}

	public static void saveGiftEffectSwitch(int id, boolean isGiftEffectShown) {
		SharedPreferences.Editor editor = ShowSelfApp.getInstance()
				.getSharedPreferences("chest_box_switch", Context.MODE_PRIVATE)
				.edit();
		// Must build the key exactly as isGiftEffectShown does, or the saved switch will never be
		// read.
		editor.putBoolean("gift_effect_" + id + "_" + versionName,
				isGiftEffectShown);
		editor.commit();
	}

	public static boolean isVehicleEffectShown(int id) {
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getSharedPreferences("chest_box_switch", Context.MODE_PRIVATE);
		// Uses the same per-version keys as the gift effects, with a vehicle_effect_ prefix, in
		// the shared chest_box_switch file.
		return shared.getBoolean("vehicle_effect_" + id + "_" + versionName,
				true);
	}

	public static void saveVehicleEffectSwitch(int id,
			boolean isVehicleEffectShown) {
		SharedPreferences.Editor editor = ShowSelfApp.getInstance()
				.getSharedPreferences("chest_box_switch", Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean("vehicle_effect_" + id + "_" + versionName,
				isVehicleEffectShown);
		editor.commit();
	}

	/**
	 * Computed once, during class initialization, from the package info of the app instance. It is
	 * declared after the methods that use it, but static initialization finishes before any static
	 * method of this class can run.
	 */
	private static String versionName = Utils.getPackageInfo(ShowSelfApp.getInstance()).versionName;

	public static boolean isPosterShown(int id) {
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getSharedPreferences("chest_box_switch", Context.MODE_PRIVATE);
		// Uses the same per-version key scheme with a poster_ prefix and defaults to true.
		// saveChestPosterSwitch writes the same key.
		return shared
				.getBoolean("poster_" + id + "_" + versionName, true);
	}

	public static void saveChestPosterSwitch(int id,
			boolean isStartAnimationShown) {
		SharedPreferences.Editor editor = ShowSelfApp.getInstance()
				.getSharedPreferences("chest_box_switch", Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean("poster_" + id + "_" + versionName,
				isStartAnimationShown);
		editor.commit();
	}

	public static long getNotifiTime(int settingValue) {
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("luckuser_info", 0);
		// The setting value is put in front of the key: 3 gives 3#notifi_time. A result of 0 means
		// no time was saved. This shares luckuser_info with NearByDate and the luck counts.
		return shared.getLong(settingValue + "#notifi_time", 0);
	}

	public static void saveNotifiTime(int settingValue) {
		SharedPreferences.Editor editor = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("luckuser_info", 0).edit();
		// Stores the current time in milliseconds, so a caller can compare it with getNotifiTime
		// for the same setting value.
		editor.putLong(settingValue + "#notifi_time",
				System.currentTimeMillis());
		editor.commit();
	}

	public static boolean isOneKeyRuleChecked() {
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getSharedPreferences("rule_check_status",
						Context.MODE_PRIVATE);
		// rule_check_status also holds login_rule_check_status, written by saveLoginRuleChecked
		// under a separate key.
		return shared.getBoolean("onekey_rule_check_status", false);
	}

	public static void saveOneKeyRuleChecked(boolean isChecked) {
		SharedPreferences.Editor editor = ShowSelfApp.getInstance()
				.getSharedPreferences("rule_check_status",
						Context.MODE_PRIVATE).edit();
		editor.putBoolean("onekey_rule_check_status", isChecked);
		editor.commit();
	}

	public static boolean isMsgRuleShown() {
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("msg_is_show_rule", Context.MODE_PRIVATE);
		// Defaults to true, so the rule counts as shown until saveMsgRuleShown stores false.
		return shared.getBoolean("msg_is_show_rule", true);
	}

	public static void saveMsgRuleShown(boolean shown) {
		SharedPreferences.Editor editor = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("msg_is_show_rule", Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean("msg_is_show_rule", shown);
		editor.commit();
	}

	public static void saveLuckNum(int settingValue, int num) {
		SharedPreferences.Editor editor = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("luckuser_info", 0).edit();
		// The in-memory UnreadCounter is updated before the value is persisted, so the counter
		// changes even if the commit does not succeed.
		UnreadCounter.getInstance().setDynamicCount(num);
		// Key example: setting value 2 gives 2#luck_num, kept beside the notification times in
		// luckuser_info.
		editor.putInt(settingValue + "#luck_num", num);
		editor.commit();
	}

	public static void saveVipPaopaoInfo(String vipPaopaoInfo) {
		SharedPreferences.Editor editor = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("VipPaopaoInfo", Context.MODE_PRIVATE)
				.edit();
		editor.putString("VipPaopaoInfo", vipPaopaoInfo);
		editor.commit();
	}

	public static String getVipPaopaoInfo() {
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("VipPaopaoInfo", Context.MODE_PRIVATE);
		// Returns null when nothing has been saved, unlike several other string getters here that
		// default to an empty string.
		return shared.getString("VipPaopaoInfo", null);
	}

	public static void saveRoomTime(long time) {
		SharedPreferences.Editor editor = ShowSelfApp.getInstance()
				.getSharedPreferences("room", Context.MODE_PRIVATE).edit();
		editor.putLong("time", time);
		editor.commit();
	}

	public static long getRoomTime() {
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getSharedPreferences("room", Context.MODE_PRIVATE);
		// Returns 0 until saveRoomTime has been called.
		return shared.getLong("time", 0);
	}

	public static void saveLehaiOtherSwitch(Context context, String other) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"lehai_other_switch", Context.MODE_PRIVATE).edit();
		// All five flags are first reset to false in the same editor, so a flag left out of the
		// new list is cleared, not kept from earlier.
		editor.putBoolean("reg_switch", false);
		editor.putBoolean("mission_switch", false);
		editor.putBoolean("song_switch", false);
		editor.putBoolean("goldingot_switch", false);
		editor.putBoolean("free_flower_switch", false);

		// Each comma-separated token is compared exactly. Example: 1,3 leaves reg_switch and
		// song_switch true and the other three false. A null or empty input leaves all five false.
		// A token with spaces, such as " 3", or an unknown token changes nothing, and repeated
		// tokens do no harm.
		if (!TextUtils.isEmpty(other)) {
			String[] othes = other.split(",");
			for (int i = 0; i < othes.length; i++) {
				if (othes[i].equals("1")) {
					editor.putBoolean("reg_switch", true);
				} else if (othes[i].equals("2")) {
					editor.putBoolean("mission_switch", true);
				} else if (othes[i].equals("3")) {
					editor.putBoolean("song_switch", true);
				} else if (othes[i].equals("4")) {
					editor.putBoolean("goldingot_switch", true);
				} else if (othes[i].equals("4310")) {
					editor.putBoolean("free_flower_switch", true);
				}
			}
		}
		editor.commit();
	}

	public static boolean getLehaiOtherSwitch(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(
				"lehai_other_switch", Context.MODE_PRIVATE);
		// Any key that saveLehaiOtherSwitch never writes reads as false.
		return prefs.getBoolean(key, false);
	}

	public static void saveCardSwitch(int cardswitch) {
		SharedPreferences.Editor editor = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("cardswitch", Context.MODE_PRIVATE).edit();
		editor.putInt("switch", cardswitch);
		editor.commit();
	}

	public static int getCardSwitch() {
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("cardswitch", Context.MODE_PRIVATE);
		// Returns 0 when no card switch has been saved.
		return shared.getInt("switch", 0);
	}

	public static void saveLastUploadLogTime(long time) {
		SharedPreferences.Editor editor = ShowSelfApp.getInstance()
				.getSharedPreferences("LastUploadLogTime", Context.MODE_PRIVATE)
				.edit();
		editor.putLong("", time);
		editor.commit();
	}

	public static long getLastUploadLogTime() {
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getSharedPreferences("LastUploadLogTime", Context.MODE_PRIVATE);
		// Returns 0 until saveLastUploadLogTime has been called.
		return shared.getLong("", 0);
	}

	public static void clearLoginInfo(Context context) {
		// 清除登录缓存
		context.getSharedPreferences("login_info", Context.MODE_PRIVATE).edit()
				.clear().commit();
		// Dropping the cache makes the next loadUser rebuild the user from the now-empty file, so
		// every field takes its default value.
		cachedUser = null;

		File sharedRefs = new File("/data/data/"
				+ context.getPackageName().toString() + "/shared_prefs",
				"login_info.xml");
		// The backing XML file is deleted only if it exists; the boolean result of delete is not
		// checked.
		if (sharedRefs.exists()) {
			sharedRefs.delete();
		}
	}

	public static void saveResVersion(int ver) {
		SharedPreferences.Editor editor = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("show_res", Context.MODE_PRIVATE).edit();
		// Shares show_res with the isShowAlert flags that isAlertShown reads.
		editor.putInt("res_ver", ver);
		editor.commit();
	}

	public static void saveCreateArmyCoin(int total) {
		SharedPreferences.Editor editor = ShowSelfApp.getInstance()
				.getSharedPreferences("createarmy", Context.MODE_PRIVATE)
				.edit();
		editor.putInt("createArmyCoin", total);
		editor.commit();
	}

	public static int getCreateArmyCoin() {
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getSharedPreferences("createarmy", Context.MODE_PRIVATE);
		// -1 marks a value that was never saved, which keeps it apart from a saved 0.
		return shared.getInt("createArmyCoin", -1);
	}

	public static void addSendGiftTips(int user_id, int giftid) {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getSharedPreferences("SendGiftTipsCount", Context.MODE_PRIVATE);
		// The count is kept per user under a key built from DateUtils.nowString() and the user id,
		// so a new nowString value starts from 0.
		String key = DateUtils.nowString() + "_" + user_id;
		int count = sharedPreferences.getInt(key, 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// A giftid of 3 overwrites the counter with 3; any other value is added. Example: with 1
		// stored, giftid 2 gives 3, and a later giftid 3 gives 3 whatever was stored.
		if (giftid == 3) {
			editor.putInt(key, giftid);
		} else {
			editor.putInt(key, count + giftid);
		}
		// apply updates the in-memory map at once, so getSendGiftTips sees the new value before
		// the disk write finishes.
		editor.apply();
	}

	public static int getSendGiftTips(int user_id) {
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getSharedPreferences("SendGiftTipsCount", Context.MODE_PRIVATE);
		String key = DateUtils.nowString() + "_" + user_id;
		return shared.getInt(key, 0);
	}

	public static void addDailyDownloads(long fileSize) {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getSharedPreferences("daily_downloads", Context.MODE_PRIVATE);
		// Adds fileSize to the total stored under the current nowString key: 500 and then 300 give
		// 800 for the same key.
		String key = DateUtils.nowString();
		long saveFileSize = sharedPreferences.getLong(key, 0);
		saveFileSize += fileSize;
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(key, saveFileSize);
		editor.apply();
	}

	public static long getDailyDownloads() {
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getSharedPreferences("daily_downloads", Context.MODE_PRIVATE);
		// Reads the total only for the current nowString key; totals under other keys stay in the
		// file but are not summed.
		String key = DateUtils.nowString();
		return shared.getLong(key, 0);
	}

	public static int getArmyLevel() {
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getSharedPreferences("roomArmy", Context.MODE_PRIVATE);
		return shared.getInt("armyLevel", 0);
	}

	public static void saveCocos2dxPref(String name, String value) {
		SharedPreferences.Editor editor = ShowSelfApp.getInstance()
				.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE)
				.edit();
		editor.putString(name, value);
		// apply is asynchronous, but getCocos2dxPrefs reads the in-memory map and sees the new
		// value at once.
		editor.apply();
	}

	public static Map<String, ?> getCocos2dxPrefs() {
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		// The Android contract for getAll forbids changing the returned map; callers should copy
		// it before editing.
		return shared.getAll();
	}

	public static void clearCocos2dxPrefs() {
		SharedPreferences.Editor editor = ShowSelfApp.getInstance()
				.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE)
				.edit();
		// Removes every key in Cocos2dxPrefsFile, not just the keys saved through
		// saveCocos2dxPref.
		editor.clear();
		editor.apply();
	}

	public static void saveRoomVoiceValue(int voicevalue) {
		SharedPreferences.Editor editor = ShowSelfApp.getInstance()
				.getSharedPreferences("roomtagkey", Context.MODE_PRIVATE)
				.edit();
		editor.putInt("voicevalue", voicevalue);
		editor.commit();
	}

	public static int getRoomVoiceValue() {
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getSharedPreferences("roomtagkey", Context.MODE_PRIVATE);
		// Returns 0 when no voice value has been saved.
		return shared.getInt("voicevalue", 0);
	}

	public static void saveSearchSwitch(Context context,
			String searchSwitch) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"mifeng_search_switch", Context.MODE_PRIVATE).edit();
		editor.putString("search_switch", searchSwitch);
		editor.commit();
	}

	public static String getSearchSwitch(Context context) {
		SharedPreferences shared = context.getSharedPreferences(
				"mifeng_search_switch", Context.MODE_PRIVATE);
		// Returns an empty string when no search switch has been saved.
		return shared.getString("search_switch", "");
	}

	private static String getCurrentDate() {
		Date currentTime = new Date();
		// Formats the current time as year-month-day in the default time zone, so the daily guide
		// check below changes at local midnight.
		SimpleDateFormat currentTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
		return currentTimeFormat.format(currentTime);
	}

	public static boolean isMessageGuideToday(String guide, int roomId,
			int shumei_id) {
		String lastDate = getTalkMessageGuide(guide, roomId, shumei_id);
		// Returns true only if the date stored for this guide, room and id equals today's date.
		// saveTalkMessageGuideToday stores today's date, so this returns true for the rest of that
		// day and false again once the date changes.
		if (getCurrentDate().equals(lastDate)) {
			return true;
		} else {
			return false;
		}
	}

	public static void saveTalkMessageGuideToday(String guide, int roomId,
			int shumei_id) {
		saveTalkMessageGuide(guide, roomId, shumei_id, getCurrentDate());
	}

	public static void saveGlobalMsg(String key, String msg) {
		SharedPreferences.Editor editor = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("global_msg", Context.MODE_PRIVATE).edit();
		// The caller chooses the key; getGlobalMsg returns an empty string for any key that was
		// never saved.
		editor.putString(key, msg);
		editor.commit();
	}

	public static String getGlobalMsg(String key) {
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("global_msg", Context.MODE_PRIVATE);
		return shared.getString(key, "");
	}

	public static JSONObject getGameResource(int code) {
		// Gets the gameResources list from DefaultResourceProvider's data map and turns it into
		// JSON text with JsonUtil. It then parses that text as a JSONArray and returns the first
		// element whose code equals the argument.
		Map<String, List<Map<String, Object>>> map = DefaultResourceProvider
				.getInstance().getResourceMap().getDataLists();

		if (map != null) {
			List<Map<String, Object>> list = map.get("gameResources");
			if (list != null) {
				String gameResourcesJson = JsonUtil.toJson(list);
				try {
					JSONArray jsonArray = new JSONArray(gameResourcesJson);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.optJSONObject(i);
						// optInt gives 0 when code is absent, so a lookup for 0 matches the first
						// entry that has no code.
						if (code == jsonObject.optInt("code")) {
							return jsonObject;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// A missing map or list, a parse error or no match all return a new empty JSONObject,
		// never null.
		return new JSONObject();
	}

	public static void saveScreenBulletState(int room_id, boolean on) {
		SharedPreferences.Editor editor = ShowSelfApp.getInstance()
				.getSharedPreferences("screen_bullet_state", Context.MODE_PRIVATE)
				.edit();
		// Saved separately for each room: room 88 uses screen_bullet_88. isScreenBulletOn defaults
		// to false.
		editor.putBoolean("screen_bullet_" + room_id, on);
		editor.commit();
	}

	public static boolean isScreenBulletOn(int room_id) {
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getSharedPreferences("screen_bullet_state", Context.MODE_PRIVATE);
		return shared.getBoolean("screen_bullet_" + room_id, false);
	}

	/**
	 * 兵团级别显示的信息
	 */
	public static String getUserLevelName() {
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getSharedPreferences("createarmy", Context.MODE_PRIVATE);
		// Reads the key written by saveUserLevelName from the createarmy file.
		return shared.getString("userLevelName", "");
	}

	/**
	 * 兵团名称(房间内)
	 */
	public static String getArmyName() {
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getSharedPreferences("roomArmy", Context.MODE_PRIVATE);
		// Reads the key written by saveArmyName from the roomArmy file.
		return shared.getString("armyName", "");
	}

	public static void savePicShare(JSONArray dJson) {
		// A null array writes nothing, so any earlier value stays. The four share savers store the
		// raw JSON text in the share file under separate keys.
		if (dJson != null) {
			SharedPreferences sp = ShowSelfApp.getInstance()
					.getApplicationContext()
					.getSharedPreferences("share", Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = sp.edit();
			editor.putString("picshare", dJson.toString());
			editor.commit();
		}

	}

	public static void saveLiveEnd(JSONArray dJson) {
		// Same null guard as savePicShare; the value goes under the liveend key.
		if (dJson != null) {
			SharedPreferences sp = ShowSelfApp.getInstance()
					.getApplicationContext()
					.getSharedPreferences("share", Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = sp.edit();
			editor.putString("liveend", dJson.toString());
			editor.commit();
		}

	}

	public static void saveMyLive(JSONArray dJson) {
		// Same null guard; the value goes under the mylive key, which getMyLive reads.
		if (dJson != null) {
			SharedPreferences sp = ShowSelfApp.getInstance()
					.getApplicationContext()
					.getSharedPreferences("share", Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = sp.edit();
			editor.putString("mylive", dJson.toString());
			editor.commit();
		}

	}

	public static void saveMyWatch(JSONArray dJson) {
		// Same null guard; the value goes under the mywatch key, which getMyWatch reads.
		if (dJson != null) {
			SharedPreferences sp = ShowSelfApp.getInstance()
					.getApplicationContext()
					.getSharedPreferences("share", Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = sp.edit();
			editor.putString("mywatch", dJson.toString());
			editor.commit();
		}

	}

	public static String getLiveEnd() {
		SharedPreferences sp = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("share", Context.MODE_PRIVATE);
		// Each share getter returns the stored JSON text as it was saved, or null if its key was
		// never written.
		return sp.getString("liveend", null);
	}

	public static String getMyWatch() {
		SharedPreferences sp = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("share", Context.MODE_PRIVATE);
		return sp.getString("mywatch", null);
	}

	public static String getPicShare() {
		SharedPreferences sp = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("share", Context.MODE_PRIVATE);
		return sp.getString("picshare", null);
	}

	public static String getMyLive() {
		SharedPreferences sp = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("share", Context.MODE_PRIVATE);
		return sp.getString("mylive", null);
	}

	public static void saveMsgPermissionsShown(boolean isShown) {
		SharedPreferences.Editor editor = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("msg_is_show_permissions", Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean("msg_is_show_permissions", isShown);
		editor.commit();
	}

	public static boolean isMsgPermissionsShown() {
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("msg_is_show_permissions", Context.MODE_PRIVATE);
		// Defaults to false until saveMsgPermissionsShown stores true.
		return shared.getBoolean("msg_is_show_permissions", false);
	}

	public static void saveAdPath(Context ctx, String str) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences("ad_path",
				Context.MODE_PRIVATE).edit();
		// getAdPath reads this key back and returns an empty string when nothing was saved.
		editor.putString("ad_path", str);
		editor.commit();
	}

	public static String getAdPath(Context context) {
		SharedPreferences shared = context.getSharedPreferences("ad_path",
				Context.MODE_PRIVATE);
		return shared.getString("ad_path", "");
	}

	public static void saveTrackGuideShown(boolean isShown) {
		SharedPreferences.Editor editor = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("msg_is_show_track_guide", Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean("msg_is_show_track_guide", isShown);
		editor.commit();
	}

	public static boolean isShowTrackGuide() {
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("msg_is_show_track_guide", Context.MODE_PRIVATE);
		// Defaults to false until saveTrackGuideShown stores true.
		return shared.getBoolean("msg_is_show_track_guide", false);
	}

	/**
	 * 按用户保存的 h5 通知, 未登录时使用公共文件
	 */
	public static synchronized String getH5Notifications() {
		// Marked synchronized on the class, so this and saveH5Notifications do not run at the same
		// time. The file name is the user id followed by h5_notifications: user 1024 reads
		// 1024h5_notifications, so each account keeps its own notifications.
		UserInfo user = loadUser(ShowSelfApp.getAppContext());
		String prefsName = user != null ? user.getUserId() + "h5_notifications"
				: "h5_notifications";
		SharedPreferences shared = ShowSelfApp.getAppContext()
				.getApplicationContext()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return shared.getString("h5_notifications", "");
	}

	public static synchronized void saveH5Notifications(String notifications) {
		// Builds the file name exactly as getH5Notifications does, so a save and a read for the
		// same user id use the same file.
		UserInfo user = loadUser(ShowSelfApp.getAppContext());
		String prefsName = user != null ? user.getUserId() + "h5_notifications"
				: "h5_notifications";
		SharedPreferences.Editor editor = ShowSelfApp.getAppContext()
				.getApplicationContext()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putString("h5_notifications", notifications);
		editor.commit();
	}

	public static void saveLoginRuleChecked(boolean isChecked) {
		SharedPreferences.Editor editor = ShowSelfApp.getInstance()
				.getSharedPreferences("rule_check_status",
						Context.MODE_PRIVATE).edit();
		// Shares rule_check_status with the one-key rule flag but uses its own key, so the two
		// flags change independently.
		editor.putBoolean("login_rule_check_status", isChecked);
		editor.commit();
	}

	public static void saveBannedUserId(int roomId, int userid) {
		SharedPreferences.Editor editor = ShowSelfApp.getInstance()
				.getSharedPreferences("banned_userid", Context.MODE_PRIVATE)
				.edit();
		// Holds one user id per room and overwrites the previous one. getBannedUserId returns 0
		// for a room with no saved id.
		editor.putInt("banned_userid" + roomId, userid);
		editor.apply();
	}

	public static int getBannedUserId(int roomId) {
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getSharedPreferences("banned_userid", Context.MODE_PRIVATE);
		return shared.getInt("banned_userid" + roomId, 0);
	}

	public static int getManSongProgress() {
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("man_song_progress", Context.MODE_PRIVATE);
		// Song and voice progress are kept in separate files, and each defaults to 5 when nothing
		// has been saved.
		return shared.getInt("man_song_progress", 5);
	}

	public static int getManVoiceProgress() {
		SharedPreferences shared = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("man_voice_progress", Context.MODE_PRIVATE);
		return shared.getInt("man_voice_progress", 5);
	}
}
