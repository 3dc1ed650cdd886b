/*
 * Maps one photo comment from JSON text into a PhotoComment, which extends Profile and adds
 * comment, photo, owner, audio and video fields. parse reads the guarded keys first, converting
 * numeric ones from their string form, then reads the unguarded media keys. A failure stops
 * parsing at that key, so the order of the reads decides which fields get filled, and callers get
 * the same object back whether parsing completes or not.
 */
package com.alsania.domain;

import org.json.JSONObject;

public class PhotoComment extends Profile {
    private int commentId;
    private int commentNum;
    private int photoId;
    private String note;
    private String tags;
    private String photoUrl;
    private String photoBigUrl;
    private int praiseNum;
    private int authorUid;
    private int isPraise;
    private String authorNickname;
    private String authorAvatar;
    private int ownerUid;
    private int ownerGender;
    private int relation;
    private String ownerNickname;
    private String ownerAvatar;
    private String audioUrl;
    private int duration;
    private int type;
    private String videoUrl;
    private String videoImage;
    private int videoId;
    private String comment;
    private String targetNickname;


    /**
     * Returns the is_praise flag as parsed; it stays 0 when the key is absent or null.
     */
    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getOwnerGender() {
        return ownerGender;
    }

    public void setOwnerGender(int ownerGender) {
        this.ownerGender = ownerGender;
    }

    /**
     * Returns null only for null input. Otherwise a PhotoComment is created before parsing, so
     * malformed JSON yields an object with every field at its default.
     */
    public static PhotoComment parse(String json) {
        if (json == null) return null;
        PhotoComment photoComment = new PhotoComment();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // isNull is true for both a missing key and an explicit JSON null, so either case
            // leaves the field untouched: 0 for ints, null for strings.
            if (!jsonObject.isNull("a_uid")) {
                // Numeric values go through optString and then parseInt, so both 12 and "12" give
                // 12, while "", "1.5" or "abc" throw and are caught below.
                photoComment.setAuthorUid(Integer.parseInt(jsonObject.optString("a_uid")));
            }
            if (!jsonObject.isNull("a_avatar")) {
                photoComment.setAuthorAvatar(jsonObject.optString("a_avatar"));
            }
            if (!jsonObject.isNull("a_nickname")) {
                photoComment.setAuthorNickname(jsonObject.optString("a_nickname"));
            }
            if (!jsonObject.isNull("b_nickname")) {
                photoComment.setTargetNickname(jsonObject.optString("b_nickname"));
            }
            if (!jsonObject.isNull("comment")) {
                photoComment.setComment(jsonObject.optString("comment"));
            }
            if (!jsonObject.isNull("comment_id")) {
                // A failed parse here ends parsing. For example, with comment_id "x", the author
                // fields, the target nickname and the comment are set, but photo_id and every key
                // after it keep their defaults.
                photoComment.setCommentId(Integer.parseInt(jsonObject.optString("comment_id")));
            }
            if (!jsonObject.isNull("photo_id")) {
                photoComment.setPhotoId(Integer.parseInt(jsonObject.optString("photo_id")));
            }
            if (!jsonObject.isNull("photo_url")) {
                photoComment.setPhotoUrl(jsonObject.optString("photo_url"));
            }
            if (!jsonObject.isNull("photo_bigurl")) {
                photoComment.setPhotoBigUrl(jsonObject.optString("photo_bigurl"));
            }
            if (!jsonObject.isNull("praise_num")) {
                photoComment.setPraiseNum(Integer.parseInt(jsonObject.optString("praise_num")));
            }
            if (!jsonObject.isNull("comment_num")) {
                photoComment.setCommentNum(Integer.parseInt(jsonObject.optString("comment_num")));
            }
            if (!jsonObject.isNull("owner_uid")) {
                photoComment.setOwnerUid(Integer.parseInt(jsonObject.optString("owner_uid")));
            }
            if (!jsonObject.isNull("owner_avatar")) {
                photoComment.setOwnerAvatar(jsonObject.optString("owner_avatar"));
            }
            if (!jsonObject.isNull("owner_nickname")) {
                photoComment.setOwnerNickname(jsonObject.optString("owner_nickname"));
            }
            if (!jsonObject.isNull("owner_gender")) {
                // owner_gender follows the same string-then-parseInt path as the ids, so a
                // non-numeric gender also stops the remaining fields from being read.
                photoComment.setOwnerGender(Integer.parseInt(jsonObject.optString("owner_gender")));
            }
            if (!jsonObject.isNull("is_praise")) {
                photoComment.setIsPraise(Integer.parseInt(jsonObject.optString("is_praise")));
            }
            if (!jsonObject.isNull("relation")) {
                photoComment.setRelation(Integer.parseInt(jsonObject.optString("relation")));
            }
            // From here on, keys are read without isNull guards. Missing strings become empty
            // strings rather than null, and optInt gives 0 for a missing or non-numeric value
            // instead of throwing.
            photoComment.setAudioUrl(jsonObject.optString("audio_url"));
            photoComment.setNote(jsonObject.optString("note"));
            photoComment.setTags(jsonObject.optString("tags"));
            photoComment.setDuration(jsonObject.optInt("duration"));
            photoComment.setType(jsonObject.optInt("type"));
            // The three video fields read keys spelled vedio_url, vedio_image and vedio_id; JSON
            // that uses other spellings leaves them empty or 0.
            photoComment.setVideoUrl(jsonObject.optString("vedio_url"));
            photoComment.setVideoImage(jsonObject.optString("vedio_image"));
            photoComment.setVideoId(jsonObject.optInt("vedio_id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned even after a caught exception, so callers cannot tell a partial parse from a
        // full one by the result alone.
        return photoComment;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public String getVideoImage() {
        return videoImage;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getType() {
        return type;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setVideoImage(String videoImage) {
        this.videoImage = videoImage;
    }

    /**
     * Returns an empty string, not null, when audio_url was missing, because that key is read with
     * optString and no guard.
     */
    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAuthorUid(int authorUid) {
        this.authorUid = authorUid;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTags() {
        return tags;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public void setAuthorAvatar(String authorAvatar) {
        this.authorAvatar = authorAvatar;
    }

    /**
     * Returns 0 when a_uid was absent, null or failed to parse.
     */
    public int getAuthorUid() {
        return authorUid;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setAuthorNickname(String authorNickname) {
        this.authorNickname = authorNickname;
    }

    /**
     * Null when a_avatar was absent or null, since that key is guarded by isNull.
     */
    public String getAuthorAvatar() {
        return authorAvatar;
    }

    public void setOwnerUid(int ownerUid) {
        this.ownerUid = ownerUid;
    }

    public void setTargetNickname(String targetNickname) {
        this.targetNickname = targetNickname;
    }

    public String getAuthorNickname() {
        return authorNickname;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getTargetNickname() {
        return targetNickname;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getComment() {
        return comment;
    }

    public void setPhotoBigUrl(String photoBigUrl) {
        this.photoBigUrl = photoBigUrl;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setOwnerAvatar(String ownerAvatar) {
        this.ownerAvatar = ownerAvatar;
    }

    public int getPhotoId() {
        return photoId;
    }

    public void setOwnerNickname(String ownerNickname) {
        this.ownerNickname = ownerNickname;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    /**
     * Null when photo_bigurl was absent, or when a numeric field read before it failed to parse.
     */
    public String getPhotoBigUrl() {
        return photoBigUrl;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    /**
     * 0 when comment_num was absent, non-numeric, or skipped because of an earlier parse failure.
     */
    public int getCommentNum() {
        return commentNum;
    }

    public int getOwnerUid() {
        return ownerUid;
    }

    public String getOwnerNickname() {
        return ownerNickname;
    }

}
