package com.alsania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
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
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        place();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    // onDraw scrolls the text itself: the TextView's own scroll (a single centred line is
    // scrolled far into its wide layout) would move the canvas off it.
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(0, y);
    }

    // Sets what onDraw draws from the text and the view's size: centred when it fits; else from
    // the left edge until its end has gone out, then in again from the right edge.
    private void place() {
        text = getText().toString();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float textWidth = getPaint().measureText(text);
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        baselineY = (getHeight() - metrics.ascent - metrics.descent) / 2;
        boolean fits = textWidth <= width;
        originX = getPaddingLeft() + (fits ? (width - textWidth) / 2 : 0);
        startX = fits ? 0 : -width;
        maxScrollX = fits ? 0 : textWidth;
        scrollX = 0;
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
