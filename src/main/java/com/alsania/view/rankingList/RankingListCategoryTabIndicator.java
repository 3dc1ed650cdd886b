/*
 * Draws two text labels on one vertically centred baseline, at x offsets set from outside;
 * RankingListSubTab moves this view and updates the offsets while pages scroll.
 */
package com.alsania.view.rankingList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.leisi.ui.R;
import com.alsania.utils.DensityUtils;

public class RankingListCategoryTabIndicator extends View{
    private Paint textPaint;

    private String leftText = "";
    private int leftX;

    private String rightText = "";
    private int rightX;

    public RankingListCategoryTabIndicator(Context context) {
        this(context, null);
    }

    public RankingListCategoryTabIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RankingListCategoryTabIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.ranking_list_sub_tab_text_color));
        // STROKE draws the glyphs as outlines rather than filled shapes.
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(DensityUtils.toPx(14.0F));
    }

    public void setTexts(String leftText, String rightText, int leftX, int rightX) {
        this.leftText = leftText;
        this.rightText = rightText;
        this.leftX = leftX;
        this.rightX = rightX;

        // postInvalidate schedules the redraw and may be called off the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Centres the span between font top and bottom on the view: for height 100, top -15 and
        // bottom 4 this gives 9.5 + 50 - 4 = 55.5, truncated to baseline 55.
        int textHeight = (int) ((metrics.bottom - metrics.top) / 2 + getHeight() / 2 - metrics.bottom);
        canvas.drawText(leftText, leftX, textHeight, textPaint);
        canvas.drawText(rightText, rightX, textHeight, textPaint);
    }
}
