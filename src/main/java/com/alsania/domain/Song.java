/*
 * Builds Song objects from the songs array of a JSON object, each with a name, an original singer
 * and an id.
 */
package com.alsania.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Song {

    private String songName;
    private String originalSinger;
    private int songId;


    /**
     * jsonObject must be non-null. A missing or empty songs array gives an empty list, and every
     * element must be a JSON object.
     */
    public static ArrayList<Song> parseList(JSONObject jsonObject) {
        ArrayList<Song> songs = new ArrayList<Song>();
        JSONArray songArray = jsonObject.optJSONArray("songs");
        if (songArray != null && songArray.length() > 0) {
            for (int i = 0; i < songArray.length(); i++) {
                Song song = new Song();
                JSONObject obj = songArray.optJSONObject(i);
                song.songName = obj.optString("songName");
                song.originalSinger = obj.optString("originalSinger");
                // Fields are set directly because the class has no setters; songId comes from the
                // plain id key.
                song.songId = obj.optInt("id");
                songs.add(song);
            }
        }

        return songs;
    }

    public int getSongId() {
        return songId;
    }

    public String getOriginalSinger() {
        return originalSinger;
    }

    public String getSongName() {
        return songName;
    }

}
