/*
 * Draws one filled circle, 5dp in radius, at the centre of the view, used as a single indicator in
 * a row of password dots. activate and deactivate switch the shared Paint between a transparent
 * colour and dark grey, and they request a redraw only when the state really changes.
 */
package com.alsania.ui.juvenile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.leisi.ui.R;
import com.alsania.utils.DensityUtils;

/**
 * 输入密码的圆点(未选中时透明,选中时为实心)
 */

public class JuvenilePasswordDotView extends View {
    /**
     * Tracks the current colour state, so that repeated activate or deactivate calls do nothing.
     */
    private boolean selected;
    private int inactiveColor;
    private int activeColor;
    private Paint paint;
    private int radius;

    public JuvenilePasswordDotView(Context context) {
        this(context, null);
    }


    public JuvenilePasswordDotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JuvenilePasswordDotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        selected = false;
        inactiveColor = getResources().getColor(R.color.transparent);
        activeColor = Color.parseColor("#333333");
        // Converts to pixels once at construction, so a density change after that does not resize
        // the dot.
        radius = DensityUtils.dpToPx(5.0F);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        // Starts in the inactive, transparent colour to match selected being false.
        paint.setColor(inactiveColor);

    }


    public void activate() {
        // The guard skips the colour change and redraw when the dot is already active.
        if (!selected) {
            paint.setColor(activeColor);
            // postInvalidate can be called from any thread, and the new colour is used on the next
            // onDraw.
            postInvalidate();
            selected = true;
        }
    }


    public void deactivate() {
        if (selected) {
            paint.setColor(inactiveColor);
            postInvalidate();
            selected = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres on the measured size using integer halves, so a 15px wide view puts the centre
        // at x = 7.
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, radius, paint);
    }
}
