/*
 * Drives a one-tap gift button shown during a PK in an audio room. attach must run first to
 * inflate the layout into a container; until then updateFromJson and hide do nothing. A subtype 1
 * message shows the button, loads its images, binds a click that sends the gift with flag 1, and
 * starts a pulsing scale animation; subtype 2 stops and hides it. sendGift posts to the room's
 * sendGift endpoint and then takes one of four paths: success, a confirm dialog that resends with
 * flag 2, a recharge dialog, or a toast.
 */
package com.alsania.show.gift;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.leisi.ui.R;
import com.alsania.analytics.EventType;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.config.ImageLoadHelper;
import com.alsania.config.ResourceConfig;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.pay.ProductNavigator;

import org.json.JSONObject;

public class OneKeyGiftPanel {

    private AudioShowActivity activity;
    private RelativeLayout container;
    private ImageView giftIcon;
    private ImageView sendButton;
    private ImageView backgroundView;
    private ImageView countView;
    /**
     * scene and pkId come from the latest subtype 1 message and are used both in the request and
     * in every tracking event.
     */
    private String scene;
    private String pkId;
    /**
     * Replaced on each subtype 1 message; stopAnimation cancels the old set first.
     */
    private AnimatorSet animatorSet;
    /**
     * Set just before a request is sent and cleared when its callback runs, so taps made while a
     * send is pending are dropped.
     */
    private boolean requesting;

    public OneKeyGiftPanel(AudioShowActivity activity) {
        this.activity = activity;
    }

    private void sendGift(final int giftId,
                          int giftTplId,
                          int giftNum,
                          int uid,
                          int fuid,
                          int roomId,
                          int flag) {
        if (requesting) {
            return;
        }

        requesting = true;

        RequestParams params = new RequestParams();

        // 当前 PK的场景
        params.putParam("scene", scene);

        // 礼物id
        params.putParam("giftId", giftId);

        // 礼包id
        params.putParam("giftTplId", giftTplId);

        // 礼物数量
        params.putParam("giftNum", giftNum);

        params.putParam("uid", uid);

        // 对方id
        params.putParam("fuid", fuid);

        // 房间id
        params.putParam("roomid", roomId);

        // 1第一次请求 2第二次请求
        params.putParam("flag", flag);

        ResponseParser parser = new ResponseParser(1);
        // roomId is put into the path through %d as well as into the "roomid" parameter.
        String url = BaseHttpRequest.transform(String.format("v2/yrooms/%d/sendGift", roomId), 1);
        BaseHttpRequest request = new BaseHttpRequest(url, params, parser, activity);

        request.executeTextDefault(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object result) {
                // Cleared before the result is checked, so a non-JSON result also frees the guard
                // and then does nothing else.
                requesting = false;

                if (result instanceof JSONObject) {

                    JSONObject jsonObject = (JSONObject) result;
                    int statuscode = jsonObject.optInt("statuscode");
                    String message = jsonObject.optString("message");
                    JSONObject data = jsonObject.optJSONObject("data");

                    // Success needs both status 0 and a data object; status 0 without data goes to
                    // the final else branch and shows a failure toast.
                    if (statuscode == 0 && data != null) {

                        stopAnimation();

                        // 送礼成功，这里需要对应隐藏控件
                        container.setVisibility(View.GONE);

                        // The returned money is added to the anchor score display through
                        // activity.showController; a zero amount leaves it unchanged.
                        int score = data.optInt("money");
                        if (score != 0) {
                            activity.showController.addValue(score);
                        }

                        trackSendResult(true);
                    } else if (statuscode == -165001 || statuscode == -165002) {
                        // 根据这两个状态码进行弹框
                        showConfirmDialog(giftId, giftTplId, giftNum, uid, fuid, roomId, message);
                    } else if (statuscode == -161003) {
                        showInsufficientDialog(message);
                    } else {
                        Utils.showToast(message);
                        trackSendResult(false);
                    }
                }
            }
        });
    }

    /**
     * The gift arguments are final so the positive button can resend the same gift, this time with
     * flag 2.
     */
    private void showConfirmDialog(final int giftId,
                                   final int giftTplId,
                                   final int giftNum,
                                   final int uid,
                                   final int fuid,
                                   final int roomId, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.send_gift_alert)
                .setMessage(message)
                .setPositiveButton(R.string.positive, (dialog, which) -> {
                    confirmSendGift(giftId, giftTplId, giftNum, uid, fuid, roomId, dialog, which);
                })
                .setNegativeButton(R.string.negative, (dialog, which) -> {
                    onCancelClicked(dialog, which);
                })
                .show();
    }

    private void confirmSendGift(int giftId,
                                 int giftTplId,
                                 int giftNum,
                                 int uid,
                                 int fuid,
                                 int roomId,
                                 DialogInterface dialog, int which) {
        // isFastClick drops repeated taps on the confirm button.
        if (Utils.isFastClick()) {
            return;
        }
        sendGift(giftId, giftTplId, giftNum, uid, fuid, roomId, 2);
    }

    private void showInsufficientDialog(String message) {
        // The failure is tracked before the dialog opens, so the negative button has no listener
        // and only dismisses.
        trackSendResult(false);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.send_gift_alert)
                .setMessage(message)
                .setPositiveButton(R.string.get_money_free, (dialog, which) -> {
                    openRecharge(dialog, which);
                })
                .setNegativeButton(R.string.negative, null)
                .show();
    }

    private void openRecharge(DialogInterface dialog, int which) {
        if (Utils.isFastClick()) {
            return;
        }
        ProductNavigator.openProducts(activity);
    }

    /**
     * Cancelling the confirm dialog counts as a failed send.
     */
    private void onCancelClicked(DialogInterface dialog, int which) {
        trackSendResult(false);
    }

    private void trackSendResult(boolean success) {
        Tracker.getInstance().track(TrackEventBuilder.create()
                .withCategory("Room")
                .withPage("PK")
                .withAction("OnekeySendgift")
                .withType(EventType.Click)
                .withParam("roomId",activity.getRoomId())
                .withParam("Pkid",pkId)
                .withParam("Pktype",scene)
                .withParam("success",success)
                .getEvent());
    }

    private void stopAnimation() {
        // Cancels only a set that is running or started; if no set exists yet, nothing happens.
        if (animatorSet != null && (animatorSet.isRunning() || animatorSet.isStarted())) {
            animatorSet.cancel();
        }
    }

    public void hide() {
        if (container != null) {
            stopAnimation();
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Inflating with attachToRoot true adds the layout to the container, so the lookups that
     * follow search inside it.
     */
    public void attach(RelativeLayout container) {
        this.container = container;
        LayoutInflater.from(activity).inflate(R.layout.layout_onekey_send_gift, container, true);
        this.giftIcon = (ImageView) container.findViewById(R.id.iv_onekey_gift);
        this.backgroundView = (ImageView) container.findViewById(R.id.iv_onekey_send_gift_bg);
        this.sendButton = (ImageView) container.findViewById(R.id.iv_onekey_send_gift);
        this.countView = (ImageView) container.findViewById(R.id.iv_onekey_gift_num);
    }

    public void updateFromJson(JSONObject json, final int fuid) {


        if (container == null) {
            return;
        }

        // Subtypes other than 1 and 2 are ignored.
        int subtype = json.optInt("subtype");
        if (subtype == 1) {
            Tracker.getInstance().track(TrackEventBuilder.create()
                    .withCategory("Room")
                    .withPage("PK")
                    .withAction("OnekeySendgift")
                    .withType(EventType.View)
                    .withParam("roomId",activity.getRoomId())
                    .withParam("Pkid",pkId)
                    .withParam("Pktype",scene)
                    .getEvent());
            container.setVisibility(View.VISIBLE);
            // 当前 PK的场景
            this.scene = json.optString("scene");

            this.pkId = json.optString("pkId");

            // 礼物id
            final int giftId = json.optInt("giftId");

            // 礼包id
            final int giftTplId = json.optInt("giftTplId");

            // 礼物数量
            final int giftNum = json.optInt("giftNum");

            String countPic = json.optString("countPic");
            String bg = json.optString("bg");
            String strikePic = json.optString("strikePic");

            // uid is whatever the current user's getRoomTime returns.
            final int uid = PreferenceUtils.getCurrentUser().getRoomTime();

            // 房间id
            final int roomId = activity.getRoomId();

            // 礼物图标
            ImageLoadHelper.loadImageNoContext(ResourceConfig.getGiftUrlById(Integer.toString(giftId)), giftIcon);

            // 礼物个数
            ImageLoadHelper.loadImageNoContext(countPic, countView);

            // PK 按钮背景
            ImageLoadHelper.loadImageNoContext(bg, backgroundView);

            ImageLoadHelper.loadImageNoContext(strikePic, sendButton);

            // The listener is replaced on each subtype 1 message, so a click always sends the
            // latest gift values; fuid comes from this call's argument.
            backgroundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click event is tracked even when sendGift returns early because a
                    // request is still pending.
                    sendGift(giftId, giftTplId, giftNum, uid, fuid, roomId, 1);
                    Tracker.getInstance().track(TrackEventBuilder.create()
                            .withCategory("Room")
                            .withPage("PK")
                            .withAction("OnekeySendgift")
                            .withType(EventType.Click)
                            .withParam("roomId",activity.getRoomId())
                            .withParam("Pkid",pkId)
                            .withParam("Pktype",scene)
                            .getEvent());
                }
            });

            // The previous set is stopped before a new one is built, so two sets never scale the
            // container at the same time.
            stopAnimation();

            // 动画
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(container, "ScaleX", 0.9f, 1.4f, 0.9f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(container, "ScaleY", 0.9f, 1.4f, 0.9f);
            scaleX.setDuration(1000);
            scaleX.setRepeatCount(ObjectAnimator.INFINITE);
            scaleX.setInterpolator(new LinearInterpolator());
            scaleY.setDuration(1000);
            scaleY.setRepeatCount(ObjectAnimator.INFINITE);
            scaleY.setInterpolator(new LinearInterpolator());
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(scaleX, scaleY);
            animatorSet.start();
        } else if (subtype == 2) {

            stopAnimation();

            container.setVisibility(View.GONE);
        }
    }
}
