/*
 * Holds one audio chat message that fromJson builds from a JSON object, mapping keys such as
 * "to_uid", "thumburl", "audiourl" and "msgid" onto the fields through setters. Equality and
 * hashing use msgId alone, so two messages with the same id count as one in sets and maps whatever
 * their other fields hold.
 */
package com.alsania.show.bean;

import org.json.JSONObject;

public class AudioMessage {
    private int subtype;
    private String message;
    private int toUid;
    private String toNickname;
    private int duration;
    private String thumbUrl;
    private String bigUrl;
    private int msgId;
    private String audioUrl;

    /**
     * Returns null for a null object. Otherwise every field is set, and a missing key gives 0 for
     * a number and an empty string for text.
     */
    public static AudioMessage fromJson(JSONObject object) {
        AudioMessage message = null;
        if (object != null) {
            message = new AudioMessage();
            message.setSubtype(object.optInt("subtype"));
            message.setMessage(object.optString("message"));
            message.setToUid(object.optInt("to_uid"));
            message.setToNickname(object.optString("to_nickname"));
            message.setThumbUrl(object.optString("thumburl"));
            message.setBigUrl(object.optString("bigurl"));
            message.setAudioUrl(object.optString("audiourl"));
            message.setDuration(object.optInt("duration"));
            message.setMsgId(object.optInt("msgid"));
        }
        return message;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setToUid(int toUid) {
        this.toUid = toUid;
    }

    public void setToNickname(String toNickname) {
        this.toNickname = toNickname;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public void setBigUrl(String bigUrl) {
        this.bigUrl = bigUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null)
            return false;
        if (getClass() != object.getClass())
            return false;

        AudioMessage other = (AudioMessage) object;
        // Only msgId is compared, so messages that differ in text or URLs but share an id are
        // equal. hashCode uses the same field, which keeps equal objects at equal hashes.
        if (msgId == other.msgId)
            return true;
        else
            return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For msgId 5 the hash is 31 * 1 + 5 = 36.
        result = prime * result + msgId;
        return result;
    }
}
