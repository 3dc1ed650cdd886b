/*
 * Holds one requested song entry and reads a list of them from the pointSongs array of a JSON
 * object.
 */
package com.alsania.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointSong {
    private String nickname;
    private String songName;
    private String dataline;
    private int status;

    /**
     * Always returns a list, empty when pointSongs is missing, not an array or empty; entries keep
     * array order, and absent keys become empty strings or 0.
     */
    public static ArrayList<PointSong> parseList(JSONObject json) {
        ArrayList<PointSong> list = new ArrayList<PointSong>();
        JSONArray songs = json.optJSONArray("pointSongs");
        if (songs != null && songs.length() > 0) {
            JSONObject song;
            for (int i = 0; i < songs.length(); i++) {
                PointSong ps = new PointSong();
                song = songs.optJSONObject(i);
                ps.songName = song.optString("songName");
                ps.nickname = song.optString("nickname");
                ps.dataline = song.optString("dataline");
                ps.status = song.optInt("status");
                list.add(ps);
            }
        }
        return list;
    }

    public String getDataline() {
        return dataline;
    }

    public String getNickname() {
        return nickname;
    }

    public int getStatus() {
        return status;
    }

    public String getSongName() {
        return songName;
    }
}
