/*
 * Lays out PK scores as a row of weighted bars whose widths follow the scores. setupMultiTeam
 * (mode 1) inflates one item per player, and setupTwoSides (mode 2) inflates two items for the
 * landlord and farmer sides. The code treats every item as three children: a label at i*3, a bar
 * at i*3+1 and a second label at i*3+2. In two-side mode that makes children 0 and 5 the outer
 * labels and 1 and 4 the bars. Score changes queue 1-second weight animations, and a Handler
 * blinks one side's bar. The Handler swaps drawables every 250 ms until resetProgressBars or reset
 * removes its messages. onMeasure puts back any bar weight found at 0.01 while a non-zero score is
 * stored.
 */
package com.alsania.show.utils.pk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.alsania.show.bean.landlord.LandlordPlayer;
import com.alsania.show.bean.landlord.PkInfo;
import com.alsania.show.bean.landlord.WeightAnimation;
import com.alsania.utils.DensityUtils;

import java.util.ArrayList;

public class PKFKProgressBarContainer extends LinearLayout {
    /**
     * Selects which branch of onMeasure runs; reset returns it to 0, where onMeasure does nothing
     * extra.
     */
    private int mode = 0;//0 - no team; 1 - one to several; 2 one to one
    /**
     * Last score shown per player in multi-team mode, indexed like the players list passed to
     * setupMultiTeam.
     */
    private ArrayList<Integer> itemValues = new ArrayList<>();
    /**
     * Two-side scores: index 0 belongs to the left bar (child 1), index 1 to the right bar (child
     * 4). It is empty until setupTwoSides, and updateScores needs both entries.
     */
    private ArrayList<Integer> sideValues = new ArrayList<>();

    /**
     * Three bar colours; player colorId maps as (colorId - 1) % 3, e.g. colorId 4 uses index 0. In
     * two-side mode index 0 is the landlord side and index 2 the farmer side.
     */
    private int[] progressDrawables = new int[]{R.drawable.pk_fk_progressbar1, R.drawable.pk_fk_progressbar2, R.drawable.pk_fk_progressbar3};

    public PKFKProgressBarContainer(Context context) {
        this(context, null);
    }

    public PKFKProgressBarContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PKFKProgressBarContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.HORIZONTAL);
        pendingAnimations = new ArrayList<>();
    }

    private boolean animating = false;
    /**
     * FIFO of weight animations requested while one is running; drained one entry per finished
     * animation.
     */
    private ArrayList<WeightAnimation> pendingAnimations;

    /**
     * Animates one child's layout weight from start to end over 1000 ms, re-applying the
     * LayoutParams each frame so the row relayouts. If another animation is running the request is
     * queued with its own start and end values. Example: bar 1 animating 10→20 when 20→30 arrives;
     * the second waits and then runs 20→30. A missing child returns without animating.
     */
    private void animateWeight(final int index, float start, float end) {
        if (animating) {
            pendingAnimations.add(new WeightAnimation(index, start, end));
            return;
        }

        final View progress = getChildAt(index);
        if (progress == null)
            return;

        final LayoutParams params = (LayoutParams) progress.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Starting the next queued animation from the end callback keeps only one
                // animation running at a time.
                animating = false;
                if (pendingAnimations.size() > 0) {
                    WeightAnimation weightAnimation = pendingAnimations.remove(0);
                    animateWeight(weightAnimation.getIndex(), weightAnimation.getStart(), weightAnimation.getEnd());
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.weight = (Float) animation.getAnimatedValue();
                progress.setLayoutParams(params);
            }
        });
        animator.setDuration(1000L);
        animator.start();
    }

    private boolean landlordOnLeft = false;

    /**
     * Puts the landlord or farmer score on the left depending on landlordOnLeft and changes a bar
     * only when its score differs from sideValues. Example: landlord on the right, landlordScore
     * 50, farmerScore 30 sets labels " 50" and "30 ", bar 1 to 50 and bar 4 to 30. sideValues is
     * updated right away, even when the animation is only queued.
     */
    @SuppressLint("SetTextI18n")
    public void updateScores(int landlordScore, int farmerScore, boolean animated) {
        if (landlordOnLeft) {//地主在左边
            ((TextView) getChildAt(0)).setText(" " + farmerScore);
            ((TextView) getChildAt(5)).setText(landlordScore + " ");
            if (farmerScore != sideValues.get(0)) {
                if (animated) {
                    animateWeight(1, sideValues.get(0), farmerScore);
                } else {
                    LayoutParams params = (LayoutParams) getChildAt(1).getLayoutParams();
                    params.weight = farmerScore;
                    getChildAt(1).setLayoutParams(params);
                }
                sideValues.set(0, farmerScore);
            }
            if (landlordScore != sideValues.get(1)) {
                if (animated) {
                    animateWeight(4, sideValues.get(1), landlordScore);
                } else {
                    LayoutParams params = (LayoutParams) getChildAt(4).getLayoutParams();
                    params.weight = landlordScore;
                    getChildAt(4).setLayoutParams(params);
                }
                sideValues.set(1, landlordScore);
            }
        } else {//地主在右边
            ((TextView) getChildAt(0)).setText(" " + landlordScore);
            ((TextView) getChildAt(5)).setText(farmerScore + " ");
            if (landlordScore != sideValues.get(0)) {
                if (animated) {
                    animateWeight(1, sideValues.get(0), landlordScore);
                } else {
                    LayoutParams params = (LayoutParams) getChildAt(1).getLayoutParams();
                    params.weight = landlordScore;
                    getChildAt(1).setLayoutParams(params);
                }
                sideValues.set(0, landlordScore);
            }
            if (farmerScore != sideValues.get(1)) {
                if (animated) {
                    animateWeight(4, sideValues.get(1), farmerScore);
                } else {
                    LayoutParams params = (LayoutParams) getChildAt(4).getLayoutParams();
                    params.weight = farmerScore;
                    getChildAt(4).setLayoutParams(params);
                }
                sideValues.set(1, farmerScore);
            }
        }
    }

    /**
     * Always clears any running blink first. Status 6 blinks the bar on the side of the role-1
     * player (the role setupTwoSides puts on the left when landlordOnLeft) when affectedRole is 2,
     * and the other side's bar when it is 1. Other affectedRole values leave both bars in their
     * reset colours.
     */
    public void onPkStatus(PkInfo bean) {
        resetProgressBars();
        if (bean.getStatus() == 6) {//进度条闪烁(被影响方进度条)
            Message msg;
            if (bean.getAffectedRole() == 2) {
                msg = new Message();
                if (landlordOnLeft) {
                    msg.what = 0;
                } else {
                    msg.what = 1;
                }
            } else if (bean.getAffectedRole() == 1) {
                msg = new Message();
                if (landlordOnLeft) {
                    msg.what = 1;
                } else {
                    msg.what = 0;
                }
            } else {
                return;
            }
            progressHandler.sendMessage(msg);
        }
    }

    /**
     * Replaces all children with one inflated item per player and appends a 0 score per player.
     * Names are cut to two characters, except the first player, who is labelled with the "our
     * side" string. Label and bar share the colour chosen by colorId.
     */
    @SuppressLint("SetTextI18n")
    public void setupMultiTeam(ArrayList<LandlordPlayer> players) {
        mode = 1;
        removeAllViews();
        for (int i = 0; i < players.size(); i++) {
            itemValues.add(0);
            LayoutInflater.from(getContext()).inflate(R.layout.item_pk_fk_progress, this, true);
            LandlordPlayer player = players.get(i);
            TextView textView = (TextView) getChildAt(i * 3);
            String name;
            name = player.getNickname().length() > 2 ? player.getNickname().substring(0, 2) : player.getNickname();
            if (i == 0) {//"我方"
                name = getResources().getString(R.string.text_our_side);
            }
            textView.setText(name + " " + String.valueOf(player.getMoney()));
            textView.setBackgroundResource(progressDrawables[(player.getColorId() - 1) % 3]);
            getChildAt(i * 3 + 1).setBackgroundResource(progressDrawables[(player.getColorId() - 1) % 3]);
        }
    }

    /**
     * Decides landlordOnLeft from the first player's role and inflates two items, giving children
     * 0-5. The first item shows its left label (child 0); the second hides its child 3 and shows
     * child 5 as the right label. Each visible label's tag stores its drawable id so the blink
     * handler can toggle it.
     */
    public void setupTwoSides(ArrayList<LandlordPlayer> players, View bgLeft, View bgRight) {
        mode = 2;
        removeAllViews();
        landlordOnLeft = players.get(0).getRole() == 1;
        if (landlordOnLeft) {
            bgLeft.setBackgroundResource(R.drawable.pk_fk_landlord);
            bgRight.setBackgroundResource(R.drawable.pk_fk_farmer);
        } else {
            bgLeft.setBackgroundResource(R.drawable.pk_fk_farmer);
            bgRight.setBackgroundResource(R.drawable.pk_fk_landlord);
        }
        LayoutInflater.from(getContext()).inflate(R.layout.item_pk_fk_progress, this, true);
        LayoutInflater.from(getContext()).inflate(R.layout.item_pk_fk_progress, this, true);
        int l = landlordOnLeft ? progressDrawables[0] : progressDrawables[2];
        int r = landlordOnLeft ? progressDrawables[2] : progressDrawables[0];
        for (int i = 0; i < 2; i++) {
            sideValues.add(0);
            if (i == 0) {
                TextView textView = (TextView) getChildAt(i * 3);
                textView.setPadding(DensityUtils.dpToPx(27.0F), 0, 0, 0);
                textView.setVisibility(VISIBLE);
                textView.setBackgroundResource(l);
                textView.setTag(l);
                getChildAt(i * 3 + 1).setBackgroundResource(l);
            } else {
                getChildAt(i * 3).setVisibility(GONE);
                TextView textView = (TextView) getChildAt(i * 3 + 2);
                textView.setPadding(0, 0, DensityUtils.dpToPx(27.0F), 0);
                textView.setVisibility(VISIBLE);
                textView.setBackgroundResource(r);
                textView.setTag(r);
                getChildAt(i * 3 + 1).setBackgroundResource(r);
            }
        }
    }

    /**
     * Answers in advance whether updateScores would animate the left bar, using the same side
     * mapping. It must be called before updateScores, which overwrites sideValues.
     */
    public boolean shouldAnimateLeft(int landlordScore, int farmerScore, boolean animated) {
        if (landlordOnLeft) {//地主在左边
            if (landlordScore != sideValues.get(0)) {
                return animated;
            }
        } else {
            if (farmerScore != sideValues.get(0)) {
                return animated;
            }
        }
        return false;
    }

    /**
     * Right-bar counterpart of shouldAnimateLeft, comparing against sideValues index 1.
     */
    public boolean shouldAnimateRight(int landlordScore, int farmerScore, boolean animated) {
        if (landlordOnLeft) {//地主在左边
            if (farmerScore != sideValues.get(1)) {
                return animated;
            }
        } else {
            if (landlordScore != sideValues.get(1)) {
                return animated;
            }
        }
        return false;
    }


    /**
     * Multi-team version of updateScores: refreshes each player's label and moves bar i*3+1 when
     * the money value differs from itemValues. It requires that setupMultiTeam ran with at least
     * as many players.
     */
    @SuppressLint("SetTextI18n")
    public void updateTeamScores(ArrayList<LandlordPlayer> players, boolean animated) {
        for (int i = 0; i < players.size(); i++) {
            LandlordPlayer player = players.get(i);
            TextView textView = (TextView) getChildAt(i * 3);
            String name;
            name = player.getNickname().length() > 2 ? player.getNickname().substring(0, 2) : player.getNickname();
            String score = String.valueOf(player.getMoney());
            if (i == 0) {//"我方"
                name = getResources().getString(R.string.text_our_side);
            }
            textView.setText(name + " " + score);
            if (player.getMoney() != itemValues.get(i)) {
                if (animated) {
                    animateWeight(1 + i * 3, itemValues.get(i), player.getMoney());
                } else {
                    LayoutParams params = (LayoutParams) getChildAt(1 + i * 3).getLayoutParams();
                    params.weight = player.getMoney();
                }
                itemValues.set(i, player.getMoney());
            }
        }
    }

    public boolean isLandlordOnLeft() {
        return landlordOnLeft;
    }

    /**
     * Created without a Looper argument, so it handles messages on the thread that built the view.
     * Each message toggles one side and posts itself again after 250 ms, stopping only when
     * getNextDrawable returns 0 or the messages are removed.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    // Left side: the tag on label child 0 holds the current drawable, and label
                    // and bar 1 switch together.
                    int nextId = getNextDrawable(getChildAt(0));
                    if (nextId != 0) {
                        Message msgBlink = new Message();
                        msgBlink.what = 0;
                        getChildAt(0).setBackgroundResource(nextId);
                        getChildAt(0).setTag(nextId);
                        getChildAt(1).setBackgroundResource(nextId);
                        progressHandler.sendMessageDelayed(msgBlink, 250);
                    }
                }
                break;
                case 1: {
                    // Right side: the tag on label child 5 drives bar 4 and label 5.
                    int nextId = getNextDrawable(getChildAt(5));
                    if (nextId != 0) {
                        Message msgBlink = new Message();
                        msgBlink.what = 1;
                        getChildAt(4).setBackgroundResource(nextId);
                        getChildAt(5).setBackgroundResource(nextId);
                        getChildAt(5).setTag(nextId);
                        progressHandler.sendMessageDelayed(msgBlink, 250);
                    }
                }
                break;
            }
        }
    };

    /**
     * Pairs each bar drawable with its "_2" variant and back, so repeated calls alternate between
     * two images. It returns 0 for a null view, a missing tag or an unknown id, which ends the
     * blink loop.
     */
    private int getNextDrawable(View view) {
        int nextId = 0;
        if (view != null && view.getTag() != null) {
            int currentId = (int) view.getTag();
            if (currentId == R.drawable.pk_fk_progressbar1) {
                nextId = R.drawable.pk_fk_progressbar1_2;
            } else if (currentId == R.drawable.pk_fk_progressbar1_2) {
                nextId = R.drawable.pk_fk_progressbar1;
            } else if (currentId == R.drawable.pk_fk_progressbar2) {
                nextId = R.drawable.pk_fk_progressbar2_2;
            } else if (currentId == R.drawable.pk_fk_progressbar2_2) {
                nextId = R.drawable.pk_fk_progressbar2;
            } else if (currentId == R.drawable.pk_fk_progressbar3) {
                nextId = R.drawable.pk_fk_progressbar3_2;
            } else if (currentId == R.drawable.pk_fk_progressbar3_2) {
                nextId = R.drawable.pk_fk_progressbar3;
            }
        }
        return nextId;
    }

    /**
     * Stops any blink and restores both sides' base drawables and tags. It uses children 0, 1, 4
     * and 5, so it expects the two-side layout.
     */
    public void resetProgressBars() {
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
        int l = landlordOnLeft ? progressDrawables[0] : progressDrawables[2];
        int r = landlordOnLeft ? progressDrawables[2] : progressDrawables[0];
        getChildAt(0).setBackgroundResource(l);
        getChildAt(0).setTag(l);
        getChildAt(1).setBackgroundResource(l);
        getChildAt(4).setBackgroundResource(r);
        getChildAt(5).setBackgroundResource(r);
        getChildAt(5).setTag(r);
    }

    /**
     * Clears scores, mode, pending blinks and children; a setup method must run again before
     * scores are updated.
     */
    public void reset() {
        mode = 0;
        itemValues = new ArrayList<>();
        sideValues = new ArrayList<>();
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
        removeAllViews();
    }

    /**
     * The weight fix is written after super.onMeasure, so this pass has already measured with the
     * old weight. The restored value applies to later layouts. The fix runs only when the weight
     * is exactly 0.01 and the stored score is non-zero.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        switch (mode) {
            case 2:
                float ls = ((LayoutParams) getChildAt(1).getLayoutParams()).weight;
                float rs = ((LayoutParams) getChildAt(4).getLayoutParams()).weight;
                if (sideValues.size() > 1) {
                    if (sideValues.get(0) != 0 && ls == 0.01f) {
                        ((LayoutParams) getChildAt(1).getLayoutParams()).weight = sideValues.get(0);
                    }
                    if (sideValues.get(1) != 0 && rs == 0.01f) {
                        ((LayoutParams) getChildAt(4).getLayoutParams()).weight = sideValues.get(1);
                    }
                }
                break;
            case 1:
                // Item count is derived as children / 3; the loop reads itemValues by the same
                // index.
                int size = getChildCount() / 3;
                if (size == 0 || itemValues.size() <= 0)
                    return;
                for (int i = 0; i < size; i++) {
                    int currentIndex = i * 3 + 1;
                    float w = ((LayoutParams) getChildAt(currentIndex).getLayoutParams()).weight;
                    if (itemValues.get(i) != 0 && w == 0.01f) {//之前有数值变成0.01f，代表这次需要为其设置为之前的值
                        ((LayoutParams) getChildAt(currentIndex).getLayoutParams()).weight = itemValues.get(i);
                    }
                }
                break;
        }
    }
}
