package com.alsania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

    public static final String TAG = "MarqueeTextView";
    public boolean running = true;
    private float startX = 0;
    private float speedOffset = 0;
    private float scrollX = 0;
    private float baselineY = 0;
    private float originX = 0;
    private float maxScrollX = 0;
    private String text = "";

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    public void onDraw(Canvas canvas) {
        // Draws its own text field rather than getText(), shifted left by scrollX.
        canvas.drawText(text, originX - scrollX, baselineY, getPaint());
        if (!running) {
            return;
        }
        // Advances 1.5 px per frame and wraps to startX past maxScrollX. The invalidate below
        // keeps frames coming while running.
        scrollX = (float) (scrollX + 1.5);
        if (scrollX > maxScrollX) {
            scrollX = startX;
        }
        invalidate();
    }
}
