/*
 * Derives a level progress bar from a JSON level object, or returns null for a null object. parse
 * reads the current-level and next-level scores and the remaining score, turns them into a
 * fraction and a comma-grouped text, and keeps the image URLs, the source object and the type
 * passed in. formatWithCommas repeats the grouping logic used for currency amounts.
 */
package com.alsania.show.bean;

import android.text.TextUtils;

import org.json.JSONObject;

public class LevelInfo {
    private String image;
    private float progress;
    private String nextImage;
    private JSONObject source;
    private String shortScoreText;
    private PersonalItems.ItemType type;

    /**
     * parse takes the type directly and does not read this array.
     */
    public static final PersonalItems.ItemType[] types = new PersonalItems.ItemType[]{
            PersonalItems.ItemType.LEVEL_USER,
            PersonalItems.ItemType.LEVEL_ANCHOR,
            PersonalItems.ItemType.FLOWER_ANCHOR,
            PersonalItems.ItemType.FLOWER_USER
    };

    public static LevelInfo parse(PersonalItems.ItemType type, JSONObject info) {
        LevelInfo progressInfo = null;
        if (info != null) {
            progressInfo = new LevelInfo();
            int thisLevel = info.optInt("score");
            int nextLevel = info.optInt("score_up");
            int shortScore = info.optInt("short_score");
            // baseline is the score span of the level; shortScore is then rewritten from the
            // remaining score to the score already gained. Example: score 1000, score_up 3000 and
            // short_score 500 give a baseline of 2000, 1500 gained and a progress of 0.75.
            int baseline = nextLevel - thisLevel;
            shortScore = baseline - shortScore;
            // The cast before dividing keeps the fraction, where integer division would give 0 for
            // any value under 1. When the gained score is 0 or less, progress is 0 and baseline is
            // never used as a divisor.
            float progress = shortScore > 0 ? (float) shortScore / baseline : 0;
            progressInfo.setProgress(progress);
            // baseline - shortScore undoes the rewrite, so the text shows the remaining score,
            // "500" in the example above.
            progressInfo.setShortScoreText(formatWithCommas(baseline - shortScore));
            progressInfo.setImage(info.optString("image"));
            progressInfo.setNextImage(info.optString("next_image"));
            progressInfo.setSource(info);
            progressInfo.setType(type);
        }
        return progressInfo;
    }

    private static String formatWithCommas(int value) {
        String result = "";
        String input = String.valueOf(value);
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        String str_reverse = new StringBuffer(input).reverse().toString();
        int round = 0;
        if (str_reverse.length() % 3 == 0) {
            round = str_reverse.length() / 3;
        } else {
            round = str_reverse.length() / 3 + 1;
        }
        if (str_reverse.length() >= 3) {
            for (int i = 0; i < round; i++) {
                if (i < round - 1) {
                    result += (str_reverse.substring(i * 3, (i + 1) * 3)) + ",";
                } else {
                    result += str_reverse.substring(i * 3);
                }
            }
            str_reverse = result;
        }
        return new StringBuffer(str_reverse).reverse().toString();
    }

    public String getImage() {
        return image;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setType(PersonalItems.ItemType type) {
        this.type = type;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setSource(JSONObject source) {
        this.source = source;
    }

    public String getNextImage() {
        return nextImage;
    }

    public void setNextImage(String nextImage) {
        this.nextImage = nextImage;
    }

    public float getProgress() {
        return progress;
    }

    public void setShortScoreText(String shortScoreText) {

        this.shortScoreText = shortScoreText;
    }

    public String getShortScoreText() {
        return shortScoreText;
    }

    public JSONObject getSource() {
        return source;
    }
}
