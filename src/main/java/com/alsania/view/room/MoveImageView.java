/*
 * An image view that the user can drag and that loops through a list of decoded frames.
 * setPropImageList decodes the frames and starts a Timer. On its own thread the Timer sends
 * message 0 to the handler every frameInterval ms, and the handler shows the next bitmap. On a
 * touch, DOWN records the raw touch point and MOVE shifts the layout by the finger's offset,
 * clamped to screenWidth by screenHeight with the size from setViewSize. UP reports the final left
 * and top to the TouchListener. stopFrames or release cancels the Timer and drops queued ticks.
 */
package com.alsania.view.room;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.alsania.utils.Utils;
import com.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 道具view
 */
public class MoveImageView extends AppCompatImageView {

    /**
     * Raw screen coordinates of the last handled touch point. Each MOVE measures its offset from
     * these and then overwrites them.
     */
    private int lastRawX = 0;
    private int lastRawY = 0;

    /**
     * Drag bounds: the view is kept within 0..screenWidth horizontally and 0..screenHeight
     * vertically.
     */
    public int screenWidth = ScreenUtils.getScreenWidth();
    public int screenHeight = ScreenUtils.getNineSixteenHeight();

    /**
     * When a drag hits an edge, the opposite edge is computed from these values. A value that
     * differs from the real size therefore resizes the view at the edge.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * The left and top last computed. onTouchUp receives them.
     */
    private int curLeft = 0;
    private int curTop = 0;

    private Timer timer;
    private TimerTask timerTask;

    /**
     * Decoded frames in display order. setPropImageList clears and refills the list, and the
     * handler reads it on every tick.
     */
    private volatile CopyOnWriteArrayList<Bitmap> bitmaps = new CopyOnWriteArrayList<>();

    /**帧动画每帧切换时间 单位：毫秒*/
    private int frameInterval = 600;
    /**
     * Index of the next frame to draw. The handler wraps it back to 0.
     */
    private volatile int frameIndex = 0;

    /**道具view回调*/
    private TouchListener touchListener;
    public MoveImageView(Context context) {
        this(context, null);
    }

    public MoveImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoveImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**播放逐帧动画*/
    private void startTimer(){
        // A new Timer on each start. Delay 0 shows the first frame at once, then one frame every
        // frameInterval ms (600 ms, about 1.7 frames per second).
        timer = new Timer();
        timerTask = new FrameTask();
        timer.schedule(timerTask,0,frameInterval);
    }

    /**停止逐帧动画*/
    public void stopFrames(){
        // After cancel the field is nulled, so calling stopFrames again is harmless.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        // Ticks that are already queued would still draw a frame after the timer stops, so they
        // are removed too.
        handler.removeCallbacksAndMessages(null);
    }

    private class FrameTask extends TimerTask{
        @Override
        public void run() {
            // Runs on the Timer thread, so it only posts what=0. The handler does the drawing on
            // its own looper.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     *  设置道具对象的宽高
     * @param width
     * @param height
     */
    public void setViewSize(int width,int height) {
        // Used only for the edge clamping in onTouchEvent.
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public void release(){
        stopFrames();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                // Seeds the reported position, so a tap without any MOVE reports the current left
                // and top on UP.
                curLeft = getLeft();
                curTop = getTop();
                if (touchListener != null){
                    touchListener.onTouchDown();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Raw coordinates are relative to the screen, so they do not shift as the view
                // itself moves. View-relative coordinates would.
                int offsetX = (int) event.getRawX() - lastRawX;
                int offsetY = (int) event.getRawY() - lastRawY;

                curLeft = getLeft() + offsetX;
                curTop = getTop() + offsetY;

                int curRightX = getRight() + offsetX;
                int curBottomY = getBottom() + offsetY;

                // Example: left 10 with offsetX -30 gives -20. That clamps to 0, and right becomes
                // viewWidth.
                if(curLeft < 0){
                    curLeft = 0;
                    curRightX = curLeft + viewWidth;//加上道具图片的宽度，来判断右边的位置
                }
                // Example: screenWidth 1080 and viewWidth 100 with right heading to 1100. Right
                // becomes 1080 and left becomes 980.
                if(curRightX > screenWidth){
                    curRightX = screenWidth;
                    curLeft = curRightX - viewWidth;
                }

                if(curTop < 0){
                    curTop = 0;
                    curBottomY = curTop + viewHeight;//加上道具图片的高度，来判断底部的位置
                }
                if(curBottomY > screenHeight){
                    curBottomY = screenHeight;
                    curTop = curBottomY - viewHeight;
                }

                layout(curLeft, curTop, curRightX, curBottomY);
                // Updated after the move, so the next MOVE offset is measured from this event.
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (touchListener != null){
                    touchListener.onTouchUp(curLeft, curTop);
                }
                break;
            }
        }
        // Returning true for every action, DOWN included, keeps the following MOVE and UP events
        // coming to this view.
        return true;
    }

    /**
     * 设置帧动画图像
     * @param imageUrls
     */
    public void setPropImageList(ArrayList<String> imageUrls){
        try {
            // A null or empty list leaves the current animation untouched.
            if(imageUrls != null && imageUrls.size() > 0){
                // startTimer replaces the timer field. Without stopping first, the old Timer would
                // keep ticking alongside the new one.
                stopFrames();
                bitmaps.clear();
                for(int i = 0;i<imageUrls.size();i++){
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // frameIndex is not reset here. The new frames continue from the old index, or
                    // from 0 if it exceeds the new count.
                    Bitmap mPhoto1 =  Utils.decodeBitmap(imageUrls.get(i),options);
                    bitmaps.add(mPhoto1);
                }
                startTimer();
            }
        }catch(Exception e){
            // If decoding throws, the loop ends. The frames decoded so far stay in the list, but
            // the timer is not started.
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0){
                if (bitmaps != null && bitmaps.size() > 0){
                    // An index past the end of the list resets to 0 before drawing. A single frame
                    // always shows index 0.
                    if(frameIndex >= bitmaps.size()){
                        frameIndex = 0;
                    }
                    setImageBitmap(bitmaps.get(frameIndex));
                    // Example with 3 frames: after frame 2 is shown, the index becomes 3 and wraps
                    // to 0.
                    frameIndex++;
                    if(frameIndex >= bitmaps.size()){
                        frameIndex = 0;
                    }
                }
            }
        }
    };

    /**
     * 事件回调接口
     * @param listener
     */
    public void setTouchEvent(TouchListener listener){
        // May be null; every callback is null-checked before use.
        touchListener = listener;
    }

    public interface TouchListener{
        void onTouchDown();
        void onTouchUp(int x,int y);
    }
}
