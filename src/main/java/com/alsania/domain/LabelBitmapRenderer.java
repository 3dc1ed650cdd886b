/*
 * Draws a text label over a scaled background image into a new bitmap, with the text centred in
 * the right two thirds of the badge.
 */
package com.alsania.domain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import androidx.core.content.res.ResourcesCompat;

import com.leisi.ui.R;
import com.alsania.utils.DensityUtils;

/**
 * 真爱团标签位图渲染
 */

public class LabelBitmapRenderer {

    private float heightDp = 16;

    /**
     * Returns null when context is null or the drawable has no bitmap; the cast assumes the
     * resource is a BitmapDrawable.
     */
    public Bitmap createLabelBitmap(Context context, String label) {
        if (context == null) {
            return null;
        }

        BitmapDrawable drawable = (BitmapDrawable) ResourcesCompat.getDrawable(context.getResources(), R.drawable.true_love_group_text_bg, null);
        Bitmap original = drawable.getBitmap();
        if (original == null) {
            return null;
        }

        int padding = DensityUtils.dp2px(5);
        int labelHeight = DensityUtils.dp2px(heightDp);
        int labelWidth = labelHeight * 3;
        // Three label heights wide, with padding above and below; the background is drawn at
        // y=padding.
        Bitmap bitmap = Bitmap.createBitmap(labelWidth, labelHeight + padding * 2, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Bitmap background = Bitmap.createScaledBitmap(original, labelWidth, labelHeight, true);

        Paint paint = new Paint();
        paint.setTextSize(DensityUtils.dp2px(9));

        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        canvas.drawBitmap(background, 0, padding, paint);
        paint.setColor(Color.WHITE);

        // Centres the text box in the background: with labelHeight 48 px, ascent -24 and descent
        // 6, the box is 30 px, (48-30)/2 = 9, so 48-9-6 = 33, plus padding, then half a dp lower.
        int baseline = (labelHeight - (labelHeight - (fontMetricsInt.descent - fontMetricsInt.ascent)) / 2) - fontMetricsInt.descent + padding;
        baseline = baseline + DensityUtils.dp2px(0.5f);

        // Skips the left third, shifted half a dp left, and centres the measured text in the
        // remaining two thirds.
        float startLeft = labelWidth / 3 - DensityUtils.dp2px(0.5f);
        float measureText = paint.measureText(label);
        float startX = startLeft + ((labelWidth * 2 / 3) - measureText) / 2;
        canvas.drawText(label, startX, baseline, paint);

        return bitmap;
    }
}
