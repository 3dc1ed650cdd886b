/*
 * Builds a spannable in which each emoji code becomes an animated drawable loaded from the cache
 * file of its dynamic URL. It is sized like the bitmap builder, with a 24dp height and a width
 * kept to the image's aspect ratio.
 */
package com.alsania.utils.emoji;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.alsania.utils.DensityUtils;
import com.alsania.utils.DrawableSpan;
import com.alsania.utils.span.GifCallbackDrawable;

import java.io.IOException;
import java.util.regex.Matcher;

public class EmojiSpanBuilder extends EmojiBase {

    public static SpannableStringBuilder toSpannable(CharSequence charSequence) {
        initPattern();
        if (charSequence == null || charSequence.toString().equals("")) {
            return null;
        }
        SpannableStringBuilder span = new SpannableStringBuilder(charSequence);
        if (emojiPattern != null) {
            try {
                Matcher codeMatcher = emojiPattern.matcher(charSequence);
                while (codeMatcher.find()) {
                    String code = codeMatcher.group();
                    String dynUrl = EmojiCache.dynamicUrls.get(code);
                    // Missing files are fetched synchronously, so this blocks on the network
                    // unless EmojiText.preloadThen has already cached them.
                    EmojiCache.ensureCached(dynUrl);
                    GifCallbackDrawable drawable = new GifCallbackDrawable(EmojiCache.cachePath(dynUrl));
                    int height = DensityUtils.dpToPx(24.0F);
                    int width = height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
                    drawable.setBounds(0, 0, width, height);
                    DrawableSpan drawableSpan = new DrawableSpan(drawable);
                    span.setSpan(drawableSpan, codeMatcher.start(), codeMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return span;
    }
}
