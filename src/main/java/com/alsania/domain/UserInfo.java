/*
 * Holds one user's identity, session credentials, account state and server-sent settings as plain
 * fields behind getters and setters, with some fields also reachable under a second name.
 * ResponseParser.toUser fills most of it from a login answer in one pass and keeps the whole
 * answer text in loginInfo. The chat limits arrive together through setChatRule. The object checks
 * nothing itself: each field keeps whatever was last set, ints start at 0 and strings at null.
 */
package com.alsania.domain;

/**
 * The signed-in user: who they are, their session, and the settings that the login answer hands
 * the app (servers, intervals, switches). Saved and loaded by PreferenceUtils.
 */
public class UserInfo {
	/** The start-up advertisement the login answer names. */
	public static class AdInfo {
		public String url;
		public String link;
		public int timeCount;
	}

	/**
	 * These public fields are set and read directly, with no accessors; toUser leaves adInfo,
	 * announcement, the index fields, the pop settings and the switches untouched, so they stay
	 * null or 0 until assigned.
	 */
	public AdInfo adInfo;
	public String announcement;
	public int discoverIndex;
	public int homepageIndex;
	public int liveshowIndex;
	public int messageboxIndex;
	public int popSeconds;
	public int popTimes;
	public int gbSwitch;
	public int sensorFlag;

	/**
	 * getUserId, getUid and the other one-line getters that return userId all read this field, and
	 * setUserId and setUid both write it, so a value set through either setter is the one every
	 * one of these getters returns. toUser fills it from "uid" with optInt, so a missing uid gives
	 * 0.
	 */
	private int userId;
	private String userName;
	private String nickname;
	private String loginName;
	private String avatar;
	private int gender;
	private String sessionId;
	/**
	 * toUser writes the same "access_token" text into both accessToken and token, so after a login
	 * they are equal; a later setToken changes only token.
	 */
	private String accessToken;
	private String token;
	private String skey;
	/**
	 * Filled from "skey_version" with optInt, so it is 0 when absent; it arrives in the same
	 * answer as skey.
	 */
	private int skyVersion;
	private int showId;
	private int alterPwd;
	private String email;
	private int emailStatus;
	/**
	 * getPhone and setPhone reach this same field as getMobile and setMobile.
	 */
	private String mobile;
	private int mobileStatus;
	private int bindPhoneStatus;
	private int photoNum;
	private String accountString;
	private int notificationInterval;
	private String appVersion;
	private String appUrl;
	/**
	 * The ports are ints read with optInt, so an absent "xmpp_port" or "server_port" arrives as 0;
	 * readers must treat 0 as unset rather than as a port.
	 */
	private int xmppPort;
	private String xmppServer;
	private int clientTimeout;
	private int clientRetryTimes;
	/**
	 * setSinaId and setQqId write the same fields as setSinaWeiboId and setQqOpenId.
	 */
	private String sinaWeiboId;
	private String qqOpenId;
	private String wxOpenId;
	private String renrenId;
	private int loginType;
	private int partner;
	private String intro;
	private int taskDef;
	private int roomPosterDisplay;
	private long crHours;
	private int privLetterUploadSwitch;
	private String fanBoardDef;
	private int spvSwitch;
	private int creditLevel;
	/**
	 * Also returned by getVestType.
	 */
	private int viewStatus;
	private int rowAnchorNum;
	/**
	 * setServerIp writes this same field as setServerHost.
	 */
	private String serverHost;
	private int serverPort;
	private String serverUrl;
	/**
	 * pollInterval and pollCount come from "poll_interval" and "poll_count"; both are 0 when
	 * absent, and no default is applied here.
	 */
	private int pollInterval;
	private int pollCount;
	private int syncInterval;
	private int refreshInterval;
	private int autoPlayFlag;
	/**
	 * Kept as the server's text and not split; toUser copies "contribution_periods" as it is, and
	 * the field is null when the key is absent.
	 */
	private String contributionPeriods;
	/**
	 * getCreateDateTime returns this same text.
	 */
	private String registerTime;
	/**
	 * A long, read with optLong, so large hour counts don't overflow an int.
	 */
	private long registerHours;
	private int credit;
	private int grade;
	private int level;
	private int role;
	private int userType;
	private int vipType;
	private int privilegeArg;
	/**
	 * getJuvenileMode, getSupervisionState, getSupervisionStatus and getVestStatusJuvenile all
	 * return this value unchanged; toUser sets it from "supervision_state".
	 */
	private int supervisionState;
	/**
	 * toUser stores the whole login data object here as JSON text, so the text still holds keys
	 * that have no field of their own.
	 */
	private String loginInfo;

	public int getUserId() {
		return userId;
	}

	public int getUid() {
		return userId;
	}

	public int getRoomTime() {
		return userId;
	}

	public int getBpi() {
		return userId;
	}

	public int getUserKey() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUid(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickname() {
		return nickname;
	}

	/**
	 * Same value as getNickname; no separate display name is kept.
	 */
	public String getDisplayName() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSkey() {
		return skey;
	}

	public void setSkey(String skey) {
		this.skey = skey;
	}

	public int getSkyVersion() {
		return skyVersion;
	}

	public void setSkyVersion(int skyVersion) {
		this.skyVersion = skyVersion;
	}

	public int getShowId() {
		return showId;
	}

	public void setShowId(int showId) {
		this.showId = showId;
	}

	public int getAlterPwd() {
		return alterPwd;
	}

	public void setAlterPwd(int alterPwd) {
		this.alterPwd = alterPwd;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getEmailStatus() {
		return emailStatus;
	}

	public void setEmailStatus(int emailStatus) {
		this.emailStatus = emailStatus;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPhone() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPhone(String mobile) {
		this.mobile = mobile;
	}

	public int getMobileStatus() {
		return mobileStatus;
	}

	public void setMobileStatus(int mobileStatus) {
		this.mobileStatus = mobileStatus;
	}

	public int getBindPhoneStatus() {
		return bindPhoneStatus;
	}

	public void setBindPhoneStatus(int bindPhoneStatus) {
		this.bindPhoneStatus = bindPhoneStatus;
	}

	public int getPhotoNum() {
		return photoNum;
	}

	public void setPhotoNum(int photoNum) {
		this.photoNum = photoNum;
	}

	public String getAccountString() {
		return accountString;
	}

	public void setAccountString(String accountString) {
		this.accountString = accountString;
	}

	public int getNotificationInterval() {
		return notificationInterval;
	}

	public void setNotificationInterval(int notificationInterval) {
		this.notificationInterval = notificationInterval;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public int getXmppPort() {
		return xmppPort;
	}

	public void setXmppPort(int xmppPort) {
		this.xmppPort = xmppPort;
	}

	public String getXmppServer() {
		return xmppServer;
	}

	public void setXmppServer(String xmppServer) {
		this.xmppServer = xmppServer;
	}

	public int getClientTimeout() {
		return clientTimeout;
	}

	public void setClientTimeout(int clientTimeout) {
		this.clientTimeout = clientTimeout;
	}

	public int getClientRetryTimes() {
		return clientRetryTimes;
	}

	public void setClientRetryTimes(int clientRetryTimes) {
		this.clientRetryTimes = clientRetryTimes;
	}

	public String getSinaWeiboId() {
		return sinaWeiboId;
	}

	public void setSinaWeiboId(String sinaWeiboId) {
		this.sinaWeiboId = sinaWeiboId;
	}

	public void setSinaId(String sinaWeiboId) {
		this.sinaWeiboId = sinaWeiboId;
	}

	public String getQqOpenId() {
		return qqOpenId;
	}

	public void setQqOpenId(String qqOpenId) {
		this.qqOpenId = qqOpenId;
	}

	public void setQqId(String qqOpenId) {
		this.qqOpenId = qqOpenId;
	}

	public String getWxOpenId() {
		return wxOpenId;
	}

	public String getRenrenId() {
		return renrenId;
	}

	public void setRenrenId(String renrenId) {
		this.renrenId = renrenId;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public int getPartner() {
		return partner;
	}

	public void setPartner(int partner) {
		this.partner = partner;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public int getTaskDef() {
		return taskDef;
	}

	public void setTaskDef(int taskDef) {
		this.taskDef = taskDef;
	}

	public int getRoomPosterDisplay() {
		return roomPosterDisplay;
	}

	public void setRoomPosterDisplay(int roomPosterDisplay) {
		this.roomPosterDisplay = roomPosterDisplay;
	}

	public long getCrHours() {
		return crHours;
	}

	public void setCrHours(long crHours) {
		this.crHours = crHours;
	}

	public int getPrivLetterUploadSwitch() {
		return privLetterUploadSwitch;
	}

	public void setPrivLetterUploadSwitch(int privLetterUploadSwitch) {
		this.privLetterUploadSwitch = privLetterUploadSwitch;
	}

	public String getFanBoardDef() {
		return fanBoardDef;
	}

	public void setFanBoardDef(String fanBoardDef) {
		this.fanBoardDef = fanBoardDef;
	}

	public int getSpvSwitch() {
		return spvSwitch;
	}

	public void setSpvSwitch(int spvSwitch) {
		this.spvSwitch = spvSwitch;
	}

	public int getCreditLevel() {
		return creditLevel;
	}

	public void setCreditLevel(int creditLevel) {
		this.creditLevel = creditLevel;
	}

	public int getViewStatus() {
		return viewStatus;
	}

	public void setViewStatus(int viewStatus) {
		this.viewStatus = viewStatus;
	}

	public int getRowAnchorNum() {
		return rowAnchorNum;
	}

	public void setRowAnchorNum(int rowAnchorNum) {
		this.rowAnchorNum = rowAnchorNum;
	}

	public String getServerHost() {
		return serverHost;
	}

	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	public void setServerIp(String serverHost) {
		this.serverHost = serverHost;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public int getPollInterval() {
		return pollInterval;
	}

	public void setPollInterval(int pollInterval) {
		this.pollInterval = pollInterval;
	}

	public int getPollCount() {
		return pollCount;
	}

	public void setPollCount(int pollCount) {
		this.pollCount = pollCount;
	}

	public int getSyncInterval() {
		return syncInterval;
	}

	public void setSyncInterval(int syncInterval) {
		this.syncInterval = syncInterval;
	}

	public int getRefreshInterval() {
		return refreshInterval;
	}

	public void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public int getAutoPlayFlag() {
		return autoPlayFlag;
	}

	public void setAutoPlayFlag(int autoPlayFlag) {
		this.autoPlayFlag = autoPlayFlag;
	}

	public String getContributionPeriods() {
		return contributionPeriods;
	}

	public void setContributionPeriods(String contributionPeriods) {
		this.contributionPeriods = contributionPeriods;
	}

	public String getRegisterTime() {
		return registerTime;
	}

	public String getCreateDateTime() {
		return registerTime;
	}

	public void setRegisterTime(String registerTime) {
		this.registerTime = registerTime;
	}

	public long getRegisterHours() {
		return registerHours;
	}

	public void setRegisterHours(long registerHours) {
		this.registerHours = registerHours;
	}

	// The public chat's rules for users below minGrade: the least time between messages, the
	// longest message, and what each refusal says.
	private int minGrade;
	/**
	 * Milliseconds, passed straight from "chat_interval"; for example 3000 means three seconds
	 * between two messages.
	 */
	private int intervalMillis;
	private String intervalAlert;
	/**
	 * 0 when "chat_max_length" is absent, since toUser reads it with optInt.
	 */
	private int maxLength;
	private String maxLengthAlert;
	private String repeatAlert;

	public int getMinGrade() {
		return minGrade;
	}

	public int getIntervalMillis() {
		return intervalMillis;
	}

	public String getIntervalAlert() {
		return intervalAlert;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public String getMaxLengthAlert() {
		return maxLengthAlert;
	}

	public String getRepeatAlert() {
		return repeatAlert;
	}

	/**
	 * These six fields have no separate setters, so the rule changes only as a whole, through this
	 * call; toUser makes the call once per login with the answer's chat_ keys.
	 */
	public void setChatRule(int minGrade, int intervalMillis, String intervalAlert, int maxLength, String maxLengthAlert,
			String repeatAlert) {
		this.minGrade = minGrade;
		this.intervalMillis = intervalMillis;
		this.intervalAlert = intervalAlert;
		this.maxLength = maxLength;
		this.maxLengthAlert = maxLengthAlert;
		this.repeatAlert = repeatAlert;
	}

	public int getCredit() {
		return credit;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getVipType() {
		return vipType;
	}

	public void setVipType(int vipType) {
		this.vipType = vipType;
	}

	public int getPrivilegeArg() {
		return privilegeArg;
	}

	public void setPrivilegeArg(int privilegeArg) {
		this.privilegeArg = privilegeArg;
	}

	/** Juvenile mode (1: on), as the server holds it and JuvenileChangeStateActivity sets it. */
	public int getJuvenileMode() {
		return supervisionState;
	}

	public int getSupervisionState() {
		return supervisionState;
	}

	public void setSupervisionState(int supervisionState) {
		this.supervisionState = supervisionState;
	}

	public int getSupervisionStatus() {
		return supervisionState;
	}

	public int getVestStatusJuvenile() {
		return supervisionState;
	}

	/** The vest status is the viewStatus that the start-up's seasoning request sets (2: the vest home). */
	public int getVestType() {
		return viewStatus;
	}

	public String getLoginInfo() {
		return loginInfo;
	}

	public void setLoginInfo(String loginInfo) {
		this.loginInfo = loginInfo;
	}

	/**
	 * toUser writes these four from "open_id", "expires_in", "refresh_expires_in" and
	 * "session_key"; an absent key leaves null or 0.
	 */
	private String openId;
	private int expiresIn;
	private long refreshExpiresIn;
	private String sessionKey;

	/** The sign-in platform's id for this user. */
	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	/** Seconds the access token lives. */
	public int getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(int expiresIn) {
		this.expiresIn = expiresIn;
	}

	public long getRefreshExpiresIn() {
		return refreshExpiresIn;
	}

	public void setRefreshExpiresIn(long refreshExpiresIn) {
		this.refreshExpiresIn = refreshExpiresIn;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	/** The refresh token is not kept: nothing renews the session with it. */
	public void setRefreshToken(String refreshToken) {
	}
}
