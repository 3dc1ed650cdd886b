/*
 * Shows incoming live messages as up to three stacked rows that slide in from the left and hide
 * after three seconds. postMessage hands a new LiveMessage filled by copyFrom to a background
 * thread, which sends it back to MessageHandler, so enqueueMessage runs on the thread that built
 * the view. enqueueMessage first tries to merge the message into a visible row for the same user
 * and room. Otherwise it shows the message when a row is free and no entrance is running, or
 * queues it. Each shown row has a delayed hide message keyed by its messageId; hiding frees the
 * row and pulls the next queued message.
 */
package com.alsania.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.LiveMessage;
import com.alsania.domain.event.ActionArgs;
import com.alsania.utils.BitmapImageListener;
import com.alsania.utils.DensityUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CustomShowMessageView extends RelativeLayout {

    /**
     * The three inflated rows are all aligned to the parent's bottom, so they overlap; only
     * translate animations in slotHeight steps stack them.
     */
    private RelativeLayout messageSlot1;

    private RelativeLayout messageSlot2;

    private RelativeLayout messageSlot3;

    /**
     * Raised by showMessage and lowered by each hide message; enqueueMessage compares it with
     * slots.size().
     */
    private int activeCount = 0;// 当前显示消息的view数

    /**
     * showMessage moves each newly shown row to index 0 and pushes the others one place back.
     */
    private ArrayList<MessageSlot> slots;// 消息显示view的队列

    private Context context;

    private ImageLoader imageLoader;

    private boolean animating = false;// 是否消息动画正在执行队列

    private MessageHandler handler;

    private PropertyValuesHolder scaleXHolder;

    private PropertyValuesHolder scaleYHolder;

    /**
     * First in, first out: showNextPending takes messages from the head.
     */
    private ArrayList<LiveMessage> pendingMessages;

    /**
     * Height of one row, 40 dp converted to pixels; rows move up by this much for each new
     * message.
     */
    private int slotHeight;// pix

    /**
     * Background thread whose handler only relays posted messages back to MessageHandler.
     */
    private HandlerThread handlerThread;

    private Handler workerHandler;

    public CustomShowMessageView(Context context) {
        super(context);
        init(context);

    }

    public CustomShowMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomShowMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private Animation createSlideAnimation(float fromYDelta, float toYDelta) {
        // Lasts 500 ms. fillAfter keeps the row at its end offset, because only a transform moves
        // it and its layout position never changes.
        TranslateAnimation animation = new TranslateAnimation(0, 0, fromYDelta, toYDelta);
        animation.setDuration(500);
        animation.setFillAfter(true);
        return animation;
    }

    private MessageSlot createSlot(RelativeLayout root, int pos, int what) {
        MessageSlot slot = new MessageSlot();
        slot.luckContentImage = (ImageView) root.findViewById(R.id.iv_luck_message_content);
        slot.contentImage = (ImageView) root.findViewById(R.id.iv_message_content);
        slot.giftBackground = (LinearLayout) root.findViewById(R.id.lv_send_gift_news);
        slot.headView = (ImageView) root
                .findViewById(R.id.iv_message_head);
        slot.nameView = (TextView) root.findViewById(R.id.tv_message_name);
        slot.tagView = (TextView) root
                .findViewById(R.id.tv_message_tag);
        slot.contentNumView = (TextView) root
                .findViewById(R.id.tv_message_content_num);
        slot.contentNumTagView = (TextView) root
                .findViewById(R.id.tv_message_content_num_tag);
        slot.contentNumDecor = (ImageView) root
                .findViewById(R.id.iv_message_content_num_decor);
        slot.root = root;
        slot.position = pos;
        // messageId is also the what code of this row's hide message, which MessageHandler handles
        // in cases 1 to 5.
        slot.messageId = what;
        return slot;
    }

    private void init(Context context) {
        this.context = context;
        this.imageLoader = ImageLoader.getInstance(context);
        handler = new MessageHandler(this);
        final float dp = 40.0F;
        slotHeight = DensityUtils.dip2px(context, dp);
        messageSlot1 = (RelativeLayout) inflate(context, R.layout.message_item_layout, null);
        messageSlot2 = (RelativeLayout) inflate(context, R.layout.message_item_layout, null);
        messageSlot3 = (RelativeLayout) inflate(context, R.layout.message_item_layout, null);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(messageSlot1, params);
        addView(messageSlot2, params);
        addView(messageSlot3, params);
        messageSlot1.setVisibility(View.GONE);
        messageSlot2.setVisibility(View.GONE);
        messageSlot3.setVisibility(View.GONE);
        createSlots();

        // Started here so postMessage works before the view is attached. onAttachedToWindow only
        // starts another worker after onDetachedFromWindow has cleared handlerThread.
        startWorker();

        createScaleHolders();
    }

    /**
     * Second stage of an entrance. Its end clears animating and pulls the next queued message, so
     * a new message can only enter after both the row and its content image have finished sliding
     * in.
     */
    private void animateInView(final View view) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.left_in);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                showNextPending();
            }
        });
        view.setVisibility(View.VISIBLE);
    }

    private void moveSlot(View root, int pos) {
        // Slides the row up one step, from pos to pos - 1 rows. With slotHeight at 80 px, a row at
        // 0 goes from 0 to -80 and a row at -1 goes from -80 to -160.
        Animation animation = createSlideAnimation(pos * slotHeight, (pos - 1) * slotHeight);
        root.startAnimation(animation);
    }

    private void showSlot(final MessageSlot slot) {
        // Set before the entrance starts so enqueueMessage queues any message that arrives
        // meanwhile.
        animating = true;
        final Animation animation = AnimationUtils.loadAnimation(context, R.anim.left_in);
        slot.root.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // bindSlot left one of the two content images visible, and that one is animated
                // next.
                if (slot.luckContentImage.getVisibility() == View.VISIBLE) {
                    animateInView(slot.luckContentImage);
                } else {
                    animateInView(slot.contentImage);
                }
            }
        });

        slot.root.setVisibility(View.VISIBLE);
    }

    private void bindSlot(final MessageSlot slot, final LiveMessage message) {
        imageLoader.displayImage(message.avatarUrl, slot.headView,
                new BitmapImageListener(slot.headView));
        slot.headView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the avatar posts an event carrying this message's user id.
                EventBus.getDefault().post(
                        new ActionArgs("YJ_LIVE_SHOW_ITEM_SHOW_USER_INFO_DIALOG",
                                message.userId));
            }
        });
        slot.nameView.setText(message.nickname);

        // A positive count shows the multiplier text, colored by tier: up to 20, up to 50, up to
        // 100, up to 500, up to 800, then above. A count of 60 falls in the third tier.
        if (message.count > 0) {
            slot.contentNumView.setText(String.format("%d", message.count));
            slot.contentNumTagView.setText("X");
            String text_color = null;
            if (message.count <= 20) {
                text_color = "#36e8c9";
            } else if (message.count <= 50) {
                text_color = "#23aaff";
            } else if (message.count <= 100) {
                text_color = "#ffb33a";
            } else if (message.count <= 500) {
                text_color = "#ff6d3a";
            } else if (message.count <= 800) {
                text_color = "#eb10ff";
            } else {
                text_color = "#ff103d";
            }
            slot.contentNumView.setTextColor(Color.parseColor(text_color));
            slot.contentNumTagView.setTextColor(Color.parseColor(text_color));
            slot.contentNumView.setVisibility(View.VISIBLE);
            slot.contentNumTagView.setVisibility(View.VISIBLE);
            slot.contentNumDecor.setVisibility(View.VISIBLE);
        } else {
            slot.contentNumTagView.setVisibility(View.GONE);
            slot.contentNumView.setVisibility(View.GONE);
            slot.contentNumDecor.setVisibility(View.GONE);
        }
        // Type 13 uses the separate luck image and hides the count text. showSlot later checks
        // which image is visible to choose the one to animate.
        if (message.type != 13) {
            imageLoader.displayImage(message.contentUrl, slot.contentImage);
            slot.luckContentImage.setVisibility(View.GONE);
            slot.contentImage.setVisibility(View.VISIBLE);
        } else {
            imageLoader.displayImage(message.contentUrl, slot.luckContentImage);
            slot.luckContentImage.setVisibility(View.VISIBLE);
            slot.contentImage.setVisibility(View.GONE);
            slot.contentNumView.setVisibility(View.GONE);
            slot.contentNumTagView.setVisibility(View.GONE);
        }
        // Picks the row background by message type; any type not listed gets the default
        // background.
        switch (message.type) {
            case 1:
                slot.giftBackground.setBackgroundResource(R.drawable.message_bg_send_gift);
                break;
            case 2:
            case 4:
            case 8:
                slot.giftBackground.setBackgroundResource(R.drawable.message_bg_send_come_in);
                break;
            case 3:
                slot.giftBackground.setBackgroundResource(R.drawable.message_bg_send_update);
                break;
            case 9:
                slot.giftBackground.setBackgroundResource(R.drawable.message_bg_send_guard);
                break;
            case 10:
                slot.giftBackground.setBackgroundResource(R.drawable.message_bg_send_hongbao);
                break;
            case 12:
            case 13:
                slot.giftBackground.setBackgroundResource(R.drawable.message_bg_send_caishen);
                break;
            default:
                slot.giftBackground.setBackgroundResource(R.drawable.message_bg_send_game);
                break;
        }
        slot.tagView.setText(message.tag);
        // Room, user and count are kept on the row so mergeIntoExisting can match later messages
        // and add to the count.
        slot.roomId = message.roomId;
        slot.userId = message.userId;
        slot.count = message.count;
    }

    private Animator createScaleAnimator(View view) {
        // A 200 ms pulse in which both scales go 0.5, 2.5, 0.5 and then settle at 1.0.
        Animator animator = ObjectAnimator.ofPropertyValuesHolder(view, scaleXHolder, scaleYHolder).setDuration(200);
        return animator;
    }

    private void enqueueMessage(LiveMessage message) {
        boolean merged = mergeIntoExisting(message);
        // 未合并时：有空闲位置且没有动画在执行则直接显示，否则加入等待队列
        if (!merged) {
            if (this.activeCount < this.slots.size() && !animating) {
                showMessage(message);
            } else {
                this.pendingMessages.add(message);
            }
        }
    }

    private void createScaleHolders() {
        scaleXHolder = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.5f, 2.5f, 0.5f, 1.0F);
        scaleYHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.5f, 2.5f, 0.5f, 1.0F);
    }

    private void showMessage(LiveMessage message) {
        // 消息从左飞入
        // 查找未显示的消息view，全部在显示时取第一个
        int index;
        // isShown is true only if the row and every ancestor are visible, so the search finds the
        // first hidden row. If all rows are shown, index 0, the newest row, is rebound in place.
        for (index = 0; index < this.slots.size(); index++) {
            if (!this.slots.get(index).root.isShown())
                break;
        }
        if (index >= this.slots.size()) {
            index = 0;
        }

        // 位置右移
        while (index > 0) {
            // Bubbles the chosen row to index 0 by swapping it past each newer row; each row it
            // passes slides up one step and its position drops by one. Trace with [A(0), B(-1),
            // C(-2)] and only A shown: index is 1, the swap gives [B, A, C], A slides from 0 to -1
            // rows, and B, now first, is bound and shown at 0.
            MessageSlot temp = this.slots.get(index);
            this.slots.set(index, this.slots.get(index - 1));
            this.slots.set(index - 1, temp);
            moveSlot(this.slots.get(index).root, this.slots.get(index).position);
            this.slots.get(index).position--;
            this.slots.get(index - 1).position++;
            index--;
        }

        // Each swap raises the chosen row's position by one, and a row reset to 0 on hide would
        // end above 0, so the position is set to 0 here.
        this.slots.get(0).position = 0;
        bindSlot(this.slots.get(0), message);
        showSlot(this.slots.get(0));
        setHideDelay(this.slots.get(0));
        activeCount++;
    }

    private void createSlots() {

        this.pendingMessages = new ArrayList<LiveMessage>();
        this.slots = new ArrayList<MessageSlot>();
        // Start positions 0, -1 and -2 place the rows one step apart, and the hide codes 1, 2 and
        // 3 match cases in MessageHandler.
        this.slots.add(createSlot(messageSlot1, 0, 1));
        this.slots.add(createSlot(messageSlot2, -1, 2));
        this.slots.add(createSlot(messageSlot3, -2, 3));
    }

    @SuppressLint("NewApi")
    private boolean mergeIntoExisting(final LiveMessage message) {
        boolean merged = false;
        // Only category 1 messages merge. Every shown row with the same user and room adds the
        // count, is recolored using the same tiers as bindSlot, pulses its number and restarts its
        // hide timer. A row at 18 that receives 5 becomes 23 and moves from the first tier to the
        // second.
        if (message.category == 1) {
            for (int index = 0; index < this.slots.size(); index++) {
                if (this.slots.get(index).root.isShown() && message.userId == this.slots.get(index).userId
                        && message.roomId == this.slots.get(index).roomId) {
                    this.slots.get(index).count += message.count;
                    this.slots.get(index).contentNumTagView.setText("X");
                    this.slots.get(index).contentNumView.setText(String.format("%s",
                            this.slots.get(index).count));
                    int count = this.slots.get(index).count;
                    TextView v = this.slots.get(index).contentNumView;
                    TextView t = this.slots.get(index).contentNumTagView;
                    String hex = null;
                    if (count <= 20) {
                        hex = "#36e8c9";
                    } else if (count <= 50) {
                        hex = "#23aaff";
                    } else if (count <= 100) {
                        hex = "#ffb33a";
                    } else if (count <= 500) {
                        hex = "#ff6d3a";
                    } else if (count <= 800) {
                        hex = "#eb10ff";
                    } else {
                        hex = "#ff103d";
                    }
                    v.setTextColor(Color.parseColor(hex));
                    t.setTextColor(Color.parseColor(hex));
                    Animator animator = createScaleAnimator(this.slots.get(index).contentNumView);
                    AnimatorSet set = new AnimatorSet();
                    set.setTarget(this.slots.get(index).contentNumView);
                    set.playSequentially(animator);
                    set.start();
                    setHideDelay(this.slots.get(index));
                    merged = true;
                }
            }
        }
        return merged;
    }

    /**
     * Holds one row's views plus the data used for stacking (position), for merging (roomId,
     * userId, count) and for its hide message code (messageId).
     */
    public class MessageSlot {
        public ImageView luckContentImage;
        public ImageView contentImage;// 内容
        public LinearLayout giftBackground;
        public ImageView headView;// 头像
        public TextView nameView;// 名称
        public TextView tagView;// 标识
        public TextView contentNumView;// 内容倍率
        public TextView contentNumTagView;// 内容倍率标识
        public ImageView contentNumDecor;// 内容倍率修饰
        public RelativeLayout root;// 根视图
        public int position;// 在队列中位置
        public int roomId;
        public int userId;
        public int count;
        public int messageId;
    }

    /**
     * Holds the view weakly so pending delayed messages do not keep it alive. Codes 1 to 5 hide
     * the row carried in obj, and code 6 enqueues the LiveMessage in obj.
     */
    static class MessageHandler extends Handler {
        WeakReference<CustomShowMessageView> viewRef;

        MessageHandler(CustomShowMessageView view) {
            viewRef = new WeakReference<CustomShowMessageView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            CustomShowMessageView view = viewRef.get();
            switch (msg.what) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                {
                    MessageSlot slot = (MessageSlot) msg.obj;
                    // clearAnimation drops the fillAfter offset, so a reused row starts again from
                    // its layout position.
                    slot.root.clearAnimation();
                    slot.root.setVisibility(View.GONE);
                    slot.contentImage.clearAnimation();
                    slot.contentImage.setVisibility(View.GONE);
                    slot.luckContentImage.clearAnimation();
                    slot.luckContentImage.setVisibility(View.GONE);
                    slot.position = 0;
                    // Frees a place for showMessage and immediately offers it to the next queued
                    // message.
                    view.activeCount--;
                    view.showNextPending();
                    break;
                }
                case 6:
                    view.enqueueMessage((LiveMessage) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    private void setHideDelay(MessageSlot slot) {
        // Removing the earlier hide first means a merge restarts the three-second timer instead of
        // adding a second hide, which would lower activeCount twice for one row.
        handler.removeMessages(slot.messageId);
        Message msg = new Message();
        msg.what = slot.messageId;
        msg.obj = slot;
        // 3秒后隐藏该消息view并释放队列
        handler.sendMessageDelayed(msg, 3000);
    }

    public void showNextPending() {
        // Reposts the head through postMessage so it passes through enqueueMessage again; if there
        // is still no room, it goes back to the tail of the queue.
        if (this.pendingMessages.size() > 0) {
            LiveMessage message = this.pendingMessages.remove(0);
            postMessage(message);
        }
    }

    public void postMessage(final LiveMessage liveMessage) {
        // The new object, not the caller's, is what reaches MessageHandler as what 6 by way of the
        // worker thread.
        final LiveMessage copy = new LiveMessage();
        copy.copyFrom(liveMessage);
        workerHandler.post(new Runnable() {

            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = copy;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Hides rows and drops queued and in-flight messages; pending hide timers fire at once and
     * decrement activeCount.
     */
    public void reset() {
        if (pendingMessages != null) {
            pendingMessages.clear();
        }
        if (messageSlot1 != null) {
            messageSlot1.setVisibility(View.GONE);
        }
        if (messageSlot2 != null) {
            messageSlot2.setVisibility(View.GONE);
        }
        if (messageSlot3 != null) {
            messageSlot3.setVisibility(View.GONE);
        }
        if (handler != null) {
            handler.removeMessages(6);
            for (MessageSlot slot : slots) {
                if (handler.hasMessages(slot.messageId)) {
                    handler.removeMessages(slot.messageId);
                    handler.sendMessage(handler.obtainMessage(slot.messageId, slot));
                }
            }
        }
    }

    private void startWorker() {
        handlerThread = new HandlerThread("MessageAnimation");
        handlerThread.start();
        workerHandler = new Handler(handlerThread.getLooper());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (handlerThread == null) {
            startWorker();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // quit stops the worker's looper, and handlerThread is cleared so the next attach starts a
        // new one.
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        super.onDetachedFromWindow();
    }

}
