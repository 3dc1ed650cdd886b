/*
 * Draws a countdown pie as two sectors starting at the top of a circle: a background sector grows
 * by a fixed angle on each 500 ms tick while the progress sector covers the rest. start derives
 * the step from the duration and schedules ticks through a Handler using message 100. Each tick
 * redraws and queues the next until the full circle is reached; it then resets to zero and calls
 * the listener. reset clears pending ticks and the drawing, while stop only clears the ticks.
 */
package com.alsania.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.peltera.ui.R;

public class CircleProgressView extends View {
    /**
     * Paint Object
     */
    private Paint paint;
    /**
     * Circle Border
     */
    private RectF arcRect;
    /**
     * Form Progress Color
     */
    private int progressColor;
    /**
     * Form Background Color
     */
    private int backgroundColor;
    /**
     * Animation time interval
     */
    private final int frameIntervalMs = 500;
    private final int animationDurationMs = 500;
    /**
     * Sector Line Wide
     */
    private int strokeWidth;
    private OnProgressFinishListener finishListener;
    private float angleStep;
    /**
     * Minutes Swept Angle
     */
    private float sweepAngle;


    /**
     * The no-argument constructor binds it to the looper of the thread that builds the view; only
     * message 100 advances the animation.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 100) {
                return;
            }
            onTick();
        }
    };

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaint();
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Get Custom Properties
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView, defStyleAttr, 0);
        // Attributes are read by index in the styleable array: 0 is stroke width (default 20dp), 1
        // is progress color (default opaque red) and 2 is background color (default opaque blue).
        progressColor = a.getColor(1, 0xFFFF0000);
        backgroundColor = a.getColor(2, 0xFF0000FF);
        strokeWidth = a.getDimensionPixelSize(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));

        a.recycle();
        initPaint();
    }

    private void initPaint() {
        // Initialization Daub
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);// Set filled style
        paint.setStrokeWidth(strokeWidth);// Set Fanline Width
        paint.setAntiAlias(true);// Set Anti-Aliasing
        paint.setColor(backgroundColor);
    }

    /**
     * Update Progress Method
     */
    private void onTick() {
        // At 360 degrees or more the circle is full: the angle resets to 0, the listener fires and
        // no further tick is queued.
        sweepAngle += angleStep;
        if (sweepAngle >= 360) {
            sweepAngle = 0;
            if (finishListener != null) {
                finishListener.onFinish();
            }
        } else {
            handler.sendEmptyMessageDelayed(100, frameIntervalMs);
        }
        invalidate();
    }

    public void reset () {
        handler.removeCallbacksAndMessages(null);
        sweepAngle = 0;
        invalidate();
    }

    /**
     * Start Progress Method
     */
    public void start(long durationMs, OnProgressFinishListener listener) {
        finishListener = listener;
        // e.g. 3000 ms gives 6 frames and 60 degrees per tick; a zero duration gives an infinite
        // step, so the first tick finishes at once.
        float frameCount = durationMs / (float) frameIntervalMs;
        angleStep = 360f / frameCount;
        // Drops a tick left pending by an earlier start, so two tick chains never run together.
        handler.removeMessages(100);
        sweepAngle = 0;
        invalidate();

        handler.sendEmptyMessageDelayed(100, frameIntervalMs);
    }

    /**
     * Stop countdown
     */
    public void stop() {
        // Unlike reset, keeps the current angle, so the pie stays frozen where it stopped.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The diameter is the view width and the circle sits at the top-left; -90 starts both
        // sectors at twelve o'clock, and together they always cover 360 degrees.
        int center = this.getWidth() / 2;// center point
        int radius = center;
        arcRect = new RectF(center - radius, center - radius, center + radius, center + radius);// rectangle bounding the circle
        paint.setColor(backgroundColor);
        // Drawing background
        canvas.drawArc(arcRect, -90, sweepAngle, true, paint);
        paint.setColor(progressColor);
        // Painting Progress
        canvas.drawArc(arcRect, sweepAngle + -90, 360 - sweepAngle, true, paint);
    }

    public interface OnProgressFinishListener {
        void onFinish();
    }
}
