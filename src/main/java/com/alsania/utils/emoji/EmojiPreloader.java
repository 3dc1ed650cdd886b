/*
 * For every emoji code in the text, downloads its animated image into the cache if missing. This
 * runs on the calling thread, and the first exception is logged and ends the loop.
 */
package com.alsania.utils.emoji;

import java.util.regex.Matcher;

public class EmojiPreloader extends EmojiBase {

    public static void prefetch(CharSequence charSequence) {
        initPattern();
        if (charSequence == null || charSequence.toString().equals("") || emojiPattern == null) {
            return;
        }
        try {
            Matcher codeMatcher = emojiPattern.matcher(charSequence);
            while (codeMatcher.find()) {
                String code = codeMatcher.group();
                String dynUrl = EmojiCache.dynamicUrls.get(code);
                EmojiCache.ensureCached(dynUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
