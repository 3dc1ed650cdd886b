package com.alsania.domain;

import java.io.Serializable;
import java.util.Formatter;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Feed entry parsed from one JSON object; equals and hashCode use only category, dateline,
 * imageUrl, mid, note and url, so items differing only in counts, tags or author still compare
 * equal.
 */
public class FeedItem implements Serializable {
    /**
     * Shared static state: formatDuration replaces both fields on every call, so concurrent calls
     * from several threads can interleave on them.
     */
    private static Formatter formatter;
    private static StringBuilder builder;
    private int category;
    private long dateline;
    private String imageUrl;
    private int mid;
    private String note;
    private String url;
    private String tags;
    private String durationText;
    private int praiseNum;
    private int commentNum;
    private String nickname;
    private String avatar;
    private int uid;
    private int actionId;
    private int gender;

	/**
	 * Returns null for a null input. Malformed JSON is printed and swallowed, so the result is
	 * null if the object could not be parsed, and absent keys fall back to 0 or "" through the
	 * opt* calls.
	 */
	public static FeedItem fromJson(String jsonString) {
        FeedItem feedItem = null;

        if (jsonString != null) {
            try {
                JSONObject json = new JSONObject(jsonString);

                feedItem = new FeedItem();

                feedItem.setCategory(json.optInt("category"));
                feedItem.setMid(json.optInt("mid"));
                feedItem.setNote(json.optString("note"));
                // the image url may come under either key

                if (!json.isNull("imageurl")) {

                    // set image url
                    String imageUrl = json.optString("imageurl");

                    feedItem.setImageUrl(imageUrl);
                } else if (!json.isNull("image_url")) {
                    // set image url
                    String imageUrl = json.optString("image_url");

                    feedItem.setImageUrl(imageUrl);
                }
                feedItem.setDateline(json.optLong("dateline"));
                feedItem.setUrl(json.optString("url"));
                feedItem.setTags(json.optString("tags"));

                // set duration
                feedItem.setDurationText(
                        formatDuration(json.optInt("duration")));
                // set praise
                feedItem.setPraiseNum(json.optInt("praisenum"));

                // set comment
                feedItem.setCommentNum(json.optInt("commentnum"));

                feedItem.setUid(json.optInt("uid"));
                feedItem.setAvatar(json.optString("avatar"));
                feedItem.setGender(json.optInt("gender"));
                feedItem.setNickname(json.optString("nickname"));
                feedItem.setActionId(json.optInt("actionid"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return feedItem;
    }

    /**
     * format duration
     */
    public static String formatDuration(int durationInSeconds) {
        // A fresh builder and formatter per call means the setLength(0) below only clears an
        // already empty builder.
        builder = new StringBuilder();
        formatter = new Formatter(builder, Locale.getDefault());

        // Negative input yields negative parts from Java's remainder, e.g. -5 gives seconds -5.
        int seconds = durationInSeconds % 60;
        int minutes = (durationInSeconds / 60) % 60;
        // Hours are not wrapped at 24, so 90000 seconds gives "25:00:00".
        int hours = durationInSeconds / 3600;

        builder.setLength(0);

        // hh:mm:ss
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds)
                    .toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        FeedItem other = (FeedItem) obj;
        if (category != other.category)
            return false;
        if (dateline != other.dateline)
            return false;
        if (imageUrl == null) {
            if (other.imageUrl != null)
                return false;
        } else if (!imageUrl.equals(other.imageUrl))
            return false;
        if (mid != other.mid)
            return false;
        if (note == null) {
            if (other.note != null)
                return false;
        } else if (!note.equals(other.note))
            return false;
        if (url == null) {
            if (other.url != null)
                return false;
        } else if (!url.equals(other.url))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + category;
        // Folds the 64-bit dateline into 32 bits by XOR of its high and low halves, matching
        // Long.hashCode.
        result = prime * result + (int) (dateline ^ (dateline >>> 32));
        result = prime * result
                + ((imageUrl == null) ? 0 : imageUrl.hashCode());
        result = prime * result + mid;
        result = prime * result + ((note == null) ? 0 : note.hashCode());
        result = prime * result + ((url == null) ? 0 : url.hashCode());
        return result;
    }
}
