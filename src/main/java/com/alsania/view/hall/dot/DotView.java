/*
 * Draws a filled circle of fixed 5dp radius centred in the view, in one of two resource colours.
 * activate and deactivate switch the paint colour and request a redraw only when the state
 * actually changes, tracked by the activated flag.
 */
package com.alsania.view.hall.dot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.leisi.ui.R;
import com.alsania.utils.DensityUtils;

public class DotView extends View {
    private Paint paint;
    private int inactiveColor;
    private int activeColor;
    private boolean activated = false;
    private int radius;

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Both colours are resolved once at construction, so later resource changes are not picked
        // up.
        inactiveColor = getResources().getColor(R.color.transparent);
        activeColor = getResources().getColor(R.color.text_num_gray);
        radius = DensityUtils.dp2px(5.0F);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        // Starts in the inactive colour, matching activated being false.
        paint.setColor(inactiveColor);
    }

    public void activate() {
        if (!activated) {
            paint.setColor(activeColor);
            // postInvalidate lets these methods be called from a non-UI thread.
            postInvalidate();
            activated = true;
        }
    }

    public void deactivate() {
        if (activated) {
            paint.setColor(inactiveColor);
            postInvalidate();
            activated = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius does not depend on the view size, so a view smaller than 10dp clips the
        // circle.
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, radius , paint);
    }
}
