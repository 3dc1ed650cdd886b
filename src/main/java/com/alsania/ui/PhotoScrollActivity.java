/*
 * Shows a swipeable list of album photos, taken from GlobalDataHolder's cached items or built from
 * a single photo passed in the launch extras, with a bottom action bar whose buttons depend on
 * photoType. Praise, delete and download send a ServiceRequest with key 10021 and a "type" value
 * recorded in actionType; refresh reads actionType back to decide how to apply the reply, and
 * requestPending keeps a second request from being sent while one is open. A photo may carry an
 * audio clip played through the AudioPlayer instance: a Handler loop moves the seek bar every 500
 * ms, and a broadcast receiver lets other screens pause, stop or reset this screen's playback
 * state. onCreate must read the extras before init and applyPhotoTypeLayout, because init builds
 * the pager from photoList and the layout is chosen by photoType.
 */
package com.alsania.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.adapter.PhotoPagerAdapter;
import com.alsania.domain.AlbumPhoto;
import com.alsania.domain.ShareData;
import com.alsania.domain.UserInfo;
import com.alsania.image.SaveCallback;
import com.alsania.image.WatermarkSaver;
import com.alsania.net.NetConfig;
import com.alsania.provider.FoxMessageDao;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.ui.photo.PhotoCommentsActivity;
import com.alsania.ui.share.ShareListener;
import com.alsania.ui.share.ShareManager;
import com.alsania.utils.AppLog;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.ShareUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.Utils;
import com.alsania.utils.audio.AudioPlayer;
import com.alsania.utils.zoom.graphics.FastBitmapDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements AudioPlayListener so onPrepared, onComplete and onError arrive here once play
 * registers this activity with audioPlayer; refresh overrides the BaseActivity hook that receives
 * request results.
 */
public class PhotoScrollActivity extends BaseActivity implements AudioPlayer.AudioPlayListener {

    /**
     * Loaded from preferences in onCreate; its vip type and grade decide whether download saves
     * the photo or shows an upgrade prompt.
     */
    private UserInfo userProfile;

    private TextView titleView;
    /**
     * Not assigned in this class; download reads its drawable for the bitmap to save, and calls
     * the error callback when it is null.
     */
    public ImageView photoImage;
    private ViewPager viewPager;
    private PhotoPagerAdapter pagerAdapter;
    private Button backButton;

    private RelativeLayout praiseLayout;
    private ImageView praiseIcon;
    private RelativeLayout commentLayout;
    private RelativeLayout shareLayout;
    private RelativeLayout giftLayout;
    private RelativeLayout giftWeightLayout;
    private RelativeLayout chatLayout;
    private RelativeLayout deleteLayout;
    private RelativeLayout moreLayout;
    private RelativeLayout downloadLayout;
    private RelativeLayout chat1Layout;
    private TextView praiseCountView;
    private TextView commentCountView;

    private View playerLayout;
    private TextView timeView;
    private ImageView playIcon;
    private SeekBar seekBar;
    private TextView descView;
    private ProgressBar loadingView;

    /**
     * Set from the "phototype" extra, defaulting to 3, which falls into the final else branch of
     * applyPhotoTypeLayout.
     */
    private int photoType;
    /**
     * True from onPrepared until stopPlayback or resetPlayState; refreshPlayerView shows the
     * loading spinner while the playing page's clip is not yet prepared.
     */
    private boolean playerPrepared;
    /**
     * True while a clip is loaded for playingIndex, including while it is paused, so a tap on the
     * player resumes it instead of starting again.
     */
    private boolean playing;

    /**
     * Holds the "type" of the last request sent, so the 10021 branch of refresh can tell a praise
     * reply from a delete or download reply.
     */
    private String actionType = "";
    private String praiseType = "praisephoto";
    private String deleteType = "deleteimage";
    private String downloadType = "download";
    private String downloadActType = "download_act";
    /**
     * Set before a request is sent and cleared in refresh or the download error callback; praise
     * and deletePhoto return early while it is set.
     */
    private boolean requestPending = false;
    private ShareManager shareHelper;
    private FoxMessageDao photoProvider;
    private UserLoginPrefs appConfig;

    // 照片列表
    public List<AlbumPhoto> photoList = new ArrayList<AlbumPhoto>();
    // 当前查看的照片
    public static int currentIndex = 0;

    ImageLoader imageLoader;
    /**
     * Sent back to the caller with result code 212 on back; the 10052 branch of refresh overwrites
     * it.
     */
    private int relation = 0;
    private String nickname;
    private int gender;
    private int fromType;
    private int currentType;
    /**
     * From the "min_photo" extra; for photoType 4 deletePhoto refuses to delete when the list size
     * equals it.
     */
    private int minPhotoCount;

    // 播放相关
    private int playingIndex = -1;
    /**
     * Obtained with AudioPlayer.getInstance, so the same player is shared with any other screen
     * that uses it.
     */
    private AudioPlayer audioPlayer;
    private View playerView;
    private PlayStateReceiver playStateReceiver;
    /**
     * Set in onPause and cleared in onResume; onPrepared only starts sound when this is false, and
     * resetPlayState only acts when it is true.
     */
    private boolean paused;
    /**
     * From the "fuid" extra; 0 means no owner was given, and the card, gift and chat actions fall
     * back to the photo's own uid.
     */
    private int ownerUid;
    private String avatarUrl;

    /**
     * Message 100 reposts itself every 500 ms, so the loop runs until something calls
     * removeMessages(100); the seek bar moves only when the clip playing belongs to the page on
     * screen.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The onCreate delayed runnable also goes through this handler, but as a posted
            // Runnable it never reaches handleMessage.
            if (msg.what == 100) {
                if (playingIndex == currentIndex) {
                    seekBar.setProgress(audioPlayer.getCurrentPosition());
                }
                Message message = obtainMessage();
                message.what = 100;
                // arg1 carries the position, but handleMessage reads the player directly and never
                // uses it.
                message.arg1 = audioPlayer.getCurrentPosition();
                sendMessageDelayed(message, 500);
            }
        }
    };

    /**
     * Clears every playback flag; the null checks matter because init can call finish, which calls
     * this, before applyPhotoTypeLayout has looked up the seek bar and icon.
     */
    private void stopPlayback() {
        // Removed first so a pending tick cannot read the player after it has been stopped.
        progressHandler.removeMessages(100);
        playing = false;
        audioPlayer.stop();
        playerPrepared = false;
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        if (playIcon != null) {
            playIcon.setSelected(false);
        }
        playingIndex = -1;
    }

    /**
     * Leaves playing and playerPrepared set, so the next tap on the player takes the resume branch
     * and restarts the tick loop.
     */
    private void pausePlayback() {
        audioPlayer.pause();
        progressHandler.removeMessages(100);
        playIcon.setSelected(false);
    }

    /**
     * Chooses which bar buttons are visible for photoType, then looks up the player views; it must
     * run before refreshPlayerView or any tap on the player, which use those views.
     */
    private void applyPhotoTypeLayout() {
        AppLog.logError("打印currentPhotoType", photoType + "");

        // Praise stays visible but unclickable with the disabled icon, and updatePraiseState is
        // not called, so this look is kept.
        if (photoType == 1) {
            praiseLayout.setVisibility(View.VISIBLE);
            praiseLayout.setClickable(false);
            praiseIcon.setBackgroundResource(R.drawable.praise_photo_disable_button_image);
            commentLayout.setVisibility(View.VISIBLE);
			shareLayout.setVisibility(View.VISIBLE);
			giftLayout.setVisibility(View.GONE);
			giftWeightLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);
            chatLayout.setVisibility(View.GONE);
            chat1Layout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.VISIBLE);
        } else if (photoType == 2) {
            praiseLayout.setVisibility(View.VISIBLE);
            commentLayout.setVisibility(View.VISIBLE);
			shareLayout.setVisibility(View.VISIBLE);
			giftLayout.setVisibility(View.VISIBLE);
			giftWeightLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
            chatLayout.setVisibility(View.VISIBLE);
            chat1Layout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            updatePraiseState();
        } else if (photoType == 4) {
            praiseLayout.setVisibility(View.GONE);
            commentLayout.setVisibility(View.GONE);
			shareLayout.setVisibility(View.VISIBLE);
			giftLayout.setVisibility(View.GONE);
			giftWeightLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);
            chatLayout.setVisibility(View.GONE);
            chat1Layout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
        } else if (photoType == 5) {
            praiseLayout.setVisibility(View.GONE);
            commentLayout.setVisibility(View.GONE);
            shareLayout.setVisibility(View.VISIBLE);
            giftLayout.setVisibility(View.VISIBLE);
            giftWeightLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
            chatLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.VISIBLE);
            chat1Layout.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.GONE);
            findViewById(R.id.layout_card).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_card).setOnClickListener(clickListener);
        } else {
            praiseLayout.setVisibility(View.VISIBLE);
            commentLayout.setVisibility(View.VISIBLE);
			shareLayout.setVisibility(View.GONE);
			giftLayout.setVisibility(View.VISIBLE);
			giftWeightLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
            chatLayout.setVisibility(View.VISIBLE);
            chat1Layout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            findViewById(R.id.layout_card).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_card).setOnClickListener(clickListener);

            updatePraiseState();
        }

        playerLayout = findViewById(R.id.layout_player);
        playerView = findViewById(R.id.player);
        timeView = (TextView) findViewById(R.id.tv_time);
        playIcon = (ImageView) findViewById(R.id.iv_player);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // Returning true consumes every touch, so the seek bar only shows progress and cannot be
        // dragged.
        seekBar.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        descView = (TextView) findViewById(R.id.tv_desc);
        loadingView = (ProgressBar) findViewById(R.id.pb);
        playerView.setOnClickListener(clickListener);
        playerLayout.setOnClickListener(clickListener);
    }

    /**
     * Shows a 1-based position, for example currentIndex 0 in a list of 5 gives "1/5".
     */
    private void updateTitle() {

        titleView.setText(currentIndex + 1 + "/" + photoList.size());
    }

    /**
     * A non-zero actionId means the photo has already been praised; refresh sets it to 1 after a
     * successful praise, so the button turns disabled at once.
     */
    private void updatePraiseState() {

        if (photoList.size() == 0) {
            return;
        }
        currentPhoto = photoList.get(currentIndex);
        if (currentPhoto != null && currentPhoto.getActionId() != 0) {
            praiseLayout.setEnabled(false);
            praiseIcon.setBackgroundResource(R.drawable.praise_photo_disable_button_image);
        } else {
            // Returns before enabling, so the disabled look that applyPhotoTypeLayout gave
            // photoType 1 stays.
            if (photoType == 1)
                return;
            praiseLayout.setEnabled(true);
            praiseIcon.setBackgroundResource(R.drawable.praise_photo_button_image);
        }
    }

    /**
     * On success the download is reported with a 10021 request using the actionType download
     * chose; requestPending stays set until that reply reaches refresh, while onError clears it at
     * once.
     */
    private SaveCallback downloadCallback = new SaveCallback() {

        @Override
        public void onSuccess() {
            Utils.dismissProgressDialog(PhotoScrollActivity.this);
            Toast.makeText(getApplicationContext(), getString(R.string.download_succ), Toast.LENGTH_SHORT).show();
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            map.put("pid", currentPhoto.getPid());
            map.put("type", actionType);
            ServiceRequest request = new ServiceRequest(10021, map);
            addTask(request, PhotoScrollActivity.this);
        }

        @Override
        public void onStart() {
            Utils.showProgressDialog(PhotoScrollActivity.this);
        }

        @Override
        public void onError() {
            requestPending = false;
            Utils.dismissProgressDialog(PhotoScrollActivity.this);
            Toast.makeText(getApplicationContext(), getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Sends the praise request for the page on screen; the reply is applied in the praiseType
     * branch of refresh, which marks the photo and bumps its count.
     */
    private void praise() {
        if (requestPending)
            return;
        requestPending = true;
        actionType = praiseType;
        currentPhoto = photoList.get(currentIndex);
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("pid", currentPhoto.getPid());
        map.put("type", actionType);
        ServiceRequest request = new ServiceRequest(10021, map);
        addTask(request, this);

        Utils.showProgressDialog(this);
    }

    private void download() {

        // Downloads set the pending flag only when saving starts, and never check it first.
        // Types 4 and 5 report the download with the act variant of the type.
        if (photoType == 4 || photoType == 5) {
            actionType = downloadActType;
        } else {
            actionType = downloadType;
        }
        currentPhoto = photoList.get(currentIndex);
        // Types 4 and 1, or a user whose privilege type is 2, may download subject to the limit
        // check; a privilege type of 1 only gets the upgrade prompt, and any other value does
        // nothing.
        if (photoType == 4 || photoType == 1 || photoProvider.getVipPrivilegeType(userProfile.getVipType()) == 2) {
            // 查看是否到达VIP限制数
            if (photoProvider.checkVipNumLimit("6", userProfile.getVipType(), ownerUid)) {
                if (photoImage != null) {
                    Drawable d = photoImage.getDrawable();
                    // Only a FastBitmapDrawable yields a bitmap; any other drawable passes null
                    // and leaves the saver to work from the big URL.
                    Bitmap b = d instanceof FastBitmapDrawable ? ((FastBitmapDrawable) d).getBitmap() : null;
                    requestPending = true;
                    WatermarkSaver.getInstance().saveWithWatermark(getApplicationContext(), currentPhoto.getBigUrl(), b, downloadCallback);
                } else {
                    downloadCallback.onError();
                }

            } else {
                // Shown when the limit check fails, using prompt 113 with the viewer's gender,
                // grade and vip value.
                Utils.showUpgradeDialog(
                        this,
                        photoProvider.getPrivilegePrompt(113, gender, userProfile.getGrade(),
                                appConfig.getVip() + ""), getString(R.string.happy_upgrad),
                        getString(R.string.turn_down));
            }
        } else if (photoProvider.getVipPrivilegeType(userProfile.getVipType()) == 1) {
            Utils.showUpgradeDialog(
                    this,
                    photoProvider
                            .getPrivilegePrompt(108, 0, userProfile.getGrade(), appConfig.getVip() + ""),
                    getString(R.string.happy_upgrad), getString(R.string.turn_down));
        }
    }

    /**
     * One listener serves the back button, every bar button, the card button and the player,
     * dispatching on the view id.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Result 212 carries relation back to the caller, the same as a back key press in
                // onKeyDown.
                case R.id.btn_nav_left:
                    Intent intent = new Intent();
                    intent.putExtra("relation", relation);
                    setResult(212, intent);
                    finish();
                    break;
                case R.id.fl_photoscroll_share:
                    share();
                    break;
                case R.id.fl_down:
                    download();
                    break;
                case R.id.fl_photoscroll_chat:
                case R.id.fl_photoscroll_chat1:
                    openChat();
                    break;
                case R.id.fl_photoscroll_gift:

                    openGiftChat();
                    break;
                case R.id.fl_photoscroll_comment:
                    openComments();
                    break;
                case R.id.layout_card:
                    Intent i = new Intent(getApplicationContext(), CardActivity.class);
                    // Uses ownerUid when one was passed and the photo's uid otherwise;
                    // currentPhoto is whatever the last method assigned.
                    i.putExtra("id", ownerUid == 0 ? currentPhoto.getUid() : ownerUid);
                    startActivity(i);
                    break;
                case R.id.fl_photoscroll_praise:
                    praise();
                    break;
                case R.id.fl_photoscroll_delete:
                    confirmDelete();
                    break;

                // Three states: a selected icon means sound is playing, so pause; playing without
                // a selected icon means paused, so resume; otherwise load the current photo's clip
                // from the start.
                case R.id.player:
                    if (playIcon.isSelected()) {
                        pausePlayback();
                        return;
                    }

                    if (playing) {
                        audioPlayer.resume();
                        // The resume path has to restart the tick loop, because pausePlayback
                        // removed it.
                        Message msg = progressHandler.obtainMessage();
                        msg.what = 100;
                        msg.arg1 = audioPlayer.getCurrentPosition();
                        progressHandler.sendMessage(msg);
                    } else {
                        // Other screens that are paused clear their playback state; this screen
                        // also receives it but ignores it, since resetPlayState returns when
                        // paused is false.
                        sendBroadcast(new Intent("com.alsania.reset_play_state"));

                        playingIndex = currentIndex;
                        // The player stays disabled and shows the spinner until onPrepared, so
                        // repeated taps cannot start a second load.
                        playerView.setEnabled(false);
                        playIcon.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);

                        progressHandler.removeMessages(100);

                        playerPrepared = false;
                        playing = false;

                        audioPlayer.play(currentPhoto.getAudioUrl(),
                                PhotoScrollActivity.this);
                        audioPlayer.setPlayListener(PhotoScrollActivity.this);

                        // The URL and uid are saved to preferences; onDestroy clears both.
                        PreferenceUtils.savePlayUrl(
                                currentPhoto.getAudioUrl(), getApplicationContext());

                        PreferenceUtils.savePlayUid(currentPhoto.getUid(), getApplicationContext());

                        currentPhoto.getPid();
                    }
                    // After a new load starts the icon becomes selected while hidden by the
                    // spinner, so the next tap after loading takes the pause branch.
                    playIcon.setSelected(!playIcon.isSelected());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Started for result with request code 101; onActivityResult reads the new comment count when
     * the result code is 202.
     */
    private void openComments() {
        currentPhoto = photoList.get(currentIndex);

        Intent intent = new Intent(this, PhotoCommentsActivity.class);
        intent.putExtra("pid", currentPhoto.getPid());
        intent.putExtra("fuid", currentPhoto.getUid());
        // Prefers the nickname from the launch extras and falls back to the photo's own.
        intent.putExtra("fnickname", nickname != null ? nickname : currentPhoto.getNickname());
        intent.putExtra("imageurl", currentPhoto.getBigUrl());
        startActivityForResult(intent, 101);
    }

    /**
     * Each outcome only shows a toast; the int argument is not used.
     */
    private ShareListener shareListener = new ShareListener() {
        @Override
        public void onShareSuccess(int temp) {
            Utils.showToast(R.string.share_success);
        }

        @Override
        public void onShareError(int error) {
            Utils.showToast(R.string.share_fail);
        }

        @Override
        public void onShareCancel(int cancel) {
            Utils.showToast(R.string.share_cancel);
        }
    };

    /**
     * Fills title and imageUrl from the first entry of the stored share JSON, replacing
     * "{nickname}" with the passed nickname, for example "{nickname}'s album" with nickname "abc"
     * gives "abc's album". The big photo URL with "@!test_big" removed becomes both text and link;
     * any exception is printed and the partly filled data is still returned.
     */
    private ShareData buildShareContent() {

        ShareData data = new ShareData();
        String jsonString = PreferenceUtils.getPicShare();
        String name = nickname != null ? nickname : "";
        try {
            if (!TextUtils.isEmpty(jsonString)) {
                JSONArray array = new JSONArray(jsonString);
                if (array.length() > 0) {
                    JSONObject item = array.optJSONObject(0);
                    if (!TextUtils.isEmpty(item.optString("content"))) {
                        data.title = item.optString("content").replace("{nickname}", name);
                    }
                    if (!TextUtils.isEmpty(item.optString("title"))) {
                        data.imageUrl = item.optString("title").replace("{nickname}", name);
                    }
                }
            }
            String url = photoList.get(currentIndex).getBigUrl();
            if (!TextUtils.isEmpty(url)) {
                url = url.replace("@!test_big", "");
            }
            data.text = url;
            data.link = url;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Types 1 and 11 use share channel 1, 2 and 22 channel 2, and 3 channel 3; each returns early
     * when checkInstalled fails, so nothing is shared.
     */
    public void sharePhoto(ShareData data, int type) {
        if (data == null) {
            Utils.showToast(this, R.string.share_fail);
        } else if (type == 1 || type == 11) {
            shareHelper = new ShareManager(1, this);
            if (!shareHelper.checkInstalled(this)) {
                return;
            }
        } else if (type == 2 || type == 22) {
            shareHelper = new ShareManager(2, this);
            if (!shareHelper.checkInstalled(this)) {
                return;
            }
        } else if (type == 3) {
            shareHelper = new ShareManager(3, this);
            if (!shareHelper.checkInstalled(this)) {
                return;
            }
        }
        ShareUtils.share(data, shareHelper, type, 100003, shareListener);
    }

    /**
     * Cancels the dialog on any tap, then maps each share button id to a type code for sharePhoto;
     * the cancel button only dismisses.
     */
    private class ShareClickListener implements OnClickListener {

        private Dialog dialog;

        public ShareClickListener(Dialog dialog) {
            super();
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.cancel();
            int id = v.getId();
            switch (id) {
                case R.id.share_wx:
                    sharePhoto(buildShareContent(), 2);
                    break;
                case R.id.share_wxf:
                    sharePhoto(buildShareContent(), 22);
                    break;
                case R.id.share_qq:
                    sharePhoto(buildShareContent(), 1);
                    break;
                case R.id.share_qzone:
                    sharePhoto(buildShareContent(), 11);
                    break;
                case R.id.share_weibo:
                    sharePhoto(buildShareContent(), 3);
                    break;
                case R.id.bt_cancle:
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    private void share() {
        showShareDialog();
    }

    /**
     * Builds a bottom-anchored, full-width sheet whose buttons all share one ShareClickListener
     * bound to this dialog.
     */
    private void showShareDialog() {
        Dialog mDialog = new Dialog(this, R.style.dialog);
        ShareClickListener clickListener = new ShareClickListener(mDialog);
        View view = View.inflate(this, R.layout.share_layout, null);
        view.findViewById(R.id.share_wxf).setOnClickListener(clickListener);
        view.findViewById(R.id.share_wx).setOnClickListener(clickListener);
        view.findViewById(R.id.share_weibo).setOnClickListener(clickListener);
        view.findViewById(R.id.share_qzone).setOnClickListener(clickListener);
        view.findViewById(R.id.bt_cancle).setOnClickListener(clickListener);
        view.findViewById(R.id.share_qq).setOnClickListener(clickListener);

        mDialog.setContentView(view);
        mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setWindowAnimations(R.style.animationStyle);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

    /**
     * Opens chat with skip_type 2 and the owner details from the launch extras, preferring
     * ownerUid over the photo's uid.
     */
    private void openGiftChat() {
        // 跳转带有礼物的私聊界面
        Intent intent = new Intent();
        intent.setClass(this, ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("fuid", ownerUid == 0 ? currentPhoto.getUid() : ownerUid);
        bundle.putString("favatar", avatarUrl);
        bundle.putString("fnickname", nickname);
        bundle.putInt("f_gender", gender);
        bundle.putInt("relation", relation);
        bundle.putInt("skip_type", 2);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Here the photo's uid and avatar come first and ownerUid or avatarUrl are only fallbacks, the
     * reverse of the card and gift actions.
     */
    private void openChat() {
        AlbumPhoto currentPhoto = photoList.get(currentIndex);
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("fuid", currentPhoto.getUid() == 0 ? ownerUid : currentPhoto.getUid());
        intent.putExtra("favatar",
                TextUtils.isEmpty(currentPhoto.getAvatar()) ? avatarUrl : currentPhoto.getAvatar());
        // For photoType 3 the owner's gender and nickname fields are overwritten from the photo,
        // so later actions on this screen use them too.
        if (photoType == 3) {
            gender = currentPhoto.getGender();
            nickname = currentPhoto.getNickname();
            intent.putExtra("currentType", 2);
        } else if (photoType == 2) {
            intent.putExtra("currentType", 5);
        }
        // currentType 1 from the extras overrides any value set by the photoType checks above.
        if (currentType == 1) {
            intent.putExtra("currentType", 1);
        }
        intent.putExtra("f_gender", gender);
        intent.putExtra("fnickname", nickname);
        startActivity(intent);
    }

    /**
     * Static guard against a second delete: confirmDelete proceeds only while it is 1 and sets it
     * to 0, and each path of deletePhoto and refresh sets it back to 1.
     */
    private static int deleteConfirming = 1;

    /**
     * For photoType 4 a delete is refused once the list is down to minPhotoCount, for example 3
     * photos with a minimum of 3 shows the toast and resets the guard.
     */
    private void deletePhoto() {
        if (requestPending)
            return;
        if (photoType == 4 && photoList.size() == minPhotoCount) {
            Utils.showToast(this, getString(R.string.album_at_lease1) + minPhotoCount
                    + getString(R.string.max_upload_photo));
            deleteConfirming = 1;
        } else {
            requestPending = true;

            int size = photoList.size();
            // An empty list or an index past the end closes the screen instead of sending a
            // request.
            if (size == 0 || currentIndex > size - 1) {
                finish();
                deleteConfirming = 1;
                return;
            }
            AlbumPhoto ap = photoList.get(currentIndex);
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            map.put("pid", ap.getPid());

            // Type 4 deletes with its own type value, which refresh accepts alongside deleteType
            // in its delete branch.
            if (photoType == 4) {
                actionType = "delete_act_image";// 删除活动相册
                map.put("type", actionType);
            } else {
                actionType = deleteType;
                map.put("type", actionType);
            }
            ServiceRequest request = new ServiceRequest(10021, map);
            addTask(request, this);
            Utils.showProgressDialog(this);
        }
    }

    /**
     * Registered in onCreate for three actions and unregistered in onDestroy; each action maps to
     * one playback method.
     */
    private class PlayStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.alsania.pause_play".equals(action)) {
                pausePlayback();
            } else if ("com.alsania.stop_play".equals(action)) {
                stopPlayback();
            } else if ("com.alsania.reset_play_state".equals(action)) {
                resetPlayState();
            }
        }
    }

    /**
     * Acts only while this screen is paused, so the screen that sent the broadcast keeps its own
     * state; it clears flags and the view but does not call audioPlayer.
     */
    private void resetPlayState() {
        if (!paused) {
            return;
        }
        progressHandler.removeMessages(100);
        playing = false;
        playerPrepared = false;
        seekBar.setProgress(0);
        playIcon.setSelected(false);
        playingIndex = -1;
    }

    /**
     * playing is set only if the user is still on the page that started the clip; sound resumes
     * and the tick loop starts only while the screen is not paused.
     */
    @Override
    public void onPrepared() {
        if (playingIndex == currentIndex) {
            playing = true;
        }
        playerPrepared = true;
        playerView.setEnabled(true);
        loadingView.setVisibility(View.GONE);
        playIcon.setVisibility(View.VISIBLE);

        if (!paused) {
            audioPlayer.resume();

            if (playingIndex == currentIndex) {
                playIcon.setSelected(true);
            }

            Message msg = progressHandler.obtainMessage();
            msg.what = 100;
            msg.arg1 = audioPlayer.getCurrentPosition();
            progressHandler.sendMessage(msg);
        }
    }

    /**
     * Only logs the message; the player flags and views are left as they are.
     */
    @Override
    public void onError(Exception ex) {
        AppLog.logError("onPlayError", ex.getMessage());
    }

    @Override
    public void addTask(ServiceRequest request, Context context) {
        super.addTask(request, context);
    }

    /**
     * Resets the icon, seek bar and flags once the clip finishes, so the next tap starts the clip
     * again.
     */
    @Override
    public void onComplete() {
        playing = false;
        seekBar.setProgress(0);
        progressHandler.removeMessages(100);
        playIcon.setSelected(false);
        playingIndex = -1;
    }

    /**
     * Hides the whole player when the photo has neither audio nor text, and shows only the text
     * row when there is text without audio.
     */
    public void refreshPlayerView() {
        if (photoList == null) {
            Utils.showToast(getApplicationContext(), "图片信息已失效，请重新进入");
            finish();
        }
        AlbumPhoto photo = photoList.get(currentIndex);
        if (TextUtils.isEmpty(photo.getAudioUrl()) && TextUtils.isEmpty(photo.getDisplayText())) {
            playerLayout.setVisibility(View.GONE);
        } else {
            playerView.setEnabled(true);
            playerLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(photo.getAudioUrl())) {
                playerView.setVisibility(View.GONE);
                seekBar.setVisibility(View.GONE);
            } else {
                playerView.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(photo.getDisplayText())) {
                ((View) descView.getParent()).setVisibility(View.VISIBLE);
                descView.setText(photo.getDisplayText());
            } else {
                ((View) descView.getParent()).setVisibility(View.GONE);
            }
            // A duration of 15 shows "15\"" and sets the seek bar maximum to 15000, the same scale
            // the tick loop reads from getCurrentPosition.
            timeView.setText(photo.getDuration() + "\"");
            seekBar.setProgress(0);
            seekBar.setMax(photo.getDuration() * 1000);

            playIcon.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            // Restores the icon for the page that owns the clip: the spinner while it is still
            // loading, a selected icon while it plays, and an unselected icon otherwise.
            if (playingIndex != currentIndex) {
                playing = false;
            } else {
                playing = true;
                if (!playerPrepared) {
                    playIcon.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    playerView.setEnabled(false);
                    return;
                }

                if (audioPlayer.isPlaying()) {
                    playIcon.setSelected(true);
                    return;
                }
            }
            playIcon.setSelected(false);
        }
    }

    /**
     * The callback runs deletePhoto only for the positive button and only while the static guard
     * is 1.
     */
    public void confirmDelete() {
        Utils.showCustomDialog(this, getString(R.string.prompt), getString(R.string.delete_pic_prompt), getString(R.string.negative),
                getResources().getColor(R.color.custom_dialog_negative), getString(R.string.positive),
                getResources().getColor(R.color.custom_dialog_positive), new UserActionListener() {

                    @Override
                    public void userAction(boolean isPositiveAction) {
                        if (isPositiveAction && deleteConfirming == 1) {
                            deleteConfirming = 0;
                            deletePhoto();
                        }
                    }

                }, true);
    }

    /**
     * Both the top navigation and the bottom bar take the opposite of the top's current
     * visibility, so they always toggle together.
     */
    public void toggleNavigation() {
        View navigation = findViewById(R.id.photoscorll_navigation);
        int visibility = navigation.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        navigation.setVisibility(visibility);
        findViewById(R.id.layout_bottom).setVisibility(visibility);
    }

    /**
     * Called after a praise succeeds so the title and praise button follow the updated photo.
     */
    public void refreshHeader() {
        updateTitle();
        updatePraiseState();
    }

    /**
     * Stops playback and broadcasts a reset so paused screens clear their playback state before
     * this one closes.
     */
    @Override
    public void finish() {
        stopPlayback();
        sendBroadcast(new Intent("com.alsania.reset_play_state"));
        super.finish();
    }

    /**
     * Shared by many methods; several reassign it from photoList first, but the card, gift and
     * player actions use whatever was assigned last.
     */
    AlbumPhoto currentPhoto;

    /**
     * Returns when the index is past the end; a count of 0 hides its label instead of showing "0".
     */
    public void updateCounts() {
        if (photoList.size() <= currentIndex)
            return;
        currentPhoto = photoList.get(currentIndex);
        int praiseCount = currentPhoto.getPraiseNum();
        int commentCount = currentPhoto.getCommentNum();

        if (praiseCount > 0) {
            praiseCountView.setVisibility(View.VISIBLE);
            praiseCountView.setText(String.valueOf(praiseCount));
        } else {
            praiseCountView.setVisibility(View.GONE);
        }
        if (commentCount > 0) {
            commentCountView.setVisibility(View.VISIBLE);
            commentCountView.setText(String.valueOf(commentCount));
        } else {
            commentCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the bar views and the shared listener, copies the cached photos into photoList and
     * builds the pager, which starts on currentIndex.
     */
    @Override
    public void init() {
        backButton = (Button) findViewById(R.id.btn_nav_left);
        titleView = (TextView) findViewById(R.id.tv_nav_title);

        backButton.setOnClickListener(clickListener);
        praiseLayout = (RelativeLayout) findViewById(R.id.fl_photoscroll_praise);
        praiseIcon = (ImageView) findViewById(R.id.iv_photoscroll_praise);
        commentLayout = (RelativeLayout) findViewById(R.id.fl_photoscroll_comment);
        shareLayout = (RelativeLayout) findViewById(R.id.fl_photoscroll_share);
        giftLayout = (RelativeLayout) findViewById(R.id.fl_photoscroll_gift);
		giftWeightLayout = (RelativeLayout) findViewById(R.id.fl_photoscroll_gift_weight);
        chatLayout = (RelativeLayout) findViewById(R.id.fl_photoscroll_chat);
        deleteLayout = (RelativeLayout) findViewById(R.id.fl_photoscroll_delete);
        moreLayout = (RelativeLayout) findViewById(R.id.fl_photoscroll_mores);
        downloadLayout = (RelativeLayout) findViewById(R.id.fl_down);
        praiseCountView = (TextView) findViewById(R.id.tv_photoscroll_praise_number);
        commentCountView = (TextView) findViewById(R.id.tv_photoscroll_comment_number);
        chat1Layout = (RelativeLayout) findViewById(R.id.fl_photoscroll_chat1);

        praiseLayout.setOnClickListener(clickListener);
        commentLayout.setOnClickListener(clickListener);
        shareLayout.setOnClickListener(clickListener);
        giftLayout.setOnClickListener(clickListener);
        chatLayout.setOnClickListener(clickListener);
        chat1Layout.setOnClickListener(clickListener);
        deleteLayout.setOnClickListener(clickListener);
        moreLayout.setOnClickListener(clickListener);
        downloadLayout.setOnClickListener(clickListener);

        // Without cached items the screen asks to finish, but init still continues with an empty
        // list.
        if (GlobalDataHolder.getCachedItems() != null) {
            photoList.addAll(GlobalDataHolder.getCachedItems());
        } else {
            finish();
        }

        updateTitle();

        // These extras are handed to PhotoPagerAdapter along with photoList.
        Bundle args = new Bundle();
        args.putInt("photoType", photoType);
        args.putInt("fuid", ownerUid);
        args.putInt("gender", gender);
        viewPager = (ViewPager) findViewById(R.id.vp_photo_scroll);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), photoList, args);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
    }

    /**
     * Request codes 10103, 10001 and 10104 are forwarded to the share helper; a comments result
     * with code 202 updates the shown count and the photo's stored count.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareHelper != null && (requestCode == 10103 || requestCode == 10001 || requestCode == 10104))
            shareHelper.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 202) {
            if (requestCode == 101) {
                // 评论
                int commentNum = 0;
                if (data != null) {
                    commentNum = data.getIntExtra("commentNum", 0);
                }
                if (commentNum > 0) {
                    commentCountView.setVisibility(View.VISIBLE);
                    commentCountView.setText(String.valueOf(commentNum));
                    currentPhoto.setCommentNum(commentNum);
                } else {
                    commentCountView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Registers the playback receiver, reads the extras, loads the singletons, then runs init and
     * applyPhotoTypeLayout in that order before filling the counts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoscroll_act);

        playStateReceiver = new PlayStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alsania.pause_play");
        intentFilter.addAction("com.alsania.stop_play");
        intentFilter.addAction("com.alsania.reset_play_state");
        registerReceiver(playStateReceiver, intentFilter);

        Bundle bundle = getIntent().getExtras();
        if (!bundle.isEmpty()) {
            currentIndex = bundle.containsKey("index") ? bundle.getInt("index") : 0;
            // Without a "phototype" extra the type defaults to 3.
            photoType = bundle.containsKey("phototype") ? bundle.getInt("phototype") : 3;
            if (bundle.containsKey("relation"))
                relation = bundle.getInt("relation");
            if (bundle.containsKey("fnickname"))
                nickname = bundle.getString("fnickname");
            if (bundle.containsKey("fuid"))
                ownerUid = bundle.getInt("fuid");
            if (bundle.containsKey("favatar"))
                avatarUrl = bundle.getString("favatar");
            if (bundle.containsKey("gender"))
                gender = bundle.getInt("gender");
            if (bundle.containsKey("currentType"))
                currentType = bundle.getInt("currentType");
            if (bundle.containsKey("min_photo"))
                minPhotoCount = bundle.getInt("min_photo");
            // A "pid" extra makes a one-photo list from string extras and stores it as the cached
            // items, which init then copies; each number is parsed with Integer.parseInt.
            if (bundle.containsKey("pid")) {
                AlbumPhoto photo = new AlbumPhoto();
                photo.setActionId(Integer.parseInt(bundle.getString("actionid")));
                photo.setAvatar(Utils.formatUrl(bundle.getString("favatar")));
                photo.setBigUrl(Utils.formatUrl(bundle.getString("bigurl")));
                photo.setCommentNum(Integer.parseInt(bundle.getString("praisenum")));
                photo.setNickname(bundle.getString("fnickname"));
                photo.setAudioUrl(Utils.formatUrl(bundle.getString("audio_url")));
                if (bundle.containsKey("duration"))
                    photo.setDuration(Integer.parseInt(bundle.getString("duration")));
                photo.setNote(bundle.getString("note"));
                photo.setPid(Integer.parseInt(bundle.getString("pid")));
                photo.setPraiseNum(Integer.parseInt(bundle.getString("praisenum")));
                photo.setUid(Integer.parseInt(bundle.getString("fuid")));
                photo.setUrl(Utils.formatUrl(bundle.getString("url")));
                List<AlbumPhoto> list = new ArrayList<>();
                list.add(photo);
                GlobalDataHolder.setCachedItems(list);
            }
        }

        photoProvider = FoxMessageDao.getInstance();
        userProfile = PreferenceUtils.loadUser(this);
        appConfig = UserLoginPrefs.getInstance();
        audioPlayer = AudioPlayer.getInstance();

        init();
        applyPhotoTypeLayout();

        if (photoList.size() > 0) {
            currentPhoto = photoList.get(currentIndex);
        }
        updateCounts();

        imageLoader = ImageLoader.getInstance(getApplicationContext());

        // Fills the player area after 1000 ms; any exception it throws is caught and ignored.
        progressHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    refreshPlayerView();
                } catch (Exception e) {
                    // 会发生空指针异常
                }
            }
        }, 1000);
    }

    /**
     * Unregisters the receiver, drops the photo list, stops the shared player and clears the saved
     * play URL and uid.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(playStateReceiver);
        if (photoList != null)
            photoList.clear();
        photoList = null;
        stopPlayback();
        PreferenceUtils.savePlayUrl("", this);
        PreferenceUtils.savePlayUid(0, this);
    }

    /**
     * Sets result 212 with relation before the default back handling closes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("relation", relation);
            setResult(212, intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        appConfig = UserLoginPrefs.getInstance();
        paused = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Every reply first clears requestPending and the progress dialog; params[0] is the request
     * key and params[1] the result map.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void refresh(Object... params) {
        requestPending = false;
        Utils.dismissProgressDialog(this);
        RequestDispatcher.unregisterActivity(this);

        int key = ((Integer) params[0]).intValue();
        HashMap<String, Object> map = (HashMap<String, Object>) params[1];
        if (map == null) {
            return;
        }
        switch (key) {
            case 10052:
                int code = (Integer) map.get(NetConfig.StatusCodeKey);
                // Codes 0 and -770 both count as success; relation becomes 2 when fromType is 1
                // and 0 otherwise.
                if (code == 0 || code == -770) {
                    if (fromType == 1) {
                        relation = 2;
                    } else {
                        relation = 0;
                    }
                    Utils.showToast(this, (String) map.get(NetConfig.MessageKey));
                    sendBroadcast(new Intent("com.alsania.updata"));
                } else {
                    Utils.showToast(this, (String) map.get(NetConfig.MessageKey));
                    return;
                }
                break;
            case 10021:
                int ret = ((Integer) map.get(NetConfig.StatusCodeKey)).intValue();
                if (ret == 0) {
                    if (actionType.equals(praiseType)) {
                        String prompt = "已赞！";
                        // A non-zero level is appended to the praise tip.
                        int beanLevel = ShowSelfApp.getBeanLevel("18");
                        if (beanLevel != 0) {
                            prompt += beanLevel;
                        }
                        Utils.showTip(prompt);
                        currentPhoto = photoList.get(currentIndex);
                        currentPhoto.setActionId(1);
                        currentPhoto.setPraiseNum(currentPhoto.getPraiseNum() + 1);
                        updateCounts();
                        refreshHeader();
                    } else if (actionType.equals(deleteType) || actionType.equals("delete_act_image")) {

                        // When the last photo is deleted the new screen opens on the new last
                        // index, for example 5 photos with index 4 deleted reopens at 3; otherwise
                        // it reopens at the same index, which now holds the next photo.
                        int lastPhotoFlag = -1;
                        if (currentIndex == photoList.size() - 1) {
                            lastPhotoFlag = photoList.size() - 2;
                        }

                        photoList.remove(currentIndex);
                        // The shortened list is cached and this screen's own intent is started
                        // again with the new index; an empty list starts nothing and the screen
                        // simply finishes.
                        if (photoList.size() > 0) {
                            GlobalDataHolder.setCachedItems(photoList);

                            Intent intent = getIntent();
                            if (lastPhotoFlag != -1) {
                                intent.putExtra("index", lastPhotoFlag);
                            } else {
                                intent.putExtra("index", currentIndex);
                            }
                            startActivity(intent);
                        }
                        sendBroadcast(new Intent("com.alsania.updata"));
                        sendBroadcast(new Intent("com.alsania.updata.activity").putExtra("type", 800).putExtra(
                                "index", currentIndex));
                        deleteConfirming = 1;

                        Utils.showToast(this, (String) map.get(NetConfig.MessageKey));
                        finish();
                    } else if (actionType.equals(downloadType)) {

                    }

                } else {
                    Utils.showToast(this, (String) map.get(NetConfig.MessageKey));
                }
                // Clears the static delete guard after any 10021 reply, successful or not.
                deleteConfirming = 1;
                break;
        }

    }
}
