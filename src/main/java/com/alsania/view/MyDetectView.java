/*
 * Unless hidden, draws green outlines with a stroke width of 8: a circle of radius 20 at
 * startPoint, another at endPoint, and rect.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class MyDetectView extends View {
    private Point startPoint;
    private Point endPoint;
    private Rect rect;
    private boolean hidden = false;

    public MyDetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hidden)
            return;

        // Nothing is drawn until both points are set, and rect is drawn only together with them.
        if (startPoint != null && endPoint != null) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(8);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GREEN);
            canvas.drawCircle(startPoint.x, startPoint.y, 20, paint);
            canvas.drawCircle(endPoint.x, endPoint.y, 20, paint);
            canvas.drawRect(rect, paint);
        }
    }

    /**
     * No redraw is requested here, so the change shows on the next draw.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

}
