/*
 * Parses a contest entry from a JSON string, covering the entrant's profile, the upload limits,
 * vote figures and four nested lists. Each list element is handed to another parser:
 * FeedItem.fromJson for media, AlbumPhoto.fromJson for album, Friendship.parse for comment and
 * PartnerInfo.parse for voters. An element is added only when its parser returns non-null.
 * Everything is filled in a single pass inside one try, so the order of steps decides which fields
 * survive a failure.
 */
package com.alsania.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Contestant {
	private int aid;
	private String avatar;
	private String nickname;
	private int gender;
	private int status;
	/**
	 * These upload limits are public and are assigned directly in fromJson rather than through
	 * setters. Missing keys leave them 0.
	 */
	public int hasPhoto;
	public int hasVideo;
	public int maxPhotoNum;
	public int minPhotoNum;
	public int maxVideoNum;
	public int minVideoNum;
	public int maxVideoDuration;
	private Date birthday;
	private List<FeedItem> media;
	private String title;
	private String intro;
	private int voteId;
	private int totalVoteNum;
	private int rank;
	private String voteNumDesc;
	private List<AlbumPhoto> album;
	private List<Friendship> comments;
	private int commentNum;
	private int voteUserNum;
	private ArrayList<PartnerInfo> voters;
	
	/**
	 * Returns null only when jsonStr is null. Any exception is caught, and the object comes back
	 * with every field set before the failure point and defaults after it.
	 */
	public static Contestant fromJson(String jsonStr) {
		Contestant info = null;
		if (jsonStr != null) {
			info = new Contestant();
			try {
				JSONObject object = new JSONObject(jsonStr);
				info.setAid(object.optInt("aid"));
				info.setStatus(object.optInt("status"));
				info.setTitle(object.optString("title"));
				info.setAvatar(object.optString("avatar"));
				info.setNickname(object.optString("nickname"));
				info.setGender(object.optInt("gender"));
				info.hasPhoto = object.optInt("has_photo");
				info.hasVideo = object.optInt("has_video");
				info.maxPhotoNum = object.optInt("max_photo_num");
				info.maxVideoDuration = object.optInt("max_video_duration");
				info.maxVideoNum = object.optInt("max_video_num");
				info.minVideoNum = object.optInt("min_video_num");
				info.minPhotoNum = object.optInt("min_photo_num");

				// birthday is given in seconds and multiplied by 1000 for Date, e.g. 946684800
				// becomes 946684800000. An absent key gives a Date at the epoch.
				long birthday = object.optLong("birthday")*1000;
				info.setBirthday(new Date(birthday));
				info.setIntro(object.optString("intro"));
				info.setRank(object.optInt("rank"));
				info.setTotalVoteNum(object.optInt("totalvotenum"));
				info.setVoteNumDesc(object.optString("votenumdesc"));

				// Each list is created even when its key is absent, so a parse that gets past this
				// step stores an empty list rather than null. If an exception happens before a
				// list is set, that list stays null.
				List<FeedItem> media = new ArrayList<FeedItem>();
				JSONArray mediaArr = object.optJSONArray("media");
				if(mediaArr != null && mediaArr.length() > 0) {
					int len = mediaArr.length();
					for(int i=0;i<len;i++) {
						// optJSONObject returns null for an element that is not an object.
						// toString on it then throws NullPointerException, which the outer catch
						// absorbs, and every later field is left unset.
						FeedItem item = FeedItem.fromJson(mediaArr.optJSONObject(i).toString());
						if (item != null){
							media.add(item);
						}
					}
				}
				info.setMedia(media);
				List<AlbumPhoto> album = new ArrayList<AlbumPhoto>();
				JSONArray albumArr = object.optJSONArray("album");
				if(albumArr != null) {
					int len = albumArr.length();
					for(int i=0;i<len;i++) {
						AlbumPhoto photo = AlbumPhoto.fromJson(albumArr.optJSONObject(i).toString());
						if (photo != null){
							album.add(photo);
						}
					}
				}
				info.setAlbum(album);
				info.setCommentNum(object.optInt("commentnum"));
				List<Friendship> comments = new ArrayList<>();
				JSONArray comment = object.optJSONArray("comment");
				if (comment != null){
					int len = comment.length();
					for (int i = 0; i < len ; i ++){
						Friendship comments1 = Friendship.parse(comment.optJSONObject(i).toString());
						if (comments1 != null){
							comments.add(comments1);
						}
					}
				}
				info.setComments(comments);
				info.setVoteUserNum(object.optInt("voteusernum"));
				ArrayList<PartnerInfo> pinfo = new ArrayList<>();
				JSONArray pinfoArray = object.optJSONArray("voters");
				if (pinfoArray != null){
					int len = pinfoArray.length();
					for (int i = 0; i < len ; i ++){
						PartnerInfo parse = PartnerInfo.parse(pinfoArray.optJSONObject(i).toString());
						if (parse != null){
							pinfo.add(parse);
						}
					}
				}
				info.setVoters(pinfo);
				// voteId is read last, so any exception in the list loops above leaves it at 0.
				info.setVoteId(object.optInt("voteid"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return info;
	}
	public void setAid(int aid) {
		this.aid = aid;
	}
	public void setVoters(ArrayList<PartnerInfo> voters) {
		this.voters = voters;
	}
	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}
	public void setAlbum(List<AlbumPhoto> album) {
		this.album = album;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setVoteNumDesc(String voteNumDesc) {
		this.voteNumDesc = voteNumDesc;
	}
	public void setComments(List<Friendship> comments) {
		this.comments = comments;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setMedia(List<FeedItem> media) {
		this.media = media;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setTotalVoteNum(int totalVoteNum) {
		this.totalVoteNum = totalVoteNum;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}
	public void setVoteUserNum(int voteUserNum) {
		this.voteUserNum = voteUserNum;
	}
	public void setVoteId(int voteId) {
		this.voteId = voteId;
	}
	
}
