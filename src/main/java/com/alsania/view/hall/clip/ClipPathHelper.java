/*
 * Holds the state for masking a view's drawing to a rounded rectangle or circle, with an optional
 * stroke along its edge. readAttributes reads the styled attributes and allocates the path, region
 * and paint, so it must run before setSize, updatePath or draw. setSize stores the view size and
 * rebuilds the clip path inside the view's padding, and draw then strokes and masks the canvas
 * content with that path. updateStrokeColor turns the view's current state into a colour from the
 * stroke colour state list.
 */
package com.alsania.view.hall.clip;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.peltera.ui.R;

import java.util.ArrayList;

public class ClipPathHelper {
    /**
     * Eight values, an x and y radius per corner, clockwise from top-left, in the order
     * Path.addRoundRect takes them.
     */
    public float radii[] = new float[8];
    public boolean circle = false;
    public RectF bounds;
    public boolean hasBorder;
    public Path clipPath;
    public Region clipRegion;

    public int strokeWidth;
    public int strokeColor;

    public int defaultStrokeColor;
    /**
     * Flag fields are public and are written and read only by outside code.
     */
    public boolean dirty;
    public ColorStateList strokeColorStateList;
    public Paint paint;

    public StrokeStateListener listener;

    public int inset = 10;

    public void readAttributes(Context context, AttributeSet attrs) {
        // attributes are read by their index in R.styleable.RCAttrs
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RCAttrs);
        circle = a.getBoolean(1, false);
        strokeColorStateList = a.getColorStateList(7);
        if (strokeColorStateList != null) {
            // The list's default colour serves both as the current colour and as the fallback when
            // no state matches.
            strokeColor = strokeColorStateList.getDefaultColor();
            defaultStrokeColor = strokeColorStateList.getDefaultColor();
        } else {
            // Without a colour list the stroke is white and updateStrokeColor never changes it.
            strokeColor = Color.WHITE;
            defaultStrokeColor = Color.WHITE;
        }
        strokeWidth = a.getDimensionPixelSize(
                8, 0);
        hasBorder = a.getBoolean(0, false);

        // The general radius is the fallback for each corner; e.g. a general 8px with only
        // top-left set to 16px gives 16 at top-left and 8 elsewhere.
        int roundedCorners = a.getDimensionPixelSize(
                2, 0);
        int cornerRadiusTopLeft = a.getDimensionPixelSize(
                5, roundedCorners);
        int cornerRadiusTopRight = a.getDimensionPixelSize(
                6, roundedCorners);
        int cornerRadiusBottomLeft = a
                .getDimensionPixelSize(
                        3,
                        roundedCorners);
        int cornerRadiusBottomRight = a.getDimensionPixelSize(
                4, roundedCorners);
        // Recycled only after every value has been read, since the TypedArray cannot be used
        // afterwards.
        a.recycle();

        // Radius
        radii[0] = cornerRadiusTopLeft;
        radii[1] = cornerRadiusTopLeft;

        radii[2] = cornerRadiusTopRight;
        radii[3] = cornerRadiusTopRight;

        radii[4] = cornerRadiusBottomRight;
        radii[5] = cornerRadiusBottomRight;

        radii[6] = cornerRadiusBottomLeft;
        radii[7] = cornerRadiusBottomLeft;

        // Allocated here, so the other methods depend on this having run.
        bounds = new RectF();
        clipPath = new Path();
        clipRegion = new Region();
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
    }

    /**
     * Assumes updatePath has already filled clipPath; with an empty path the final DST_IN fill
     * covers nothing.
     */
    public void draw(Canvas canvas) {
        if (strokeWidth > 0) {
            // The stroke is centred on the path, so with double width half of it lies inside; e.g.
            // strokeWidth 3 draws 6px and 3px remain inside after masking.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(strokeWidth * 2);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(clipPath, paint);

            // Redraws the same doubled stroke in the stroke colour over the area just erased, and
            // its outer half is removed by the mask below.
            paint.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.SRC_OVER));
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(clipPath, paint);
        }

        // DST_IN keeps existing pixels only where the filled path covers them, cutting away
        // everything outside the shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(clipPath, paint);
    }

    public void updatePath(View view) {
        // Bounds are truncated to whole pixels before the padding is subtracted.
        final int w = (int) bounds.width();
        final int h = (int) bounds.height();
        final RectF inner = new RectF();
        // The shape is fitted inside the view's padding.
        inner.left = (float) 0 + view.getPaddingLeft();
        inner.top = (float) 0 + view.getPaddingTop();
        inner.right = w - view.getPaddingRight();
        inner.bottom = h - view.getPaddingBottom();
        clipPath.reset();
        if (circle) {
            float radius = 0;
            // Radius is half the shorter inner side; e.g. inner 200x120 gives 60.
            radius = inner.width() >= inner.height() ? inner.height() / 2
                    : inner.width() / 2;
            // The centre is taken from the whole bounds, not the padded rectangle, using integer
            // halves, e.g. w = 201 gives 100.
            PointF center = new PointF(w / 2, h / 2);
            clipPath.addCircle(center.x, center.y, radius, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(inner, radii, Path.Direction.CW);
        }

        clipPath.moveTo(-inset, -inset);
        clipPath.moveTo(w + inset, h + inset);
        // The region is the part of the path that falls inside the padded rectangle.
        Region r = new Region((int) inner.left, (int) inner.top,
                (int) inner.right, (int) inner.bottom);
        clipRegion.setPath(clipPath, r);
    }

    /**
     * Bounds always start at the origin, so only the size matters.
     */
    public void setSize(View view, int w, int h) {
        bounds.set(0, 0, w, h);
        updatePath(view);
    }

    /**
     * Updates the stroke color by the given View's state.
     */
    public void updateStrokeColor(View view) {
        // Only RoundedStrokeView instances get a colour update; any other view is ignored.
        if (view instanceof RoundedStrokeView) {
            ArrayList<Integer> states = new ArrayList<Integer>();
            if (view instanceof Checkable) {
                states.add(android.R.attr.state_checkable);
                if (((Checkable) view).isChecked()) {
                    states.add(android.R.attr.state_checked);
                }
            }
            if (view.isEnabled()) {
                states.add(android.R.attr.state_enabled);
            }
            if (view.isFocused()) {
                states.add(android.R.attr.state_focused);
            }
            if (view.isPressed()) {
                states.add(android.R.attr.state_pressed);
            }
            if (view.isHovered()) {
                states.add(android.R.attr.state_hovered);
            }
            if (view.isSelected()) {
                states.add(android.R.attr.state_selected);
            }
            if (view.isActivated()) {
                states.add(android.R.attr.state_activated);
            }
            if (view.hasWindowFocus()) {
                states.add(android.R.attr.state_window_focused);
            }

            // A null or stateless list leaves the colour unchanged.
            if (strokeColorStateList != null) {
                if (strokeColorStateList.isStateful()) {
                    int[] stateSet = new int[states.size()];
                    for (int i = 0; i < states.size(); i++) {
                        int state = states.get(i);
                        stateSet[i] = state;
                    }
                    // Falls back to the default colour when no state entry matches.
                    int newStrokeColor = strokeColorStateList.getColorForState(
                            stateSet, defaultStrokeColor);
                    ((RoundedStrokeView) view).setStrokeColor(newStrokeColor);
                }
            }
        }
    }

    /**
     * Listener for stroke state changes of a view.
     */
    public static interface StrokeStateListener {
        void onStateChanged(View view, boolean invalidateAllowed);
    }
}
