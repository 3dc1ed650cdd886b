/*
 * A lyric display. read parses a timed lyrics file into numbered lines with start times;
 * selectLine picks the line for a song position and shifts offsetY so that line is centred. onDraw
 * paints the current line in the highlight paint and its neighbours above and below in the normal
 * paint. Lines sit textSize plus lineSpacing apart, counted from offsetY. lyricLines, hasLyric and
 * needsReset are static, so all LyricView instances share them, and initPaints in any constructor
 * replaces the shared map.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.alsania.utils.DensityUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LyricView extends View {

    /**
     * This is the index into lyricLines; it is public, so callers can move the highlight directly.
     */
    public int currentLine = 0;
    private float centerX;
    private float offsetY;
    /**
     * Keys run 0, 1, 2 and so on in file order, because read inserts each line at the map's
     * current size.
     */
    private static TreeMap<Integer, TextHolder> lyricLines;
    Paint normalPaint = new Paint();

    Paint highlightPaint = new Paint();


    /**
     * Stays false until read runs, so a fresh view shows the not-found text.
     */
    private static boolean hasLyric;

    private static boolean needsReset;

    private boolean dirty = false;

    private int lineHeight;

    /**
     * Stays 0 until setTextSize is called, and at 0 every line is drawn at offsetY.
     */
    private int textSize = 0;
    private int lineSpacing = 0;

    private int cursor = 0;


    public LyricView(Context context) {
        super(context);
        initPaints();
    }


    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Both constructors call this; offsetY starts at 320 and lineSpacing at 8dp.
     */
    public void initPaints() {
        lyricLines = new TreeMap<>();
        offsetY = 320;

        lineSpacing = DensityUtils.dp2px(getContext(), 8);
        normalPaint = new Paint();
        normalPaint.setTextAlign(Paint.Align.CENTER);
        normalPaint.setColor(Color.WHITE);
        normalPaint.setAntiAlias(true);
        normalPaint.setDither(true);
        normalPaint.setAlpha(180);

        highlightPaint = new Paint();
        highlightPaint.setTextAlign(Paint.Align.CENTER);
        highlightPaint.setColor(Color.parseColor("#ff7747"));
        highlightPaint.setAntiAlias(true);
        highlightPaint.setAlpha(255);
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * Any message sent to this handler moves the highlight back to the first line and redraws.
     */
    private Handler resetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            currentLine = 0;
            LyricView.this.invalidate();
        }
    };


    @Override
    protected void onDraw(Canvas canvas) {
        if (hasLyric) {
            // If the map is empty after read, the not-found text is drawn; the line lookup below
            // then returns null, so nothing else is drawn.
            if (lyricLines.size() == 0) {
                normalPaint.setTextSize(DensityUtils.dp2px(getContext(), 15));
                canvas.drawText("找不到歌词", centerX, 150, normalPaint);
            }
            // The next draw consumes needsReset, moving the highlight to the first line with
            // offsetY back at 320.
            if (needsReset) {
                currentLine = 0;
                offsetY = 320;
                needsReset = false;
            }
            highlightPaint.setTextSize(textSize);
            normalPaint.setTextSize(textSize);
            TextHolder text = lyricLines.get(currentLine);
            if (text != null) {
                canvas.drawText(text.text, centerX, offsetY + (textSize + lineSpacing) * currentLine, highlightPaint);
                // Earlier lines are drawn upward from the current one, stopping at the first one
                // whose baseline would be above 0.
                for (int i = currentLine - 1; i >= 0; i--) {
                    text = lyricLines.get(i);
                    if (offsetY + (textSize + lineSpacing) * i < 0) {
                        break;
                    }
                    canvas.drawText(text.text, centerX, offsetY + (textSize + lineSpacing) * i, normalPaint);
                }
                // Later lines are drawn downward, stopping at the first one whose baseline would
                // be past 600.
                for (int i = currentLine + 1; i < lyricLines.size(); i++) {
                    text = lyricLines.get(i);
                    if (offsetY + (textSize + lineSpacing) * i > 600) {
                        break;
                    }
                    canvas.drawText(text.text, centerX, offsetY + (textSize + lineSpacing) * i, normalPaint);
                }
            }
        } else {
            normalPaint.setTextSize(DensityUtils.dp2px(getContext(), 15));
            canvas.drawText("找不到歌词", centerX, 150, normalPaint);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The paints centre-align text, so half the width is the x for every line.
        centerX = w / 2;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setOffsetY(float y) {
        offsetY = y;
    }

    /** When each line starts, in milliseconds of the song, by line. */
    private final ArrayList<Integer> lineTimes = new ArrayList<>();

    /** Reads a song's lyrics ("[mm:ss.xx]text" lines) as the lines to draw; without them the view reads 找不到歌词. */
    public void read(String path) {
        // Clearing both lists together keeps lineTimes.get(i) the start time of lyricLines.get(i).
        lyricLines.clear();
        lineTimes.clear();
        currentLine = 0;
        hasLyric = true;
        Pattern timed = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)\\](.*)");
        // If opening or reading fails, hasLyric turns false and the not-found text is shown; lines
        // read before the failure stay in the map.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // Lines without a leading timestamp are skipped, and group 3 (everything after the
                // first timestamp) becomes the text.
                Matcher m = timed.matcher(line.trim());
                if (m.matches()) {
                    TextHolder text = new TextHolder();
                    text.text = m.group(3);
                    // Minutes and seconds become milliseconds; for example, [01:02.50] gives 60000
                    // + 2500 = 62500.
                    lineTimes.add((int) (Integer.parseInt(m.group(1)) * 60000 + Float.parseFloat(m.group(2)) * 1000));
                    lyricLines.put(lyricLines.size(), text);
                }
            }
        } catch (IOException e) {
            hasLyric = false;
        }
        invalidate();
    }

    /** The line sung at this point of the song (milliseconds) becomes the current one, at the middle of the view. */
    public void selectLine(int position) {
        int line = 0;
        for (int i = 1; i < lineTimes.size() && lineTimes.get(i) <= position; i++) {
            line = i;
        }
        currentLine = line;
        // Puts the chosen line's baseline at (height + textSize) / 2; with height 400 and textSize
        // 40 that is 220. No redraw is requested here.
        offsetY = (getHeight() + textSize) / 2f - (textSize + lineSpacing) * line;
    }

    public void setTextSize(int size) {
        textSize = size;
    }

}
