/*
 * Drives an overlay panel for a multi-player PK round inside the audio room screen: it inflates
 * its layout once into a parent, keeps it hidden, and redraws it from each PkInfo update.
 * dispatchStatus routes each status code to showRoundStart, showRoundResult, resetView or a score
 * refresh, and those methods fill the land size, multiplier and grade images, build one tappable
 * button per player after the first, and pass team and score data to the progress container. Only
 * one PKCountDownTimer runs at a time, because each new timer is preceded by cancelCountDown; a
 * timer built with resetOnFinish releases the controller and resets the panel when it ends. The
 * shared flags countDownLimit and showCountDownNumbers decide whether the large final-seconds
 * image appears, and layoutRoot places the panel vertically from screen metrics plus the offsets
 * set through setLayoutOffset.
 */
package com.alsania.show.utils.pk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.leisi.ui.R;
import com.alsania.config.ImageLoadHelper;
import com.alsania.show.bean.landlord.LandlordPlayer;
import com.alsania.show.bean.landlord.PkInfo;
import com.alsania.show.event.RoomEvent;
import com.alsania.show.view.PKScoreAnimationView;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;

class FightKingPanel {

    /**
     * Host screen, used for inflating views, loading images, reading its active flag and starting
     * a new room screen from a player button.
     */
    private AudioShowActivity activity;
    /**
     * Controller told to release when a resetting countdown finishes.
     */
    private PkController listener;
    private RelativeLayout rootLayout;

    private PKFKProgressBarContainer progressContainer;
    private LinearLayout rightButtons;
    private TextView countDownText;
    private TextView myMoneyText;
    private RelativeLayout championLayout;
    private ImageView championAvatar;
    private TextView championNickname;
    private TextView statusText;
    private TextView landSizeText;
    private ImageView landBeiImage;
    private ImageView vTypeImage;
    private PKScoreAnimationView leftScoreView;
    private PKScoreAnimationView rightScoreView;

    /**
     * Captured once in the constructor; availableHeight is the screen height minus the status bar.
     */
    private int fullWidth, availableHeight;
    /**
     * At most one live timer; cancelCountDown nulls it so a later cancel is a no-op.
     */
    private PKCountDownTimer countDownTimer;
    /**
     * Indexed by (colorId - 1) % 3, so color id 1 picks the first drawable, 3 the third and 4
     * wraps back to the first.
     */
    private int[] coverBgResIds = {R.drawable.pk_fk_progressbar1, R.drawable.pk_fk_progressbar2, R.drawable.pk_fk_progressbar3};

    /**
     * Highest second for which the big countdown image is drawn; capped by updateProgress to the
     * nine entries of countDownImageIds and restored to 9 by resetView.
     */
    private int countDownLimit = 9;
    private boolean showCountDownNumbers = true;
    private TextView finalCountDownText;
    /**
     * Entry n - 1 is drawn when n seconds remain, so the array length also bounds countDownLimit.
     */
    private int[] countDownImageIds = {
            R.drawable.room_pk_count_down_1,
            R.drawable.room_pk_count_down_2,
            R.drawable.room_pk_count_down_3,
            R.drawable.room_pk_count_down_4,
            R.drawable.room_pk_count_down_5,
            R.drawable.room_pk_count_down_6,
            R.drawable.room_pk_count_down_7,
            R.drawable.room_pk_count_down_8,
            R.drawable.room_pk_count_down_9};

    private View leftHeadView;
    private View rightHeadView;

    /**
     * Views are looked up through parentView because View.inflate attaches the layout to it; the
     * panel starts GONE and only becomes visible once a round is shown.
     */
    FightKingPanel(AudioShowActivity activity, PkController listener, RelativeLayout parentView) {
        this.activity = activity;
        this.listener = listener;
        initScreenSize();
        View.inflate(activity, R.layout.rl_pk_fight_king, parentView);
        rootLayout = (RelativeLayout) parentView.findViewById(R.id.pk_fk_root);
        progressContainer = (PKFKProgressBarContainer) rootLayout.findViewById(R.id.pk_fk_progress);
        rightButtons = (LinearLayout) rootLayout.findViewById(R.id.pk_fk_right_btns);
        countDownText = (TextView) rootLayout.findViewById(R.id.pk_fk_count_down);
        myMoneyText = (TextView) rootLayout.findViewById(R.id.pk_fk_my_money);
        championLayout = (RelativeLayout) rootLayout.findViewById(R.id.pk_fk_champion);
        championAvatar = (ImageView) rootLayout.findViewById(R.id.pk_fk_champion_avatar);
        championNickname = (TextView) rootLayout.findViewById(R.id.pk_fk_champion_nickname);
        statusText = (TextView) rootLayout.findViewById(R.id.pk_fk_status_str);
        finalCountDownText = (TextView) rootLayout.findViewById(R.id.pk_fk_final_count_down);
        landSizeText = (TextView) rootLayout.findViewById(R.id.pk_fk_land_size);
        landBeiImage = (ImageView) rootLayout.findViewById(R.id.pk_fk_land_bei);
        vTypeImage = (ImageView) rootLayout.findViewById(R.id.pk_fk_v_type);
        leftScoreView = (PKScoreAnimationView) rootLayout.findViewById(R.id.pk_fk_score_fly_left);
        rightScoreView = (PKScoreAnimationView) rootLayout.findViewById(R.id.pk_fk_score_fly_right);
        // Default side colors; showRoundResult swaps them when the landlord side is on the left.
        leftScoreView.setTextColor(Color.parseColor("#FFFF5A7E"));
        rightScoreView.setTextColor(Color.parseColor("#FF4FA8FF"));
        leftHeadView = rootLayout.findViewById(R.id.v_left_head);
        rightHeadView = rootLayout.findViewById(R.id.v_right_head);
        rootLayout.setVisibility(View.GONE);
    }

    /**
     * Set by setLayoutOffset; when true, layoutRoot clamps the top margin so the panel does not
     * run past the bottom of the usable screen.
     */
    private boolean pinToBottom = false;
    private int marginOffset;

    /**
     * Height is the PK base height plus 37dp, and the top margin comes from Utils. Example: screen
     * 2000, status bar 60, height 600, offset 100 and no navigation bar give maxMargin 1240, so a
     * top margin of 1300 becomes 1240 only when pinToBottom is set.
     */
    private void layoutRoot() {
        RelativeLayout.LayoutParams roomLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        roomLayoutParams.height = Utils.getPkBaseHeight() + DensityUtils.dp2px(37.0f);
        int margintop = Utils.getPkTopMargin();
        int maxMargin = Utils.getScreenHeight() - Utils.getStatusBarHeight() - roomLayoutParams.height - marginOffset;
        if (Utils.hasNavigationBar(activity.getWindow()))
            maxMargin -= Utils.getNavigationBarHeight();
        if (pinToBottom && margintop >= maxMargin)
            margintop = maxMargin;

        roomLayoutParams.topMargin = margintop;
        rootLayout.setLayoutParams(roomLayoutParams);
    }

    /**
     * Called before each new timer starts, so ticks from an earlier phase cannot overwrite the
     * text of the current one.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void initScreenSize() {
        fullWidth = Utils.getScreenWidth();
        availableHeight = Utils.getScreenHeight() - Utils.getStatusBarHeight();
    }

    /**
     * Writes the remaining whole seconds to countDownText on each tick and, near the end, the
     * matching big digit image.
     */
    @SuppressLint("")
    class PKCountDownTimer extends CountDownTimer {

        /**
         * When true, finishing also releases the controller and hides the panel through resetView.
         */
        boolean resetOnFinish;

        PKCountDownTimer(long millisInFuture, long countDownInterval, boolean resetOnFinish) {
            super(millisInFuture, countDownInterval);
            this.resetOnFinish = resetOnFinish;
        }

        @Override
        public void onTick(long l) {
            // Integer division truncates, so 4999 ms left shows 4; with the default limit 9 that
            // picks countDownImageIds[3].
            int second = Integer.parseInt(String.valueOf(l)) / 1000;
            // The large countdown image is only shown for the last seconds
            finalCountDownText.setBackgroundResource(second <= countDownLimit && second > 0 && showCountDownNumbers ? countDownImageIds[second - 1] : 0);
            countDownText.setText(second + "");
        }

        @Override
        public void onFinish() {
            countDownText.setText("");
            if (resetOnFinish) {
                listener.release();
                resetView();
            }
        }

    }

    void resetProgress() {
        progressContainer.resetProgressBars();
    }

    /**
     * Only status 6 changes the countdown settings: a countdown of 0 hides the big digits,
     * otherwise the limit becomes the smaller of the countdown and 9, so 15 gives 9 and 5 gives 5.
     */
    void updateProgress(PkInfo pkInfo) {
        if (pkInfo.getStatus() == 6) {
            if (pkInfo.getCountDown() == 0) {
                showCountDownNumbers = false;
            } else {
                showCountDownNumbers = true;
                countDownLimit = Math.min(pkInfo.getCountDown(), countDownImageIds.length);
            }
        }
        progressContainer.onPkStatus(pkInfo);
    }

    @SuppressLint("")
    void showRoundStart(PkInfo pkInfo, ArrayList<LandlordPlayer> rolePlayers) {
        statusText.setText(pkInfo.getPhaseName());
        showCountDownNumbers = false;
        rootLayout.setVisibility(View.VISIBLE);
        // The big digits and my-money text stay hidden during this phase.
        myMoneyText.setVisibility(View.GONE);
        rightButtons.removeAllViews();
        layoutRoot();

        if (pkInfo.getFarmLand() != 0) {
            // A land size of 0 leaves the previous text in place.
            landSizeText.setText(" " + pkInfo.getFarmLand());
        }
        String lordText = pkInfo.getGradeUrl();
        if (!StringUtils.isEmpty(lordText)) {
            ImageLoadHelper.loadImage(activity, lordText, vTypeImage);
        }

        progressContainer.setupMultiTeam(rolePlayers);

        for (int i = 0; i < rolePlayers.size(); i++) {
            // Player 0 gets no button, so the button for player i is child i - 1 of rightButtons;
            // this works because removeAllViews ran first and each inflate appends one child.
            if (i != 0) {
                LayoutInflater.from(activity).inflate(R.layout.item_pk_fk_right_user, rightButtons, true);
                final LandlordPlayer player = rolePlayers.get(i);
                ConstraintLayout userContainer = (ConstraintLayout) rightButtons.getChildAt(i - 1);
                userContainer.findViewById(R.id.pk_fk_rl_user_cover_bg).setBackgroundResource(coverBgResIds[(player.getColorId() - 1) % 3]);
                // Nicknames are cut to their first two characters to fit the button.
                String name = player.getNickname().length() > 2 ? player.getNickname().substring(0, 2) : player.getNickname();
                ((TextView) userContainer.findViewById(R.id.item_pk_fk_right_user_name)).setText(name);
                userContainer.findViewById(R.id.pk_fk_rl_user_cover_bg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a player's button only opens that player's room while the host
                        // screen's active flag is false; it posts ENTER_ROOM first, then starts a
                        // new AudioShowActivity with the room id.
                        if (!activity.active) {
                            EventBus.getDefault().post(new RoomEvent(RoomEvent.RoomEventType.ENTER_ROOM));
                            Intent intent = new Intent(activity, AudioShowActivity.class);
                            intent.putExtra("roomid", player.getRoomId());
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        }

        cancelCountDown();
        countDownTimer = new PKCountDownTimer(pkInfo.getPkRestTime() * 1000, 1000, false);
        countDownTimer.start();
    }

    @SuppressLint("")
    void updateScores(PkInfo pkInfo, ArrayList<LandlordPlayer> rolePlayers, boolean shouldShowScoreFly) {
        if (pkInfo.getFarmLand() != 0) {
            landSizeText.setText(" " + pkInfo.getFarmLand());
        }
        String multipleText = pkInfo.getMultipleUrl();
        if (!StringUtils.isEmpty(multipleText)) {
            landBeiImage.setVisibility(View.VISIBLE);
            ImageLoadHelper.loadImage(activity, multipleText, landBeiImage);
        }
        if (pkInfo.getStatus() == 1) {
            progressContainer.updateTeamScores(rolePlayers, shouldShowScoreFly);
        } else if (pkInfo.getStatus() == 6 || pkInfo.getStatus() == 2) {
            int scoreLandlord = 0, scoreFarmer = 0;
            for (int i = 0; i < rolePlayers.size(); i++) {
                LandlordPlayer player = rolePlayers.get(i);
                // Role 1 counts toward the landlord total and every other role toward the farmers,
                // so roles 1,2,2 with money 30,10,15 give landlord 30 and farmer 25.
                if (player.getRole() == 1) {
                    scoreLandlord += player.getMoney();
                } else {
                    scoreFarmer += player.getMoney();
                }
                String roleStr = player.getRoleName();
                // Assumes the buttons built by showRoundStart or showRoundResult still exist, with
                // player i at child i - 1.
                if (i != 0) {
                    ConstraintLayout userBtn = (ConstraintLayout) rightButtons.getChildAt(i - 1);
                    String name = player.getNickname().length() > 2 ? player.getNickname().substring(0, 2) : player.getNickname();
                    String money = String.valueOf(player.getMoney());
                    ((TextView) userBtn.findViewById(R.id.item_pk_fk_right_user_name)).setText(name + " " + money);
                }
            }
            // The container decides from both totals and the fly flag whether each side animates;
            // both sides show the same coin amount.
            if (progressContainer.shouldAnimateLeft(scoreLandlord, scoreFarmer, shouldShowScoreFly))
                leftScoreView.showScore(pkInfo.getCoinAmount());
            if (progressContainer.shouldAnimateRight(scoreLandlord, scoreFarmer, shouldShowScoreFly))
                rightScoreView.showScore(pkInfo.getCoinAmount());
            // The first player's money is written only when the landlord side is on the right.
            if (!progressContainer.isLandlordOnLeft())
                myMoneyText.setText("" + rolePlayers.get(0).getMoney());
            // Arguments go farmer first and landlord second, the reverse of the shouldAnimate
            // calls above.
            progressContainer.updateScores(scoreFarmer, scoreLandlord, shouldShowScoreFly);
        }
    }


    /**
     * The new offsets are applied at once only when the panel is on screen; otherwise they take
     * effect the next time showRoundStart or showRoundResult calls layoutRoot.
     */
    void setLayoutOffset(boolean pinToBottom, int marginOffset) {
        this.pinToBottom = pinToBottom;
        this.marginOffset = marginOffset;
        if (rootLayout != null && rootLayout.isShown())
            layoutRoot();
    }

    /**
     * Returns every widget, flag and the timer to its starting state and hides the panel; the
     * layout params go back to match-parent without a top margin, so the next round must run
     * layoutRoot again.
     */
    void resetView() {
        leftHeadView.setBackground(null);
        rightHeadView.setBackground(null);
        leftScoreView.clearAnimations();
        rightScoreView.clearAnimations();
        // An empty URL is passed to clear the grade image.
        ImageLoadHelper.loadImage(activity, "", vTypeImage);
        landSizeText.setText(" 0");
        myMoneyText.setVisibility(View.GONE);
        landBeiImage.setVisibility(View.GONE);
        countDownLimit = 9;
        showCountDownNumbers = true;
        finalCountDownText.setBackgroundResource(0);
        cancelCountDown();
        championNickname.setText("");
        championAvatar.setImageResource(0);
        championLayout.setVisibility(View.GONE);
        statusText.setText("");
        progressContainer.reset();
        rightButtons.removeAllViews();
        rootLayout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams roomLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(roomLayoutParams);
    }

    @SuppressLint("")
    void showChampion(PkInfo pkInfo) {
        showCountDownNumbers = false;
        finalCountDownText.setBackgroundResource(0);

        statusText.setText(pkInfo.getPhaseName());
        if (pkInfo.getFarmLand() != 0) {
            landSizeText.setText(" " + pkInfo.getFarmLand());
        }
        String multipleText = pkInfo.getMultipleUrl();
        if (!StringUtils.isEmpty(multipleText)) {
            landBeiImage.setVisibility(View.VISIBLE);
            ImageLoadHelper.loadImage(activity, multipleText, landBeiImage);
        }
        leftScoreView.clearAnimations();
        rightScoreView.clearAnimations();
        championLayout.setVisibility(View.VISIBLE);
        ImageLoadHelper.loadImageCircleNoCache(activity, pkInfo.getFirstAvatar(), championAvatar);
        championNickname.setText(pkInfo.getFirstNickname());
        Animation animation = AnimationUtils.loadAnimation(activity,
                R.anim.top_enter);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The champion card stays for 5 seconds after its entry animation ends and is then
                // cleared and hidden, independent of the countdown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (championNickname == null) {
                            return;
                        }
                        championNickname.setText("");
                        championAvatar.setImageResource(0);
                        championLayout.setVisibility(View.GONE);
                    }
                }, 5 * 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        championLayout.startAnimation(animation);

        resetProgress();
        cancelCountDown();
        countDownTimer = new PKCountDownTimer(pkInfo.getPkRestTime() * 1000, 1000, true);
        countDownTimer.start();
    }

    @SuppressLint("")
    void showRoundResult(PkInfo pkInfo, ArrayList<LandlordPlayer> rolePlayers) {
        statusText.setText(pkInfo.getPhaseName());
        showCountDownNumbers = true;
        rootLayout.setVisibility(View.VISIBLE);
        rightButtons.removeAllViews();
        // Layout runs after the panel is made visible so the margin matches the current offsets.
        layoutRoot();
        if (pkInfo.getFarmLand() != 0) {
            landSizeText.setText(" " + pkInfo.getFarmLand());
        }
        String multipleText = pkInfo.getMultipleUrl();
        if (!StringUtils.isEmpty(multipleText)) {
            landBeiImage.setVisibility(View.VISIBLE);
            ImageLoadHelper.loadImage(activity, multipleText, landBeiImage);
        }
        String lordText = pkInfo.getGradeUrl();
        if (!StringUtils.isEmpty(lordText)) {
            ImageLoadHelper.loadImage(activity, lordText, vTypeImage);
        }

        // Same mapping as showRoundStart written the other way: child i holds player i + 1, so a
        // list of four players yields three buttons.
        for (int i = 0; i < rolePlayers.size() - 1; i++) {
            LayoutInflater.from(activity).inflate(R.layout.item_pk_fk_right_user, rightButtons, true);
            final LandlordPlayer player = rolePlayers.get(i + 1);
            ConstraintLayout userContainer = (ConstraintLayout) rightButtons.getChildAt(i);
            userContainer.findViewById(R.id.pk_fk_rl_user_cover_bg).setBackgroundResource(coverBgResIds[(player.getColorId() - 1) % 3]);
            String name = player.getNickname().length() > 2 ? player.getNickname().substring(0, 2) : player.getNickname();
            ((TextView) userContainer.findViewById(R.id.item_pk_fk_right_user_name)).setText(name + " " + player.getMoney());
            userContainer.findViewById(R.id.pk_fk_rl_user_cover_bg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!activity.active) {
                        EventBus.getDefault().post(new RoomEvent(RoomEvent.RoomEventType.ENTER_ROOM));
                        Intent intent = new Intent(activity, AudioShowActivity.class);
                        intent.putExtra("roomid", player.getRoomId());
                        activity.startActivity(intent);
                    }
                }
            });
        }

        // Must run before the isLandlordOnLeft checks and updateScores below, which rely on the
        // sides chosen here.
        progressContainer.setupTwoSides(rolePlayers, leftHeadView, rightHeadView);
        myMoneyText.setVisibility(progressContainer.isLandlordOnLeft() ? View.GONE : View.VISIBLE);

        updateScores(pkInfo, rolePlayers, false);

        // Colors follow the side: the landlord side is blue when on the left, otherwise the left
        // is pink and the right blue.
        leftScoreView.setTextColor(Color.parseColor(progressContainer.isLandlordOnLeft() ? "#FF4FA8FF" : "#FFFF5A7E"));
        rightScoreView.setTextColor(Color.parseColor(progressContainer.isLandlordOnLeft() ? "#FFFF5A7E" : "#FF4FA8FF"));

        cancelCountDown();
        countDownTimer = new PKCountDownTimer(pkInfo.getPkRestTime() * 1000, 1000, false);
        countDownTimer.start();
    }

    @SuppressLint("")
    void dispatchStatus(PkInfo pkInfo, ArrayList<LandlordPlayer> rolePlayers) {
        String lordText = pkInfo.getGradeUrl();
        if (!StringUtils.isEmpty(lordText)) {
            ImageLoadHelper.loadImage(activity, lordText, vTypeImage);
        }
        switch (pkInfo.getStatus()) {
            case 1:
                showRoundStart(pkInfo, rolePlayers);
                // Runs after showRoundStart because updateScores expects the player buttons it
                // builds.
                updateScores(pkInfo, rolePlayers, false);
                break;
            case 2:
            case 4:
                finalCountDownText.setBackgroundResource(0);
                rootLayout.setVisibility(View.VISIBLE);
                if (pkInfo.getFarmLand() != 0) {
                    landSizeText.setText(" " + pkInfo.getFarmLand());
                }
                String multipleText = pkInfo.getMultipleUrl();
                if (!StringUtils.isEmpty(multipleText)) {
                    landBeiImage.setVisibility(View.VISIBLE);
                    ImageLoadHelper.loadImage(activity, multipleText, landBeiImage);
                }

                // showRoundResult turns the big digits on and starts a non-resetting timer; the
                // lines after it switch the digits off and replace that timer with a resetting
                // one, so this order must be kept.
                showRoundResult(pkInfo, rolePlayers);
                showCountDownNumbers = false;
                updateScores(pkInfo, rolePlayers, false);
                // Progress bars are reset after the final score refresh, leaving only the totals
                // and buttons.
                resetProgress();
                statusText.setText(pkInfo.getPhaseName());
                cancelCountDown();
                countDownTimer = new PKCountDownTimer(pkInfo.getPkRestTime() * 1000, 1000, true);
                countDownTimer.start();
                break;
            case 3:
                resetView();
                break;
            case 6:
                // Scores are refreshed after the rebuild, and the countdown settings change only
                // when affectedRole is non-zero.
                showRoundResult(pkInfo, rolePlayers);
                updateScores(pkInfo, rolePlayers, false);
                if (pkInfo.getAffectedRole() != 0) {
                    this.updateProgress(pkInfo);
                }
                break;
        }
    }


}
