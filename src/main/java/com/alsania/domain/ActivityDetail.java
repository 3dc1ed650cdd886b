/*
 * Builds an activity's detail, including its partner list, from a JSON string. parse creates the
 * object, copies scalar keys through setters or straight into the public media limit fields, then
 * turns each element of the partner array into a ShowInfo. Every step runs in one try block, so a
 * failure keeps whatever was already assigned.
 */
package com.alsania.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityDetail implements Serializable {

    private List<ShowInfo> partners;
    private int joinId;
    private int status;
    private int aid;
    private String title;
    private String image;
    private String ruleUrl;
    private int joinFlag;
    private int joinType;

    /**
     * These media limits are public and written directly by parse; keys absent from the JSON leave
     * them at 0.
     */
    public int hasVideo;
    public int hasPhoto;
    public int maxVideoNum;
    public int maxPhotoNum;
    public int maxVideoDuration;
    public int minPhotoNum;
    public int minVideoNum;

    private String noActDetail;

    /**
     * Returns null only when content is null; unparsable text still returns a new ActivityDetail
     * whose fields keep their defaults.
     */
    public static ActivityDetail parse(String content) {
        ActivityDetail ad = null;
        if (content != null) {
            ad = new ActivityDetail();
            try {
                JSONObject json = new JSONObject(content);
                ad.setAid(json.optInt("aid"));
                ad.setStatus(json.optInt("status"));
                ad.setTitle(json.optString("title"));
                ad.setJoinId(json.optInt("joinid"));
                ad.setImage(json.optString("image"));
                ad.setRuleUrl(json.optString("ruleurl"));
                ad.setJoinFlag(json.optInt("joinflag"));
                ad.setJoinType(json.optInt("jointype"));
                ad.hasPhoto = json.optInt("has_photo");
                ad.hasVideo = json.optInt("has_video");
                ad.maxPhotoNum = json.optInt("max_photo_num");
                ad.maxVideoDuration = json.optInt("max_video_duration");
                ad.maxVideoNum = json.optInt("max_video_num");
                ad.minVideoNum = json.optInt("min_video_num");
                ad.minPhotoNum = json.optInt("min_photo_num");

                // isNull is true both for a missing key and for JSON null, so in either case the
                // setter is not called and noActDetail stays null.
                if (!json.isNull("no_act_detail")) {
                    ad.setNoActDetail(json.optString("no_act_detail"));
                }

                // The list is assigned only after the loop finishes, so an exception inside it
                // leaves partners null; if partner holds something other than an array,
                // optJSONArray returns null and an empty list is assigned.
                if (!json.isNull("partner")) {
                    List<ShowInfo> partners = new ArrayList<ShowInfo>();
                    JSONArray jPartners = json.optJSONArray("partner");
                    if (jPartners != null) {
                        for (int i = 0; i < jPartners.length(); i++) {
                            JSONObject jPartner = jPartners.optJSONObject(i);
                            if (jPartner.toString() != null) {
                                ShowInfo info = new ShowInfo();
                                info.setUid(jPartner.optInt("uid"));

                                // Nickname and winner image setters are called only when the key
                                // is present and not JSON null; avatar is always set, as an empty
                                // string when absent.
                                if (!jPartner.isNull("nickname")) {
                                    info.setNickname(jPartner.optString("nickname"));
                                }

                                info.setAvatar(jPartner.optString("avatar"));
                                if (!jPartner.isNull("winner_image")) {
                                    info.setWinnerImage(jPartner.optString("winner_image"));
                                }
                                partners.add(info);
                            }
                        }
                    }
                    ad.setPartners(partners);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ad;
    }

    public void setJoinType(int joinType) {
        this.joinType = joinType;
    }

    public void setPartners(List<ShowInfo> partners) {
        this.partners = partners;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setJoinId(int joinId) {
        this.joinId = joinId;
    }

    public void setRuleUrl(String ruleUrl) {
        this.ruleUrl = ruleUrl;
    }

    public void setJoinFlag(int joinFlag) {
        this.joinFlag = joinFlag;
    }

    public void setNoActDetail(String noActDetail) {
        this.noActDetail = noActDetail;
    }
}
