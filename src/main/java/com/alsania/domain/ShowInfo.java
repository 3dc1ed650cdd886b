/*
 * Builds a ShowInfo profile from one flat JSON object string. It fills fields set through
 * Profile's setters (uid, nickname, avatar, gender) as well as its own, and packs the
 * photo-related keys into an AlbumPhoto kept in info. Most numeric keys arrive as strings and pass
 * through Integer.parseInt or Long.parseLong after an isNull check, so a key that is missing or
 * JSON null leaves its field at the default. Timestamps in seconds become Date objects. The
 * remaining members are plain getters and setters over these fields.
 */
package com.alsania.domain;

import java.util.Date;

import org.json.JSONObject;

public class ShowInfo extends Profile {

    private Date birthday;//出生日期
    private int totalRank;//总排名
    private int relation;//与当前用户的关系
    private String intro;//简介
    private String location;//位置信息
    private Date dateline;//时间
    private String winnerImage;//获奖图标
    private String actTitle;//活动名称
    private int totalPraiseNum;//总赞数
    /**
     * Filled from beautychange only when that key is present and not null.
     */
    private int beautyChange;

    private String levelUrl;
    private int roomId;
    private String mediaUrl;
    private int videoId;
    private String videoImage;
    private String videoUrl;
    private int type;

    private int isAnchor; //是否是主播
    private int isSubscribe;//关注状态
    /**
     * Unlike the flags above, this is read with optInt and assigned directly, so it is 0 when the
     * key is missing.
     */
    private int canSubscribe;

    private AlbumPhoto info;

    /**
     * Returns null only for null input. Once parsing starts, the object is returned even if an
     * exception stops it midway, keeping whatever was set before the failure. For example, invalid
     * JSON or a non-numeric uid yields a ShowInfo with every field at its default.
     */
    public static ShowInfo fromJson(String json) {
        // 检查json
        ShowInfo userInfo = null;
        if (json != null) {
            userInfo = new ShowInfo();
            try {
                JSONObject jo = new JSONObject(json);
                // A missing uid makes parseInt throw, which ends parsing before any other field is
                // set.
                userInfo.setUid(Integer.parseInt(jo.optString("uid")));
                userInfo.setRoomId(jo.optInt("roomid"));
                // mediaUrl is overwritten only when the key exists; otherwise it stays null.
                if (jo.has("media_url_android")) {
                    userInfo.setMediaUrl(jo.optString("media_url_android"));
                }
                if (!jo.isNull("username")) {
                    userInfo.setNickname(jo.optString("username"));
                }
                userInfo.setAvatar(jo.optString("avatar"));
                if (!jo.isNull("totalrank")) {
                    userInfo.setTotalRank(Integer.parseInt(jo.optString("totalrank")));
                }
                userInfo.setLocation(jo.optString("location"));
                if (!jo.isNull("gender")) {
                    userInfo.setGender(Integer.parseInt(jo.optString("gender")));
                }
                if (!jo.isNull("relation")) {
                    userInfo.setRelation(Integer.parseInt(jo.optString("relation")));
                }

                if (!jo.isNull("intro")) {
                    userInfo.setIntro(jo.optString("intro"));
                }

                // The value is in seconds, and multiplying by 1000 gives the milliseconds Date
                // expects. For example, 86400 becomes 86400000, one day after the epoch.
                if (!jo.isNull("birthday")) {
                    long birthday = Long.parseLong(jo.optString("birthday"));
                    userInfo.setBirthday(new Date(birthday * 1000));
                }
                if (!jo.isNull("intro")) {
                    userInfo.setIntro(jo.optString("intro"));
                }
                // dateline uses the same seconds-to-milliseconds conversion as birthday.
                if (!jo.isNull("dateline")) {
                    long dateline = Long.parseLong(jo.optString("dateline"));
                    userInfo.setDateline(new Date(dateline * 1000));
                }

                if (!jo.isNull("winner_image")) {
                    userInfo.setWinnerImage(jo.optString("winner_image"));
                }
                if (!jo.isNull("acttitle")) {
                    userInfo.setActTitle(jo.optString("acttitle"));
                }
                // The optional numeric keys from here on follow the same pattern: parseInt runs
                // only when isNull is false, so a present but non-numeric value throws and ends
                // parsing.
                if (!jo.isNull("totalpraisenum")) {
                    userInfo.setTotalPraiseNum(Integer.parseInt(jo.optString("totalpraisenum")));
                }
                if (!jo.isNull("isAnchor")) {
                    userInfo.setIsAnchor(Integer.parseInt(jo.optString("isAnchor")));
                }
                if (!jo.isNull("isSubscribe")) {
                    userInfo.setIsSubscribe(Integer.parseInt(jo.optString("isSubscribe")));
                }
                userInfo.canSubscribe = jo.optInt("canSubscribe");
                if (!jo.isNull("beautychange")) {
                    userInfo.setBeautyChange(Integer.parseInt(jo.optString("beautychange")));
                }
                // These type, video and level values use opt methods without checks, so missing
                // ones become 0 or an empty string. The video fields come from the vedio_ keys.
                userInfo.setType(jo.optInt("type"));
                userInfo.setVideoUrl(jo.optString("vedio_url"));
                userInfo.setVideoImage(jo.optString("vedio_image"));
                userInfo.setLevelUrl(jo.optString("level_url"));
                userInfo.setVideoId(jo.optInt("vedio_id"));

                // The AlbumPhoto is filled from keys of the same top-level object, not a nested
                // one. The owner_ keys give its uid, gender, nickname and avatar, and rid gives
                // its pid. It is attached only after every earlier step succeeds, so an exception
                // anywhere leaves info null.
                AlbumPhoto photo = new AlbumPhoto();
                if (!jo.isNull("owner_id")) {
                    photo.setUid(Integer.parseInt(jo.optString("owner_id")));
                }
                if (!jo.isNull("rid")) {
                    photo.setPid(Integer.parseInt(jo.optString("rid")));
                }
                if (!jo.isNull("big_url")) {
                    photo.setBigUrl(jo.optString("big_url"));
                }
                if (!jo.isNull("url")) {
                    photo.setUrl(jo.optString("url"));
                }
                if (!jo.isNull("praisenum")) {
                    photo.setPraiseNum(Integer.parseInt(jo.optString("praisenum")));
                }
                if (!jo.isNull("commentnum")) {
                    photo.setCommentNum(Integer.parseInt(jo.optString("commentnum")));
                }
                if (!jo.isNull("actionid")) {
                    photo.setActionId(Integer.parseInt(jo.optString("actionid")));
                }
                if (!jo.isNull("owner_gender")) {
                    photo.setGender(Integer.parseInt(jo.optString("owner_gender")));
                }
                if (!jo.isNull("owner_nickname")) {
                    photo.setNickname(jo.optString("owner_nickname"));
                }
                if (!jo.isNull("owner_avatar")) {
                    photo.setAvatar(jo.optString("owner_avatar"));
                }
                // audio_url, duration, note and tags are read without isNull checks and fall back
                // to an empty string or 0.
                photo.setAudioUrl(jo.optString("audio_url"));
                photo.setDuration(jo.optInt("duration"));
                photo.setNote(jo.optString("note"));
                photo.setTags(jo.optString("tags"));
                userInfo.setInfo(photo);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return userInfo;
    }

    public int getIsAnchor() {
        return isAnchor;
    }

    public void setIsAnchor(int isAnchor) {
        this.isAnchor = isAnchor;
    }

    public void setInfo(AlbumPhoto info) {
        this.info = info;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    /**
     * Holds the value fromJson read with optInt, so 0 means either the key was absent or the reply
     * sent 0.
     */
    public int getCanSubscribe() {
        return canSubscribe;
    }

    public int getIsSubscribe() {
        return isSubscribe;
    }

    public void setIsSubscribe(int isSubscribe) {
        this.isSubscribe = isSubscribe;
    }

    public void setLevelUrl(String levelUrl) {
        this.levelUrl = levelUrl;
    }

    public void setDateline(Date dateline) {
        this.dateline = dateline;
    }

    public String getLevelUrl() {
        return levelUrl;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getVideoImage() {
        return videoImage;
    }


    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public void setVideoImage(String videoImage) {
        this.videoImage = videoImage;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getIntro() {
        return intro;
    }

    public int getTotalRank() {
        return totalRank;
    }

    public void setTotalRank(int totalRank) {
        this.totalRank = totalRank;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getRelation() {
        return relation;
    }

    public void setTotalPraiseNum(int totalPraiseNum) {
        this.totalPraiseNum = totalPraiseNum;
    }

    public void setActTitle(String actTitle) {
        this.actTitle = actTitle;
    }

    public Date getDateline() {
        return dateline;
    }

    public void setBeautyChange(int beautyChange) {
        this.beautyChange = beautyChange;
    }

    public void setWinnerImage(String winnerImage) {
        this.winnerImage = winnerImage;
    }

    /**
     * Null when fromJson stopped on an exception before reaching setInfo.
     */
    public AlbumPhoto getInfo() {
        return info;
    }

    public int getTotalPraiseNum() {
        return totalPraiseNum;
    }

    public int getBeautyChange() {
        return beautyChange;
    }

}
