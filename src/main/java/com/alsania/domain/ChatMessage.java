package com.alsania.domain;

import org.json.JSONObject;

/**
 * user message.
 */
public class ChatMessage {
    private double latitude;
    private double longitude;
    private String recipient;
    private String message;
    private int relation;
    private int type;
    private String name;
    private String url;

    public void setIsOfficial(String isOfficial) {
        this.isOfficial = isOfficial;
    }

    private long dateline;
    private String avatar;
    private int gender;
    private long sysDateline;
    private int duration;
    private String giftNote;
    private String thumbUrl;
    private String isOfficial;
    public String getGiftNote() {
        return giftNote;
    }


    public void setGiftNote(String giftNote) {
        this.giftNote = giftNote;
    }


    public String getThumbUrl() {
        return thumbUrl;
    }


    public int getDuration() {
        return duration;
    }


    public void setDuration(int duration) {
        this.duration = duration;
    }


    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }


    public long getDateline() {
        return dateline;
    }

    private String seq;

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getSeq() {
        return seq;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    private String messageKey;
    public String getMessageKey(){
        return messageKey;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public String getIsOfficial() {
        return  isOfficial;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public String getName() {
        return name;
    }


    public int getRelation() {
        return relation;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getUrl() {
        return url;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getGender() {
        return gender;
    }


    public String getMessage() {
        return message;
    }

    public void setSysDateline(long sysDateline) {
        this.sysDateline = sysDateline;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }


    public long getSysDateline() {
        return sysDateline;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Never returns null: null, empty or unparsable input yields a message with default fields. If
     * parsing fails midway, fields set before the failure keep their values.
     */
    public static ChatMessage fromJson(String jsonString) {
        ChatMessage message = new ChatMessage();

        if (jsonString != null && !jsonString.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);

                message.setAvatar(jsonObject.optString("avatar"));
                message.setSeq(jsonObject.optString("_seq"));
                // optDouble returns NaN, not 0, when the key is absent, so missing coordinates
                // read back as NaN.
                message.setLatitude(jsonObject.optDouble("latitude"));
                message.setLongitude(jsonObject.optDouble("longitude"));
                message.setMessage(jsonObject.optString("message"));
                message.setRelation(jsonObject.optInt("relation"));
                message.setType(jsonObject.optInt("type"));
                message.setName(jsonObject.optString("name"));
                message.setUrl(jsonObject.optString("url"));
                message.setDateline(jsonObject.optLong("dateline"));
                message.setSysDateline(jsonObject.optLong("sysdateline"));

                message.setGender(jsonObject.optInt("gender"));
                message.setDuration(jsonObject.optInt("duration"));
                message.setThumbUrl(jsonObject.optString("thumburl"));
                message.setGiftNote(jsonObject.optString("giftnote"));
                message.setRecipient(jsonObject.optString("to"));
                message.setIsOfficial(jsonObject.optString("isOfficial"));
                message.setMessageKey(jsonObject.optString("messageKey"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return message;
    }
}
