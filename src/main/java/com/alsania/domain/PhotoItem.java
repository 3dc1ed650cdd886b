package com.alsania.domain;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Serializable photo or audio entry parsed from JSON; dateline is stored in milliseconds.
 */
public class PhotoItem implements Serializable {
    private int photoId;
    private int ownerUid;
    private String ownerNickname;
    private int ownerGender;
    private int type;
    private String str1;
    private String str2;
    private String img1;
    private String photoBigUrl;
    private String audioUrl;//音频路径
    private int duration;
    private int praiseNum;//点赞数量
    private int isPraise;//是否点赞过
    private int commentNum;//评论数量
    private long dateline;//条目上传日期
    private int followUid;//用于关注的用户ID
    private String followAvatar;//用于关注的头像地址
    private String followNickname;//用于关注用户昵称
    private int relationUid;//被关注的用户ID
    private String relationAvatar;//被关注的用户头像
    private String tags;
    private String note;
    private int giftCount;

    /**
     * Returns null only for null input; on a parse failure the item is still returned, with any
     * fields set before the exception.
     */
    public static PhotoItem fromJson(String jsonString) {
        PhotoItem photoItem = null;
        if (jsonString != null) {
            photoItem = new PhotoItem();
            try {
                JSONObject jsonObject = new JSONObject(jsonString);

                photoItem.setFollowUid(jsonObject.optInt("follow_uid"));
                photoItem.setTags(jsonObject.optString("tags"));
                photoItem.setFollowAvatar(jsonObject.optString("follow_avatar"));
                photoItem.setFollowNickname(jsonObject.optString("follow_nickname"));
                photoItem.setRelationUid(jsonObject.optInt("relation_uid"));
                photoItem.setRelationAvatar(jsonObject.optString("relation_avatar"));
                photoItem.setStr1(jsonObject.optString("str1"));
                photoItem.setStr2(jsonObject.optString("str2"));
                photoItem.setImg1(jsonObject.optString("img1"));
                photoItem.setPhotoBigUrl(jsonObject.optString("photo_bigurl"));
                photoItem.setPhotoId(jsonObject.optInt("photo_id"));

                photoItem.setOwnerUid(jsonObject.optInt("owner_uid"));
                photoItem.setOwnerNickname(jsonObject.optString("owner_nickname"));
                photoItem.setOwnerGender(jsonObject.optInt("owner_gender"));
                photoItem.setPraiseNum(jsonObject.optInt("praise_num"));
                photoItem.setIsPraise(jsonObject.optInt("is_praise"));
                photoItem.setCommentNum(jsonObject.optInt("comment_num"));
                // The JSON dateline is in seconds and is scaled to milliseconds, e.g. 1000 becomes
                // 1000000.
                photoItem.setDateline(jsonObject.optLong("dateline") * 1000);
                photoItem.setType(jsonObject.optInt("type"));

                photoItem.setAudioUrl(jsonObject.optString("audio_url"));
                photoItem.setNote(jsonObject.optString("note"));
                photoItem.setDuration(jsonObject.optInt("duration"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return photoItem;
    }

    /**
     * Prefixes tags wrapped in '#', e.g. tags "a" and note "b" give "#a#b". A null note is
     * concatenated as the text "null" when tags are present.
     */
    public String getFormattedNote() {
        if (TextUtils.isEmpty(getTags())) {
            return note;
        } else {
            return "#" + getTags() + "#" + note;
        }
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public int getDuration() {
        return duration;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTags() {
        return tags;
    }

    public void setFollowUid(int followUid) {
        this.followUid = followUid;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getType() {
        return type;
    }

    public void setRelationUid(int relationUid) {
        this.relationUid = relationUid;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public void setFollowAvatar(String followAvatar) {
        this.followAvatar = followAvatar;
    }

    public int getFollowUid() {
        return followUid;
    }

    public void setOwnerUid(int ownerUid) {
        this.ownerUid = ownerUid;
    }

    public void setFollowNickname(String followNickname) {
        this.followNickname = followNickname;
    }

    public String getFollowAvatar() {
        return followAvatar;
    }

    public void setOwnerGender(int ownerGender) {
        this.ownerGender = ownerGender;
    }

    public void setRelationAvatar(String relationAvatar) {
        this.relationAvatar = relationAvatar;
    }

    public String getFollowNickname() {
        return followNickname;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public void setStr1(String str1) {
        this.str1 = str1;
    }

    public int getRelationUid() {
        return relationUid;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public void setStr2(String str2) {
        this.str2 = str2;
    }

    public String getRelationAvatar() {
        return relationAvatar;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setImg1(String img1) {
        this.img1 = img1;
    }

    public long getDateline() {
        return dateline;
    }

    public void setPhotoBigUrl(String photoBigUrl) {
        this.photoBigUrl = photoBigUrl;
    }

    public String getStr1() {
        return str1;
    }

    public void setOwnerNickname(String ownerNickname) {
        this.ownerNickname = ownerNickname;
    }

    public String getStr2() {
        return str2;
    }

    public String getImg1() {
        return img1;
    }

    public String getPhotoBigUrl() {
        return photoBigUrl;
    }

    public int getPhotoId() {
        return photoId;
    }

    public int getOwnerUid() {
        return ownerUid;
    }

    public String getOwnerNickname() {
        return ownerNickname;
    }

    public int getOwnerGender() {
        return ownerGender;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public int getCommentNum() {
        return commentNum;
    }
}
