/*
 * Handles XMPP login, request/reply IQ exchanges and teardown against one server. Each action is
 * queued as a message on a single background HandlerThread, so connect, IQ sending, disconnect and
 * cleanup run one at a time in the order they were submitted. Host and port must be set before
 * connect, because the XMPPConnection is only built once both exist. Credentials come from the
 * stored login preferences, and message listeners are kept both on the connection and in a local
 * list so they can be re-attached after a reconnect. After cleanup, every method except connect
 * does nothing until connect rebuilds the thread and handler.
 */
package com.alsania.show.xmpp;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alsania.domain.AppInfo;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.AppLog;
import com.alsania.utils.UserLoginPrefs;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.ext.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 管理Openfire服务相关事宜的调度类。如：认证，Socket连接，监听者管理等
 *
 */
public class OpenfireConnector {

    // 服务标识,格式为:showspace_A_[app_id]
    public static final String RESOURCE_PREFIX = "showspace_A_" + AppInfo.getInstance().getAppId();

    /**
     * Every queued action shares this value so cleanup can drop all pending actions with one
     * removeMessages call; the action itself travels in arg1.
     */
    private final int MSG_WHAT = 9999;

    private final int ACTION_CONNECT = 0;
    private final int ACTION_SEND_IQ = 1;
    private final int ACTION_DISCONNECT = 2;
    private final int ACTION_CLEANUP = 3;

    /**
     * Passed to login as the resource; it stays null until setResource is called.
     */
    private String resource = null;
    private String host = null;
    private int port = 0;
    private XMPPConnection connection = null;
    /**
     * Last type passed to loginWithType; -1 means none, and cleanup sets it back to -1.
     */
    private int loginType = -1;
    /**
     * Local copy of the listeners registered on the connection, used to re-attach them after a
     * forced reconnect; it is null after cleanup.
     */
    private List<PacketListener> listeners = null;
    private ConnectorHandler handler = null;
    private HandlerThread handlerThread = null;

    static {
        // 预先加载ReconnectionManager类
        try {
            // Loading the class runs its static initializer; a failure is only printed.
            Class.forName("org.jivesoftware.smack.ReconnectionManager");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public OpenfireConnector() {
        AppLog.logDebug("Connector", "Connector singleton instance created");
        // Creates the thread and handler; the connection is not built here on a fresh instance
        // because host is still null and port 0, so connect() builds it later.
        this.initConnection();
    }

    /**
     * 发送请求且等待响应,未就绪或超时则返回null
     */
    private RequestResultIq sendAndAwaitReply(Object payload) {
        RequestResultIq result = null;
        if (this.isReady()) {
            // The payload's toString is wrapped in a CDATA section so JSON or markup characters
            // pass through unescaped; a payload of {"a":1} becomes <request
            // ...><![CDATA[{"a":1}]]></request>.
            ShowRequestIq iq = new ShowRequestIq("<![CDATA[" + payload.toString() + "]]>");
            iq.setType(IQ.Type.SET);
            // Matching both the packet ID and the IQ type picks out only the reply to this
            // request.
            AndFilter filter = new AndFilter(new PacketIDFilter(iq.getPacketID()), new PacketTypeFilter(IQ.class));
            // The collector is created before sending so that a reply arriving at once is not
            // missed.
            final PacketCollector collector = connection.createPacketCollector(filter);
            connection.sendPacket(iq);
            AppLog.logError("ShowTimerTask","111111111111111111111111111");
            // Blocks the worker thread for up to the reply timeout, so queued actions wait behind
            // it; null here means no reply arrived in time.
            result = (RequestResultIq) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            AppLog.logError("ShowTimerTask","2222222222222222222222222222222");
            // Stop queuing results
            collector.cancel();
            AppLog.logError("ShowTimerTask","333333333333333333333333333333333");
        }
        return result;

    }

    /**
     * 登录
     */
    private boolean loginWithType(int type) {
        // Stored before connecting, so the attempted type is recorded even if login fails.
        loginType = type;
        boolean login_status = connectAndLogin(type);
        // Registers the parser for replies whose child is request in namespace
        // jabber:iq:showspace, so sendAndAwaitReply receives RequestResultIq objects; this runs on
        // every login, whether or not it succeeded.
        ProviderManager.getInstance().addIQProvider("request", "jabber:iq:showspace", new RequestIqProvider());
        if (login_status) {
            // Other components learn of a successful login only through this broadcast; a failure
            // shows only as the false result.
            Intent intent = new Intent("com.alsania.action_openfire_login_success");
            ShowSelfApp.getInstance().sendBroadcast(intent);
        }
        return login_status;
    }

    private boolean connectAndLogin(int loginType) {
        // A negative type, such as the -1 set by cleanup, never connects.
        if (loginType < 0) {
            return false;
        }
        // Null means the stored login type has no credential recipe.
        Credentials credentials = buildCredentials(loginType);
        if (credentials == null) {
            return false;
        }
        if (credentials.getAccount() != null && credentials.getPassword() != null) {
            try {
                // No connection yet: build it (which needs host and port), then connect and log
                // in.
                if (connection == null) {
                    initConnection();
                    connection.connect();
                    connection.login(credentials.getAccount(), credentials.getPassword(), resource);
                } else if (!connection.isConnected()) {
                    // Not connected: reconnect, and skip login if the connection still reports an
                    // authenticated session.
                    connection.connect();
                    if (connection.isAuthenticated()) return true;
                    connection.login(credentials.getAccount(), credentials.getPassword(), resource);
                } else if (!connection.isAuthenticated()) {
                    // Connected but not logged in: connect again before logging in.
                    connection.connect();
                    connection.login(credentials.getAccount(), credentials.getPassword(), resource);
                } else {
                    // Already logged in: the account is the part of the user JID before @, so
                    // 42@host/res gives 42, and an equal account means there is nothing to do.
                    String connectAccount = connection.getUser().split("@")[0];
                    String newAccount = credentials.getAccount();
                    if (connectAccount.equals(newAccount)) return true;
                    // A different account is logged in, so the code announces unavailability,
                    // drops the session and reconnects before logging in as the new account.
                    Presence presence = new Presence(Presence.Type.unavailable);
                    connection.sendPacket(presence);
                    connection.disconnect();
                    connection.connect();
                    // disconnect() also drops the connection's packet listeners; add ours again.
                    for (PacketListener listener : new ArrayList<PacketListener>(listeners)) {
                        addListener(listener);
                    }
                    if (connection.isAuthenticated()) return true;
                    connection.login(credentials.getAccount(), credentials.getPassword(), resource);

                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns null for any stored type outside 0, 1, 2, 4, 5, 7 and 8, because both fields then
     * stay null.
     */
    private Credentials buildCredentials(int userId) {
        String account = null;
        String password = null;
        UserLoginPrefs loginPrefs = UserLoginPrefs.getInstance();
        // The switch reads the stored login type, not the argument; the argument is only turned
        // into the account string, so 42 becomes "42".
        int type=loginPrefs.getLoginType();
        switch (type) {
            case 0:
                account = userId + "";
                // Appending an empty string turns a missing value into the text "null", so this
                // case always yields a non-null password.
                password =loginPrefs.getAccountInfo(type).get("password")+"";
                break;
            case 1:
                account = userId + "";
                password = "sina"+loginPrefs.getAccountInfo(type).get("account");
                break;
            case 2:
                account = userId + "";
                password = "qq"+loginPrefs.getAccountInfo(type).get("account");
                break;
            case 5:
                account = userId + "";
                password = "wx"+loginPrefs.getAccountInfo(type).get("account");
                break;
            case 4:
                // Type 4 is the only case whose account comes from stored info rather than from
                // the argument.
                account = loginPrefs.getAccountInfo(type).get("account")+"";
                password =loginPrefs.getAccountInfo(type).get("password")+"";
                break;
            case 7:
                account = userId+"";
                // Token passwords are the prefix cm plus the access token, so token abc gives
                // cmabc.
                password ="cm"+loginPrefs.getAccountInfo(type).get("accesstoken");
                break;
            case 8:
                account = userId+"";
                String token=(String)loginPrefs.getAccountInfo(type).get("accesstoken");
                // Only the first 30 characters of the token follow the prefix.
                password="cm"+token.substring(0,30);
                break;
        }
        // Only whether a password exists is logged, never its value.
        AppLog.logError("of","password = "+(password == null ? null : "******"));
        if (account != null && password != null) return new Credentials(account, password);

        return null;
    }


    /**
     * 初始化处理线程、Handler、连接和监听者列表
     */
    private void initConnection() {

        AppLog.logDebug("Connector", "init() start");

        // Each piece is created only when missing, so the method can run repeatedly and rebuilds
        // just what cleanup cleared.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("openfire_connector");
            handlerThread.start();
            AppLog.logDebug("Connector", "init() -> created handler thread");
        }

        if (handler == null) {
            // The handler is bound to the worker thread's looper, so handleMessage runs off the
            // caller's thread.
            handler = new ConnectorHandler(handlerThread.getLooper());
            AppLog.logDebug("Connector", "init() -> created handler");
        }

        // Without a non-empty host and a non-zero port the connection stays null, and later
        // actions that need it do nothing or fail.
        if (connection == null && !TextUtils.isEmpty(host) && port != 0) {
            ConnectionConfiguration config = new ConnectionConfiguration(host, port);
            // Automatic reconnection is off, so reconnecting happens only through connect().
            config.setReconnectionAllowed(false);
            config.setSendPresence(true);
            if (AppLog.enabled) {
                config.setDebuggerEnabled(true);
            }

            // TLS is used when the server offers it, rather than being required or refused.
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
            connection = new XMPPConnection(config);
            AppLog.logDebug("Connector", "init() -> created XMPPConnection");
        }

        // addListener and removeListener expect this list to exist whenever the connection does.
        if (listeners == null) {
            listeners = new ArrayList<PacketListener>();
            AppLog.logDebug("Connector", "init() -> created listener list");
        }

        AppLog.logDebug("Connector", "init() end");
    }

    private boolean isReady() {
        return this.connection != null && this.connection.isConnected() && this.connection.isAuthenticated();
    }

    /**
     * 清理数据,释放连接、Handler和处理线程
     */
    public void cleanup() {
        // If the worker thread is already gone, the request is dropped silently; otherwise cleanup
        // runs after any actions already queued.
        if (handler != null && handlerThread != null && handlerThread.isAlive()) {
            Message msg = Message.obtain();
            msg.what = MSG_WHAT;
            msg.arg1 = ACTION_CLEANUP;

            this.handler.sendMessage(msg);
        }

        AppLog.logDebug("ShowTimerTask", "called cleanup");
    }

    /**
     * 连接服务器
     */
    public void connect(int type) {
        // Recreating the thread and handler first lets connect work again after cleanup.
        this.initConnection();

        if (handler != null && handlerThread != null && handlerThread.isAlive()) {
            Message msg = Message.obtain();
            msg.what = MSG_WHAT;
            msg.arg1 = ACTION_CONNECT;
            // The login type travels in arg2 because arg1 carries the action.
            msg.arg2 = type;

            this.handler.sendMessage(msg);
        }

        AppLog.logDebug("Connector", "called connect");
    }

    /**
     * 发送IQ请求讯息
     */
    public void sendIQ(ShowIqCallback iqCallback) {
        AppLog.logError("ShowTimerTask","0000000000000000000");
        // If the worker is not running, the callback is never invoked.
        if (handler != null && handlerThread != null && handlerThread.isAlive()) {
            Message msg = Message.obtain();
            msg.what = MSG_WHAT;
            msg.arg1 = ACTION_SEND_IQ;
            // The callback object carries both the payload and the result hook to the worker
            // thread.
            msg.obj = iqCallback;
            AppLog.logError("ShowTimerTask","00000000000000000111");

            this.handler.sendMessage(msg);
        }

        AppLog.logDebug("Connector", "called sendIQ");
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        // Disconnect keeps the connection object, the listeners and the thread, so a later connect
        // can log in again on the same connection.
        if (handler != null && handlerThread != null && handlerThread.isAlive()) {
            Message msg = Message.obtain();
            msg.what = MSG_WHAT;
            msg.arg1 = ACTION_DISCONNECT;

            this.handler.sendMessage(msg);
        }

        AppLog.logDebug("Connector", "called closeConnect");
    }


    /**
     * 设置登录时使用的标识
     */
    public void setResource(String resource) {
        // Used at the next login; changing it does not affect a session that is already logged in.
        this.resource = resource;
    }

    /**
     * 添加监听者
     */
    public void addListener(PacketListener listener) {
        // Registration needs an existing connection; with none, the listener is neither registered
        // nor remembered.
        if (connection != null) {
            if (!connection.containPacketListener(listener)) {
                // The filter passes only Message stanzas to the listener, never IQs or presences.
                connection.addPacketListener(listener,
                        new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
            }
            // These checks prevent duplicates, so re-adding a known listener after a reconnect
            // only restores its registration on the connection.
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }

            AppLog.logDebug("Connector", "added listener");
        }
    }

    /**
     * 移除监听者
     */
    public void removeListener(PacketListener listener) {
        if (connection != null) {
            if (connection.containPacketListener(listener)) {
                connection.removePacketListener(listener);
            }
            if (this.listeners.contains(listener)) {
                this.listeners.remove(listener);
            }

            AppLog.logDebug("Connector", "removed listener");
        }
    }

    /**
     * Takes effect only when the connection is next built, which happens before the first connect
     * or after cleanup.
     */
    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getHost() {
        return this.host;
    }

    public int getPort() {
        return this.port;
    }

    public boolean containsListener(PacketListener listener) {
        // Answers from the connection's registry, so it is false when no connection exists, even
        // if the local list still holds the listener.
        if (this.connection != null && listener != null) {
            return this.connection.containPacketListener(listener);
        }

        return false;
    }

    /**
     * Turns the child element of a showspace IQ reply into a RequestResultIq.
     */
    public class RequestIqProvider implements IQProvider {
        @Override
        public IQ parseIQ(XmlPullParser parser) throws Exception {
            RequestResultIq iq = new RequestResultIq();
            int eventType = parser.getEventType();
            // Skips to the first start tag; if it is request, its text becomes the result, so
            // <request>{"ok":1}</request> gives {"ok":1}, while any other element leaves the
            // result null.
            while (eventType != XmlPullParser.START_TAG) {
                eventType = parser.next();
            }
            if ("request".equals(parser.getName())) iq.setResult(parser.nextText());
            return iq;
        }
    }

    /**
     * Reply IQ whose result field holds the raw text of the request element; the handler reads it
     * directly.
     */
    public class RequestResultIq extends IQ {

        public String result;

        @Override
        public String getChildElementXML() {
            return "<request xmlns=\"jabber:iq:showspace\"></request>";
        }

        public void setResult(String result) {
            this.result = result;
        }

    }

    private class ConnectorHandler extends Handler {

        public ConnectorHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // Dispatches on arg1 only; every action runs on the worker thread one at a time.
            switch (msg.arg1) {
                case ACTION_CONNECT:
                    int type = msg.arg2;
                    // The boolean result is discarded; success is signalled only by the broadcast
                    // inside loginWithType.
                    loginWithType(type);
                    AppLog.logDebug("Connector", "XMPP connection connected");
                    break;
                case ACTION_SEND_IQ:
                    // With no connection the callback is not called at all; otherwise it is always
                    // called, with null on any failure.
                    if (connection != null) {
                        ShowIqCallback iqCallback = (ShowIqCallback) msg.obj;
                        JSONObject jsonObject = null;
                        try {
                            AppLog.logDebug("Connector", "Send ShowIQ");
                            RequestResultIq iq = sendAndAwaitReply(iqCallback.payload);
                            String result = null;
                            if (iq != null) {
                                AppLog.logDebug("Connector", "Got response: " + iq.result);
                                if (iq.result != null) {
                                    // CDATA markers are stripped before the text is parsed as a
                                    // JSON object, so <![CDATA[{"a":1}]]> becomes {"a":1}.
                                    result = iq.result.replaceAll("<!\\[CDATA\\[", "").replaceAll("\\]\\]>", "");
                                    jsonObject = new JSONObject(result);
                                }
                            }
                        } catch (Exception e) {
                            // Malformed JSON or any send failure ends up here and leaves
                            // jsonObject null.
                            e.printStackTrace();
                        }
                        AppLog.logError("ShowTimerTask","4444444444444444444444444444444444");
                        // Runs on the worker thread, so callbacks that touch the UI must switch
                        // threads themselves.
                        iqCallback.onResult(jsonObject);
                        AppLog.logError("ShowTimerTask","555555555555555555555555555555555");
                    }
                    break;
                case ACTION_DISCONNECT:
                    if (connection != null) {
                        // Only the session is closed; the connection object and the local listener
                        // list survive for the next connect.
                        connection.disconnect();
                        AppLog.logDebug("Connector", "XMPP connection disconnected");
                    }
                    break;
                case ACTION_CLEANUP:
                    AppLog.logDebug("Connector", "cleanup start");

                    if (listeners != null) {
                        listeners.clear();
                        listeners = null;
                    }

                    if (connection != null) {
                        connection.disconnect();
                        // Nulling the connection makes the next initConnection build a fresh one
                        // from the current host and port.
                        connection = null;

                        AppLog.logDebug("Connector", "cleanup -> XMPPConnection instance cleaned");
                    }

                    if (handler != null) {
                        // Every pending action shares MSG_WHAT, so nothing queued after this point
                        // runs.
                        handler.removeMessages(MSG_WHAT);
                        handler = null;

                        AppLog.logDebug("Connector", "cleanup -> handler cleaned");
                    }

                    if (handlerThread != null) {
                        // quit stops the looper once this message returns; the next connect
                        // creates a new thread.
                        handlerThread.quit();
                        handlerThread = null;

                        AppLog.logDebug("Connector", "cleanup -> handler thread cleaned");
                    }

                    loginType = -1;

                    AppLog.logDebug("Connector", "cleanup end");
                    break;
            }

        }
    }

    /**
     * Account and password pair, set only in the constructor and passed from buildCredentials to
     * connectAndLogin.
     */
    private class Credentials {
        private String account = null;
        private String password = null;

        public Credentials(String account, String password) {
            this.account = account;
            this.password = password;
        }

        public String getAccount() {
            return this.account;
        }

        public String getPassword() {
            return this.password;
        }
    }

}
