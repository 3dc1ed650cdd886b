/*
 * Animates bitmap sprites that fall from the top or, in mode 104, rise from the bottom. Each
 * onDraw picks a random bitmap, seeds or spawns sprites, moves and draws every sprite, then
 * removes those past an edge. animHandler invalidates the view and re-posts itself every 15 ms
 * while running is true, so a first message must be sent to start the loop. Nothing is drawn while
 * bitmaps is null.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class WallpaperView extends View {

    private List<Bitmap> bitmaps;
    private Bitmap currentBitmap;
    private Canvas drawCanvas;
    /**
     * Once false, the handler stops re-posting after the message it is handling.
     */
    public boolean running = true;
    /**
     * At 104, sprites start at the bottom and move up. Any other value makes them start above the
     * top and fall.
     */
    private int mode;
    /**
     * Frames counted since the last timed spawn.
     */
    int frameCount;

    public Handler animHandler = new Handler() {
        public void handleMessage(Message msg) {

            invalidate();
            // A 15 ms delay gives at most about 66 redraw requests per second.
            if (running)
                sendEmptyMessageDelayed(0, 15);

        }
    };

    public WallpaperView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public WallpaperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Random random = new Random();
    private Set<Sprite> sprites = new HashSet<Sprite>();
    private Set<Sprite> spritesToRemove = new HashSet<Sprite>();

    /**
     * draw the sprites
     *
     * @param canvas
     */
    private void drawSprites(Canvas canvas) {


        // A new bitmap is chosen every frame and used for sprites spawned in that frame. An empty
        // list makes nextInt(0) throw.
        int index = random.nextInt(bitmaps.size());
        currentBitmap = bitmaps.get(index);
        if (currentBitmap == null) {
            throw new IllegalArgumentException("Bitmap is null!pleast call setBitMaps method frist!");
        }

        // An empty set is seeded at once. In mode 104 the sprite starts at x 0, one bitmap height
        // below the bottom; otherwise it starts at a random x, one bitmap height above the top.
        if (sprites.size() == 0) {
            if (mode == 104) {
                sprites.add(new Sprite(
                        0, drawCanvas.getHeight() + currentBitmap.getHeight(), currentBitmap));
            } else {
                sprites.add(new Sprite(
                        random.nextFloat() * canvas.getWidth(), -currentBitmap.getHeight(), currentBitmap));
            }
        }
        // Below 16 sprites, one more is spawned on every 31st frame, because frameCount must
        // exceed 30 before it resets to 0.
        if (sprites.size() < 16) {
            frameCount++;
            if (frameCount > 30) {
                frameCount = 0;
                if (mode == 104) {
                    sprites.add(new Sprite(random.nextFloat() * canvas.getWidth() / 2, drawCanvas.getHeight(), currentBitmap));
                } else {
                    sprites.add(new Sprite(random.nextFloat() * canvas.getWidth(), -currentBitmap.getHeight(), currentBitmap));
                }
            }

        }
        for (Sprite sprite : sprites) {
            sprite.move(0f);
            canvas.drawBitmap(sprite.bitmap, sprite.x, sprite.y, null);
            // Sprites past the right, left or bottom edge are collected and removed after the
            // loop, since removing from the HashSet while iterating it would throw
            // ConcurrentModificationException.
            if (sprite.x > canvas.getWidth() || sprite.x < -sprite.bitmap.getWidth() || sprite.y > canvas.getHeight()) {
                spritesToRemove.add(sprite);
            }
        }
        sprites.removeAll(spritesToRemove);
        spritesToRemove.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stored because move and the spawn positions read this canvas's size.
        drawCanvas = canvas;

        super.onDraw(canvas);
        if (bitmaps != null) {
            drawSprites(canvas);
        }

    }

    /**
     * A bitmap that moves across the view.
     */
    class Sprite {
        float x;
        float y;

        public Bitmap bitmap;

        float elapsed = 0;
        int frames = 0;

        boolean crossedMidline = false;

        int direction;

        float randomSpeed;

        float speed = 2;

        Sprite(float x, float y, Bitmap bitmap) {
            this.x = x;
            this.y = y;
            this.bitmap = bitmap;

            // direction is 0 or 1 and randomSpeed is in [0, 1); both stay fixed for the sprite's
            // lifetime.
            direction = random.nextInt(2);
            randomSpeed = random.nextFloat();
        }

        void move(float elapsed) {
            if (mode == 104) {
                // In mode 104, once x reaches one third of the canvas width, crossedMidline stays
                // true. From then on, direction-1 sprites drift left while direction-0 sprites
                // keep drifting right. Each frame y drops 4 px and x shifts by 4×randomSpeed px;
                // for example, 0.5 gives 2 px.
                if (x >= drawCanvas.getWidth() / 3 && !crossedMidline) {
                    crossedMidline = true;

                }
                x = (crossedMidline && direction != 0) ?
                        x - speed * randomSpeed * 2 : x + speed * randomSpeed * 2;
                y = y - speed * 2;
            } else {
                // In the other mode, direction 0 drifts right and 1 drifts left, and y grows by 4
                // px each frame.
                x = (direction == 0) ?
                        x + speed * randomSpeed * 2 : x - speed * randomSpeed * 2;
                y = y + speed * 2;
            }


        }
    }
}
