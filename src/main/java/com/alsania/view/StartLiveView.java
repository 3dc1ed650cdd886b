/*
 * Builds and drives the panel shown before an audio broadcast starts. createView inflates the
 * layout, routes every button to onClick and registers an image callback with the activity, so a
 * new cover appears both in the avatar editor and as a rounded thumbnail. Pressing start sends a
 * GET request, and only a success status with a passing live-type check while the activity's chat
 * flag is set marks the panel started, hands over the title and hides the panel. The started flag
 * is shared with show(), so a started panel cannot be made visible again. createView must run
 * before any other method, because it sets every view field.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.domain.ShareData;
import com.alsania.domain.event.ActionArgs;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;

import java.io.File;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 初始化直播封面，昵称和标题，直播按钮
 */
public class StartLiveView implements View.OnClickListener {
    private Context context;
    private View rootView;
    private AudioShowActivity showActivity;
    private Button startButton;
    private EditText titleEdit;
    private ImageView weiboShare,qzoneShare,qqShare,wxFriendShare,wxShare;
    private LinearLayout beautyLayout;
    private ImageView closeImage;
    private ImageView avatarImage;
    private boolean fromStartLive;
    /**
     * Assigned in createView, so it is null until then, and also reached from outside this class.
     */
    public ChangeMasterAvatarView avatarView;
    private boolean started = false;//已通过开播检查并隐藏面板


    /**
     * Only keeps the activity as both context and callback target; no view exists until createView
     * is called.
     */
    public StartLiveView(AudioShowActivity showActivity) {
        this.context = showActivity;
        this.showActivity = showActivity;
    }

    /**
     * The clicked view is passed in only so its window token can close the keyboard. A null
     * response does nothing, a nonzero statuscode shows the server's message, and a zero
     * statuscode goes on to the live-type check.
     */
    private void requestStartLive(View view) {
        RequestParams requestParams = new RequestParams();
        requestParams.putParam("action", 20);
        // The same value is sent as the fuid parameter and also formatted into the request path
        // through %d.
        int fuid = PreferenceUtils.loadUser(showActivity).getRoomTime();
        requestParams.putParam("fuid", fuid);
        String rest = String.format("v2/yrooms/getRoomidBeforeShow/%d", PreferenceUtils.loadUser(showActivity).getRoomTime());
        // The terminal type is appended after transform, so it always follows whatever query
        // string transform produces.
        String urlstr = BaseHttpRequest.transform(rest, 1) + "&terminalType=app";
        ResponseParser responseParser = new ResponseParser(1);
        BaseHttpRequest request = new BaseHttpRequest(urlstr, requestParams, responseParser, showActivity);
        request.executeGet(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest baseHttpRequest, Object response) {
                JSONObject jsonObject = (JSONObject) response;
                if (jsonObject != null) {
                    int statuscode = jsonObject.optInt("statuscode");
                    if (statuscode == 0) {
                        jsonObject = jsonObject.optJSONObject("data");
                        // Defaults to true when the key is absent, so only an explicit false from
                        // the server blocks the start.
                        boolean liveTypeCheck = jsonObject.optBoolean("live_type_check", true);
                        if (liveTypeCheck) {
                            Tracker.getInstance().track(TrackEventBuilder.create()
                                    .withCategory("Show").withPage("ShowPage").withAction("ShowButton").withType(EventType.Click)
                                    .withParam("roomId", showActivity.getRoomId()).getEvent());

                            // If chat is not ready yet, a toast is shown and the panel stays up
                            // with started still false, so the start button can simply be pressed
                            // again.
                            if(showActivity.isChatEnabled == true){
                                started = true;
                                // The title text is handed to the activity before the panel is
                                // hidden, because the edit box is no longer visible afterwards.
                                showActivity.setPendingSong(titleEdit.getText().toString());
                                rootView.setVisibility(View.GONE);
                            } else {
                                Utils.showToast(context,"正在初始化相机，请稍后");
                            }
                            // The keyboard is closed once the check passes, whether or not the
                            // chat flag allowed the start.
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }else{
                            Utils.showToast(showActivity,"主播不可在多个设备同时开播");
                            return;
                        }
                    } else {//开播失败
                        Utils.showToast(showActivity, jsonObject.optString("message"));
                        return;
                    }
                }
            }
        });
    }

    //图标栏的入场动画
    private void showAnim() {
        // The animation is attached to avatarView and the view is made visible in the same step,
        // so the bar slides in from its hidden state.
        Animation inputBarAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_enter);
        avatarView.setAnimation(inputBarAnimation);
        inputBarAnimation.start();
        avatarView.setVisibility(View.VISIBLE);
    }

    //图标栏的出场动画
    private void hideAnim() {
        // Visibility is set to GONE right after the exit animation starts, so the view leaves
        // layout while it animates out.
        Animation inputBarAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_exit);
        avatarView.setAnimation(inputBarAnimation);
        inputBarAnimation.start();
        avatarView.setVisibility(View.GONE);
    }

    //隐藏键盘
    private void hideSoftInput(){
        InputMethodManager imm = (InputMethodManager) titleEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS closes the keyboard unless it was opened explicitly by the user.
        imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The activity reports a new cover either as a local file or as a remote URL; createView
     * registers the one implementation that updates both avatar images.
     */
    public interface ImageSourceCallback{
        public void onFileReady(File file);
        public void onUrlReady(String url);
    }

    /**
     * 从配置文件取出分享内容
     */
    private ShareData getShareContent() {
        // Returns null when no share config is stored or when anything in parsing throws. An empty
        // array makes nextInt(0) throw, which is caught and also gives null. Note the mapping: the
        // entry's "content" becomes the title and its "title" becomes the image URL. With url
        // ".../{showid}", show id 5 and room id 9, the link becomes ".../5?roomid=9".
        ShareData shareData = null;
        Random random = new Random();
        String liveMessage = PreferenceUtils.getMyLive();
        if (!TextUtils.isEmpty(liveMessage)) {
            try {
                JSONArray jsonArray = new JSONArray(liveMessage);
                int index = random.nextInt(jsonArray.length());
                JSONObject jsonObject = jsonArray.optJSONObject(index);
                ShareData data = new ShareData();
                data.title = jsonObject.optString("content");
                data.imageUrl = jsonObject.optString("title");
                data.link = jsonObject.optString("url").replace("{showid}", "" + showActivity.user.getShowId())
                        + "?roomid=" + showActivity.getRoomId();
                data.text = showActivity.user.getIntro();
                shareData = data;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return shareData;
    }
    public View createView(boolean fromStartLive) {
        this.fromStartLive = fromStartLive;
        rootView = View.inflate(context, R.layout.yj_start_live_layout, null);
        // Setting even a null listener makes the root clickable, so taps on the panel's empty area
        // are consumed and do not reach the views beneath it.
        rootView.setOnClickListener(null);
        avatarView = rootView.findViewById(R.id.rl_change_avatar);
        startButton = (Button) rootView.findViewById(R.id.btn_start);
        startButton.setOnClickListener(this);
        // 全面屏适配
        rootView.post(() -> adjustButtonMargin());
        avatarImage = (ImageView) rootView.findViewById(R.id.iv_avatar);
        avatarImage.setOnClickListener(this);
        closeImage = (ImageView) rootView.findViewById(R.id.iv_close);
        closeImage.setOnClickListener(this);
        titleEdit = (EditText) rootView.findViewById(R.id.et_live_title);
        titleEdit.setSelected(false);
        // The avatar panel starts hidden and is opened only through the avatar image.
        avatarView.setVisibility(View.GONE);
        weiboShare = (ImageView) rootView.findViewById(R.id.iv_start_live_share_weibo);
        qqShare = (ImageView) rootView.findViewById(R.id.iv_start_live_share_qq);
        qzoneShare = (ImageView) rootView.findViewById(R.id.iv_start_live_share_qzone);
        wxFriendShare = (ImageView) rootView.findViewById(R.id.iv_start_live_share_wx_friend);
        wxShare = (ImageView) rootView.findViewById(R.id.iv_start_live_share_wx);
        beautyLayout = (LinearLayout) rootView.findViewById(R.id.ll_beauty_setting);

        avatarView.init(showActivity, this);
        beautyLayout.setOnClickListener(this);
        weiboShare.setOnClickListener(this);
        qqShare.setOnClickListener(this);
        qzoneShare.setOnClickListener(this);
        wxFriendShare.setOnClickListener(this);
        wxShare.setOnClickListener(this);
        // Both callbacks update the large image in the avatar editor and a rounded copy in the
        // small avatar; the URL path rounds only once the loader delivers a bitmap.
        showActivity.setUploadCallback(new ImageSourceCallback() {
            @Override
            public void onFileReady(File file) {
                Bitmap bitmap = Utils.decodeBitmap(file.getPath());
                avatarView.avatarView.setImageBitmap(bitmap);
                avatarImage.setImageBitmap(Utils.toRoundBitmap(bitmap,0.0f));
            }

            @Override
            public void onUrlReady(String url) {
                ImageLoader.getInstance(context).displayImage(url, avatarView.avatarView);
                ImageLoader.getInstance(context).displayImage(url, avatarImage, new AvatarImageListener(avatarImage));
            }
        });
        return rootView;
    }

    /**
     * 适配刘海屏不同高度
     */
    private void adjustButtonMargin(){
        // Only when the measured root is taller than the screen is the overflow added to a 25dp
        // base margin. Example: screen 2000 px and root 2080 px give left 80, so the bottom margin
        // becomes dp2px(25) plus 80 px.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)(startButton.getLayoutParams());
        int h = Utils.getScreenHeight();
        int contentH = rootView.getMeasuredHeight();
        if(h < contentH){
            int left = contentH - h;
            int bottomButton = com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(25.0F);
            params.bottomMargin = bottomButton+left;
            startButton.setLayoutParams(params);
        }
    }
    /**
     * Once start has passed, started stays true and this call no longer brings the panel back.
     */
    public void show() {
        if(!started){
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示底部图标
     */
    public void openStartPanel(){
        // The start button is made INVISIBLE rather than GONE, so it keeps its space while the
        // avatar panel slides in; closePanel reverses both steps.
        hideSoftInput();
        startButton.setVisibility(View.INVISIBLE);
        showAnim();
    }

    public void closePanel(){
        hideAnim();
        startButton.setVisibility(View.VISIBLE);
    }
    @Override
    public void onClick(View v) {
        // Taps arriving too soon after a previous one are dropped, which keeps start from sending
        // duplicate requests.
        if(Utils.isFastClick()){
            return;
        }
        switch (v.getId()) {
            case R.id.btn_start:
                requestStartLive(v);
                break;
            case R.id.iv_avatar:
                openStartPanel();
                break;
            case R.id.iv_close:
                showActivity.finish();
                break;
            case R.id.iv_start_live_share_weibo:
                // Each share icon builds fresh share data with a new random pick and passes its
                // own platform code; the data can be null when the config is missing or
                // unreadable.
                showActivity.shareContent(getShareContent(), 3);
                break;
            case R.id.iv_start_live_share_qq:
                showActivity.shareContent(getShareContent(), 1);
                break;
            case R.id.iv_start_live_share_qzone:
                showActivity.shareContent(getShareContent(), 11);
                break;
            case R.id.iv_start_live_share_wx_friend:
                showActivity.shareContent(getShareContent(), 22);
                break;
            case R.id.iv_start_live_share_wx:
                showActivity.shareContent(getShareContent(), 2);
                break;
            case R.id.ll_beauty_setting:
                // The panel is hidden without touching started, so show() can make it visible
                // again after the beauty settings close.
                rootView.setVisibility(View.GONE);
                EventBus.getDefault().post(new ActionArgs("SHOW_BEAUTY_SETTING"));
                break;
        }
    }
    /**
     * 设置开播封面
     */
    private class AvatarImageListener implements ImageLoader.ImageListener {
        /**
         * The target view is fixed when the listener is created, so each load rounds into the view
         * it was started for.
         */
        private ImageView imageView;

        public AvatarImageListener(ImageView imageView) {
            this.imageView = imageView;
        }

        /**
         * Load errors are ignored and the current avatar image stays as it was.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            // Rounds the bitmap the loader returns; a callback without a bitmap leaves the image as it is.
            Bitmap bitmap = response.getBitmap();
            if (bitmap != null) {
                imageView.setImageBitmap(Utils.toRoundBitmap(bitmap, 0.0f));
            }
        }
    }


}
