/*
 * Composes a 540 by 480 bitmap of a three-seat card match and hands each finished frame, with
 * optional sound descriptors, to the activity's forwardPkBitmap. updateState is the entry point:
 * it filters statuses, resets cached animation state, stores status, seats and game info, makes
 * sure a HandlerThread exists and posts one MSG_RENDER_BACKGROUND. On that thread renderState
 * rebuilds each seat's hand, re-renders a seat bitmap only when its hand changed, and by status
 * either starts a frame chain (prolusion, flop or spring) that reposts itself every 10 ms until
 * its last index, or schedules an idle redraw. The seat caches, the cached snapshot and both sound
 * fields are shared between updateState's caller, renderSeat and the render handlers. release
 * stops the thread and empties the caches, and status 6 ends the match through it.
 */
package com.alsania.show.utils.pk;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.alsania.show.bean.landlord.LandlordHand;
import com.alsania.show.bean.landlord.LandlordPlayer;
import com.alsania.show.bean.landlord.PkInfo;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class PkLandlordManager {

    /**
     * Message codes for renderHandler: BACKGROUND runs renderState, IDLE runs renderIdle, and
     * FLOP, PROLUSION and SPRING each carry the next frame index in arg1.
     */
    private final static int MSG_RENDER_BACKGROUND = 1;
    private final static int MSG_RENDER_IDLE = 2;
    private final static int MSG_RENDER_FLOP = 3;
    private final static int MSG_RENDER_PROLUSION = 4;
    private final static int MSG_RENDER_SPRING = 5;

    /**
     * Every coordinate in this class is in pixels of this 540 by 480 output canvas.
     */
    private static int CANVAS_WIDTH = 540;
    private static int CANVAS_HEIGHT = 480;
    /**
     * Three cards plus two gaps take 3*119 + 2*14 = 385 of the 540 px width, leaving the margin
     * that drawCards splits evenly on both sides.
     */
    private static int CARD_WIDTH = 119;
    private static int CARD_HEIGHT = 216;
    private static int CARD_GAP = 14;
    /**
     * Each digit of a card count is drawn ITEM_SIZE wide and STRIP_HEIGHT tall.
     */
    private static int ITEM_SIZE = 22;
    private static int STRIP_HEIGHT = 30;

    private AudioShowActivity activity;
    private Paint paint;
    private Bitmap.Config bitmapConfig;
    /**
     * Status from the last accepted updateState call; it picks the branch in renderState and the
     * card-back check in renderIdle.
     */
    private int gameStatus;
    private PkInfo gameState;
    private ArrayList<LandlordPlayer> seats;
    /**
     * Per-seat caches indexed by seat; seatCards holds the hand each seatBitmaps entry was drawn
     * from, so renderState can skip unchanged seats.
     */
    private Bitmap[] seatBitmaps = new Bitmap[3];
    private LandlordHand[] seatCards = new LandlordHand[3];
    /**
     * Seat index to {x, y, width, height} on the canvas.
     */
    private HashMap<Integer, Integer[]> seatRects = new HashMap<>();
    /**
     * Seat whose idle frame shows cachedBitmap instead of its full seat bitmap; -1 means none.
     */
    private int cachedSeat;
    private Bitmap cachedBitmap;
    private HandlerThread renderThread;
    private Handler renderHandler;
    /**
     * Clones of the seat sounds (or a stage sound set in renderState); renderState forwards them,
     * and their durations time the status-7 idle redraw.
     */
    private LandlordResources.LandlordSound primaryAnimation;
    private LandlordResources.LandlordSound secondaryAnimation;

    public PkLandlordManager(AudioShowActivity activity) {
        this.activity = activity;
        this.bitmapConfig = Bitmap.Config.ARGB_8888;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);

        // Seat 0 takes the left 360 by 480 area; seats 1 and 2 are 180 by 240 and stacked in the
        // right third starting at x 360.
        seatRects.put(0, new Integer[]{0, 0, CANVAS_WIDTH * 2 / 3, CANVAS_HEIGHT});
        seatRects.put(1, new Integer[]{360, 0, 180, CANVAS_HEIGHT / 2});
        seatRects.put(2, new Integer[]{360, CANVAS_HEIGHT / 2, 180, CANVAS_HEIGHT / 2});
    }

    /**
     * Draws one seat's icons into a fresh bitmap sized to its rect, each icon being skipped when
     * its resource id is 0. As a side effect it may snapshot the partly drawn bitmap into
     * cachedBitmap and clone the hand's sounds into primaryAnimation and secondaryAnimation.
     */
    private Bitmap renderSeat(int seat, LandlordHand buffer) {
        // the large seat 0 lays its icons out from the top right, the small seats from the bottom left
        boolean direction = seat == 0;

        Integer[] rect = seatRects.get(seat);
        int width = rect[2];
        int height = rect[3];
        Bitmap bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
        Canvas canvas = new Canvas(bitmap);

        int posX = 0;
        int posY = 0;
        Bitmap typeBitmap = loadBitmap(buffer.getCallType());
        if (typeBitmap != null) {
            if (direction) {
                posX = width - 56;
                // The call-type badge sits lower when the game info status is not 1: y 62 instead
                // of 10.
                posY = gameState.getStatus() == 1 ? 10 : 62;
            } else {
                posX = 0;
                // On a 240 px high small seat this gives y 180 when the game info status is 1 and
                // y 158 otherwise.
                posY = gameState.getStatus() == 1 ? height - 56 - 4 : height - 24 - 58;
            }
            canvas.drawBitmap(typeBitmap, null, new Rect(posX, posY, posX + 56, posY + 24), paint);
        }

        // 牌型
        typeBitmap = loadBitmap(buffer.getRoleIcon());
        if (typeBitmap != null) {
            if (direction) {
                posX = width - 46 - 4;
                posY = 4;
            } else {
                posX = 4;
                posY = height - 50 - 2;
            }
            canvas.drawBitmap(typeBitmap, null, new Rect(posX, posY, posX + 46, posY + 50), paint);
        }

        // 炸弹
        if (buffer.getBombs() != null) {
            typeBitmap = loadBitmap(buffer.getBombIcon());
            if (typeBitmap != null) {
                if (direction) {
                    // On the 360 px wide seat 0 the bomb icon goes to x 252 alone, or to x 194
                    // when a rocket icon takes x 252.
                    posX = (buffer.getRockets() == null) ? width - 108 : width - 166;
                    posY = 4;
                } else {
                    posX = 48;
                    posY = height - 78;
                }
                canvas.drawBitmap(typeBitmap, null, new Rect(posX, posY, posX + 44, posY + 44), paint);
            }

            // The digit row starts 18 px right of and 32 px below the icon's corner; each 8 px
            // wide digit advances only 6 px, so neighbours overlap by 2.
            posX += 18;
            posY += 32;
            for (int i = 0; i < buffer.getBombs().size(); i++) {
                typeBitmap = loadBitmap(buffer.getBombs().get(i));
                if (typeBitmap != null) {
                    canvas.drawBitmap(typeBitmap, null, new Rect(posX, posY, posX + 8, posY + 10), paint);
                    posX += 6;
                }
            }
        }

        // 王炸
        if (buffer.getRockets() != null) {
            typeBitmap = loadBitmap(buffer.getRocketIcon());
            if (typeBitmap != null) {
                if (direction) {
                    posX = width - 108;
                    posY = 4;
                } else {
                    // On small seats the rocket moves from x 55 to x 102 to make room for a bomb
                    // icon at x 48.
                    posX = (buffer.getBombs() == null) ? 55 : 102;
                    posY = height - 78;
                }
                canvas.drawBitmap(typeBitmap, null, new Rect(posX, posY, posX + 44, posY + 44), paint);
            }

            posX += 18;
            posY += 32;
            for (int i = 0; i < buffer.getRockets().size(); i++) {
                typeBitmap = loadBitmap(buffer.getRockets().get(i));
                if (typeBitmap != null) {
                    canvas.drawBitmap(typeBitmap, null, new Rect(posX, posY, posX + 8, posY + 10), paint);
                    posX += 6;
                }
            }
        }

        // 反关图标
        typeBitmap = loadBitmap(buffer.getCowardIcon());
        if (typeBitmap != null) {
            if (direction) {
                posX = 96;
                posY = 346;
            } else {
                posX = 6;
                posY = 104;
            }
            canvas.drawBitmap(typeBitmap, null, new Rect(posX, posY, posX + 168, posY + 96), paint);
        }

        // 主动牌显
        if (buffer.getFirstSound() != null) {
            // Copies the bitmap before the gift and remind digits and the description icon are
            // drawn, so the idle frame for this seat shows it without them.
            cachedBitmap = Bitmap.createBitmap(bitmap);
            try {
                primaryAnimation = (LandlordResources.LandlordSound) buffer.getFirstSound().clone();
                if (!direction) {
                    // Only seat 0 keeps the sound path; other seats forward a clone with a null
                    // path.
                    primaryAnimation.setPath(null);
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            cachedSeat = seat;
        }

        // 反关牌显
        if (buffer.getSecondSound() != null) {
            // With no first sound the second sound takes over the snapshot and clears any earlier
            // primary sound, so the idle timing in renderState uses this one.
            if (buffer.getFirstSound() == null) {
                primaryAnimation = null;
                cachedBitmap = Bitmap.createBitmap(bitmap);
                cachedSeat = seat;
            }

            try {
                secondaryAnimation = (LandlordResources.LandlordSound) buffer.getSecondSound().clone();
                if (!direction) {
                    secondaryAnimation.setPath(null);
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        // 主动数字
        typeBitmap = loadBitmap(buffer.getGiftType());
        if (typeBitmap != null) {
            if (direction) {
                // Right-aligns the digit image on seat 0 using the same width that drawDigitBitmap
                // computes.
                drawDigitBitmap(width - typeBitmap.getWidth() / typeBitmap.getHeight() * 54, 78, typeBitmap, 54, canvas);
            } else {
                drawDigitBitmap(0, 110, typeBitmap, 54, canvas);
            }
        }

        // 反关数字
        typeBitmap = loadBitmap(buffer.getRemindType());
        if (typeBitmap != null) {
            if (direction) {
                drawDigitBitmap(width - typeBitmap.getWidth() / typeBitmap.getHeight() * 54, 78, typeBitmap, 54, canvas);
            } else {
                drawDigitBitmap(0, 110, typeBitmap, 54, canvas);
            }
        }

        // The description icon is drawn after any snapshot, so it too is missing from
        // cachedBitmap.
        typeBitmap = loadBitmap(buffer.getDescriptionIcon());
        if (typeBitmap != null) {
            if (direction) {
                posX = 120;
                posY = 100;
            } else {
                posX = 37;
                posY = 132;
            }
            canvas.drawBitmap(typeBitmap, null, new Rect(posX, posY, posX + 126, posY + 72), paint);
        }

        return bitmap;
    }

    /**
     * Scales to desHeight using a whole-number width to height ratio: a 200 by 54 source gives
     * 200/54 = 3, so 162 px wide; a source narrower than it is tall gets zero width.
     */
    private void drawDigitBitmap(int posX, int posY, Bitmap source, int desHeight, Canvas canvas) {
        int desWidth = source.getWidth() / source.getHeight() * desHeight;
        canvas.drawBitmap(source, new Rect(0, 0, source.getWidth(), source.getHeight()), new RectF(posX, posY, posX + desWidth, posY + desHeight), paint);
    }

    /**
     * One step of the flop chain: seats plus card backs for this frame, then the next frame after
     * 10 ms.
     */
    private void renderFrame(int frame) {
        Bitmap canvasBitmap = Bitmap.createBitmap(CANVAS_WIDTH, CANVAS_HEIGHT, bitmapConfig);
        Canvas canvas = new Canvas(canvasBitmap);

        // 绘制座位
        for (int i = 0; i < seatBitmaps.length; i++) {
            Integer[] rect = seatRects.get(i);
            if (seatBitmaps[i] != null) {
                canvas.drawBitmap(seatBitmaps[i], rect[0], rect[1], paint);
            }
        }

        // Frames below the maximum index only show card backs; the frame equal to the maximum ends
        // the chain.
        if (frame < LandlordResources.maxFlopCardIndex()) {
            drawCards(canvas, LandlordResources.getFlopCard(frame), null);
            activity.forwardPkBitmap(canvasBitmap, null, null);

            Message message = Message.obtain();
            message.what = MSG_RENDER_FLOP;
            message.arg1 = frame + 1;
            renderHandler.sendMessageDelayed(message, 10);
        } else {
            // The final flop frame adds the base-card counts on top of the backs.
            drawCards(canvas, LandlordResources.getFlopCard(frame), gameState.getBaseCard());
            activity.forwardPkBitmap(canvasBitmap, null, null);

            // One second after the flop ends, renderIdle replaces this frame.
            renderHandler.sendEmptyMessageDelayed(MSG_RENDER_IDLE, 1000);
        }
    }

    /**
     * Sends the score pair on every call, but creates and starts the HandlerThread only once.
     */
    private void startRenderThread(int pkId, ArrayList<LandlordPlayer> seats) {
        // The defending id comes from seat 1 only when there are at least three seats; otherwise 0
        // is sent.
        int defend = (seats == null || seats.size() <= 2) ? 0 : seats.get(1).getRoomId();
        this.activity.forwardPkScore(pkId, defend);

        // The handler is built on this thread's looper, so every render method runs off the
        // caller's thread.
        if (renderThread == null) {
            renderThread = new HandlerThread("PKLandlordManager");
            renderThread.start();

            renderHandler = new Handler(renderThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // release() drops renderThread after quitting it, so a message already being
                    // dispatched stops here instead of rendering into a released manager; a
                    // frame already rendering posts its next one to the quit looper, which drops it.
                    if (renderThread == null)
                        return;

                    switch (msg.what) {
                        case MSG_RENDER_IDLE:
                            renderIdle();
                            break;
                        case MSG_RENDER_BACKGROUND:
                            renderState();
                            break;
                        case MSG_RENDER_FLOP:
                            renderFrame(msg.arg1);
                            break;
                        case MSG_RENDER_PROLUSION:
                            renderPlayback(msg.arg1);
                            break;
                        case MSG_RENDER_SPRING:
                            renderSettle(msg.arg1);
                            break;
                    }
                }
            };
        }
    }

    /**
     * Draws three card backgrounds across the bottom of the canvas and, when baseCard is
     * non-empty, the digits of each "_"-separated count centred on the matching card.
     */
    private void drawCards(Canvas canvas, int background, String baseCard) {
        int[] cards = null;
        if (!TextUtils.isEmpty(baseCard)) {
            // A part that is not a decimal integer makes Integer.parseInt throw, which aborts this
            // frame.
            String[] split = baseCard.split("_");
            if (split != null) {
                cards = new int[split.length];
                for (int i = 0; i < split.length; i++) {
                    cards[i] = Integer.parseInt(split[i]);
                }
            }
        }
        // (540 - 357 - 28) / 2 uses integer division, giving 77, so cards start at x 77, 210 and
        // 343 and span y 264 to 480.
        float posX = (CANVAS_WIDTH - CARD_WIDTH * 3 - CARD_GAP * 2) / 2;
        for (int i = 0; i < 3; i++) {
            Bitmap resBitmap = loadBitmap(background);
            if (resBitmap != null) {
                canvas.drawBitmap(resBitmap, new Rect(0, 0, resBitmap.getWidth(), resBitmap.getHeight()), new RectF(posX, CANVAS_HEIGHT - CARD_HEIGHT, posX + CARD_WIDTH, CANVAS_HEIGHT), paint);
            }
            // Cards beyond the parsed count, or every card when baseCard is empty, get a
            // background only.
            if (cards != null && cards.length > i) {
                ArrayList<Integer> numbers = LandlordResources.getCardCountDigits(cards[i]);
                if (numbers != null) {
                    // 480 - (216 - 30) / 2 = 387, so the digit strip spans y 357 to 387.
                    float posY = CANVAS_HEIGHT - (CARD_HEIGHT - STRIP_HEIGHT) / 2;
                    // For two digits: 77 + (119 - 44) / 2 = 114 on the first card, and the digits
                    // fill x 114 to 158.
                    float startX = posX + (CARD_WIDTH - numbers.size() * ITEM_SIZE) / 2;
                    for (int j = 0; j < numbers.size(); j++) {
                        resBitmap = loadBitmap(numbers.get(j));
                        if (resBitmap != null) {
                            canvas.drawBitmap(resBitmap, new Rect(0, 0, resBitmap.getWidth(), resBitmap.getHeight()), new RectF(startX, posY - STRIP_HEIGHT, startX + ITEM_SIZE, posY), paint);
                        }
                        startX += ITEM_SIZE;
                    }
                }
            }
            posX += CARD_WIDTH + CARD_GAP;
        }
    }

    /**
     * Redraws the resting frame: the seats, with the cached snapshot in place of cachedSeat's
     * bitmap, and no sounds.
     */
    private void renderIdle() {
        Bitmap canvasBitmap = Bitmap.createBitmap(CANVAS_WIDTH, CANVAS_HEIGHT, bitmapConfig);
        Canvas canvas = new Canvas(canvasBitmap);

        for (int i = 0; i < seatBitmaps.length; i++) {
            Integer[] rect = seatRects.get(i);
            // Seat 0 is the default cachedSeat, but nothing is substituted until a snapshot
            // exists.
            if (i == cachedSeat && cachedBitmap != null) {
                canvas.drawBitmap(cachedBitmap, rect[0], rect[1], paint);
            } else if (seatBitmaps[i] != null) {
                canvas.drawBitmap(seatBitmaps[i], rect[0], rect[1], paint);
            }
        }

        // Keeps the card backs that renderState's status-7 branch drew under the same condition.
        if (gameStatus == 7 && gameState.getStatus() == 1) {
            drawCards(canvas, LandlordResources.getFlopCard(0), null);
        }

        if (activity != null) {
            activity.forwardPkBitmap(canvasBitmap, null, null);
        }
    }

    /**
     * Returns false as soon as any player has a gift type with an icon, a positive call value or a
     * positive remind value; a null or empty list counts as empty.
     */
    private boolean isEmptyRound(ArrayList<LandlordPlayer> seats) {
        if (seats != null) {
            for (int i = 0; i < seats.size(); i++) {
                LandlordPlayer buffer = seats.get(i);
                if (LandlordResources.getTypeIcon(buffer.getDdzGift()) > 0 || buffer.getCallLandlord() > 0 || buffer.getRemindToWin() > 0) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Crops the source horizontally to the columns from 23/586 to 563/586 of its width, which is
     * 540 columns for a 586 px wide image, and stretches them over y 20 to 460.
     */
    private void drawBackground(Canvas canvas, Bitmap background) {
        if (background != null) {
            canvas.drawBitmap(background, new Rect(background.getWidth() * 23 / 586, 0, background.getWidth() * 563 / 586, background.getHeight()), new RectF(0, 20.0F, CANVAS_WIDTH, CANVAS_HEIGHT - 20), paint);
        }
    }

    /**
     * One step of the prolusion chain; unlike the flop chain it includes the maximum index and
     * then draws plain card backs without scheduling anything.
     */
    private void renderPlayback(int frame) {
        Bitmap canvasBitmap = Bitmap.createBitmap(CANVAS_WIDTH, CANVAS_HEIGHT, bitmapConfig);
        Canvas canvas = new Canvas(canvasBitmap);

        // 绘制座位
        for (int i = 0; i < seatBitmaps.length; i++) {
            Integer[] rect = seatRects.get(i);
            if (seatBitmaps[i] != null) {
                canvas.drawBitmap(seatBitmaps[i], rect[0], rect[1], paint);
            }
        }

        if (frame <= LandlordResources.maxProlusionIndex()) {
            drawBackground(canvas, LandlordResources.getProlusionBitmap(frame));
            activity.forwardPkBitmap(canvasBitmap, null, null);

            Message message = Message.obtain();
            message.what = MSG_RENDER_PROLUSION;
            message.arg1 = frame + 1;
            renderHandler.sendMessageDelayed(message, 10);
        } else {
            drawCards(canvas, LandlordResources.getFlopCard(0), null);
            activity.forwardPkBitmap(canvasBitmap, null, null);
        }
    }

    /**
     * Stretches the whole source over the full width and y 37.5 to 442.5, which is 480 times
     * 0.078125 and 0.921875.
     */
    private void drawFullBitmap(Canvas canvas, Bitmap background) {
        if (background != null) {
            canvas.drawBitmap(background, new Rect(0, 0, background.getWidth(), background.getHeight()), new RectF(0, CANVAS_HEIGHT * 0.078125f, CANVAS_WIDTH, CANVAS_HEIGHT * 0.921875f), paint);
        }
    }

    /**
     * Builds the frame for a new status; it does nothing until updateState has stored a seat list.
     */
    private void renderState() {
        if (seats != null) {
            Bitmap canvasBitmap = Bitmap.createBitmap(CANVAS_WIDTH, CANVAS_HEIGHT, bitmapConfig);
            Canvas canvas = new Canvas(canvasBitmap);

            // Cleared first because only renderSeat sets it, so a second sound is forwarded only
            // when a re-rendered seat carries one.
            secondaryAnimation = null;
            int frameDuration = 0;
            for (int i = 0; i < seats.size(); i++) {
                Integer[] rect = seatRects.get(i);
                LandlordHand buffer = LandlordHand.build(gameState.getStatus(), seats.get(i));
                if (buffer != null) {
                    // An equal hand reuses the old bitmap, so renderSeat and its side effects run
                    // only for seats whose hand changed.
                    if (!buffer.equals(seatCards[i])) {
                        seatBitmaps[i] = renderSeat(i, buffer);
                        seatCards[i] = buffer;
                    }
                    canvas.drawBitmap(seatBitmaps[i], rect[0], rect[1], paint);
                }
            }

            switch (gameStatus) {
                // Status 1 draws prolusion frame 0 with its stage sound and starts the chain at
                // frame 1.
                case 1:
                    drawBackground(canvas, LandlordResources.getProlusionBitmap(0));
                    primaryAnimation = LandlordResources.getProlusionSound();

                    Message message = Message.obtain();
                    message.what = MSG_RENDER_PROLUSION;
                    message.arg1 = 1;
                    renderHandler.sendMessageDelayed(message, 10);
                    break;
                case 4:
                    // Dropping a pending idle message stops an earlier idle redraw from covering
                    // this animation.
                    renderHandler.removeMessages(MSG_RENDER_IDLE);
                    drawCards(canvas, LandlordResources.getFlopCard(0), null);
                    primaryAnimation = LandlordResources.getFlopSound();

                    message = Message.obtain();
                    message.what = MSG_RENDER_FLOP;
                    message.arg1 = 1;
                    renderHandler.sendMessageDelayed(message, 10);
                    break;
                case 5:
                    renderHandler.removeMessages(MSG_RENDER_IDLE);

                    // Without a spring, status 5 just shows the seats; with one, its first frame
                    // is the prolusion image and the spring chain supplies frames from 1 on.
                    if (gameState.getSpringHappen() == 1) {
                        drawFullBitmap(canvas, LandlordResources.getProlusionBitmap(0));
                        primaryAnimation = LandlordResources.getSpringSound();

                        message = Message.obtain();
                        message.what = MSG_RENDER_SPRING;
                        message.arg1 = 1;
                        renderHandler.sendMessageDelayed(message, 10);
                    }
                    break;
                case 7:
                    if (gameState.getStatus() == 1) {
                        drawCards(canvas, LandlordResources.getFlopCard(0), null);
                    }
                    // The idle frame follows after the secondary sound's duration, otherwise the
                    // primary's, otherwise at once (0 ms).
                    if (secondaryAnimation != null) {
                        frameDuration = secondaryAnimation.getDuration();
                    } else if (primaryAnimation != null) {
                        frameDuration = primaryAnimation.getDuration();
                    }
                    renderHandler.sendEmptyMessageDelayed(MSG_RENDER_IDLE, frameDuration);
                    break;
                case 8:
                    if (gameState.getStatus() == 1) {
                        drawCards(canvas, LandlordResources.getFlopCard(0), null);
                    }
                    break;
            }

            // This is the only frame forwarded with sounds; chained frames and idle frames pass
            // null.
            activity.forwardPkBitmap(canvasBitmap, primaryAnimation, secondaryAnimation);
        }
    }

    /**
     * One step of the spring chain, through the maximum index inclusive; the last call shows only
     * the seats and stops.
     */
    private void renderSettle(int frame) {
        Bitmap canvasBitmap = Bitmap.createBitmap(CANVAS_WIDTH, CANVAS_HEIGHT, bitmapConfig);
        Canvas canvas = new Canvas(canvasBitmap);

        // 绘制座位
        for (int i = 0; i < seatBitmaps.length; i++) {
            Integer[] rect = seatRects.get(i);
            if (seatBitmaps[i] != null) {
                canvas.drawBitmap(seatBitmaps[i], rect[0], rect[1], paint);
            }
        }

        if (frame <= LandlordResources.maxSpringIndex()) {
            drawFullBitmap(canvas, LandlordResources.getSpringBitmap(frame));
            activity.forwardPkBitmap(canvasBitmap, null, null);

            Message message = Message.obtain();
            message.what = MSG_RENDER_SPRING;
            message.arg1 = frame + 1;
            renderHandler.sendMessageDelayed(message, 10);
        } else {
            activity.forwardPkBitmap(canvasBitmap, null, null);
        }
    }

    /**
     * Resource id 0 means no image; any other id is decoded afresh from the application's
     * resources on every call.
     */
    private Bitmap loadBitmap(int resId) {
        if (resId == 0)
            return null;
        Resources resources = ShowSelfApp.getInstance().getResources();
        return BitmapFactory.decodeResource(resources, resId);
    }

    /**
     * Quits the render thread and drops its queued messages; clearing seatCards forces every seat
     * to be re-rendered after a restart.
     */
    public void release() {
        if (renderThread != null) {
            if (renderThread.isAlive()) {
                renderThread.quit();
                renderHandler.removeCallbacksAndMessages(null);

                renderThread = null;
            }
        }

        for (int i = 0; i < seatBitmaps.length; i++) {
            seatBitmaps[i] = null;
            seatCards[i] = null;
        }

        cachedBitmap = null;
        primaryAnimation = null;
    }

    /**
     * Statuses 1, 4, 5, 7 and 8 lead to a redraw, 6 ends the match, and any other status is
     * ignored without storing anything.
     */
    public void updateState(int status, PkInfo gameState, ArrayList<LandlordPlayer> seats) {
        switch (status) {
            case 1:
            case 8:
                // No break here: statuses 1 and 8 start the thread and send the score, then also
                // run the 4 and 5 reset.
                startRenderThread(gameState.getPkId(), seats);
            case 4:
            case 5:
                primaryAnimation = null;
                cachedBitmap = null;
                // -1 matches no seat, so renderIdle uses the plain seat bitmaps until renderSeat
                // takes a new snapshot.
                cachedSeat = -1;
                break;
            case 7:
                // A status-7 update where no player has anything to show is dropped: no state is
                // stored and nothing is redrawn, and the earlier snapshot and sounds stay.
                if (isEmptyRound(seats)) {
                    return;
                }
                break;
            case 6:
                // The activity is told first, then the thread and caches are released; the stored
                // status and seats are left unchanged.
                activity.onLandlordPkEnd();
                release();
                return;
            default:
                return;
        }

        // Written on the caller's thread and read by renderState when the posted message is
        // handled.
        gameStatus = status;
        this.seats = seats;
        this.gameState = gameState;

        // Every state that gets this far redraws once on the render thread. A 4, 5 or 7 arriving
        // before statuses 1 or 8 starts the render thread here.
        if (renderThread == null) {
            startRenderThread(gameState.getPkId(), seats);
        }
        renderHandler.sendEmptyMessage(MSG_RENDER_BACKGROUND);
    }
}
