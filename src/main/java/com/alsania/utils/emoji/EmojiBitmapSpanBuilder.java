/*
 * Turns text into a spannable in which each match of the shared emoji pattern is drawn as a still
 * bitmap read from the local emoji cache and scaled to a fixed height. Each matched code is looked
 * up in EmojiCache.staticUrls. Nothing is downloaded here, so the images must already be on disk.
 */
package com.alsania.utils.emoji;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.alsania.utils.DensityUtils;
import com.alsania.utils.DrawableSpan;

import java.util.regex.Matcher;

public class EmojiBitmapSpanBuilder extends EmojiBase {

    public static SpannableStringBuilder toBitmapSpannable(CharSequence charSequence) {
        initPattern();
        if (charSequence == null || charSequence.toString().equals("")) {
            return null;
        }
        SpannableStringBuilder span = new SpannableStringBuilder(charSequence);
        if (emojiPattern != null) {
            Matcher codeMatcher = emojiPattern.matcher(charSequence);
            while (codeMatcher.find()) {
                String code = codeMatcher.group();
                String url = EmojiCache.staticUrls.get(code);
                Bitmap bitmap = EmojiCache.loadBitmap(url);
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                int height = DensityUtils.dpToPx(24.0F);
                // Width keeps the bitmap's aspect ratio at the fixed height, using integer math
                // that truncates. For example, a 48x32 bitmap with a 24dp height of 72px gives
                // 72*48/32 = 108px.
                int width = height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
                drawable.setBounds(0, 0, width, height);
                DrawableSpan drawableSpan = new DrawableSpan(drawable);
                span.setSpan(drawableSpan, codeMatcher.start(), codeMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }
}
