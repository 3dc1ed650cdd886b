/*
 * A ProgressBar that draws its progress divided by ten as a whole-number percentage in black,
 * centred over the bar.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MyProgressBar extends ProgressBar {

    private Paint textPaint;

    private String text;

    private Rect textBounds;

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPaint();
    }

    public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initPaint();
    }

    private void initPaint() {
        this.textPaint = new Paint();
        this.textPaint.setColor(Color.BLACK);
        this.textBounds = new Rect();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.textPaint.getTextBounds(this.text, 0, this.text.length(), this.textBounds);
        // Subtracting the bounds' centre puts the middle of the text's box at the view's centre,
        // whatever glyphs the text has.
        int x = getWidth() / 2 - this.textBounds.centerX();
        int y = getHeight() / 2 - this.textBounds.centerY();
        canvas.drawText(this.text, x, y, this.textPaint);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Integer division drops the remainder, so progress 455 shows "45%"; the new text appears
        // on the next draw.
        this.text = (progress / 10) + "%";
    }
}
