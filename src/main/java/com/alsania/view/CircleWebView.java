/*
 * Renders the view into an offscreen bitmap, cuts a transparent wedge out of each corner, and
 * draws the result onto the real canvas, so the web content shows with rounded corners. onMeasure
 * stores the measured size that draw uses for both the bitmap and the corner paths. draw saves the
 * scroll offset into fields before calling the four corner helpers, which read those fields, so
 * the helpers only give the right shapes when called from draw after that step.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * webview 圆角
 */
public class CircleWebView extends NativeWebView {

    /**
     * 4个圆角的半径
     */
    private float radius = 20;
    /**
     * 4个圆角的画笔
     */
    private Paint cornerPaint;
    /**
     * 绘制图片的画笔
     */
    private Paint bitmapPaint;

    /**
     * view宽度
     */
    private int viewWidth;
    /**
     * view高度
     */
    private int viewHeight;

    /**
     * Scroll offset saved at the start of each draw. The corner paths add it because the offscreen
     * canvas is translated by its negative, so a point at (scrollX, scrollY) lands at the bitmap's
     * origin.
     */
    private int scrollX;
    private int scrollY;

    public CircleWebView(Context context) {
        this(context, null);
    }

    public CircleWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void initPaints(Context context) {
        cornerPaint = new Paint();
        cornerPaint.setColor(0xFFFFFFFF);
        cornerPaint.setStrokeWidth(2);
        cornerPaint.setAntiAlias(true);
        // DST_OUT clears the pixels already drawn wherever this paint fills, so each corner wedge
        // becomes transparent. The white color matters only for its full alpha.
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        bitmapPaint = new Paint();
        bitmapPaint.setXfermode(null);
    }

    /**
     * 左上角圆角
     *
     * @param canvas
     */
    private void drawTopLeftCorner(Canvas canvas) {
        // Traces the wedge between the corner point and the arc. With radius 20 and no scroll it
        // goes from (0,20) to (0,0) to (20,0), then arcs over the oval (0,0)-(40,40) from -90
        // degrees sweeping -90, which is from (20,0) back to (0,20), and closes.
        Path path = new Path();
        path.moveTo(scrollX, scrollY + radius);
        path.lineTo(scrollX, scrollY);
        // The x offset here includes scrollX, like the other corners.
        path.lineTo(scrollX + radius, scrollY);
        path.arcTo(new RectF(scrollX, scrollY, radius * 2 + scrollX, radius * 2 + scrollY), -90, -90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    /**
     * 左下角圆角
     *
     * @param canvas
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(scrollX, scrollY + viewHeight - radius);
        path.lineTo(scrollX, scrollY + viewHeight);
        path.lineTo(scrollX + radius, scrollY + viewHeight);
        // The oval fills the bottom-left square of side 2r. Starting at 90 degrees, its bottom
        // point where the last line ended, and sweeping 90 reaches its left point.
        path.arcTo(new RectF(scrollX, scrollY + viewHeight - radius * 2,
                scrollX + radius * 2, scrollY + viewHeight), 90, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    /**
     * 右下角圆角
     *
     * @param canvas
     */
    private void drawBottomRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(scrollX + viewWidth - radius, scrollY + viewHeight);
        path.lineTo(scrollX + viewWidth, scrollY + viewHeight);
        path.lineTo(scrollX + viewWidth, scrollY + viewHeight - radius);
        // Starts at 0 degrees, the oval's right point where the last line ended, and sweeps 90 to
        // its bottom point.
        path.arcTo(new RectF(scrollX + viewWidth - radius * 2, scrollY + viewHeight - radius * 2,
                scrollX + viewWidth, scrollY + viewHeight), 0, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    /**
     * 右上角圆角
     *
     * @param canvas
     */
    private void drawTopRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(scrollX + viewWidth, radius + scrollY);
        path.lineTo(scrollX + viewWidth, scrollY);
        path.lineTo(scrollX + viewWidth - radius, scrollY);
        // Runs from -90, the oval's top point, through 90 degrees to its right point, which is
        // where the path began.
        path.arcTo(new RectF(scrollX + viewWidth - radius * 2, scrollY,
                scrollX + viewWidth, scrollY + radius * 2), -90, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    @Override
    public void draw(Canvas canvas) {
        scrollX = getScrollX();
        scrollY = getScrollY();
        // The bitmap covers only the view size; super.draw paints content at scrolled
        // coordinates, so the offscreen canvas is shifted back by the scroll offset.
        Bitmap bitmap = Bitmap.createBitmap(viewWidth,
                viewHeight, Bitmap.Config.ARGB_8888);
        Canvas offscreenCanvas = new Canvas(bitmap);
        offscreenCanvas.translate(-scrollX, -scrollY);
        super.draw(offscreenCanvas);
        // Corners are erased after super.draw so they cut into content that is already painted;
        // drawn before it, the content would cover them again.
        drawTopLeftCorner(offscreenCanvas);
        drawTopRightCorner(offscreenCanvas);
        drawBottomLeftCorner(offscreenCanvas);
        drawBottomRightCorner(offscreenCanvas);
        // Draws the bitmap back at the scroll offset, where the visible area lies in the view's
        // own canvas. A bitmap is allocated and recycled on every frame, and createBitmap rejects
        // a zero width or height, so draw depends on onMeasure having produced a nonzero size.
        canvas.drawBitmap(bitmap, scrollX, scrollY, bitmapPaint);
        bitmap.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    /**
     * 设置圆角
     *
     * @param radius
     */
    public void setRadius(float radius) {
        // Only stores the value; the new radius shows at the next draw, since nothing here asks
        // for a redraw.
        this.radius = radius;
    }

}
