/*
 * Joins every emoji code that EmojiCache holds into one alternation regex, quoting each code so
 * that its characters match literally. Callers run initPattern before they read emojiPattern.
 */
package com.alsania.utils.emoji;

import java.util.regex.Pattern;

/**
 * The pattern that finds the emoji codes the app knows (those EmojiCache has loaded) in text.
 */
public class EmojiBase {
    /** Null while no emoji codes are known. */
    protected static Pattern emojiPattern;
    /**
     * -1 never equals a map size, so the first initPattern call always builds the pattern.
     */
    private static int patternSize = -1;

    /** Builds the pattern again when the known codes have changed in number. */
    protected static synchronized void initPattern() {
        int size = EmojiCache.staticUrls.size();
        // Only the number of known codes is compared with the last build.
        if (size == patternSize)
            return;
        patternSize = size;
        // No codes gives a null pattern rather than an empty one, since an empty regex would match
        // the empty string everywhere.
        if (size == 0) {
            emojiPattern = null;
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String code : EmojiCache.staticUrls.keySet()) {
            if (sb.length() > 0)
                sb.append('|');
            sb.append(Pattern.quote(code));
        }
        emojiPattern = Pattern.compile(sb.toString());
    }
}
