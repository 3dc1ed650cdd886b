/*
 * Keeps an XMPP connection for a show room's game channel: fetches a login token over HTTP, logs
 * in on a dedicated handler thread, passes incoming message packets to the activity and watches
 * the link with a heartbeat. start() must be called first, and scheduleConnect is the only way a
 * connection attempt begins, guarded by the started and connecting flags. A failed token fetch or
 * login posts a retry to the handler after 3 seconds, up to 600 attempts. heartbeatReply is shared
 * between the heartbeat timer thread and the message handler to detect a missing reply. After
 * destroy the handler is gone, so posted work and retries are dropped.
 */
package com.alsania.show.utils;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.alsania.config.ResourceConfig;
import com.alsania.domain.AppInfo;
import com.alsania.domain.UserInfo;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.show.xmpp.ChatMessagePacket;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.ext.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioShowGameConnection {

    // Loads the reconnection manager class so it gets initialized before any connection is made
    static {
        try {
            Class.forName("org.jivesoftware.smack.ReconnectionManager");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final AudioShowActivity activity;
    private XMPPConnection connection = null;
    private final GameConnectionListener connectionListener;
    private final GamePacketForwarder packetForwarder;
    /**
     * With one retry every 3 seconds this allows about 30 minutes of attempts.
     */
    private final int maxRetryCount = 600;
    private int retryCount = 0;
    private boolean loginSucceeded = false;
    /**
     * Set when an attempt starts and cleared once the token fetch fails or the login finishes, so
     * overlapping attempts are not started.
     */
    private boolean connecting = false;
    private boolean started = false;
    /**
     * null means nothing is pending, "" means a heartbeat was sent and no reply has arrived, any
     * other value is the last reply.
     */
    private String heartbeatReply;
    private CountDownTimer stopTimer;
    private UserInfo currentUser;
    private Timer heartbeatTimer;
    private HandlerThread handlerThread;
    private Handler handler;

    public AudioShowGameConnection(AudioShowActivity activity) {
        this.activity = activity;
        packetForwarder = new GamePacketForwarder();
        connectionListener = new GameConnectionListener();
        // Login, packet sending and incoming message handling run on this thread rather than the
        // UI thread.
        handlerThread = new HandlerThread("gameOfThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Only a non-empty token in the first entity leads to a login; every other outcome, including
     * a JSON error, ends the attempt and schedules a retry.
     */
    private void onTokenResponse(BaseHttpRequest request, Object response) {
        JSONObject root = (JSONObject) response;
        if (root != null && root.optInt("statuscode") == 0) {
            JSONObject data = root.optJSONObject("data");
            if (data != null) {
                JSONArray entities = data.optJSONArray("entities");
                if (entities != null) {
                    try {
                        if (entities.length() > 0) {
                            String token = entities.getJSONObject(0).optString("token");
                            if (!StringUtils.isNullOrEmpty(token)) {
                                runOnXmppThread(() -> loginWithToken(token));
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        connecting = false;
        scheduleRetry();
    }

    /**
     * Runs the task inline when already on the handler thread to keep order; after destroy the
     * handler is null and the task is dropped silently.
     */
    public final void runOnXmppThread(Runnable runnable) {
        if (handler != null && handlerThread != null) {
            if (Thread.currentThread() != handlerThread) {
                handler.post(runnable);
            } else {
                runnable.run();
            }
        }
    }

    private void loginWithToken(String token) {
        loginSucceeded = connectXmpp(currentUser, token);
        connecting = false;
        if (!loginSucceeded) {
            scheduleRetry();
        } else {
            activity.sendXmppState(2, 1);
            retryCount = 0;
        }
    }

    /**
     * Any previous connection is disconnected and its listeners removed first, so an old
     * connection cannot report into this object. Returns true once login completes and false on
     * any exception, leaving the connection field set.
     */
    private boolean connectXmpp(UserInfo userInfo, String token) {
        try {
            if (connection != null) {
                connection.disconnect();
                connection.removeConnectionListener(connectionListener);
                connection.removePacketListener(packetForwarder);
                connection = null;
            }
            String user = "im" + userInfo.getUid() + "@pandaof";
            String resource = "showspace_A_" + AppInfo.getInstance().getVersion() + "_1_" + AppInfo.getInstance().getChannel();
            ConnectionConfiguration config = new ConnectionConfiguration(ResourceConfig.getOpServerIp(), ResourceConfig.getOpPort(), "pandaof");
            config.setReconnectionAllowed(true);
            config.setSendPresence(true);
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
            connection = new XMPPConnection(config);
            connection.connect();
            connection.login(user, token, resource);
            // The connection listener is attached only when the connection reports itself
            // connected.
            if (connection.isConnected()) {
                connection.addConnectionListener(connectionListener);
            }
            if (!connection.containPacketListener(packetForwarder)) {
                connection.addPacketListener(packetForwarder, new PacketTypeFilter(Message.class));
            }
            // Every successful login restarts the heartbeat with a fresh task.
            startHeartbeat();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Response to the per-user token request; an empty token falls back to fetchToken, whose reply
     * goes to onTokenResponse, and connecting stays true across that fallback.
     */
    private void onUidTokenResponse(BaseHttpRequest request, Object response) {
        JSONObject root = (JSONObject) response;
        if (root != null && root.optInt("statuscode") == 0) {
            JSONObject data = root.optJSONObject("data");
            if (data != null) {
                JSONArray entities = data.optJSONArray("entities");
                if (entities != null) {
                    try {
                        if (entities.length() > 0) {
                            String token = entities.getJSONObject(0).optString("token");
                            if (!StringUtils.isNullOrEmpty(token)) {
                                runOnXmppThread(() -> loginWithRefreshedToken(token));
                            } else {
                                fetchToken();
                            }
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        connecting = false;
        scheduleRetry();
    }

    private void loginWithRefreshedToken(String token) {
        loginSucceeded = connectXmpp(currentUser, token);
        connecting = false;
        if (!loginSucceeded) {
            scheduleRetry();
        } else {
            activity.sendXmppState(2, 1);
            retryCount = 0;
        }
    }

    /**
     * The checks run in order: activity alive, started, no attempt in progress; only then is
     * connecting claimed.
     */
    private void scheduleConnect() {
        if (!Utils.isActivityAlive(activity)) {
            return;
        }
        if (!started) {
            return;
        }
        if (connecting) {
            return;
        }
        connecting = true;
        // The current user is read on the UI thread before the token request, and later steps use
        // it.
        activity.runOnUiThread(this::loadUserAndConnect);
    }

    private void fetchTokenForUser() {
        RequestParams params = new RequestParams();
        // The uid goes into the path, e.g. uid 42 gives "v2/users/pcoftoken/42" before transform.
        String url = BaseHttpRequest.transform(String.format("v2/users/pcoftoken/%d", currentUser.getUid()), 1);
        new BaseHttpRequest(url, params, new ResponseParser(1), activity).executeGet(this::onUidTokenResponse);
    }

    private void fetchToken() {
        RequestParams params = new RequestParams();
        params.putParam("uid", currentUser.getUid());
        String url = BaseHttpRequest.transform("v2/users/pcoftoken", 1);
        new BaseHttpRequest(url, params, new ResponseParser(1), activity).executeTextDefault(this::onTokenResponse);
    }

    /**
     * Once retryCount reaches 600 no retry is posted and the connection stays down until start or
     * retryConnect is called.
     */
    private void scheduleRetry() {
        if (retryCount < maxRetryCount) {
            if (handler == null) {
                return;
            }
            handler.postDelayed(this::onRetryTick, 3000L);
        }
    }

    /**
     * sendPacket drops messages silently unless the connection is both connected and
     * authenticated.
     */
    private boolean isChannelReady() {
        return connection != null && connection.isConnected() && connection.isAuthenticated();
    }

    private void cancelHeartbeat() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
    }

    /**
     * The task runs every second, but it only acts on every fifth tick.
     */
    private void startHeartbeat() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
        heartbeatTimer = new Timer();
        heartbeatTimer.schedule(new HeartbeatTask(), 1000L, 1000L);
    }

    /**
     * The counter grows even when scheduleConnect returns early because an attempt is already
     * running.
     */
    private void onRetryTick() {
        if (!Utils.isActivityAlive(activity)) {
            return;
        }
        retryCount++;
        scheduleConnect();
    }

    private void loadUserAndConnect() {
        currentUser = PreferenceUtils.getCurrentUser();
        fetchTokenForUser();
    }

    public void start() {
        started = true;
        scheduleConnect();
    }

    /**
     * seconds is turned into milliseconds, e.g. 30 gives 30000 ms before stopPublishGame runs; 0
     * or less only cancels the running countdown.
     */
    public void startStopCountdown(int seconds) {
        cancelStopCountdown();
        if (seconds > 0) {
            stopTimer = new StopPublishTimer(seconds * 1000, 1000L);
            stopTimer.start();
        }
    }

    public void sendMessage(Object message) {
        // The message is sent as its toString() text, wrapped in a ChatMessagePacket.
        runOnXmppThread(() -> sendPacket(message));
    }

    /**
     * A "priority" array takes precedence; without it "app_ar_id" must exist, or a JSONException
     * reaches the caller.
     */
    public void handlePriorityArIds(JSONObject json) throws JSONException {
        JSONObject data = json.getJSONObject("data");
        JSONArray ids;
        if (data.has("priority")) {
            ids = data.getJSONArray("priority");
            activity.removeMatchingMessages(ids, "priority");
        } else {
            ids = data.getJSONArray("app_ar_id");
            activity.removeMatchingMessages(ids, "ar_id");
        }
    }

    private void sendPacket(Object object) {
        try {
            if (isChannelReady()) {
                connection.sendPacket(new ChatMessagePacket(object.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the heartbeat state means the next heartbeat starts with a fresh send instead of
     * reading an old pending mark.
     */
    public void retryConnect() {
        try {
            heartbeatReply = null;
            scheduleConnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the "ar_ids" array when present, otherwise a single "ar_id", which is 0 when absent;
     * the effect is always played with mode 1.
     */
    public void handleArResource(JSONObject json) throws JSONException {
        JSONObject appRes = json.getJSONObject("data").getJSONObject("app_res");
        int[] arIds;
        if (appRes.has("ar_ids")) {
            JSONArray ids = appRes.getJSONArray("ar_ids");
            arIds = new int[ids.length()];
            for (int i = 0; i < ids.length(); i++) {
                arIds[i] = (int) ids.get(i);
            }
        } else {
            arIds = new int[]{appRes.optInt("ar_id")};
        }
        activity.loadArEffectAndPlay(appRes.optInt("faceUnityType"), appRes.optInt("maxFace"), appRes.optBoolean("isPkPunish"), appRes.optInt("counts"), appRes.optInt("arWeight"), arIds, 1);
    }

    /**
     * Unlike destroy, the handler thread is kept, so a later start or retryConnect can reconnect;
     * pending retries and posted tasks are dropped.
     */
    public void disconnect() {
        try {
            cancelHeartbeat();
            handler.removeCallbacksAndMessages(null);
            if (connection != null) {
                connection.disconnect();
                connection.removePacketListener(packetForwarder);
                connection = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends everything for good: timers, pending tasks, the handler thread and the connection.
     */
    public void destroy() {
        try {
            cancelHeartbeat();
            cancelStopCountdown();
            handler.removeCallbacksAndMessages(null);
            handlerThread.quitSafely();
            handler = null;
            handlerThread = null;
            if (connection != null) {
                connection.disconnect();
                connection.removePacketListener(packetForwarder);
                connection = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelStopCountdown() {
        if (stopTimer != null) {
            stopTimer.cancel();
        }
    }

    /**
     * True while no login has succeeded and attempts remain.
     */
    public boolean shouldRetry() {
        return !loginSucceeded && retryCount < maxRetryCount;
    }

    public boolean isLoggedIn() {
        return loginSucceeded;
    }

    /**
     * Runs on the Timer's own thread; tickCount starts at -1 so the first tick, one second in,
     * already acts, and after that every fifth tick does.
     */
    private class HeartbeatTask extends TimerTask {
        int tickCount = -1;
        String heartbeatPayload = "";

        @Override
        public void run() {
            try {
                tickCount++;
                if (activity.isFinishing()) {
                    if (heartbeatTimer != null) {
                        heartbeatTimer.cancel();
                        heartbeatTimer = null;
                    }
                    return;
                }
                if (tickCount % 5 == 0) {
                    tickCount = 0;
                    // The payload is built once per task, so its timestamp stays that of the first
                    // heartbeat after login.
                    if (TextUtils.isEmpty(heartbeatPayload)) {
                        heartbeatPayload = new JSONObject()
                                .put("messageId", 400)
                                .put("timestamp", System.currentTimeMillis())
                                .put("type", -1)
                                .put("uid", currentUser.getUid())
                                .put("roomId", activity.getRoomId())
                                .toString();
                    }
                    // An empty reply means no heartbeat answer arrived since the last send, so reconnect
                    if (heartbeatReply == null) {
                        // First heartbeat since a reset: mark it as pending before sending.
                        heartbeatReply = "";
                        sendMessage(heartbeatPayload);
                    } else if ("".equals(heartbeatReply)) {
                        // Still pending one cycle later means no reply for about 5 seconds, so the
                        // heartbeat stops and a reconnect starts; a successful login starts it
                        // again.
                        heartbeatReply = null;
                        cancelHeartbeat();
                        scheduleConnect();
                    } else {
                        // A reply came in, so the cycle starts again with a new pending mark.
                        heartbeatReply = "";
                        sendMessage(heartbeatPayload);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives only Message packets because of the filter set in connectXmpp and moves their
     * handling to the handler thread.
     */
    private class GamePacketForwarder implements PacketListener {
        @Override
        public void processPacket(Packet packet) {
            if (!Utils.isActivityAlive(activity)) {
                return;
            }
            runOnXmppThread(new GameMessageHandler(packet));
        }
    }

    private class GameConnectionListener implements ConnectionListener {
        @Override
        public void connectionClosed() {
            activity.sendXmppState(2, 0);
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            // When the link drops with an error, the activity is told it is down, a reconnect is
            // started and the heartbeat stops, unless the app is exiting.
            if (!Utils.isAppExiting()) {
                activity.sendXmppState(2, 0);
                scheduleConnect();
                heartbeatReply = null;
                cancelHeartbeat();
            }
        }

        @Override
        public void reconnectingIn(int seconds) {
        }

        @Override
        public void reconnectionSuccessful() {
            if (!Utils.isAppExiting()) {
                // A successful reconnect restores the full retry allowance.
                retryCount = 0;
            }
        }

        @Override
        public void reconnectionFailed(Exception e) {
        }
    }

    /**
     * Only onFinish does anything; ticks are ignored.
     */
    class StopPublishTimer extends CountDownTimer {

        public StopPublishTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            activity.stopPublishGame();
        }
    }

    private class GameMessageHandler implements Runnable {
        private final Packet packet;

        public GameMessageHandler(Packet packet) {
            this.packet = packet;
        }

        @Override
        public void run() {
            if (!Utils.isActivityAlive(activity)) {
                return;
            }
            try {
                String body = ((Message) packet).getBody();
                if (!TextUtils.isEmpty(body)) {
                    // CDATA markers are stripped before parsing, so the body must be a JSON object
                    // once they are removed.
                    String content = body.replaceAll("<!\\[CDATA\\[", "").replaceAll("]]>", "");
                    JSONObject json = new JSONObject(content);
                    long timestamp = json.optLong("timestamp");
                    // Messages more than 300000 ms (5 minutes) old are dropped, e.g. one sent 6
                    // minutes ago; a missing or zero timestamp is never dropped.
                    if (timestamp != 0 && (System.currentTimeMillis() - timestamp) > 300000) {
                        return;
                    }
                    // Dispatch by "type": 400 stores the heartbeat reply, 209, 3009 and 3010 are
                    // AR effect messages handled here, and anything else goes to the activity
                    // unchanged.
                    int messageId = json.optInt("type");
                    if (messageId == 400) {
                        heartbeatReply = json.toString();
                    } else if (messageId == 209) {
                        // A punish flag of 1 becomes true, and the duration is at least 1 even
                        // when missing or 0.
                        activity.loadArEffectAndPlay(json.optInt("faceUnityType"), json.optInt("maxFace"), json.optInt("ar_punish_effects") == 1, Math.max(1, json.optInt("duration")), json.optInt("arWeight"), new int[]{json.optInt("arAnimId")}, json.optInt("new_ar"));
                    } else if (messageId == 3009) {
                        handleArResource(json);
                    } else if (messageId == 3010) {
                        handlePriorityArIds(json);
                    } else {
                        activity.sendXmppMessage(json);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
