/*
 * Holds one track's metadata and derives its local MP3 and lyric paths under PathConfig.baseDir in
 * an "mp3" folder; isDownloaded() only checks that the MP3 file exists.
 */
package com.alsania.ui.audio;

import com.alsania.utils.PathConfig;

import java.io.File;

/**
 * 音频音轨：比如一张专辑里就会有诸多音频音轨，每个音轨的相关信息，如歌名、歌手、专辑名等记录在这里
 */
public class AudioTrack {
    public String title;
    public String album;
    public String coverUrl;
    public String singer;
    public int index;
    public int duration;

    public String lyricUrl;

    /**
     * 获取音轨存放路径
     */
    public String getFilePath() {
        // Album "A", singer "S", title "T" and index 2 give baseDir +
        // "mp3/A#####S#####T#####2.mp3".
        return PathConfig.baseDir  + "mp3" + File.separator +
                album + "#####" + singer + "#####" + title + "#####" + index + ".mp3";
    }

    /**
     * 获取歌词存放路径
     */
    public String getLyricPath() {
        // Built from the title alone, so tracks sharing a title share one lyric file.
        return PathConfig.baseDir + "mp3" + File.separator + title + ".lrc";
    }

    /**
     * 判断音轨是否已经下载
     */
    public boolean isDownloaded() {
        return new File(getFilePath()).exists();
    }
}
