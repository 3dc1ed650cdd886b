/*
 * Runs the broadcaster's camera stream: it builds a full-screen preview with rounded corners and
 * watermarks, pauses capture while the phone rings, and reacts to EventBus commands for streaming,
 * PK links, magic props and beauty settings. A START_STREAM event leads to requestPkStatus, whose
 * JSON reply handlePkStatus turns into pushMediaUrl and pushType. A single worker thread then
 * waits until the fragment is resumed and either restarts a failed stream, posts a START_RTC or
 * START_GAME_RTC event, or starts a plain stream. Errors from the view go through message 9999 to
 * retryPkStatus, which shows a blocking dialog after ten retries. onCreate must run before
 * initViews because the view is initialised with audioConfig.
 */
package com.alsania.show.fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorlerio.control.ActionCommand;
import com.leisi.ui.R;
import com.media.beauty.effect.EffectLoadRequest;
import com.media.effect.beauty.data.BeautyChangeData;
import com.media.laifeng.AudioConfigProvider;
import com.media.laifeng.camera.CameraSettings;
import com.media.laifeng.ui.CameraLivingView;
import com.media.laifeng.video.watermark.WatermarkConfig;
import com.media.laifeng.video.watermark.WatermarkImage;
import com.alsania.config.ArmyDialogs;
import com.alsania.domain.event.EventArgs;
import com.alsania.domain.event.SizedItem;
import com.alsania.fragment.BaseFragment;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.show.event.StreamEvent;
import com.alsania.show.utils.pk.LandlordResources;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.NoticeDialogHelper;
import com.alsania.utils.Utils;
import com.alsania.utils.UserActionListener;
import com.alsania.view.room.MoveImageView;
import com.taltatec.model.ApiObserver;
import com.taltatec.model.BaseResponse;
import com.taltatec.request.ApiCaller;
import com.util.SystemUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 金山云SDK推流相关
 */
public class JinshanPushFragment extends BaseFragment {
    //activity
    private AudioShowActivity showActivity;
    /**
     * Worker for startLinkMicLoop; onDestroy shuts it down, after which handlePkStatus stops
     * submitting.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    private Context appContext;
    /**
     * Last code reported by the view's onError; 0 makes showPushError use the generic resource
     * text.
     */
    private int errorCode = 0;
    /**
     * Counts status retries in retryPkStatus; messages 1 and 2 reset it to 0.
     */
    private int retryCount = 0;
    /**
     * Keeps at most one status request in flight; onPkStatusResult clears it.
     */
    private boolean isRequestingPk = false;

    /**
     * Volatile because startLinkMicLoop reads it on the worker thread while onResume writes it on
     * the main thread.
     */
    private volatile boolean isResumed = false;
    private NoticeDialogHelper dialog;

    // 声音配置
    private AudioConfigProvider audioConfig;
    /**
     * Held so onDestroy can unregister the same listener with LISTEN_NONE.
     */
    private PhoneCallListener phoneStateListener;

    /**
     * Filled from the status reply; while empty, startRtcPublish and startPkPublish request status
     * instead of publishing.
     */
    private String pushMediaUrl;

    // 推流或音频SDK
    private CameraLivingView livingView;

    private MoveImageView moveImageView;

    // 推流通道：1 jspush，2 alpush，3 zmypush
    private int pushType = -1;

    /**
     * Prop URLs last reported by playArAnimations; an identical non-null list skips the report.
     */
    private String[] arAnimationUrls;

    /**
     * Builds the outline from the view's global visible rectangle moved to origin 0,0. For
     * example, a visible rect of (0,100)-(1080,1900) gives an outline of (0,0,1080,1800) with
     * rounded corners; a radius of 0 gives square corners.
     */
    public static class RoundOutlineProvider extends ViewOutlineProvider {
        float radius;

        public RoundOutlineProvider(float radius) {
            this.radius = radius;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            Rect viewRect = new Rect();
            view.getGlobalVisibleRect(viewRect);

            int leftMargin = 0;
            int topMargin = 0;
            Rect selfRect = new Rect(leftMargin, topMargin,
                    viewRect.right - viewRect.left - leftMargin, viewRect.bottom - viewRect.top - topMargin);

            outline.setRoundRect(selfRect, radius);
        }
    }

    @Override
    public void refreshData() {

    }

    /**
     * onCreate reads "quality" from the arguments, so the fragment must be created through this
     * factory.
     */
    public static JinshanPushFragment newInstance(String quality) {
        JinshanPushFragment fragment = new JinshanPushFragment();
        Bundle args = new Bundle();
        args.putString("quality", quality);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // appContext and audioConfig are set before super.onCreate; createView inflates with
        // appContext, and initCameraView passes audioConfig to the view.
        appContext = getActivity().getApplicationContext();
        audioConfig = new AudioConfigProvider();
        audioConfig.setQuality(getArguments().getString("quality"));

        super.onCreate(savedInstanceState);
        // Subscribes to StreamEvent, SizedItem and ActionCommand; onDestroy unregisters at its
        // end.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View createView() {
        return View.inflate(appContext, R.layout.camera_activity, null);
    }

    @Override
    protected void initViews() {
        // Must be assigned before initCameraView, because addWaterMarks reads assets and the room
        // id from the activity.
        showActivity = (AudioShowActivity) this.getBaseActivity();
        initCameraView();
        initLivingListener();
    }


    private void initCameraView() {
        // 初始化视图
        CameraSettings.setEnabled(true);
        livingView = (CameraLivingView) findView(R.id.liveView);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) livingView.getLayoutParams();
        // Starts full screen; the CHANGE_LAYOUT_* commands in onMediaEvent resize it later.
        layoutParams.width = Utils.getScreenWidth();
        layoutParams.height = Utils.getScreenHeight();
        livingView.setLayoutParams(layoutParams);
        // The second TextureView is handed to the view to show the remote user.
        livingView.init(audioConfig, (TextureView) findView(R.id.remoteUserView));
        livingView.startPreview();
        // A 10 dp radius; setClipToOutline makes the corners actually clip the preview.
        livingView.setOutlineProvider(new RoundOutlineProvider(DensityUtils.dipToPx(10f)));
        livingView.setClipToOutline(true);
        // This first pass uses pushType -1; handlePkStatus adds the watermarks again once the push
        // channel is known.
        addWaterMarks();

        moveImageView = (MoveImageView) findView(R.id.iv_move_img);
    }

    /**
     * Only the idle and ringing states act; off-hook falls to default and leaves capture as it is.
     */
    private class PhoneCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    //无通话，开启/恢复摄像头采集
                    if (livingView != null) {
                        livingView.resumeCapture();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    //来电响铃，暂停摄像头采集
                    if (livingView != null) {
                        livingView.pauseCapture();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void initLivingListener() {
        // 电话状态监听
        phoneStateListener = new PhoneCallListener();
        TelephonyManager tm = (TelephonyManager) showActivity
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The same listener object is unregistered in onDestroy.
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);


        //直播开始监听器
        livingView.setLivingStartListener(new CameraLivingView.LivingStartListener() {
            @Override
            public void onInitDone() {
                // Callbacks can arrive after the activity has gone, so each one returns early in
                // that case.
                if (!Utils.isActivityAlive(showActivity)) {
                    return;
                }
                // Message 2 enables chat in the activity and resets retryCount.
                messageHandler.obtainMessage(2, "KSYVIDEO_INIT_DONE").sendToTarget();
            }

            @Override
            public void onStreamStarted() {
                if (!Utils.isActivityAlive(showActivity)) {
                    return;
                }
                // Remembered so that a later successful START_STREAM event repeats message 1
                // instead of restarting the countdown.
                isStreamStarted = true;
                messageHandler.obtainMessage(1, "start stream succ").sendToTarget();
            }

            @Override
            public void onError(int errorCode) {
                if (!Utils.isActivityAlive(showActivity)) {
                    return;
                }
                // Kept for the dialog text in showPushError.
                JinshanPushFragment.this.errorCode = errorCode;
                isStreamStarted = false;
                // messageHandler is null after onDestroy, so the error dialog is shown directly;
                // showPushError returns anyway if the activity is finishing.
                if (messageHandler != null) {
                    messageHandler.obtainMessage(9999, "").sendToTarget();
                } else {
                    showPushError();
                }
            }
        });
    }

    private void showPushError() {
        if (showActivity == null || showActivity.isFinishing()) {
            return;
        }
        // Prevents stacking a second error dialog while one is showing.
        if (dialog != null && dialog.getDialog() != null) {
            if (dialog.getDialog().isShowing()) {
                return;
            }
        }
        String msg = "";
        if (errorCode == 0) {
            msg = showActivity.getResources().getString(R.string.push_exception_tex);
        } else {
            msg = "直播异常，请检查网络环境 " + "错误码:" + errorCode;
        }
        // The dialog's only button releases room resources and finishes the activity, ending the
        // broadcast.
        dialog = Utils.showNoticeDialog(showActivity, null, msg,
                null, 0, getString(R.string.positive), showActivity.getResources().getColor(R.color.custom_dialog_positive),
                new UserActionListener() {
                    @Override
                    public void userAction(boolean isOutSide) {
                        showActivity.releaseRoomResources();
                        showActivity.finish();
                    }
                }, false);
    }

    public void onProgressChanged(int progress, int max) {

    }

    public void onPkResourceReady(Bitmap bitmap, LandlordResources.LandlordSound leftItem, LandlordResources.LandlordSound rightItem) {

    }

    /**
     * Set by a failed START_STREAM event; startLinkMicLoop then restarts the stream instead of
     * starting a new one.
     */
    private boolean isStreamFailed = false;

    /**
     * Runs on the UI thread from startLinkMicLoop and clears the failure flag after restarting
     * with the current URL.
     */
    private void resumeStream() {
        livingView.restartStream(pushMediaUrl);
        isStreamFailed = false;
    }

    private boolean isStreamStarted = false;

    /**
     * Runs on the main thread; most cases forward a command straight to livingView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJinShanPushEvent(StreamEvent event) {
        StreamEvent.StreamFlag streamFlag = event.getFlag();
        switch (event.getType()) {
            case START_STREAM:
                // args[0] is the success flag of the stream start.
                if ((boolean) event.getArgs()[0]) {
                    isStreamFailed = false;
                    if (isStreamStarted) {
                        // When the stream is already running, only the success message is resent,
                        // and the status request is skipped.
                        messageHandler.obtainMessage(1, "start stream succ").sendToTarget();
                        return;
                    } else {
                        showStartCountdown();
                    }
                } else {
                    isStreamFailed = true;
                }
                // Both a fresh success and a failure reach the status request; after a failure the
                // worker loop resumes the stream.
                requestPkStatus();
                break;
            case START_RTC:
                startRtcPublish((String) event.getArgs()[0], (String) event.getArgs()[1]);
                break;
            case START_GAME_RTC:
                pushGameRtc(event);
                break;
            case STOP_RTC:
                stopPk();
                break;
            case SET_MUTE_AUDIO:
                // Mute is the inverse of the flag's enabled state.
                livingView.setMuted(!streamFlag.getEnabled());
                break;
            case SET_CAMERA_MIRROR:
                livingView.setFrontCameraMirror(streamFlag.getEnabled());
                break;
            case TOGGLE_TORCH:
                livingView.toggleTorch();
                break;
            case SWITCH_CAMERA:
                livingView.switchCamera();
                break;
            case ADD_MAGIC_PROP:
                Object[] args = event.getArgs();
                // Arguments are ordered images, top, left, width, height, so left comes from index
                // 2 and top from index 1.
                ArrayList images = (ArrayList) args[0];
                FrameLayout.LayoutParams magicPropLayoutParams = (FrameLayout.LayoutParams) moveImageView.getLayoutParams();
                magicPropLayoutParams.leftMargin = (int) args[2];
                magicPropLayoutParams.topMargin = (int) args[1];
                magicPropLayoutParams.width = (int) args[3];
                magicPropLayoutParams.height = (int) args[4];
                moveImageView.setLayoutParams(magicPropLayoutParams);
                moveImageView.setPropImageList(images);
                moveImageView.setVisibility(View.VISIBLE);
                break;
            case CHANGE_MAGIC_PROP_POS:
                args = event.getArgs();
                FrameLayout.LayoutParams changeMagicPropLayoutParams = (FrameLayout.LayoutParams) moveImageView.getLayoutParams();
                // Arguments are ordered top, left.
                changeMagicPropLayoutParams.leftMargin = (int) args[1];
                changeMagicPropLayoutParams.topMargin = (int) args[0];
                moveImageView.setLayoutParams(changeMagicPropLayoutParams);
                break;
            case HIDE_MAGIC_PROP:
                moveImageView.setVisibility(View.GONE);
                break;
            case USE_FACE_UNITY_PROP:
                // The second argument is a duration in milliseconds; playArAnimations divides it
                // by 1000.
                EffectLoadRequest req = (EffectLoadRequest) event.getArgs()[0];
                int sec = (Integer) event.getArgs()[1];
                // The effect is loaded on every event; only the server report below is skipped for
                // a repeated list.
                livingView.loadEffect(req);
                String[] resourcePaths = req.getPropUrls();
                // A null URL list always goes on to playArAnimations and resets arAnimationUrls to
                // null.
                if (resourcePaths != null && arAnimationUrls != null && Arrays.equals(arAnimationUrls, resourcePaths)) {
                    return;
                }
                arAnimationUrls = resourcePaths;
                playArAnimations(showActivity.getRoomId(), resourcePaths, sec);
                break;

        }
    }

    /**
     * 播放ar动画
     */
    public void playArAnimations(int roomId, String[] url, int time) {
        // Without network nothing is reported.
        if (!Utils.isNetworkAvailable(ShowSelfApp.getAppContext())) {
            return;
        }
        String getUrl = "v2/yrooms/%s/arAnimation";
        getUrl = String.format(getUrl, roomId);
        String getUrlAll = BaseHttpRequest.transform(getUrl, 1);
        if (url != null) {
            // Sends one request per URL with the last path segment as "bundle"; for example
            // "a/b/c.bundle" sends "c.bundle", and a time of 2500 ms sends duration 2.
            for (String u : url) {
                String[] strings = u.split("/");
                RequestParams rp = new RequestParams();
                rp.putParam("bundle", strings[strings.length - 1]);
                rp.putParam("duration", time / 1000);
                ResponseParser rps = new ResponseParser(1);
                BaseHttpRequest phr = new BaseHttpRequest(getUrlAll, rp, rps, showActivity);
                // The response is ignored.
                phr.executeTextDefault(new RequestListener() {
                    @Override
                    public void onRequestFinish(BaseHttpRequest httpRequest, Object resultObject) {
                    }
                });
            }
        }
    }

    private void pushGameRtc(StreamEvent event) {
        Object channel = event.getArgs()[0];
        Object duration = event.getArgs()[1];
        // The values are concatenated into JSON, so duration must already be a valid JSON literal.
        // A String channel is quoted.
        Object channelJson = channel instanceof String ? JSONObject.quote((String) channel) : channel;
        // For example, channel "ch_7" with duration 30 gives
        // {"channel":"ch_7","duration":30,"isChangeGameType":false}.
        String jsonStr = "{\"channel\":" + channelJson + ",\"duration\":" + duration + ",\"isChangeGameType\":false}";
        showActivity.startPublishGame(jsonStr);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Codes: 1 means the stream started, 2 means init is done, 1001 is a countdown step, 9997 is
     * ignored, and 9999 means a push error.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String tips = "";
            if (msg.obj != null) {
                tips = msg.obj.toString();
            }
            switch (msg.what) {
                case 1:
                    // Stream start succeeded, so the retry budget is reset before the activity is
                    // notified.
                    retryCount = 0;
                    showActivity.notifyLiveEnded();
                    break;
                case 2:
                    showActivity.isChatEnabled = true;
                    retryCount = 0;
                    break;

                // showStartCountdown sends this to itself one second apart until all three digits
                // have been shown.
                case 1001:
                    //开始推流倒计时
                    showStartCountdown();
                    break;
                case 9997:
                    break;
                case 9999:
                    //推流异常，重新获取推流地址
                    retryPkStatus();
                    break;
                // Any other code shows its obj text as a toast.
                default:
                    Utils.showToast(tips);
                    break;
            }

        }
    };

    /**
     * Called at init, after each status reply and after a return to full screen; each call adds an
     * image mark and a time mark named "waterMarkImg" and "waterTime". An exception at any step is
     * printed, and the remaining marks are not added.
     */
    private void addWaterMarks() {
        try {

            // 添加图片水印
            InputStream is = showActivity.getAssets().open("water_img.png");
            Bitmap bmp = BitmapFactory.decodeStream(is);
            WatermarkImage wtImage = new WatermarkImage(bmp, DensityUtils.dipToPx(40f), DensityUtils.dipToPx(15f));
            WatermarkConfig config = new WatermarkConfig();
            config.setName("waterMarkImg");
            config.setImage(wtImage);
            livingView.addWatermark(config);
            // The time watermark bitmap is 60 x 55 dp and depends on the room id and pushType.
            int width = DensityUtils.dipToPx(60f);
            int height = DensityUtils.dipToPx(55f);
            // 添加时间水印
            Bitmap bmp2 = Utils.createTimeWatermark(showActivity.getRoomId(), pushType, width, height);
            WatermarkImage wtImage2 = new WatermarkImage(bmp2, width, height);
            WatermarkConfig config2 = new WatermarkConfig();
            config2.setName("waterTime");
            config2.setImage(wtImage2);
            livingView.addWatermark(config2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // When the activity's retryCount is 3 and a swipe was too fast, the view is not resumed
        // and isResumed keeps its old value.
        if (showActivity.retryCount == 3 && SystemUtils.isSwipeTooFast()) {
            return;
        }
        livingView.resume();
        // Lets a waiting startLinkMicLoop go on within its next 3-second poll.
        isResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Same guard as onResume, using the refresh or recent-swipe checks.
        if ((showActivity.retryCount == 3) && (SystemUtils.isRefreshTooFast() || SystemUtils.wasSwipeRecently())) {
            return;
        }
        livingView.pause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts the worker's sleep; the loop catches the exception and ends.
        livingView.release();
        executor.shutdownNow();
        moveImageView.release();

        TelephonyManager tm = (TelephonyManager) showActivity
                .getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        phoneStateListener = null;
        // Clearing pending messages stops queued countdown steps and retries; nulling the handler
        // makes onError and handlePkStatus take their fallback paths.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Posts RESET_BEAUTY only when the confirm dialog returns true.
     */
    private static void resetBeauty(boolean result) {
        if (result) {
            EventBus.getDefault().post(new ActionCommand(ActionCommand.ActionType.RESET_BEAUTY));
        }
    }

    /**
     * Pairs startRtc and stopRtc so each runs once per PK session.
     */
    private boolean isPkStarted;
    /**
     * Countdown step from 0 to 3; it is never reset, so the countdown runs once per fragment.
     */
    private int countIndex;
    private LinearLayout startCountLayout;
    private ImageView startCountView;
    private PropertyValuesHolder scaleXHolder;
    private PropertyValuesHolder scaleYHolder;
    /**
     * Shown in order 3, 2, 1.
     */
    private int[] countDrawables = new int[]{R.drawable.start_count_3, R.drawable.start_count_2, R.drawable.start_count_1};

    /**
     * Each call shows the next digit with a 400 ms pop animation and schedules message 1001 one
     * second later, which calls this again. Trace: index 0 shows 3, 1 shows 2, 2 shows 1, and
     * index 3 hides the layout, about three seconds in all.
     */
    public void showStartCountdown() {
        if (startCountView == null) {
            startCountView = (ImageView) findView(R.id.start_live_count);
            startCountLayout = (LinearLayout) findView(R.id.ll_start_live_count);
        }
        if (scaleXHolder == null) {
            // Scale keyframes 0.5, 4, 0.5, 1 give a grow, shrink and settle effect; the holders
            // are reused on every step.
            scaleXHolder = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.5f, 4f, 0.5f, 1f);
            scaleYHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.5f, 4f, 0.5f, 1f);
        }
        if (countIndex < 3) {
            startCountLayout.setVisibility(View.VISIBLE);
            startCountView.setBackgroundResource(countDrawables[countIndex]);
            ObjectAnimator animator1 = ObjectAnimator.ofPropertyValuesHolder(startCountView, scaleXHolder, scaleYHolder).setDuration(400);
            animator1.start();
            countIndex++;
            messageHandler.sendEmptyMessageDelayed(1001, 1000);
        } else {
            startCountLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 处理触摸事件
     *
     * @param event 具体信息参考Android手册的Android.view.MotionEvent
     */
    public void handleTouch(MotionEvent event) {
        livingView.handleTouch(event);
    }

    /**
     * 获取监听连麦状态的url
     */
    private void requestPkStatus() {
        if (isRequestingPk) {
            return;
        }
        // Set before sending; the callback clears it whether or not the reply is usable.
        isRequestingPk = true;
        RequestParams rp = new RequestParams();
        ResponseParser rps = new ResponseParser(1);
        String requestUrl = String.format("v2/yrooms/%s/pk/status", showActivity.getRoomId());
        BaseHttpRequest requests = new BaseHttpRequest(BaseHttpRequest.transform(requestUrl, 1), rp, rps, appContext);
        // The reply goes to onPkStatusResult.
        requests.executeGet((httpRequest, resultObject) -> onPkStatusResult(httpRequest, resultObject));
    }

    private void onPkStatusResult(BaseHttpRequest httpRequest, Object resultObject) {
        // Cleared before handling so that retryPkStatus inside handlePkStatus can send a new
        // request.
        isRequestingPk = false;
        handlePkStatus(resultObject);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getSettingVolune(SizedItem sizedItem) {
        // A SizedItem carrying this text sets the remote volume from its count.
        if (sizedItem != null && sizedItem.text == "IS_VOLUNE_TYPE") {
            int volume = sizedItem.count;
            livingView.setRemoteVolume(volume);
        }
    }

    protected void handlePkStatus(Object resultObject) {
        // A reply that is not a JSONObject ends here without a retry.
        if (!(resultObject instanceof JSONObject)) {
            return;
        }
        JSONObject data = (JSONObject) resultObject;
        // A non-zero statuscode or a missing "data" object uses up one retry.
        if (data.optInt("statuscode") != 0 || data.optJSONObject("data") == null) {
            retryPkStatus();
            return;
        }
        pushMediaUrl = data.optJSONObject("data").optString("pushMediaUrl");
        if (TextUtils.isEmpty(pushMediaUrl)) {
            retryPkStatus();
            return;
        }
        // Checked in order jspush (1), zmypush (3), alpush (2); a URL matching none keeps the
        // previous pushType.
        if (pushMediaUrl.contains("jspush")) {
            pushType = 1;
        } else if (pushMediaUrl.contains("zmypush")) {
            pushType = 3;
        } else if (pushMediaUrl.contains("alpush")) {
            pushType = 2;
        }
        // Adds the watermarks again so the time mark uses the channel just found.
        addWaterMarks();
        // Both guards stop work after onDestroy.
        if (messageHandler == null)
            return;
        if (executor.isShutdown())
            return;
        executor.submit(() -> startLinkMicLoop(data));
    }

    /**
     * Polls every 3 seconds until the fragment is resumed, then makes one decision and exits. Any
     * exception, including the interrupt from shutdownNow or a non-Integer room id, ends the loop.
     */
    private void startLinkMicLoop(JSONObject data) {
        boolean looping = true;
        while (looping) {
            try {
                if (isResumed) {
                    // A failed stream is only restarted; the PK branches are skipped.
                    if (isStreamFailed) {
                        showActivity.runOnUiThread(() -> resumeStream());
                        return;
                    }

                    // 解析数据，判断是否还有时间
                    if (data.optJSONObject("data").optString("linkMicType").equals("PK") && data.optJSONObject("data").optInt("remainSeconds") > 2 && data.optJSONObject("data").getJSONArray("roomIds").length() > 0 && data.optJSONObject("data").optInt("id") > 0) {
                        int id = (int) data.optJSONObject("data").getJSONArray("roomIds").get(0);
                        String roomId = showActivity.getRoomId() + "_" + id;
                        EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.START_RTC, "peltera_pk_" + data.optJSONObject("data").optInt("id"), roomId));
                    } else if (data.optJSONObject("data").optString("linkMicType").equals("VideoPk") && data.optJSONObject("data").optInt("remainSeconds") > 2 && data.optJSONObject("data").optString("videoPkId") != null) {
                        int remainSeconds = data.optJSONObject("data").optInt("remainSeconds");
                        // VideoPk uses the "peltera_ch_" prefix plus videoPkId as the channel,
                        // with the remaining seconds as duration.
                        EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.START_GAME_RTC, "peltera_ch_" + data.optJSONObject("data").optString("videoPkId"), remainSeconds));
                    } else if (data.optJSONObject("data").optString("linkMicType").equals("GamePk") && data.optJSONObject("data").optInt("remainSeconds") > 2 && data.optJSONObject("data").optString("videoPkId") != null) {
                        int remainSeconds = data.optJSONObject("data").optInt("remainSeconds");
                        // GamePk passes videoPkId unchanged as the channel.
                        EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.START_GAME_RTC, data.optJSONObject("data").optString("videoPkId"), remainSeconds));
                    } else {
                        // With no active link the stream starts plainly on the room id and push
                        // URL.
                        livingView.startStream("" + showActivity.getRoomId(), pushMediaUrl);
                    }
                    // One pass only; the loop repeats only while waiting to be resumed.
                    looping = false;
                } else {
                    // Not resumed yet, so wait and check again.
                    Thread.sleep(3000);
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Allows ten extra requests: retryCount goes from 0 up to 10, and the next failure sees 10 and
     * shows the dialog instead. A success message resets the count.
     */
    protected void retryPkStatus() {
        if (retryCount < 10) {
            retryCount++;
            requestPkStatus();
        } else {
            // 重试次数用尽，显示推流异常提示
            showPushError();
        }
    }

    /**
     * Without a URL this only requests status; the wsAddr is not kept, so the caller must call
     * again.
     */
    public void startPkPublish(String wsAddr) {
        if (StringUtils.isEmpty(pushMediaUrl)) {
            requestPkStatus();
            return;
        }
        livingView.startPkStream("" + showActivity.getRoomId(), pushMediaUrl, wsAddr);
    }

    public String queryStreamState(int type) {
        return livingView.getStreamState(type);
    }

    public JSONArray convertJsonArray(JSONArray jsonArray) throws Exception {
        return livingView.convertJsonArray(jsonArray);
    }

    /**
     * The body holds "times" in seconds and "token". Capture starts now and recognition runs after
     * the delay, for example times 5 waits 5000 ms; a missing times gives 0 and runs at once. A
     * parse error stops capture.
     */
    public void scheduleAsr(String body) {
        try {
            livingView.startAudioCapture();
            JSONObject dataJson = new JSONObject(body);
            int time = dataJson.optInt("times");
            String token = dataJson.optString("token");
            messageHandler.postDelayed(() -> {
                startAsrRecognition(token);
            }, time * 1000);
        } catch (Exception e) {
            livingView.stopAudioCapture();
            e.printStackTrace();
        }
    }

    /**
     * Uploads the captured audio as raw PCM, at the sample rate from audioConfig, with the token
     * in a header. The query asks for punctuation prediction and inverse text normalization.
     */
    private void startAsrRecognition(String token) {
        byte[] bytes = livingView.getAudioData();
        String url;
        url = "https://" + "nls-gateway.cn-shanghai.aliyuncs.com" + "/" + "stream/v1/asr";
        url = url + "?appkey=" + "YOUR_NLS_APPKEY";
        String format = "pcm";
        url = url + "&format=" + format;
        int sampleRate = audioConfig.getSampleRate();
        url = url + "&sample_rate=" + sampleRate;

        boolean enable_punctuation_prediction = true;
        url = url + "&enable_punctuation_prediction=" + enable_punctuation_prediction;

        boolean enable_inverse_text_normalization = true;
        url = url + "&enable_inverse_text_normalization=" + enable_inverse_text_normalization;

        HashMap<String, Object> headers = new HashMap<>();
        headers.put("X-NLS-Token", token);
        headers.put("Content-Type", "application/octet-stream");

        // Recognised text goes to the GL thread; capture stops on every response, even without a
        // result.
        ApiCaller.upload(url, bytes, headers, this).subscribe(new ApiObserver() {
            @Override
            public void onResponse(int code, String msg, BaseResponse result) {
                if (result != null) {
                    showActivity.runOnGLThread(() -> queryText(result));
                }
                livingView.stopAudioCapture();
            }

            private void queryText(BaseResponse result) {
                String text = result.raw;
                // Empty text is not forwarded.
                if (!StringUtils.isEmpty(text)) {
                    showActivity.appToCocosVoiceQueryText(text);
                }
            }
        });
    }

    public void onStreamReady() {

    }

    public void stopStream() {
        livingView.stopStream();
    }

    /**
     * Does nothing unless a PK is running; otherwise it shrinks the sub-screen, stops RTC and
     * posts "NOPKING".
     */
    public void stopPk() {
        if (isPkStarted) {
            if (showActivity.liveFragment != null) {
                showActivity.liveFragment.hideSubScreen(0.7f, 0.5f, 0.3f, 0.3f);
            }
            livingView.stopRtc();
            EventBus.getDefault().post(new SizedItem("NOPKING"));
            isPkStarted = false;
        }
    }

    /**
     * Without a URL this requests status, whose worker loop can post START_RTC again. A running PK
     * is not started twice.
     */
    public void startRtcPublish(String channelId, String anchorId) {
        if (StringUtils.isEmpty(pushMediaUrl)) {
            requestPkStatus();
            return;
        }
        if (!isPkStarted) {
            livingView.startRtc("" + showActivity.getRoomId(), channelId, anchorId, pushMediaUrl);
            EventBus.getDefault().post(new SizedItem("ISPKING"));
            isPkStarted = true;
        }
    }

    public void sendAudioData(byte[] data, int id, int seq, int len) {
        livingView.sendAudioData(data, id, seq, len);
    }

    /**
     * Runs on the main thread and routes beauty, filter and layout commands to livingView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaEvent(ActionCommand actionCommand) {
        float f;
        switch (actionCommand.getAction()) {
            case IF_H5_DIALOG_RESUME:
                livingView.resume();
                break;
            case BEAUTY_CHANGE:
                livingView.changeBeauty((BeautyChangeData) actionCommand.getArgs()[0]);
                break;
            case BEAUTY_RESET:
                livingView.resetBeauty();
                break;
            case BEAUTY_FILTER_NAME:
                // Arguments are the filter name and then its strength as a float.
                livingView.setFilterName((String) actionCommand.getArgs()[0]);
                f = (float) actionCommand.getArgs()[1];
                livingView.setFilterValue(f);
                break;
            case BEAUTY_FILTER_VALUE:
                f = (float) actionCommand.getArgs()[0];
                livingView.setFilterValue(f);
                break;
            case CHANGE_LAYOUT_TO_PK_MODE:
                int pkType = (int) actionCommand.getArgs()[0];
                boolean isVerticalRoom = (boolean) actionCommand.getArgs()[1];
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) livingView.getLayoutParams();
                // Vertical rooms stay full screen and return early, keeping the current outline.
                if (isVerticalRoom) {
                    layoutParams.topMargin = 0;
                    layoutParams.width = Utils.getScreenWidth();
                    layoutParams.height = Utils.getScreenHeight();
                    livingView.setLayoutParams(layoutParams);
                    return;
                }
                // Only pkType 1 changes the layout: half the screen width at the PK top with
                // square corners, for example 540 px on a 1080 px screen; other types leave it
                // unchanged.
                if (pkType == 1) {
                    layoutParams.topMargin = Utils.getPkViewTop();
                    layoutParams.width = Utils.getScreenWidth() / 2;
                    layoutParams.height = Utils.getPkViewHeight();
                    livingView.setLayoutParams(layoutParams);
                    livingView.setOutlineProvider(new RoundOutlineProvider(DensityUtils.dipToPx(0f)));
                }
                break;
            case CHANGE_LAYOUT_TO_FULL_SCREEN:
                layoutParams = (FrameLayout.LayoutParams) livingView.getLayoutParams();
                layoutParams.topMargin = 0;
                layoutParams.width = Utils.getScreenWidth();
                layoutParams.height = Utils.getScreenHeight();
                livingView.setLayoutParams(layoutParams);
                livingView.setOutlineProvider(new RoundOutlineProvider(DensityUtils.dipToPx(10f)));
                // Posted so the watermarks are added after the new layout is applied.
                livingView.post(() -> addWaterMarks());
                break;
            case SHOW_RESET_DIALOG:
                ArmyDialogs.showClearBeautyDialog(getContext(), result -> {
                    resetBeauty(result);
                });
                break;
            case BEAUTY_DIALOG_DISMISS:
                // The activity is notified first; offline the method returns before the dismiss
                // event is posted.
                showActivity.onFollowDialogDismiss();
                if (!Utils.isNetworkAvailable(ShowSelfApp.getAppContext())) {
                    return;
                }
                String getUrl = "v2/yrooms/%s/anchorBeautyParam";
                getUrl = String.format(getUrl, showActivity.getRoomId());
                String getUrlAll = BaseHttpRequest.transform(getUrl, 1);
                RequestParams rp = new RequestParams();
                // args[0] is a map whose entries are each sent as request parameters.
                Map<String, Object> map = (Map<String, Object>) actionCommand.getArgs()[0];
                for (String param : map.keySet()) {
                    rp.putParam(param, map.get(param));
                }
                ResponseParser rps = new ResponseParser(1);
                BaseHttpRequest phr = new BaseHttpRequest(getUrlAll, rp, rps, ShowSelfApp.getAppContext());
                phr.executeTextDefault(null);
                // Posted after the upload request has been started, whatever its outcome.
                EventBus.getDefault().post(new EventArgs("AUDIO_SHOW_ITEM_BEAUTY_DIALOG_DISMISS"));
                break;
        }
    }
}
