/*
 * Turns one JSON object text describing a like or comment notice into a flat bean whose fields are
 * all strings. fromJson is the entry point that fills it from data: it copies each known
 * snake_case key into the matching setter, and callers read the values back through getters. No
 * field is typed or validated, so counts and flags arrive as text.
 */
package com.alsania.domain;

import org.json.JSONObject;

/**
 * 点赞、评论对象
 */
public class ActionNotice {

	/**
	 * Each field stays null unless fromJson found its key with a non-null value, or a setter was
	 * called.
	 */
	private String actionType;
	private String actionSubType;
	private String content;
	private String firstButton;
	private String fuid;
	private String avatar;
	private String nickname;
	private String actId;
	private String actTitle;
	private String actRule;
	private String actStatus;
	private String pid;
	private String bigurl;
	private String praiseNum;
	private String commentNum;
	private String isPrise;
	private String gender;

	/**
	 * 解析json
	 */
	public static ActionNotice fromJson(String jsonString) {
		// Stays null only when jsonString is null; otherwise the object is created before any
		// parsing starts.
		ActionNotice actionNotice = null;
		try {
			if(jsonString != null){
				actionNotice = new ActionNotice();
				// If the text is not valid JSON this constructor throws, the catch below prints
				// it, and the caller still gets the empty ActionNotice created above rather than
				// null.
				JSONObject json = new JSONObject(jsonString);
				// isNull is true both for a missing key and for an explicit JSON null, so either
				// case leaves the field null instead of taking optString's empty-string default.
				if(!json.isNull("action_type")){
					actionNotice.setActionType(json.optString("action_type"));
				}
				if(!json.isNull("action_sub_type")){
					actionNotice.setActionSubType(json.optString("action_sub_type"));
				}
				if(!json.isNull("content")){
					actionNotice.setContent(json.optString("content"));
				}
				if(!json.isNull("first_button")){
					actionNotice.setFirstButton(json.optString("first_button"));
				}
				if(!json.isNull("fuid")){
					actionNotice.setFuid(json.optString("fuid"));
				}
				if(!json.isNull("avatar")){
					actionNotice.setAvatar(json.optString("avatar"));
				}
				if(!json.isNull("nickname")){
					actionNotice.setNickname(json.optString("nickname"));
				}
				if(!json.isNull("act_id")){
					actionNotice.setActId(json.optString("act_id"));
				}
				if(!json.isNull("act_title")){
					actionNotice.setActTitle(json.optString("act_title"));
				}
				if(!json.isNull("act_rule")){
					actionNotice.setActRule(json.optString("act_rule"));
				}
				if(!json.isNull("act_status")){
					actionNotice.setActStatus(json.optString("act_status"));
				}
				// The remaining keys follow the same rule without braces; each if guards only the
				// single setter call after it.
				if(!json.isNull("pid"))
					actionNotice.setPid(json.optString("pid"));
				if(!json.isNull("bigurl"))
					actionNotice.setBigurl(json.optString("bigurl"));
				// optString turns a non-string value into its text, so a JSON number 12 for
				// praise_num is stored as "12", and a boolean is_prise as "true" or "false".
				if(!json.isNull("praise_num"))
					actionNotice.setPraiseNum(json.optString("praise_num"));
				if(!json.isNull("comment_num"))
					actionNotice.setCommentNum(json.optString("comment_num"));
				if(!json.isNull("is_prise"))
					actionNotice.setIsPrise(json.optString("is_prise"));
				if(!json.isNull("gender"))
					actionNotice.setGender(json.optString("gender"));
			}
		} catch (Exception e) {
			// Failures are printed and swallowed, so callers never see an exception from this
			// method.
			e.printStackTrace();
		}
		return actionNotice;
	}

	public String getActionType() {
		return actionType;
	}

	public String getActionSubType() {
		return actionSubType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getContent() {
		return content;
	}

	public void setActionSubType(String actionSubType) {
		this.actionSubType = actionSubType;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFirstButton() {
		return firstButton;
	}

	public void setFirstButton(String firstButton) {
		this.firstButton = firstButton;
	}

	public String getFuid() {
		return fuid;
	}

	public void setFuid(String fuid) {
		this.fuid = fuid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getActId() {
		return actId;
	}

	public void setActId(String actId) {
		this.actId = actId;
	}

	public String getActTitle() {
		return actTitle;
	}

	public void setActTitle(String actTitle) {
		this.actTitle = actTitle;
	}

	public String getActRule() {
		return actRule;
	}

	public void setActRule(String actRule) {
		this.actRule = actRule;
	}

	public String getActStatus() {
		return actStatus;
	}

	public void setActStatus(String actStatus) {
		this.actStatus = actStatus;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getBigurl() {
		return bigurl;
	}

	public void setBigurl(String bigurl) {
		this.bigurl = bigurl;
	}

	public String getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(String praiseNum) {
		this.praiseNum = praiseNum;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getIsPrise() {
		return isPrise;
	}

	public void setIsPrise(String isPrise) {
		this.isPrise = isPrise;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
}
