/*
 * Plays a room's live stream into a TextureView through a PlayerManager obtained per user key, and
 * lays a loading, waiting or offline overlay over it according to liveStatus. When play is called
 * for a live room without a URL, it fetches the room's initial data over HTTP; handleRoomInfo
 * stores the returned URL and posts resumePlayback, which calls play again. Player failures while
 * live go through retryOrExit, which refetches the URL through the handler up to ten times before
 * offering an exit dialog. It also manages audio focus, shows downloaded prop animations at
 * relative positions, and resizes itself on PK start and stop events received from EventBus.
 */
package com.alsania.show.fragment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.leisi.ui.R;
import com.media.live.PlayerManager;
import com.alsania.domain.UserInfo;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.show.bean.IdTextPair;
import com.alsania.show.event.PkEvent;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.FileDownloader;
import com.alsania.utils.FileNameUtils;
import com.alsania.utils.PathConfig;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.ScreenSize;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.Utils;
import com.alsania.view.room.MoveImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class RoomPlayerView extends RelativeLayout {
    private AudioShowActivity activity;
    private PlayerManager player;
    private RelativeLayout loadingLayout;
    private ImageView loadingBgView, loadingAnimView, waitingAnimView, offlineAnimView;
    private AnimationDrawable loadingAnim, offlineAnim;
    /**
     * Room state from the server or setLiveStatus; 1 is the only value that starts the player,
     * while 2 and 3 select the waiting and offline overlays in setPlayState.
     */
    private int liveStatus;
    /**
     * Consecutive retries since the last first video frame; retryOrExit stops retrying once it
     * reaches 10 and onVideoFirstFrame sets it back to 0.
     */
    private int retryCount = 0;
    /**
     * Set by release so onDetachedFromWindow no longer resets the overlay.
     */
    private boolean destroyed;
    private Handler handler;
    public String mediaUrl;
    private RelativeLayout rootLayout;
    private AudioManager audioManager;
    /**
     * True while no focus request is outstanding; it starts true so the first requestPlayback asks
     * for focus, and a permanent loss sets it again so the next call asks anew.
     */
    private boolean focusAbandoned = true;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    private PlayerManager.PlayCallback playerListener;
    private Context context;
    private TextureView playView;
    private MoveImageView moveImageView;

    /**
     * Registers with EventBus before inflating, so release must run to unregister; the context
     * must be an AudioShowActivity or the cast throws ClassCastException.
     */
    public RoomPlayerView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        EventBus.getDefault().register(this);
        this.context = getContext();
        activity = (AudioShowActivity) this.context;
        inflate(context, R.layout.qianyi_player, this);
        initViews();
    }

    private void onNetResult(BaseHttpRequest request, Object result) {
        handleRoomInfo(result);
    }

    /**
     * Status 1 shows the room background with the loading animation, 2 a dark background with a
     * faded-in waiting image, 3 the offline animation; any other value leaves the views unchanged.
     */
    private void setPlayState(int liveStatus) {
        switch (liveStatus) {
            case 1:
                loadingBgView.setImageResource(R.drawable.room_bg);
                loadingAnimView.setVisibility(View.VISIBLE);
                loadingAnim.start();
                waitingAnimView.setVisibility(View.GONE);
                offlineAnimView.setVisibility(View.GONE);
                offlineAnim.stop();
                loadingLayout.setVisibility(View.VISIBLE);
                break;

            case 2:
                // Re-shows the overlay when the loading animation is not on screen, as after
                // onVideoFirstFrame hid the whole layout.
                if (!loadingAnimView.isShown()) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                loadingBgView.setBackgroundColor(Color.parseColor("#161824"));
                // Clearing the image lets the solid colour set just above show through.
                loadingBgView.setImageResource(0);
                loadingAnim.stop();
                loadingAnimView.setVisibility(View.GONE);
                offlineAnimView.setVisibility(View.GONE);
                offlineAnim.stop();
                waitingAnimView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.in_alpha));
                waitingAnimView.setVisibility(View.VISIBLE);
                break;

            case 3:
                if (!loadingAnimView.isShown()) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                loadingBgView.setImageResource(R.drawable.room_bg);
                loadingAnimView.setVisibility(View.GONE);
                loadingAnim.stop();
                waitingAnimView.setVisibility(View.GONE);
                offlineAnimView.setVisibility(View.VISIBLE);
                offlineAnim.start();
                break;
        }
    }

    /**
     * Asks the server for this room's initial data; the response goes to handleRoomInfo.
     */
    private void requestMediaUrl() {
        RequestParams params = new RequestParams();
        ResponseParser parser = new ResponseParser(1);
        String url = BaseHttpRequest.transform(String.format("v2/yrooms/%d/initialRooms", activity.getRoomId()), 1);
        new BaseHttpRequest(url, params, parser, context).executeGet(
                (req, result) -> RoomPlayerView.this.onNetResult(req, result));
    }

    /**
     * Binds the player to the texture view and installs the callback that drives retries and hides
     * the overlay on the first frame.
     */
    private void initPlayer() {
        playView = (TextureView) findViewById(R.id.play_view);
        UserInfo userInfo = PreferenceUtils.loadUser(ShowSelfApp.getAppContext());
        UserLoginPrefs.getInstance();
        player = PlayerManager.getInstance("" + UserLoginPrefs.withUniqueSuffix("" + userInfo.getUserKey()));
        player.setView(playView);

        playerListener = new PlayerManager.PlayCallback() {
            @Override
            public void onPlayStateChanged(int playState) {
                // Each non-zero play state starts a retry, but only when the network is available
                // and the room is live; without network the state is ignored.
                if (playState != 0) {
                    if (!Utils.isNetworkAvailable(activity)) {
                        return;
                    }
                    if (liveStatus == 1) {
                        setPlayState(1);
                        retryOrExit();
                    }
                }
            }

            @Override
            public void onVideoFirstFrame(String s) {
                // Fades out the overlay, reveals the texture view if hidden, and resets retryCount
                // so later failures get a fresh ten tries.
                loadingLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.out_alpha));
                loadingLayout.setVisibility(View.GONE);
                if (playView.getVisibility() != View.VISIBLE) {
                    playView.setVisibility(View.VISIBLE);
                }
                retryCount = 0;
            }

            @Override
            public void onAudioFirstFrame(String s) {

            }
        };
        player.setCallback(playerListener);
    }

    /**
     * Applied on START_PK; resetHeight restores screen height minus the top bar on STOP_PK.
     */
    private void setFullHeight() {
        RelativeLayout.LayoutParams lp = (LayoutParams) rootLayout.getLayoutParams();
        lp.height = Utils.getPkPlayerHeight();
        rootLayout.setLayoutParams(lp);
    }

    private void resetHeight() {
        int heightPx = ScreenSize.getScreenHeight() - Utils.getTopBarHeight();
        RelativeLayout.LayoutParams params = (LayoutParams) rootLayout.getLayoutParams();
        params.height = heightPx;
        rootLayout.setLayoutParams(params);
    }

    /**
     * Posted 2000 ms after a response with a non-zero statuscode.
     */
    private void retryOnTimeout() {
        retryOrExit();
    }

    /**
     * Plays the URL that handleRoomInfo just stored; since it is non-empty, play does not fetch
     * again.
     */
    private void resumePlayback() {
        if (activity != null && !activity.isExiting()) {
            play(mediaUrl);
        }
    }

    /**
     * Views and animations are looked up before the handler and player are created; the loading
     * animation starts at once so the overlay animates until the first frame.
     */
    protected void initViews() {
        loadingBgView = findViewById(R.id.iv_play_loading_bg);
        loadingAnimView = findViewById(R.id.iv_play_loading_anim);
        loadingLayout = findViewById(R.id.rl_play_loading);
        waitingAnimView = findViewById(R.id.iv_play_waiting_anim);
        offlineAnimView = findViewById(R.id.iv_play_offline_anim);
        // Both image views must have an AnimationDrawable background, or these casts throw.
        loadingAnim = (AnimationDrawable) loadingAnimView.getBackground();
        offlineAnim = (AnimationDrawable) offlineAnimView.getBackground();
        loadingAnim.start();

        // Makes the volume keys adjust the music stream the player uses.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Message 0 sent here by retryOrExit refetches the media URL.
        handler = new MainHandler(this);
        rootLayout = findViewById(R.id.rl_player_root);
        initPlayer();
        moveImageView = findViewById(R.id.iv_player_move_img);
    }

    public void onLiveStatusChanged(int newStatus) {
    }

    /**
     * Only a JSONObject result is handled, and liveStatus is updated from live_status whenever
     * statuscode is 0. A non-empty media_url_app with live_status 1 stores the URL and schedules
     * playback after 50 ms; statuscode 0 otherwise stops here; any other statuscode schedules
     * retryOrExit after 2000 ms.
     */
    protected void handleRoomInfo(Object result) {
        if (result instanceof JSONObject) {
            JSONObject json = (JSONObject) result;
            String newUrl;
            if (json.optInt("statuscode") == 0) {
                newUrl = json.optJSONObject("data").optString("media_url_app");
                liveStatus = json.optJSONObject("data").optInt("live_status");
                if (TextUtils.isEmpty(newUrl) || liveStatus != 1) {
                    return;
                }
                mediaUrl = newUrl;
                // handler is null after release, so responses arriving later are dropped here.
                if (handler == null) return;
                handler.postDelayed(() -> resumePlayback(), 50);
            } else {
                if (handler == null) return;
                handler.postDelayed(() -> retryOnTimeout(), 2000);
            }
        }
    }

    /**
     * With liveStatus 1 and an empty URL this only starts a fetch. Otherwise it updates the
     * overlay for the current status, then either starts the player when live or stops it; for
     * example liveStatus 3 shows the offline animation and calls stop.
     */
    public void play(String mediaUrl) {
        if (liveStatus == 1 && TextUtils.isEmpty(mediaUrl)) {
            requestMediaUrl();
            return;
        }

        setPlayState(liveStatus);
        if (liveStatus == 1) {
            this.mediaUrl = mediaUrl;
            // A player exception leads to a dialog whose single button finishes the activity.
            try {
                player.play(activity.getRoomId(), mediaUrl, true, playView, playerListener);
            } catch (Exception e) {
                Utils.showCustomDialog(
                        activity,
                        null,
                        "播放器异常，请退出重试",
                        null,
                        0,
                        activity.getString(R.string.positive),
                        activity.getResources().getColor(R.color.custom_dialog_positive),
                        new UserActionListener() {
                            @Override
                            public void userAction(boolean clickPositive) {
                                activity.finish();
                            }
                        },
                        true);
            }
        } else {
            player.stop();
        }

    }

    /**
     * Uses the unpacked directory under cacheDir/magicDrop/Drop when it exists, otherwise
     * downloads the archive; both paths end in showDropFromDir.
     */
    public void showMagicDrop(String dropName, double x, double y) {
        final String filename = FileNameUtils.getFileName(dropName);
        final String filepath =
                PathConfig.cacheDir + "magicDrop" + File.separator + "Drop" + File.separator + filename;
        if (new File(filepath).exists()) {
            showDropFromDir(filepath, x, y);
        } else {
            downloadDrop(dropName, x, y);
        }
    }

    /**
     * x and y are fractions of a 9:16 frame scaled to cover the root and cropped evenly on the
     * overflowing side; the last two arguments become the view's width and height. Example: root
     * 1080x1800 gives a frame height of 1920, 120 px taller, so y 0.5 maps to 960 minus 60, which
     * is 900.
     */
    public void positionPropImages(ArrayList<String> pathList, double x, double y, int inSampleSize, int inSize) {
        int width = rootLayout.getMeasuredWidth();
        int height = rootLayout.getMeasuredHeight();
        double rootRatio = (width / 9.0) * 16;
        int retX;
        int retY;
        if (rootRatio > height) {
            retX = (int) (width * x);
            retY = (int) (rootRatio * y - ((rootRatio - height) / 2.0));
        } else {
            // Here the frame is wider than the root: for 1080x2400 the frame width is 1350, so x
            // is scaled by 1350 and shifted left by 135.
            rootRatio = (height / 16.0) * 9;
            retX = (int) (rootRatio * x - ((rootRatio - width) / 2.0));
            retY = (int) (height * y);
        }

        LayoutParams params = (LayoutParams) moveImageView.getLayoutParams();
        params.leftMargin = retX;
        params.topMargin = retY;
        params.width = inSampleSize;
        params.height = inSize;
        moveImageView.setLayoutParams(params);
        moveImageView.setPropImageList(pathList);
        moveImageView.setVisibility(VISIBLE);
    }

    /**
     * Creates the audio manager and focus listener on first use, requests focus only when none is
     * held, and resumes the player if the room is live.
     */
    public void requestPlayback() {
        if (audioManager == null) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        if (focusListener == null) {
            focusListener = new AudioFocusListener();
        }

        if (focusAbandoned) {
            focusAbandoned = false;
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        if (player != null && liveStatus == 1) {
            player.resume();
        }
    }

    /**
     * Ignored unless live. Gain resumes, permanent loss pauses, abandons focus and marks it so
     * requestPlayback asks again, and transient loss only pauses; other changes are ignored.
     */
    class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (player == null || liveStatus != 1) {
                return;
            }
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                player.resume();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                player.pause();
                audioManager.abandonAudioFocus(this);
                focusAbandoned = true;
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                player.pause();
            }
        }
    }

    public void onPlayerReady() {

    }

    public void onMediaUrlReady(String url) {

    }

    public void onPlayerError() {

    }

    /**
     * Downloads url as a .zip named from the URL into magicDropDir; on completion it unzips the
     * file and shows the directory named by the path before ".zip", so ".../star.zip" becomes
     * ".../star".
     */
    protected void downloadDrop(final String url, final double x, final double y) {
        String filename = FileNameUtils.getFileName(url);
        FileDownloader downloader =
                new FileDownloader(
                        url,
                        ".zip",
                        filename,
                        PathConfig.magicDropDir,
                        new FileDownloader.DownloadCallback() {
                            @Override
                            public void onProgress(long cur, long total) {
                                // do nothing
                            }

                            @Override
                            public void onComplete(String path) {
                                Utils.unZip(new File(path));
                                showDropFromDir(path.substring(0, path.indexOf(".zip")), x, y);
                            }
                        });
        downloader.start();
    }

    /**
     * Marks the view destroyed, unregisters from EventBus, releases the prop view, drops pending
     * handler work and nulls the handler so late network results are ignored, then gives up audio
     * focus.
     */
    public void release() {
        destroyed = true;
        EventBus.getDefault().unregister(this);
        moveImageView.release();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
    }

    public void showDropFromDir(final String filepath, double x, double y) {
        ArrayList<String> pathList = new ArrayList<>();
        ArrayList<IdTextPair> infoList = new ArrayList<>();
        File[] files = new File(filepath).listFiles();
        if (null == files || files.length == 0) {
            return;
        }
        if (files.length > 0) {
            int id;
            String path;
            for (File file : files) {
                path = file.getAbsolutePath();
                pathList.add(path);
                try {
                    // A name without '@', or with '@' before the last '_', makes substring throw;
                    // the exception is caught and that file stays out of infoList.
                    String num = path.substring(path.lastIndexOf("_") + 1, path.lastIndexOf("@"));
                    id = Integer.parseInt(num);
                    infoList.add(new IdTextPair(id, file.getAbsolutePath()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (infoList.size() > 0) {
                Collections.sort(
                        infoList,
                        (first, second) -> {
                            if (first.id > second.id) {
                                return 1;
                            } else {
                                return -1;
                            }
                        });
                pathList.clear();
                for (IdTextPair info : infoList) {
                    pathList.add(info.text);
                }
            }
        }

        // An empty directory returns early above, so pathList holds at least one path here.
        String intentPath = pathList.get(0);
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(intentPath, option);
        // Only the bounds are decoded; the first frame's size doubled becomes the view size, so a
        // 150x200 frame gives 300x400.
        int width = option.outWidth * 2;
        int height = option.outHeight * 2;
        positionPropImages(pathList, x, y, width, height);
    }

    /**
     * Message 0 refetches the media URL and message 1 calls setVideoProgress(0); the constructor
     * argument is not stored, and handleMessage reaches the outer view as an inner class.
     */
    private class MainHandler extends Handler {
        public MainHandler(RoomPlayerView service) {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    requestMediaUrl();
                    break;
                case 1:
                    setVideoProgress(0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Retries while the activity is not exiting, roomInfo is set, the room is live and fewer than
     * 10 retries were made, by counting up, sending message 0 and showing the loading overlay.
     * Otherwise it shows the network-error dialog that finishes the activity; the eleventh failure
     * without a first frame reaches it.
     */
    protected void retryOrExit() {
        if (!activity.isExiting() && activity.roomInfo != null && liveStatus == 1 && retryCount < 10) {
            retryCount++;
            handler.sendEmptyMessage(0);
            setPlayState(1);
        } else {
            Utils.showCustomDialog(
                    activity,
                    null,
                    getResources().getString(R.string.dialog_text_net_wrong),
                    null,
                    0,
                    activity.getString(R.string.positive),
                    activity.getResources().getColor(R.color.custom_dialog_positive),
                    new UserActionListener() {
                        @Override
                        public void userAction(boolean clickPositive) {
                            activity.finish();
                        }
                    },
                    true);
        }
    }

    public void resetPlayer() {
        resetDisplay();
        hideProps();
    }

    public void hideProps() {
        moveImageView.stopFrames();
        moveImageView.setVisibility(GONE);
    }

    /**
     * Stops the player, drops pending URL fetches and shows the loading overlay.
     */
    public void resetDisplay() {
        pausePlayback();
        setPlayState(1);
    }

    public void setVideoProgress(int i) {

    }

    public PlayerManager getPlayer() {
        return player;
    }

    /**
     * Stops rather than pauses, and removes any queued message 0 so a pending refetch cannot
     * restart playback.
     */
    public void pausePlayback() {
        if (player != null) {
            player.stop();
        }
        if (handler != null) {
            handler.removeMessages(0);
        }
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    /**
     * True when live and the overlay is off screen, which after onVideoFirstFrame means video is
     * showing.
     */
    public boolean isLiveAndPlaying() {
        return liveStatus == 1 && !loadingLayout.isShown();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unless released, the overlay returns to the loading state so a reattached view does not
        // start on a stale frame.
        if (!destroyed) {
            setPlayState(1);
        }
    }

    /**
     * START_PK posts setFullHeight to a new main-thread Handler so it runs after the current
     * dispatch; STOP_PK resets the height at once; other types do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomPlayerEvent(PkEvent event) {
        event.getArgs();
        switch (event.getType()) {
            case START_PK:
                new Handler().post(
                        new Runnable() {
                            @Override
                            public void run() {
                                setFullHeight();
                            }
                        });
                break;
            case STOP_PK:
                resetHeight();
                break;
        }
    }
}
