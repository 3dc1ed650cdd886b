/*
 * Draws a faint full circle as a track and, over it, an arc from the top whose sweep is progress
 * out of 100. The arc is coloured by a sweep gradient that onDraw builds lazily from the two
 * colours.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress (0 to 100): the gift combo countdown
 * and a song's download. The filled arc runs from the start colour to the end colour.
 */
public class RoundProgressBar extends View {

	private static final int MAX = 100;

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int startColor = Color.WHITE;
	private int endColor = Color.WHITE;
	private int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The stroke is 3dp, shared by the track and the arc.
		float stroke = 3 * getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(stroke);
		ringPaint.setColor(0x40FFFFFF);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(stroke);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setColors(String start, String end) {
		startColor = Color.parseColor(start);
		endColor = Color.parseColor(end);
		// Dropping the shader makes the next onDraw rebuild the gradient with the new colours;
		// parseColor throws on strings it cannot read.
		arcPaint.setShader(null);
		invalidate();
	}

	public void setProgress(int progress) {
		// Clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Insetting by half the stroke keeps the ring's outer edge inside the view.
		float half = ringPaint.getStrokeWidth() / 2;
		bounds.set(half, half, getWidth() - half, getHeight() - half);
		canvas.drawOval(bounds, ringPaint);
		// The gradient is built only once the view has a width, because its centre needs it; it is
		// then kept until setColors clears it.
		if (arcPaint.getShader() == null && getWidth() > 0) {
			arcPaint.setShader(new SweepGradient(getWidth() / 2f, getHeight() / 2f, startColor, endColor));
		}
		// -90 degrees is twelve o'clock; progress 25 sweeps 360 * 25 / 100 = 90 degrees.
		canvas.drawArc(bounds, -90, 360f * progress / MAX, false, arcPaint);
	}
}
