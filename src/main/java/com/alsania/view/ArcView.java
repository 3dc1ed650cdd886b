/*
 * Draws a filled, semi-transparent white pie in a 40 dp square that shrinks clockwise from a full
 * disc. A Handler advances startAngle by sweepStep every 500 ms while animating is set, then
 * resets the pie and notifies a FinishListener.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.alsania.utils.DensityUtils;

public class ArcView extends View {
    public interface FinishListener {
        void onFinished();
    }

    private Paint paint=null;
    private float sweepStep=0f;
    private float startAngle=-90f;
    private RectF arcBounds=null;
    private boolean animating=false;
    private FinishListener finishListener=null;
    private final int ANIMATION_DELAY=500;

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ArcView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    void init() {
        if(paint==null) {
            paint=new Paint();
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(4);
        paint.setAntiAlias(true);
        paint.setColor(0xBBFFFFFF);

        if(arcBounds==null) {
            arcBounds=new RectF(0, 0, DensityUtils.dip2px(getContext(), 40), DensityUtils.dip2px(getContext(), 40));
        }

        sweepStep=0f;
        startAngle=-90f;
        animating=false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The sweep is whatever is left between startAngle and the top: at -90 it is 360 (full
        // disc), at 0 it is 270, at 180 it is 90, so the wedge always ends at the 12 o'clock
        // position.
        canvas.drawArc(arcBounds, startAngle, 360f-Math.abs(startAngle+90f), true, paint);
    }

	private Handler handler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==100) {
				if (animating){
					// Stepping stops before startAngle would reach 270, the point where the sweep
					// hits 0; it then snaps back to a full disc and clears animating before
					// notifying.
					if(startAngle+sweepStep<270f) {
		                startAngle+=sweepStep;
		                invalidate();
		                handler.sendEmptyMessageDelayed(100, ANIMATION_DELAY);
		            } else {
		                startAngle=-90f;
		                invalidate();
		                animating=false;
		                if(finishListener!=null) {
		                    finishListener.onFinished();
		                }
		            }
				}
			}
		};
	};
	
	
}
