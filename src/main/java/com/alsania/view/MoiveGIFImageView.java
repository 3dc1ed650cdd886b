/*
 * Plays an animated image through android.graphics.Movie, drawing one frame per draw. Each
 * unpaused onDraw takes the frame time from the uptime clock, draws that frame scaled to the
 * view's width, and schedules the next draw while the view is visible. The movie comes from a raw
 * resource named in XML attributes, from setMovieResource, or from setMovie. The paused, loop and
 * visible flags decide whether this frame loop keeps running; with looping off it stops on the
 * last frame and notifies the GifPlayerCallback. onMeasure sets the scale and size that onLayout
 * and drawMovie rely on.
 */
package com.alsania.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.peltera.ui.R;

public class MoiveGIFImageView extends View {
    private int movieResId;
    private Movie movie;
    /**
     * This is the uptime when frame time 0 was shown; 0 means playback has not started.
     */
    private long startTime;
    /**
     * The position in milliseconds within the movie, kept in [0, duration) by updateMovieTime.
     */
    private int movieTime = 0;
    private float offsetX;
    private float offsetY;
    /**
     * View width divided by movie width, set by onMeasure.
     */
    private float scale;
    private int measuredWidth;
    private int measuredHeight;
    // 当前View是否为显示状态
    private boolean visible = true;
    /**
     * Notified only when a non-looping movie reaches its last frame; if this is null, nobody is
     * told.
     */
    private GifPlayerCallback gifCallback = null;
    // 当前播放状态
    private volatile boolean paused = false;
    // 是否需要重复播放
    private boolean loop = true;
    // gif播放的最大时间
    private int maxTime = 1000;

    public MoiveGIFImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoiveGIFImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    /**
     * When the view is hidden nothing is scheduled, which halts the frame loop until a visibility
     * callback restarts it.
     */
    @SuppressLint("NewApi")
    private void invalidateIfVisible() {
        if (visible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    @SuppressLint("NewApi")
    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From Honeycomb on, a software layer is forced before any movie is drawn.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.MoiveGIFImageView);
        // Attribute indices: 0 is the resource id, 1 the starting paused state and 2 looping; the
        // defaults are not paused and looping.
        paused = a.getBoolean(1, false);
        loop = a.getBoolean(2, true);
        movieResId = a.getResourceId(0, -1);
        a.recycle();

        // Without a resource attribute, movie stays null and onDraw draws nothing.
        if (movieResId != -1) {
            movie = Movie.decodeStream(getResources().openRawResource(movieResId));
        }

    }

    /**
     * The canvas is scaled, so the offsets are divided by scale to land at offsetX and offsetY in
     * view pixels.
     */
    private void drawMovie(Canvas canvas) {
        movie.setTime(movieTime);
        canvas.save();
        canvas.scale(scale, scale);
        movie.draw(canvas, offsetX / scale, offsetY / scale);
        canvas.restore();
    }

    private void updateMovieTime() {
        long now = SystemClock.uptimeMillis();

        // startTime is set only once here, so time spent hidden still counts as played time.
        if (startTime == 0) {
            startTime = now;
        }

        int duration = movie.duration();
        // A duration of 0 is treated as 1000ms, so the modulo below never divides by zero.
        if (duration == 0) {
            duration = 1000;
        }
        maxTime = duration;

        int time = movieTime;
        // Elapsed time wraps around the duration; for example, duration 800 and 1810ms elapsed
        // give frame time 210.
        movieTime = (int) ((now - startTime) % duration);

        // A smaller new time means the movie just wrapped. Without looping it is held at duration
        // - 1, for example 799, which the next onDraw takes as the end.
        if (time > movieTime && !loop) {
            movieTime = duration - 1;
        }
    }

    public Movie getMovie() {
        return movie;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            if (!paused) {
                // With looping off, playback ends once movieTime reaches maxTime - 1 (the last
                // frame of the movie duration). It pauses, draws that frame and notifies the
                // callback, and later draws take the paused branch.
                if (!loop && movieTime >= maxTime - 1) {
                    paused = true;
                    drawMovie(canvas);
                    if (this.gifCallback != null) {
                        this.gifCallback.onPlayFinished();
                    }
                } else {
                    updateMovieTime();
                    drawMovie(canvas);
                    invalidateIfVisible();
                }
            } else {
                // A paused draw repeats the held frame once and does not schedule another.
                drawMovie(canvas);
            }
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Centres the movie when the view is larger than the size measured for it.
        offsetX = (getWidth() - measuredWidth) / 2.0f;
        offsetY = (getHeight() - measuredHeight) / 2.0f;

        visible = getVisibility() == View.VISIBLE;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minWidth = 0;
        int minHeight = 0;
        if (movie != null) {
            int movieWidth = movie.width();
            int movieHeight = movie.height();
            int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);

            // The scale fits the movie to the width from the spec. For example, a 200x100 movie
            // and a width of 600 give scale 3 and height 300.
            scale = (float) movieWidth / (float) maximumWidth;
            scale = 1 / scale;

            measuredWidth = maximumWidth;
            measuredHeight = (int) (movieHeight * scale);
            minWidth = measuredWidth;
            minHeight = measuredHeight;
        } else {
            minWidth = getSuggestedMinimumWidth();
            minHeight = getSuggestedMinimumHeight();
        }

        setMeasuredDimension(minWidth, minHeight);
    }

    @Override
    @SuppressLint("NewApi")
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        visible = screenState == SCREEN_STATE_ON;
        invalidateIfVisible();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == View.VISIBLE;
        invalidateIfVisible();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == View.VISIBLE;
        invalidateIfVisible();
    }

    /**
     * 设置播放完成后的回调函数
     */
    public void setGIFPlayerCallback(GifPlayerCallback callback) {
        this.gifCallback = callback;
    }

    public void setMovie(Movie movie) {
        // Remeasures so the scale and height follow the new movie; startTime and movieTime are
        // kept.
        this.movie = movie;
        requestLayout();
    }

    public void setMovieResource(int movieResId) {
        this.movieResId = movieResId;
        movie = Movie.decodeStream(getResources().openRawResource(
                this.movieResId));
        requestLayout();
    }

    public void setMovieTime(int time) {
        // This frame time holds only while paused; an unpaused draw replaces it with the
        // clock-derived time.
        movieTime = time;
        invalidate();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            // Backdating startTime by movieTime resumes from the held frame; frame 300 at uptime
            // 10000 gives startTime 9700. A non-looping movie resumed at its last frame ends again
            // on the next draw and calls the callback again.
            startTime = SystemClock.uptimeMillis() - movieTime;
        }
        invalidate();
    }


    interface GifPlayerCallback {
        void onPlayFinished();
    }
}//MoiveGIFImageView
