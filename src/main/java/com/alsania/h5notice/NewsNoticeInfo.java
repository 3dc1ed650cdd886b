/*
 * Holds one notice's page address, location, valid time, closeable flag, countdown and a list of
 * VersionDTO entries, all behind getters with no setters. toString prints only the address, the
 * location and the valid time.
 */
package com.alsania.h5notice;

import java.util.List;

/**
 * H5 通知 (read by Gson from the pushed notice and from the saved list)
 */
public class NewsNoticeInfo {

    private String h5url;
    private String location;
    private int validTime;
    private boolean closeable;
    private int countDownTime;
    private List<VersionDTO> version;

    public String getH5url() {
        return h5url;
    }

    public String getLocation() {
        return location;
    }

    public int getValidTime() {
        return validTime;
    }

    public boolean isCloseable() {
        return closeable;
    }

    public int getCountDownTime() {
        return countDownTime;
    }

    public List<VersionDTO> getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "NewsNoticeInfo{h5url=" + h5url + ", location=" + location + ", validTime=" + validTime + "}";
    }

    /**
     * Keeps andvermin and andvermax as plain strings; nothing here parses or compares them.
     */
    public static class VersionDTO {
        private String andvermin;
        private String andvermax;

        public String getAndvermin() {
            return andvermin;
        }

        public String getAndvermax() {
            return andvermax;
        }
    }
}
