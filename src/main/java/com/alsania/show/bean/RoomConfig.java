/*
 * Parses a room's configuration from JSON text into one serializable object: live status, server
 * ip, port and domain, a chest URL, an optional theme and an optional list of bubble settings.
 * parseRoomConfig creates the object as soon as the text parses and then fills it field by field.
 * If a later step throws, the partly filled object is still returned. Null input, or text that is
 * not a JSON object, gives null. Theme and bubbles stay null unless their JSON parts are present,
 * and bubbles also stays null for an empty array.
 */
package com.alsania.show.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 房间配置
 */
public class RoomConfig implements Serializable {
    public static RoomConfig parseRoomConfig(String result) {
        RoomConfig roomConfig = null;
        if (result != null) {
            try {
                JSONObject object = new JSONObject(result);
                // The object is created only after the text parses, so a parse failure leaves the
                // result null rather than an empty config.
                roomConfig = new RoomConfig();

                roomConfig.setLiveStatus(object.optInt("live_status"));

                //服务器地址
                roomConfig.setShallServIp(object.optString("shall_serv_ip"));

                //服务器端口
                roomConfig.setShallServPort(object.optInt("shall_serv_port"));

                //服务器域名
                roomConfig.setShallServDomain(object.optString("shall_serv_domain"));

                // 宝箱接口地址
                roomConfig.setChestRsUrl(object.optString("chest_rs_url"));

                // 房间主题
                JSONObject roomTheme = object.optJSONObject("roomTheme");
                if (roomTheme != null) {
                    RoomTheme theme = new RoomTheme();
                    theme.setTheme(roomTheme.optString("theme"));
                    theme.setSpineMap(roomTheme.optString("spineMap"));
                    roomConfig.setRoomTheme(theme);
                }

                // 气泡配置
                JSONArray array = object.optJSONArray("bubbles");
                if (array != null && array.length() > 0) {
                    ArrayList<BubbleInfo> bubbles = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        BubbleInfo bubble = new BubbleInfo();
                        JSONObject bubbleObj = array.optJSONObject(i);
                        // A non-object element makes bubbleObj null and this read throws; that
                        // ends the whole loop in the catch, and bubbles is left unset.
                        bubble.show = bubbleObj.optInt("show");
                        bubble.type = bubbleObj.optInt("type");
                        bubble.countDown = bubbleObj.optInt("countDown");
                        bubble.background = bubbleObj.optString("bg");
                        bubbles.add(bubble);
                    }
                    // The list is set only after every element has been read, so callers see
                    // either the full list or no list.
                    roomConfig.setBubbles(bubbles);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return roomConfig;
    }

    /**
     * One bubble setting: type, show and countDown are ints read with optInt, and background comes
     * from the "bg" key.
     */
    public static class BubbleInfo implements Serializable {
        public int type;
        public int show;
        public int countDown;
        public String background;
    }

    /**
     * Theme name and spineMap text, both stored as read.
     */
    public static class RoomTheme implements Serializable {
        private String theme;
        private String spineMap;

        public String getTheme() {
            return theme;
        }

        public void setTheme(String theme) {
            this.theme = theme;
        }

        public String getSpineMap() {
            return spineMap;
        }

        public void setSpineMap(String spineMap) {
            this.spineMap = spineMap;
        }
    }

    private int liveStatus;

    /**
     * The server address comes in three parts. The parser fills all three, and each becomes an
     * empty string or 0 when its key is missing.
     */
    private String shallServIp;
    private int shallServPort;
    private String shallServDomain;

    private String chestRsUrl;

    private RoomTheme roomTheme;

    private ArrayList<BubbleInfo> bubbles;

    public RoomTheme getRoomTheme() {
        return this.roomTheme;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    public void setRoomTheme(RoomTheme theme) {
        this.roomTheme = theme;
    }

    public void setBubbles(ArrayList<BubbleInfo> bubbles) {
        this.bubbles = bubbles;
    }

    public int getLiveStatus() {
        return this.liveStatus;
    }

    public void setShallServIp(String shallServIp) {
        this.shallServIp = shallServIp;
    }

    public void setShallServPort(int shallServPort) {
        this.shallServPort = shallServPort;
    }

    public String getShallServIp() {
        return this.shallServIp;
    }

    public void setShallServDomain(String shallServDomain) {
        this.shallServDomain = shallServDomain;
    }

    public int getShallServPort() {
        return this.shallServPort;
    }

    public void setChestRsUrl(String chestRsUrl) {
        this.chestRsUrl = chestRsUrl;
    }

    public String getChestRsUrl() {
        return this.chestRsUrl;
    }

    public ArrayList<BubbleInfo> getBubbles() {
        return this.bubbles;
    }
}
