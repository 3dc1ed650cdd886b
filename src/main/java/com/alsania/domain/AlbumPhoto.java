/*
 * Represents one album photo or media post parsed from a JSON string by fromJson, including the
 * poster's profile fields, counters and tag/note text. getDisplayText combines tags and note into
 * the text shown for the entry. Contestant uses fromJson to build its album list.
 */
package com.alsania.domain;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class AlbumPhoto implements Serializable{
	private String url;					// 图片
	private String bigUrl;          	//大图片
	private String mediaUrl;				// 多媒体URL
	private String mediaDuration;	// 多媒体格式化时长
	private String avatar;          	//用户头像
	private int commentNum;    	//评论数
	private int praiseNum;       	//点赞数
	private String nickname;     		//用户呢称
	private int gender;              		//性别
	private int actionId;              	//动态ID
	private Date date;                  	//时间
	private int pid;                        //照片ID
	private int uid;						//用户ID
	private String location;                //地点
	private String audioUrl;            //语音地址
	private String note;                        //备注
	private String tags;                        // 标签
	private int duration;                       // 时长
	private int type;                   	        //类型
	/**
	 * fromJson never sets isPraise or giftCount; they stay 0 until their setters are called.
	 */
	private int isPraise;
	private int giftCount;
	
	//解析json
	public static AlbumPhoto fromJson(String jsonStr) {
		// Returns null only for null input. A parse failure still returns the object with the
		// fields set before the exception and defaults after it.
		AlbumPhoto photo = null;
		if (jsonStr != null) {
			photo = new AlbumPhoto();
			try {
				JSONObject object = new JSONObject(jsonStr);
				photo.setPid(object.optInt("pid"));
				photo.setUrl(object.optString("url"));
				photo.setBigUrl(object.optString("bigurl"));
				photo.setPraiseNum(object.optInt("praisenum"));
				photo.setCommentNum(object.optInt("commentnum"));
				photo.setMediaUrl(object.optString("media_url"));
				// dateline is in seconds and is scaled to milliseconds for Date, e.g. 1500000000
				// becomes 1500000000000. A missing key gives 0, which is the epoch.
				long dateline = object.optLong("dateline")*1000;
				photo.setType(object.optInt("type"));
				photo.setDate(new Date(dateline));
				photo.setUid(object.optInt("uid"));
				photo.setAvatar(object.optString("avatar"));
				photo.setLocation(object.optString("location"));
				photo.setActionId(object.optInt("actionid"));
				photo.setGender(object.optInt("gender"));
				photo.setNickname(object.optString("nickname"));
				photo.setAudioUrl(object.optString("audio_url"));
				photo.setNote(object.optString("note"));
				photo.setTags(object.optString("tags"));
				photo.setDuration(object.optInt("duration"));
				// Only the string returned by FeedItem.formatDuration is stored. The raw
				// media_duration number is not kept, and it is separate from the duration field
				// set just above.
				photo.setMediaDuration(FeedItem.formatDuration(object.optInt("media_duration")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return photo;
	}
	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
	}

	public void setGiftCount(int giftCount) {
		this.giftCount = giftCount;
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public int getDuration() {
		return duration;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public String getTags() {
		return tags;
	}
	public void setMediaDuration(String mediaDuration) {
		this.mediaDuration = mediaDuration;
	}
	public void setPid(int pid) {
		this.pid = pid;
	}
	/**
	 * Example: tags "trip" and note "hi" give "#trip#hi". Empty or null tags give the note alone.
	 * A null note would be appended as "null" after the tags, although fromJson stores "" rather
	 * than null for a missing note.
	 */
	public String getDisplayText() {
		String text;
		// TextUtils.isEmpty treats both null and "" as empty, so either case drops the '#'
		// wrapper.
		if(TextUtils.isEmpty(getTags()))
			text = note;
		else
			text = "#" + getTags()  + "#" + note;
		return text;
	}
	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}
	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}
	public String getAudioUrl() {
		return audioUrl;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}
	public int getPid() {
		return pid;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public String getUrl() {
		return url;
	}
	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}
	public void setActionId(int actionId) {
		this.actionId = actionId;
	}
	public String getBigUrl() {
		return bigUrl;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public int getPraiseNum() {
		return praiseNum;
	}
	public void setBigUrl(String bigUrl) {
		this.bigUrl = bigUrl;
	}
	public int getCommentNum() {
		return commentNum;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public int getUid() {
		return uid;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getAvatar() {
		return avatar;
	}
	public int getActionId() {
		return actionId;
	}
	public int getGender() {
		return gender;
	}
	public String getNickname() {
		return nickname;
	}
}
