/*
 * Hands size, stroke state and drawing to a ClipPathHelper. The helper reads the attributes at
 * construction, learns the size in onSizeChanged, refreshes its stroke colour on state changes,
 * and draws after the children in dispatchDraw.
 */
package com.alsania.view.hall;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.alsania.view.hall.clip.ClipPathHelper;
import com.alsania.view.hall.clip.RoundedStrokeView;

/**
 * RelativeLayout whose content is clipped to rounded corners (or a circle) with an optional
 * stroke, as set by the RCAttrs attributes or setRadius.
 */
public class RCRelativeLayout extends RelativeLayout implements RoundedStrokeView {

    private final ClipPathHelper helper = new ClipPathHelper();

    public RCRelativeLayout(Context context) {
        this(context, null);
    }

    public RCRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RCRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        helper.readAttributes(context, attrs);
        // ViewGroups skip their own drawing by default; this turns it back on.
        setWillNotDraw(false);
    }

    public void setRadius(int radius) {
        // The same radius goes into every entry of the helper's radii, so all corners match; the
        // path is rebuilt before the redraw.
        for (int i = 0; i < helper.radii.length; i++) {
            helper.radii[i] = radius;
        }
        helper.updatePath(this);
        invalidate();
    }

    @Override
    public void setStrokeColor(int strokeColor) {
        helper.strokeColor = strokeColor;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        helper.setSize(this, w, h);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        helper.updateStrokeColor(this);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children and the helper's drawing share one offscreen layer bounded by
        // helper.bounds, which restoreToCount composites back in one step.
        int layer = canvas.saveLayer(helper.bounds, null);
        super.dispatchDraw(canvas);
        helper.draw(canvas);
        canvas.restoreToCount(layer);
    }
}
