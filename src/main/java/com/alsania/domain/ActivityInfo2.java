/*
 * Builds a serializable activity record from a JSON string: fromJson parses the text once and
 * copies each key into a field through the matching setter. Missing keys become 0 or an empty
 * string, because the opt accessors are used throughout.
 */
package com.alsania.domain;

import java.io.Serializable;

import org.json.JSONObject;

public class ActivityInfo2 implements Serializable {
    private int actId;                  //话题ID
    private int status;                     //话题状态
    private int posterId;                   //话题发起者ID
    private String image;                   //图片
    private int uid;                        //用户ID
    private String refHtml;             //详细页面
    private String refTitle;                //参与页面
    private int type;                       //类型
    private String avatar;              //头像

    /**
     * Returns null only when jsonStr is null. Otherwise it returns a new object even if parsing
     * fails part way. Fields set before the exception keep their values and the rest stay 0 or
     * null, so malformed JSON yields an all-default object.
     */
    public static ActivityInfo2 fromJson(String jsonStr) {
        ActivityInfo2 activity = null;
        if (jsonStr != null) {
            activity = new ActivityInfo2();
            try {
                JSONObject object = new JSONObject(jsonStr);
                activity.setActId(object.optInt("act_id"));
                activity.setStatus(object.optInt("status"));
                activity.setPosterId(object.optInt("poster_id"));
                activity.setUid(object.optInt("uid"));
                activity.setImage(object.optString("image"));
                activity.setRefTitle(object.optString("ref_title"));
                // optString gives "" for a missing key, so split never sees null. "".split("#")
                // yields [""], so split[0] is then "".
                String info = object.optString("ref_html");
                String[] split = info.split("#");
                // Only the text before the first '#' is kept, e.g. "page.html#part" becomes
                // "page.html". A value made only of '#' characters splits to an empty array, so
                // split[0] throws and the catch leaves type and avatar unset.
                activity.setRefHtml(split[0]);
                activity.setType(object.optInt("type"));
                activity.setAvatar(object.optString("avatar"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return activity;
    }

    public void setActId(int actId) {
        this.actId = actId;
    }

    public void setPosterId(int posterId) {
        this.posterId = posterId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setRefTitle(String refTitle) {
        this.refTitle = refTitle;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setRefHtml(String refHtml) {
        this.refHtml = refHtml;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

}
