/*
 * Drives a head-to-head score overlay for a live audio room. It inflates one layout into the given
 * container, then shows a two-part bar whose left and right widths follow the ratio of both
 * scores, along with a countdown timer, flashing effects, a near-loss banner, result badges and a
 * champion card. Callers start a round with startPk, feed it through updateScores and the side,
 * score and fatal methods, end it with showPkEnd, and clear everything with resetPk. The pkRunning
 * flag is set only by startPk for types other than 10 and cleared at the end; while it is false,
 * flashing, the near-loss banner and score pop-ups are ignored. All flashing and delayed hides run
 * on one Handler, and score updates that arrive during a bar animation are queued and replayed in
 * order.
 */
package com.alsania.show.gift;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.alsania.show.event.PkEvent;
import com.alsania.show.event.StreamEvent;
import com.alsania.show.view.PKScoreAnimationView;
import com.alsania.show.view.PkViewWrapper;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppLog;
import com.alsania.utils.BitmapImageListener;
import com.alsania.utils.ScreenSize;
import com.alsania.utils.Utils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class PkBarController {
    private AudioShowActivity activity;
    private ImageView leftBarImage;
    private ImageView rightBarImage;
    private TextView leftNumberText;
    private TextView rightNumberText;
    private View rootView;
    private RelativeLayout container;
    private CountDownTimer countDownTimer;
    private LinearLayout.LayoutParams leftBarParams;
    private LinearLayout.LayoutParams rightBarParams;
    private ObjectAnimator weightAnimator;
    private TextView countDownText;
    private int[] countDownDrawables;
    /**
     * Created with no looper argument, so it binds to the looper of the constructing thread.
     * Messages 0 and 1 flash the active side's bar between its normal and lighter background, and
     * 2 and 3 do the same for the near-loss text. Each message schedules the next one 250 ms
     * later, so a flash runs until its codes are removed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // An activeUserId equal to this room's id flashes the left bar; any other
                    // value flashes the right one.
                    if (activeUserId == activity.getRoomId()) {
                        leftBarImage.setBackgroundResource(R.drawable.drawable_pkbar_left_bg);
                        // setActiveSide leaves leftFlashPhase at 1 after queuing 0. Here 1 % 2 = 1
                        // is queued and the phase becomes 2, then message 1 queues 2 % 2 = 0,
                        // giving 0,1,0,1 every 250 ms.
                        handler.sendEmptyMessageDelayed((leftFlashPhase++) % 2, 250);
                    } else {
                        rightBarImage.setBackgroundResource(R.drawable.drawable_pkbar_right_bg);
                        handler.sendEmptyMessageDelayed((leftFlashPhase++) % 2, 250);
                    }
                    break;
                case 1:
                    if (activeUserId == activity.getRoomId()) {
                        leftBarImage.setBackgroundResource(R.drawable.drawable_pkbar_left_bg_lighter);
                        handler.sendEmptyMessageDelayed((leftFlashPhase++) % 2, 250);
                    } else {
                        rightBarImage.setBackgroundResource(R.drawable.drawable_pkbar_right_bg_lighter);
                        handler.sendEmptyMessageDelayed((leftFlashPhase++) % 2, 250);
                    }
                    break;
                case 2:
                    fatalMomentText.setBackgroundResource(R.drawable.drawable_pkbar_fatal_move_bg);
                    // With fatalToggle reset to 0 by hideFatalMoment, showFatalMoment sends 2,
                    // this sends 1 % 2 + 2 = 3, and message 3 sends 2 % 2 + 2 = 2. The codes stay
                    // within 2 and 3 and never touch the bar flashing.
                    handler.sendEmptyMessageDelayed((fatalToggle++) % 2 + 2, 250);
                    break;
                case 3:
                    fatalMomentText.setBackgroundResource(R.drawable.drawable_pkbar_fatal_move_bg_lighter);
                    handler.sendEmptyMessageDelayed((fatalToggle++) % 2 + 2, 250);

                    break;
            }
        }
    };
    /**
     * Counter whose parity picks the next bar flash message; reset to 0 by resetBarState.
     */
    private int leftFlashPhase;
    /**
     * Id of the side being flashed, 0 when none; compared with the room id in handleMessage.
     */
    private int activeUserId;
    /**
     * True while the weight animator runs; updateScores queues instead of animating when it is
     * set.
     */
    private boolean animating;
    /**
     * FIFO of scores received during an animation, drained one per finished animation by
     * playNextScore.
     */
    private ArrayList<PkScore> pendingScores = new ArrayList<>();
    private RelativeLayout pkLayout;
    private RelativeLayout pkBarLayout;
    /**
     * Height applied to pkLayout by updateLayout and updatePosition, read once from Utils in
     * initViews.
     */
    private int barHeight;
    /**
     * Top margin stored by setScoreOffset and used by updatePosition.
     */
    private float topOffset;
    //主播信息布局
    private LinearLayout otherAnchorLayout;
    private TextView otherNicknameText;
    //濒死布局
    private RelativeLayout fatalMomentLayout;
    private ImageView fatalMomentImage;
    private TextView fatalMomentText;
    //战胜结果
    private RelativeLayout otherResultLayout;
    private TextView selfResultText;
    private TextView otherResultText;
    private TextView pingResultText;
    private PkScoreView leftScoreBoard;
    private PkScoreView rightScoreBoard;
    /**
     * Counter whose parity picks the next near-loss flash message, 2 or 3.
     */
    private int fatalToggle;
    //对方主播id
    private int otherRoomId;
    /**
     * Gates flashing, the near-loss banner, score pop-ups and the last-five-seconds digits. It is
     * true only between startPk for a type other than 10 and the end of the round.
     */
    private boolean pkRunning;
    private RelativeLayout championLayout;
    private ImageView championAvatar;
    private TextView championNickname;
    private TextView pkTypeText;
    private LinearLayout scoreAnimContainer;
    private PKScoreAnimationView leftScoreView;
    private PKScoreAnimationView rightScoreView;
    private RelativeLayout pkResultLayout;
    private TextView pkTimerText;
    /**
     * Set from winnerId in showPkEnd.
     */
    private int championUserId;
    private Context context;

    /**
     * initViews runs here, so the layout is inflated and added to containerLayout as soon as the
     * controller exists. The application context kept here is used only to load the bar's enter
     * animation.
     */
    public PkBarController(AudioShowActivity activity, RelativeLayout containerLayout, PkScoreView leftScoreBoard, PkScoreView rightScoreBoard) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.container = containerLayout;
        this.leftScoreBoard = leftScoreBoard;
        this.rightScoreBoard = rightScoreBoard;
        initViews();
    }

    /**
     * 显示濒死布局
     *
     * @param url 濒死信息图片
     */
    private void showFatalMoment(String url) {
        // Outside a running round the banner is not shown, even when asked.
        if (!pkRunning) {
            return;
        }
        // Hiding first removes queued 2/3 messages and resets fatalToggle, so repeated calls never
        // stack two flash loops.
        hideFatalMoment();
        // Starts the flash with message 2 and leaves fatalToggle at 1.
        handler.sendEmptyMessage((fatalToggle++) % 2 + 2);
        fatalMomentText.setVisibility(View.VISIBLE);
        fatalMomentLayout.setVisibility(View.VISIBLE);
        ImageLoader.getInstance(activity).displayImage(url, fatalMomentImage);
    }


    /**
     * 显示PK结果
     *
     * @param ping        未使用
     * @param selfWin     己方是否胜利
     * @param otherWin    对方是否胜利
     * @param selfStreak  己方连胜数
     * @param otherStreak 对方连胜数
     */
    private void showPkResult(boolean ping, boolean selfWin, boolean otherWin, int selfStreak, int otherStreak) {
        Animation animation;

        // Streaks are updated on both score boards before any badge animates.
        leftScoreBoard.updateStreak(selfStreak);
        rightScoreBoard.updateStreak(otherStreak);

        // When either side won, both win/fail badges are shown; otherwise only the draw badge
        // appears. Example: selfWin true and otherWin false give self the win background and the
        // other side the fail background.
        if (selfWin || otherWin) {
            pingResultText.setVisibility(View.GONE);
            selfResultText.setVisibility(View.VISIBLE);
            otherResultText.setVisibility(View.VISIBLE);
            if (selfWin) {
                selfResultText.setBackgroundResource(R.drawable.room_pk_result_win_bg);
            } else {
                selfResultText.setBackgroundResource(R.drawable.room_pk_result_fail_bg);
            }
            if (otherWin) {
                otherResultText.setBackgroundResource(R.drawable.room_pk_result_win_bg);
            } else {
                otherResultText.setBackgroundResource(R.drawable.room_pk_result_fail_bg);
            }
            animation = AnimationUtils.loadAnimation(activity, R.anim.pk_shrink_and_expand);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {

                }

                // Each badge hides itself 5 s after its animation ends. Only the self badge's
                // listener opens the champion card, so it appears once per result.
                public void onAnimationEnd(Animation animation) {
                    selfResultText.postDelayed(new Runnable() {
                        public void run() {
                            if (selfResultText != null) {
                                selfResultText.setVisibility(View.GONE);
                            }
                        }
                    }, 5000);

                    if (selfWin || otherWin) {
                        showChampion();
                    }
                }

                public void onAnimationRepeat(Animation animation) {

                }
            });
            selfResultText.startAnimation(animation);
            animation = AnimationUtils.loadAnimation(activity, R.anim.pk_shrink_and_expand);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {

                }

                public void onAnimationEnd(Animation animation) {
                    otherResultText.postDelayed(new Runnable() {
                        public void run() {
                            if (otherResultText != null) {
                                otherResultText.setVisibility(View.GONE);
                            }
                        }
                    }, 5000);
                }

                public void onAnimationRepeat(Animation animation) {

                }
            });
            otherResultText.startAnimation(animation);
        } else {
            // In a draw, the draw badge plays the same shrink-and-expand animation and hides 5 s
            // later, and no champion card is shown.
            pingResultText.setVisibility(View.VISIBLE);
            selfResultText.setVisibility(View.GONE);
            otherResultText.setVisibility(View.GONE);
            animation = AnimationUtils.loadAnimation(activity, R.anim.pk_shrink_and_expand);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {

                }

                public void onAnimationEnd(Animation animation) {
                    pingResultText.postDelayed(new Runnable() {
                        public void run() {
                            if (pingResultText != null) {
                                pingResultText.setVisibility(View.GONE);
                            }
                        }
                    }, 5000);
                }

                public void onAnimationRepeat(Animation animation) {

                }
            });
            pingResultText.startAnimation(animation);
        }


    }


    /**
     * 初始化关于pk的视图
     */
    private void initViews() {
        // Inflated without a parent and added to container at the end of this method, so every
        // lookup here runs on the detached view tree.
        rootView = View.inflate(activity, R.layout.rl_pabar, null);
        pkLayout = rootView.findViewById(R.id.rl_pk_layout);
        pkBarLayout = rootView.findViewById(R.id.rl_pkbar);
        // The bar stays hidden until showPkBar.
        pkBarLayout.setVisibility(View.GONE);
        pkTypeText = rootView.findViewById(R.id.tv_pk_type);


        leftBarImage = rootView.findViewById(R.id.pkbar_left);
        rightBarImage = rootView.findViewById(R.id.pkbar_right);
        leftBarParams = (LinearLayout.LayoutParams) leftBarImage.getLayoutParams();
        rightBarParams = (LinearLayout.LayoutParams) rightBarImage.getLayoutParams();
        // Equal weights of 1 split the bar into halves. updateScores later changes only the left
        // weight, keeping the right weight at 1.
        leftBarParams.weight = 1;
        rightBarParams.weight = 1;

        leftNumberText = rootView.findViewById(R.id.textView_pkbar_number_left);
        rightNumberText = rootView.findViewById(R.id.textView_pkbar_number_right);
        pkTimerText = rootView.findViewById(R.id.tv_pk_timer);
        //倒计时数字
        countDownText = rootView.findViewById(R.id.tv_pk_count_down);
        // Indexed by seconds left minus one in onTick, so entry 0 shows at 1 second and entry 4 at
        // 5 seconds.
        countDownDrawables = new int[]{R.drawable.room_pk_count_down_1, R.drawable.room_pk_count_down_2,
                R.drawable.room_pk_count_down_3, R.drawable.room_pk_count_down_4, R.drawable.room_pk_count_down_5};

        //其他主播信息
        otherAnchorLayout = rootView.findViewById(R.id.ll_pk_other_anchor_info);
        // Tapping the opponent's info opens a new AudioShowActivity with otherRoomId as the
        // "roomid" extra, but only when that id is positive and the activity's active flag is
        // false. When the first check fails, a prompt is shown instead.
        otherAnchorLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean result = TextUtils.isEmpty(activity.mediaUrl) && activity != null;
                if (!result) {
                    activity.showPrompt("无法进入该直播间");
                    return;
                }
                if (otherRoomId > 0 && !activity.active) {
                    Intent i = new Intent(activity, AudioShowActivity.class);
                    i.putExtra("roomid", otherRoomId);
                    activity.startActivity(i);
                }
            }
        });
        otherNicknameText = rootView.findViewById(R.id.tv_pk_other_nickname);
        //pk结果
        pkResultLayout = rootView.findViewById(R.id.rl_pk_result);
        RelativeLayout.LayoutParams pkResultLP = (RelativeLayout.LayoutParams) pkResultLayout.getLayoutParams();
        // The result area is three quarters of the screen width high, e.g. 810 px on a 1080 px
        // wide screen.
        pkResultLP.height = Utils.getScreenWidth() * 3 / 4;

        otherResultLayout = rootView.findViewById(R.id.rl_room_pk_result_other);
        selfResultText = rootView.findViewById(R.id.tv_room_pk_result_self);
        otherResultText = rootView.findViewById(R.id.tv_room_pk_result_other);
        pingResultText = rootView.findViewById(R.id.tv_room_pk_result_ping);

        //濒死布局
        fatalMomentLayout = rootView.findViewById(R.id.rl_fatal_moment);
        fatalMomentImage = rootView.findViewById(R.id.iv_fatal_moment);
        fatalMomentText = rootView.findViewById(R.id.tv_fatal_moment);

        //冠军布局
        championLayout = rootView.findViewById(R.id.room_pk_champion);
        championAvatar = rootView.findViewById(R.id.room_pk_champion_avatar);
        championNickname = rootView.findViewById(R.id.room_pk_champion_nickname);

        //分数特效布局
        scoreAnimContainer = rootView.findViewById(R.id.ll_pk_score_animation_container);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scoreAnimContainer.getLayoutParams();
        // The score effect area is half the screen width high, e.g. 540 px at 1080 px.
        lp.height = Utils.getScreenWidth() / 2;

        //分数更新特效
        leftScoreView = rootView.findViewById(R.id.room_pk_anim_left);
        leftScoreView.setTextColor(Color.parseColor("#FFFF5A7E"));
        rightScoreView = rootView.findViewById(R.id.room_pk_anim_right);
        rightScoreView.setTextColor(Color.parseColor("#FF4FA8FF"));

        // Read once; later layout updates reuse this cached value.
        barHeight = Utils.getPkBarHeight();
        container.addView(rootView);
    }


    /**
     * 关闭濒死布局
     */
    private void hideFatalMoment() {
        // Removes both near-loss flash codes, so no queued message sets the lighter background
        // back after hiding.
        handler.removeMessages(2);
        handler.removeMessages(3);
        // Reset so the next showFatalMoment starts from message 2.
        fatalToggle = 0;
        if (fatalMomentText != null) {
            fatalMomentText.setBackgroundResource(R.drawable.drawable_pkbar_fatal_move_bg);
        }
        fatalMomentText.setVisibility(View.GONE);
        fatalMomentLayout.setVisibility(View.GONE);
    }

    /**
     * 进度条恢复最初默认状态
     * */
    private void resetBarState() {
        // Removes both bar flash codes and resets both backgrounds, so the bars end at their
        // normal look whichever side was flashing.
        handler.removeMessages(0);
        handler.removeMessages(1);
        leftFlashPhase = 0;
        // 0 means no side; updateActiveSide treats 0 the same way.
        activeUserId = 0;
        if (leftBarImage != null) {
            leftBarImage.setBackgroundResource(R.drawable.drawable_pkbar_left_bg);
        }
        if (rightBarImage != null) {
            rightBarImage.setBackgroundResource(R.drawable.drawable_pkbar_right_bg);
        }
    }


    /**
     * 闪烁指定一方的进度条
     * */
    private void setActiveSide(int userId) {
        // Ignored outside a running round.
        if (pkRunning) {
            resetBarState();
            // The message is only queued. When this is called on the handler's thread,
            // activeUserId is set on the next line before the first flash message is handled.
            handler.sendEmptyMessage((leftFlashPhase++) % 2);
            activeUserId = userId;
        }
    }


    /**
     * Slides the champion card in from the top, then clears and hides it 8 s after the animation
     * ends. The hide runs through handler, so clearHandler cancels it.
     */
    private void showChampion() {
        championLayout.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.top_enter);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        championNickname.setText("");
                        championAvatar.setImageResource(0);
                        championLayout.setVisibility(View.GONE);
                    }
                }, 8000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        championLayout.startAnimation(animation);
    }

    @SuppressLint("NewApi")
    private void showPkBar() {
        // Makes the opponent's result area and the bar visible.
        otherResultLayout.setVisibility(View.VISIBLE);
        pkBarLayout.setVisibility(View.VISIBLE);
        if (pkBarLayout.isShown()) return;
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.top_enter);
        pkBarLayout.setAnimation(animation);
        animation.start();
    }


    private void hidePkBar() {
        // Posts a STOP_RTC stream event on the default EventBus each time the bar is hidden,
        // before changing visibility.
        EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.STOP_RTC));
        pkBarLayout.setVisibility(View.GONE);
        if (pkBarLayout == null || !pkBarLayout.isShown()) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.top_exit);
        pkBarLayout.setAnimation(animation);
        animation.start();
    }

    /**
     * 播放分数更新
     * */
    private void playNextScore() {
        // Runs after animating is cleared, so updateScores applies the oldest queued score at once
        // and may start the next animation.
        if (pendingScores.size() > 0) {
            PkScore score = pendingScores.remove(0);
            updateScores(score.getLeftScore(), score.getRightScore());
        }
    }


    /**
     * 重置PK信息
     * */
    public void resetPk() {
        // Posts STOP_PK on the default EventBus first, then removes every queued message and
        // runnable, including delayed champion hides and the countdown restart posted by
        // showPkEnd.
        EventBus.getDefault().post(new PkEvent(PkEvent.PkEventType.STOP_PK));
        clearHandler();
        resetBarState();
        hideFatalMoment();
        cancelCountDown();

        hidePkBar();
        otherNicknameText.setText("");
        rightScoreBoard.updateStreak(0);
        rightScoreBoard.setViewVisible(false);
        selfResultText.clearAnimation();
        selfResultText.setVisibility(View.GONE);
        otherResultText.clearAnimation();
        otherResultText.setVisibility(View.GONE);
        pingResultText.clearAnimation();
        pingResultText.setVisibility(View.GONE);

        // The queue is cleared before the animator is cancelled, so if cancelling runs the end
        // listener, playNextScore finds nothing to replay.
        pendingScores.clear();
        if (weightAnimator != null) {
            weightAnimator.cancel();
        }
        animating = false;
        pkTypeText.setBackgroundResource(R.drawable.room_pk_type_pk);

        leftScoreView.clearAnimations();
        rightScoreView.clearAnimations();

        // Setting both weights back to 1 restores the even split; setLayoutParams makes the
        // changed weights take effect in layout.
        leftBarParams.weight = 1;
        rightBarParams.weight = 1;
        leftBarImage.setLayoutParams(leftBarParams);
        rightBarImage.setLayoutParams(rightBarParams);

        leftNumberText.setText("");
        rightNumberText.setText("");
        // Cleared after the reset steps. From here, side, fatal and score pop-up calls are ignored
        // until startPk.
        pkRunning = false;
        championLayout.clearAnimation();
        championNickname.setText("");
        championAvatar.setImageResource(0);
        championLayout.setVisibility(View.GONE);
        countDownText.setBackgroundResource(0);
    }


    /**
     * 更新分数动画
     * */
    public void updateScores(float leftScore, float rightScore) {
        boolean leftUpdated = false;
        boolean rightUpdated = false;

        // While an animation runs, the pair is only queued; playNextScore applies it when that
        // animation ends.
        if (animating) {
            PkScore pkScore = new PkScore(leftScore, rightScore);
            pendingScores.add(pkScore);
        } else {
            // Shown values are parsed back from the number texts; when a text is not numeric, the
            // previous score counts as 0.
            long lastLeftScore = 0;
            String leftText = leftNumberText.getText().toString().replace("", "");
            if (Utils.isNumeric(leftText)) {
                lastLeftScore = Long.parseLong(leftText);
            }
            long left = (long) leftScore;
            // Scores are truncated to whole numbers first, e.g. 12.9 shows as 12. Only an increase
            // replaces a shown number, so a lower or equal score leaves it unchanged.
            if (left > lastLeftScore) {
                leftNumberText.setText("" + left);
                leftUpdated = true;
            }
            long lastRightScore = 0;
            String rightText = rightNumberText.getText().toString().replace("", "");
            if (Utils.isNumeric(rightText)) {
                lastRightScore = Long.parseLong(rightText);
            }
            long right = (long) rightScore;
            if (right > lastRightScore) {
                rightNumberText.setText(right + "");
                rightUpdated = true;
            }
            // The weight changes only when at least one shown number rose.
            if (leftUpdated || rightUpdated) {

                // The left weight is left/right clamped to 1/5..5 against the right weight of 1.
                // Examples: 300 vs 100 gives 3; 100 vs 1000 gives 0.1, raised to 0.2; 900 vs 100
                // gives 9, lowered to 5. A left of 0 gives 0.2, and a right of 0 with a non-zero
                // left keeps 5.
                float weightLeft = 5;
                if (leftScore == 0 || rightScore == 0) {
                    if (leftScore == 0) {
                        weightLeft = (1.0f / 5);
                    }
                    //右边为0时，左边weight为最大值5
                } else {
                    weightLeft = leftScore / rightScore;

                    if (leftScore < rightScore) {
                        if (weightLeft > (1.0f / 5)) {
                            //分母<=5
                        } else {
                            //进度条weight的最小值
                            weightLeft = 1.0f / 5;
                        }
                    } else {
                        //左边weight
                        if (weightLeft < 5) {

                        } else {
                            weightLeft = 5.0f;
                        }
                    }
                }
                // The animation starts from the weight currently on the left bar's params, so
                // consecutive updates chain from the last value.
                float curWeightLeft = ((LinearLayout.LayoutParams) leftBarImage.getLayoutParams()).weight;
                // Animate the weight of the left bar's linear layout params
                AppLog.logDebug("pkAnimator", curWeightLeft + "+++++++++++++++++" + weightLeft);
                // Set before start, so any updateScores call made until the end listener runs is
                // queued.
                animating = true;
                // ObjectAnimator drives the wrapper's "Weight" property from the current to the
                // new value. With a duration of 0 it goes straight to the target, and the end
                // listener then drains the queue.
                weightAnimator = ObjectAnimator.ofFloat(new PkViewWrapper(leftBarImage),
                        "Weight", curWeightLeft, weightLeft).setDuration(0);
                weightAnimator.addListener(new Animator.AnimatorListener() {
                    public void onAnimationStart(Animator animation) {
                    }

                    public void onAnimationEnd(Animator animation) {
                        AppLog.logDebug("pkAnimator", "onAnimationEnd");
                        animating = false;
                        playNextScore();
                    }

                    public void onAnimationCancel(Animator animation) {

                    }

                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                weightAnimator.start();
            }
        }
    }


    /**
     * Stores the offset and repositions at once through updatePosition.
     */
    public void setScoreOffset(float value, boolean needAnimate) {
        topOffset = value;
        updatePosition(needAnimate);
    }

    /**
     * Any running timer is cancelled first, so calls replace rather than stack, and a non-positive
     * time leaves no timer running. Ticks are one second apart.
     */
    public void startCountDown(int remainingMillis) {
        cancelCountDown();
        if (remainingMillis > 0) {
            countDownTimer = new PkCountDownTimer(remainingMillis, 1000);
            countDownTimer.start();
        }
    }

    /**
     * 更新分数的展示台
     * */
    public void updateScoreBoards(int selfStreak, int selfRank, int otherStreak, int otherRank) {
        // The left board takes the self values and the right board the opponent's.
        leftScoreBoard.showPkScore(selfStreak, selfRank);
        rightScoreBoard.showPkScore(otherStreak, otherRank);
    }


    /**
     * @param remainingInfo 剩余时间(毫秒)
     * @param selfStreak    己方连胜数
     * @param otherStreak   对方连胜数
     * @param otherNickName 对方主播昵称
     * @param otherRoomId   对方主播房间id
     * @param pkType        直播的类型
     */
    public void startPk(int remainingInfo, int leftScore, int rightScore,
                        int selfStreak, int otherStreak, String otherNickName, int otherRoomId, int pkType) {
        // Stored before the type check, so tapping the opponent's info works even for show-time
        // rounds.
        this.otherRoomId = otherRoomId;
        // Type 10 only changes the badge and does not set pkRunning, so flashing and score pop-ups
        // stay off unless a round is already running.
        if (pkType == 10) {
            pkTypeText.setBackgroundResource(R.drawable.room_pk_type_show_time);
        } else {
            pkRunning = true;
            pkTypeText.setBackgroundResource(R.drawable.room_pk_type_pk);
        }
        leftScoreBoard.showWinningStreak(selfStreak);
        rightScoreBoard.showWinningStreak(otherStreak);
        otherNicknameText.setText(otherNickName);
        // Initial scores go through updateScores before the bar is shown; the countdown starts
        // last and replaces any earlier timer.
        updateScores(leftScore, rightScore);
        showPkBar();
        startCountDown(remainingInfo);
    }

    /**
     * A userId of 0 stops any flash and clears the side. Other ids flash that side, but only while
     * a round runs.
     */
    public void updateActiveSide(int userId) {
        //userId=0表示重新开始
        if (userId == 0) {
            resetBarState();
        } else {
            setActiveSide(userId);
        }
    }

    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Passing null removes every message and runnable on the handler, which ends both flash loops
     * and any pending delayed hides or countdown restarts.
     */
    public void clearHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Pop-ups are dropped when no round is running, e.g. after showPkEnd.
     */
    public void updateLeftScore(int score) {
        if (pkRunning) {
            leftScoreView.showScore(score);
        }
    }

    public void updateRightScore(int score) {
        if (pkRunning) {
            rightScoreView.showScore(score);
        }
    }

    /**
     * 更新pk布局的prams,包括top值和height
     */
    public void updateLayout(int topPlusHeight) {
        // The height is always barHeight. The top margin defaults to Utils.getPkBarTopMargin()
        // unless the bar would reach the usable screen bottom.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pkLayout.getLayoutParams();
        params.height = barHeight;
        // A value of -1 skips the check. Example: screen 1920, status bar 60, barHeight 200,
        // margin 40, topPlusHeight 1700 gives 200 + 1700 + 40 = 1940 ≥ 1860, so topMargin = 1920 −
        // 60 − 200 − 1700 = −40, pulling the bar up to end at that bottom.
        if (topPlusHeight != -1 && barHeight + topPlusHeight + Utils.getPkBarTopMargin() >=
                ScreenSize.getScreenHeight() - Utils.getStatusBarHeight()) {
            params.topMargin = ScreenSize.getScreenHeight() - Utils.getStatusBarHeight() - barHeight - topPlusHeight;
        } else {
            params.topMargin = Utils.getPkBarTopMargin();
        }
        pkLayout.setLayoutParams(params);
    }


    public void updatePosition(boolean needAnimate) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pkLayout.getLayoutParams();
        // With animation, the bar is placed one bar height above the offset, e.g. offset 500 and
        // barHeight 120 give 380. Without it, the margin is the offset itself.
        params.topMargin = (int) (needAnimate ? topOffset - barHeight : topOffset);
        params.height = barHeight;
        pkLayout.setLayoutParams(params);
    }

    /**
     * Showing is still ignored when no round is running; hiding always applies.
     */
    public void toggleFatalMoment(boolean showFatalMoment, String imageUrl) {
        if (showFatalMoment) {
            showFatalMoment(imageUrl);
        } else {
            hideFatalMoment();
        }
    }

    public void showPkEnd(boolean ping, int otherRoomId, int winnerId, String otherNickName,
                          int selfStreak, int otherStreak, boolean otherWin, boolean selfWin,
                          int remainingInfo, String winnerNickName, String winnerLogo, int remainingMillis) {
        // In a draw, only the opponent's nickname and room id are refreshed. Otherwise the
        // winner's avatar and nickname are loaded for the champion card, and flashing and the
        // near-loss banner stop.
        if (ping) {
            // 设置对方主播的房间id
            otherNicknameText.setText(otherNickName);
            this.otherRoomId = otherRoomId;
        } else {
            // 设置连胜主播的房间id和头像
            this.championUserId = winnerId;
            ImageLoader.getInstance(activity).displayImage(winnerLogo, championAvatar,
                    new BitmapImageListener(championAvatar));
            championNickname.setText(winnerNickName);

            resetBarState();
            hideFatalMoment();
        }
        // Result badges start before pkRunning is cleared; clearing it afterwards blocks later
        // flashing, banners and pop-ups.
        showPkResult(ping, selfWin, otherWin, selfStreak, otherStreak);
        countDownText.setBackgroundResource(0);
        cancelCountDown();
        pkRunning = false;
        pkTypeText.setBackgroundResource(R.drawable.room_pk_type_show_time);
        // The bar stays visible with the show-time badge for the remaining phase.
        showPkBar();
        // The timer restarts after the 5 s result display with 5 s taken off, so it still ends on
        // time, e.g. 65000 ms resumes as 60000 ms. At 5000 ms or less no timer starts, and because
        // this is posted on handler, resetPk cancels it.
        handler.postDelayed(new Runnable() {
            public void run() {
                startCountDown(remainingMillis - 5000);
            }
        }, 5000);
    }

    /**
     * Pair of scores held in pendingScores until it is replayed.
     */
    private class PkScore {
        private float leftScore;
        private float rightScore;

        public PkScore(float leftScore, float rightScore) {
            this.leftScore = leftScore;
            this.rightScore = rightScore;
        }

        public float getLeftScore() {
            return leftScore;
        }

        public float getRightScore() {
            return rightScore;
        }
    }

    /**
     * Updates the timer text each second and, while a round runs, shows the last five seconds as
     * images.
     */
    class PkCountDownTimer extends CountDownTimer {

        public PkCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the round has already ended (pkRunning false), the whole overlay resets. When
            // it is still running, only flashing and the countdown image stop, and the round is
            // marked ended.
            pkTimerText.setText("00:00");
            if (!pkRunning) {
                resetPk();
            } else {
                resetBarState();
                countDownText.setBackgroundResource(0);
                pkRunning = false;
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, truncated. Examples: 125400 ms gives 125 s, shown as "02:05";
            // 605000 ms gives "10:05"; 45000 ms has 0 minutes, so only "45" is shown; under one
            // second shows "00".
            int s = Integer.parseInt(String.valueOf(millisUntilFinished)) / 1000;
            StringBuffer sb = new StringBuffer();
            int minute = s / 60;
            if (minute >= 10) {
                sb.append(minute + ":");
            } else if (minute < 10 && minute > 0) {
                sb.append("0" + minute + ":");
            }

            int second = s % 60;
            if (second >= 10) {
                sb.append(second);
            } else if (second < 10 && second > 0) {
                sb.append("0" + second);
            } else {
                sb.append("00");
            }
            pkTimerText.setText(sb);
            // Digits appear only during a running round: s from 1 to 5 picks countDownDrawables[s
            // - 1], e.g. 3 s shows entry 2.
            if (pkRunning) {
                if (s < 6 && s > 0) {
                    countDownText.setBackgroundResource(countDownDrawables[s - 1]);
                } else if (s <= 0) {
                    countDownText.setBackgroundResource(0);
                }
            }
        }
    }
}
