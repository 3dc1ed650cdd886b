/*
 * Emoji helpers for text: detecting codes, downloading missing animated images in the background
 * before notifying a caller, and appending styled text with animated emoji drawables. preloadThen
 * starts an EmojiFetcher for each uncached code. Each fetcher's callback rechecks the whole text
 * with hasUncachedEmoji, so the caller hears back only once every file is present.
 */
package com.alsania.utils.emoji;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.alsania.utils.DensityUtils;
import com.alsania.utils.DrawableSpan;
import com.alsania.utils.span.GifCallbackDrawable;

import java.util.regex.Matcher;

public class EmojiText extends EmojiBase {

    public interface Callback2 {
        void onReady();
    }

    /**
     * Start downloading uncached emojis, call {@code callback} when ready.
     * If all emojis are already cached callback fires synchronously.
     */
    public static void preloadThen(CharSequence text, Callback2 callback) {
        // Checked before the empty-text guard. Null or empty text counts as having no uncached
        // emoji, so the callback fires immediately.
        if (!hasUncachedEmoji(text)) {
            if (callback != null) callback.onReady();
            return;
        }
        if (text == null || text.toString().equals("")) {
            return;
        }
        initPattern();
        if (emojiPattern != null) {
            Matcher codeMatcher = emojiPattern.matcher(text);
            while (codeMatcher.find()) {
                String code = codeMatcher.group();
                String dynUrl = EmojiCache.dynamicUrls.get(code);
                if (!EmojiCache.isCached(dynUrl)) {
                    // A code that occurs twice starts two fetchers, which EmojiFetcher merges into
                    // one download.
                    new EmojiFetcher(dynUrl, new EmojiFetcher.Callback2() {
                        @Override
                        public void onReady() {
                            // The callback can run more than once if several fetchers are notified
                            // after the last file lands. If a download fails, an emoji stays
                            // uncached and the callback never runs.
                            if (!hasUncachedEmoji(text) && callback != null) {
                                callback.onReady();
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Returns true if any emoji code in the text has not been downloaded yet.
     */
    private static boolean hasUncachedEmoji(CharSequence charSequence) {
        if (charSequence == null || charSequence.toString().equals("")) {
            return false;
        }
        initPattern();
        if (emojiPattern == null || !containsEmoji(charSequence)) {
            return false;
        }
        Matcher codeMatcher = emojiPattern.matcher(charSequence);
        while (codeMatcher.find()) {
            String code = codeMatcher.group();
            String dynUrl = EmojiCache.dynamicUrls.get(code);
            // The first missing file ends the scan.
            if (!EmojiCache.isCached(dynUrl)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if the text contains any emoji codes.
     */
    public static boolean containsEmoji(CharSequence charSequence) {
        if (charSequence == null || charSequence.toString().equals("")) {
            return false;
        }
        initPattern();
        return emojiPattern != null && emojiPattern.matcher(charSequence).find();
    }

    /**
     * Appends text to {@code out}, giving plain segments the given color and
     * text size and replacing emoji codes with their animated drawables.
     */
    public static void appendColored(String text, SpannableStringBuilder out, String color, int textSizeSp) {
        try {
            if (TextUtils.isEmpty(text)) {
                return;
            }
            // Color.parseColor throws for an unknown color string. The catch below logs it, and
            // nothing is appended.
            int colorInt = Color.parseColor(color);
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            // initPattern is not called here, so this depends on an earlier call having set the
            // pattern. If it is null, the text is appended unstyled.
            if (emojiPattern != null) {
                Matcher matcher = emojiPattern.matcher(text);
                int lastEnd = 0;
                while (matcher.find()) {
                    // lastEnd marks where the previous emoji ended, and the gap up to this match
                    // is plain text. For a 6-character text whose only match spans 2 to 5,
                    // characters 0 to 2 are styled here and 5 to 6 after the loop.
                    if (matcher.start() > lastEnd) {
                        ssb.setSpan(new ForegroundColorSpan(colorInt), lastEnd, matcher.start(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The true flag makes textSizeSp a size in density-independent pixels.
                        ssb.setSpan(new AbsoluteSizeSpan(textSizeSp, true), lastEnd, matcher.start(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    String dynUrl = EmojiCache.dynamicUrls.get(matcher.group());
                    // Downloads synchronously if missing, then sizes the drawable to a 24dp height
                    // with a width kept to the image's aspect ratio.
                    EmojiCache.ensureCached(dynUrl);
                    GifCallbackDrawable drawable = new GifCallbackDrawable(EmojiCache.cachePath(dynUrl));
                    int drawableSize = DensityUtils.dpToPx(24.0F);
                    int drawableWidth = drawableSize * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
                    drawable.setBounds(0, 0, drawableWidth, drawableSize);
                    ssb.setSpan(new DrawableSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    lastEnd = matcher.end();
                }
                if (lastEnd < text.length()) {
                    ssb.setSpan(new ForegroundColorSpan(colorInt), lastEnd, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new AbsoluteSizeSpan(textSizeSp, true), lastEnd, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            out.append(ssb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
