/*
 * An EditText that draws black horizontal ruled lines, one per text line across the visible scroll
 * area, and then draws the normal text on top of them.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.EditText;

public class TelEdit extends EditText{
    Context context;
    
	public TelEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public TelEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The right edge comes from the display width plus the horizontal scroll, not from the
        // view's own width.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);    
        int width = wm.getDefaultDisplay().getWidth();    
        int height = wm.getDefaultDisplay().getHeight();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF000000);
        int paddingTop = this.getPaddingTop();
        int paddingBottom = this.getPaddingBottom();
        int lineHeight = this.getLineHeight();
        int paddingWidth = 8;
        int top = this.getScrollY();
        int right = width + this.getScrollX();
        int bottom = this.getHeight() + top - paddingBottom;
        
        // 首行线高度计算
        top += lineHeight - (top - paddingTop) % lineHeight;
        while (top < bottom)
        {
           // Each line is inset 8 px from both ends.
           canvas.drawLine(paddingWidth, top, right - paddingWidth, top, paint);
           top += lineHeight;
        }
        // Called after the lines are drawn, so the text appears over them.
        super.onDraw(canvas);
    }
}
