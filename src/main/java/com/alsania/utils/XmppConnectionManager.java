/*
 * Keeps one XMPP connection for the whole process, built from the saved user's server host and
 * port, and logs the current user into it. getInstance lazily creates both the singleton and the
 * connection. loginByAccountType derives credentials from the saved login type and hands them to
 * connectAndLogin. connectAndLogin connects, authenticates, sends available presence, attaches a
 * connection listener and broadcasts success. isOnline, sendMessage and tryConnect rely on that
 * shared static state. disconnect clears both the connection and the instance, so the next
 * getInstance starts fresh.
 */
package com.alsania.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alsania.domain.AppInfo;
import com.alsania.domain.UserInfo;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.ShowselfService;
import com.alsania.ui.notificationbox.ChatServiceCenterActivity;
import com.alsania.ui.notificationbox.MessageManager;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ext.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;

public class XmppConnectionManager {

	private static XmppConnectionManager instance = null;
	/**
	 * The resource name is sent with every login and is computed once, when the class loads, from
	 * the client tag.
	 */
	public static String loginResource ="peltera_A_"+AppInfo.getInstance().getClientTag();
    private static XMPPConnection connection = null;
    /**
     * Holds the time in milliseconds of the last forced reconnect in tryConnect. It starts at 0,
     * so the first forced attempt is never held back.
     */
    private static long lastForcedConnectTime;
    /**
     * Holds the one listener currently registered, so addConnectionListeners can remove it before
     * adding a new one.
     */
    private static ConnectionListener connectionListener;

    static {
        try {
            // make sure the smack reconnection manager class is loaded
            Class.forName("org.jivesoftware.smack.ReconnectionManager");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when a connection already exists. When the saved user has no server host,
     * connection stays null. The new connection is only configured, not connected: reconnection is
     * allowed, presence is sent on login and the security mode is enabled.
     */
    private static void initConnection(){
        if(connection==null) {
            UserInfo info = PreferenceUtils.loadUser(ShowSelfApp.getInstance().getApplicationContext());
            if(!TextUtils.isEmpty(info.getServerHost())) {
                ConnectionConfiguration config = new ConnectionConfiguration(info.getServerHost(),info.getServerPort());
                AppLog.logInfo("ConnectOfManager:","ip:"+info.getServerHost()+"---port:"+info.getServerPort());
                config.setReconnectionAllowed(true);
                config.setSendPresence(true);
                config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
                connection = new XMPPConnection(config);
                // The message listener is attached before connecting, so incoming messages are
                // routed as soon as the session is live.
                registerPacketListener();
            }
        }
    }
    
    /**
     * initConnection runs on every call. So a connection cleared by disconnect, or one never built
     * because the host was missing, is recreated on the next call.
     */
    public static XmppConnectionManager getInstance() {
        if(instance==null){
            instance = new XmppConnectionManager();
        }
        initConnection();
        return instance;
    }

    private XmppConnectionManager() {
    	
	}

    /**
     * 连接到服务器，并且登录
     *
     * @param UserName  用户名
     * @param Password  密码
     * @return  true 登录成功，false 登录失败
     */
    private boolean connectAndLogin(String UserName, String Password) {
        // bRet stays false when the connection is already connected and authenticated as the same
        // user. That case returns false and sends no success broadcast.
        boolean bRet = false;
        try {
            /* 如果从来没有登录过openfire，则重新登录 */
            if (connection == null) {
                // If the saved host is empty, initConnection leaves connection null. The next call
                // then throws into the catch below, which returns false.
                initConnection();
                connection.connect();
                connection.login(UserName, Password, loginResource);
                Presence presence = new Presence(Presence.Type.available);
                connection.sendPacket(presence);
                bRet = true;
            } else {
                // When not connected, the method connects, logs in only if the session is not
                // already authenticated, and then announces availability.
                if (!connection.isConnected()) {
                    connection.connect();
                    if (!connection.isAuthenticated()) {
                        connection.login(UserName, Password, loginResource);
                    }
                    Presence presence = new Presence(Presence.Type.available);
                    connection.sendPacket(presence);
                    bRet = true;
                } else {
                    if (!connection.isAuthenticated()) {
                        /* 已经连接但是没有登录 */
                        connection.connect();
                        connection.login(UserName, Password, loginResource);
                        Presence presence = new Presence(Presence.Type.available);
                        connection.sendPacket(presence);
                        bRet = true;
                    } else {
                        /* 已经连接并且已经登录，但是有可能为没有中止登录前的用户帐户 */
                        String[] temp = connection.getUser().split("@");
                        // getUser holds the full id, for example "123@server/res", and the part
                        // before "@" is compared with the requested account. If "123" differs from
                        // the UserName "456", the old session goes unavailable, disconnects,
                        // reconnects and logs in as "456".
                        if (!temp[0].equals(UserName)) {
                            /* 如果为没有中止登录前的用户帐户，则重新登录服务器 */
                            Presence presence = new Presence(
                                    Presence.Type.unavailable);
                            connection.sendPacket(presence);
                            connection.disconnect();
                            connection.connect();
                            if (!connection.isAuthenticated()) {
                                connection.login(UserName, Password,loginResource);
                            }
                            Presence presence2 = new Presence(
                                    Presence.Type.available);
                            connection.sendPacket(presence2);
                            bRet = true;
                        }
                    }
                }
            }
            // This runs after every path that did not throw. addConnectionListeners returns early
            // if the connection is not connected.
            addConnectionListeners();
        } catch (Exception ex) {
            // A failure while connecting or logging in is logged to logcat (when error logging is
            // on) and to the debug log. The method then returns bRet as it stood, which is false
            // unless the exception came from addConnectionListeners.
            try {
                AppLog.logError("ConnectOfManager--catch----0",ex.getMessage());
                PhotoUtils.writeDebugLog("ConnectOfManager--catch----0",ex.getMessage());
                ex.printStackTrace();
            } catch (Exception ex2) {
                AppLog.logError("ConnectOfManager--catch----1",ex2.getMessage());
                PhotoUtils.writeDebugLog("ConnectOfManager--catch----1",ex2.getMessage());
                ex2.printStackTrace();
            }
            return bRet;
        }
        try {
            // The packet listener is registered again after login, in case ShowselfService had no
            // instance when the connection was built. The success broadcast goes out only when
            // this call actually logged in.
            registerPacketListener();
            if (bRet) {
                Intent nIntent = new Intent("com.alsania.action_openfire_login_success");
                ShowSelfApp.getInstance().sendBroadcast(nIntent);
            }
        } catch (Exception e) {
        	  AppLog.logError("ConnectOfManager--catch----1",e.getMessage());
        	  PhotoUtils.writeDebugLog("ConnectOfManager--catch----1",e.getMessage());
              e.printStackTrace();
        }

        return bRet;
    }

    /**
     * Does nothing when ShowselfService has no instance. Otherwise it creates the service's packet
     * listener if needed and adds it for Message packets only, skipping it if the connection
     * already has it. Repeated calls, such as one from every isOnline, therefore add no
     * duplicates. The caller must ensure connection is not null.
     */
    private static void registerPacketListener(){
        ShowselfService service = ShowselfService.getInstance();
        if(service!=null){
            if(service.packetListener==null)
            	service.initPacketListener();
            if(!connection.containPacketListener(service.packetListener)){
                connection.addPacketListener(service.packetListener, new PacketTypeFilter(
                        Message.class));
            }
        }
    }


    private void addConnectionListeners(){
        if(!connection.isConnected()){
            return;
        }
        // Removing the previous listener first keeps exactly one registered across repeated
        // logins.
        if(connectionListener!=null){
            connection.removeConnectionListener(connectionListener);
        }
        connectionListener = new ConnectionListener() {

            @Override
            public void connectionClosed() {

                AppLog.logError("ConnectOfManager-connectionClosed","connectionClosed");
                PhotoUtils.writeDebugLog("ConnectOfManager-connectionClosed","connectionClosed");

            }

            @Override
            public void connectionClosedOnError(Exception arg0) {
            	 AppLog.logError("ConnectOfManager-connectionClosedOnError","connectionClosedOnError");
                 PhotoUtils.writeDebugLog("ConnectOfManager-connectionClosedOnError","connectionClosedOnError");
                 // The close-on-error broadcast is skipped while
                 // Utils.isConnectionNoticeSuppressed returns true.
                 if(!Utils.isConnectionNoticeSuppressed()){
                	 Intent intent = new Intent("com.alsania.action_openfire_connect_close");
		             ShowSelfApp.getInstance().sendBroadcast(intent);
                 }

            }

            @Override
            public void reconnectingIn(int arg0) {

            }

            @Override
            public void reconnectionFailed(Exception arg0) {

            	AppLog.logError("ConnectOfManager-reconnectionFailed","reconnectionFailed");
            	PhotoUtils.writeDebugLog("ConnectOfManager-reconnectionFailed","reconnectionFailed");

            }

            @Override
            public void reconnectionSuccessful() {

                 AppLog.logError("ConnectOfManager--reconnectionSuccessful","reconnectionSuccessful");
                 PhotoUtils.writeDebugLog("ConnectOfManager--reconnectionSuccessful","reconnectionSuccessful");
            	 // Unless notices are suppressed, a successful automatic reconnection sends the
            	 // same login-success broadcast as connectAndLogin and then calls
            	 // MessageManager.resendAll.
            	 if(!Utils.isConnectionNoticeSuppressed()){
	            	  Intent intent = new Intent("com.alsania.action_openfire_login_success");
	 		          ShowSelfApp.getInstance().sendBroadcast(intent);
	 		          MessageManager.getInstance(ShowSelfApp.getInstance()).resendAll();
            	 }

            }

        };
        connection.addConnectionListener(connectionListener);
    }

    
    /**
     * Returns 1 when the message was handed to Smack, and 0 when offline, when the body is null or
     * empty, or when sending threw. The recipient is trimmed and joined to the server's service
     * name, so " 42 " with service "svc" becomes "42@svc". Each call creates a new Chat without a
     * listener.
     */
    public synchronized int sendMessage(String to, String body,Context context) {
       int type=0;
        if (isOnline() && body != null && !body.equals("")) {
            try {
				String jid = to.trim() + "@" + connection.getServiceName();
				ChatManager chatManager = connection.getChatManager();
				Chat newChat = chatManager.createChat(jid, null);
                newChat.sendMessage(body);
                AppLog.logError("ConnectOfManager--sendMessage", body);
                PhotoUtils.writeDebugLog("ConnectOfManager--sendMessage", body);
                type=1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return type;
    }


    /**
     * Outside bannerMode, the account is the uid as text, and the password is built from the saved
     * account info for the current login type. Type 0 uses the stored password. Types 1, 2 and 5
     * put a fixed prefix before the stored account. Type 7 puts "cm" before the access token.
     * Other types leave both values null. In bannerMode the saved user id and the password from
     * PreferenceUtils are used instead.
     */
    public  synchronized boolean loginByAccountType(int uid) {
        boolean bRet=false;
    	String account=null;
        String pwd=null;

        if(!ChatServiceCenterActivity.bannerMode) {
            UserLoginPrefs prefs = UserLoginPrefs.getInstance();
            int type = prefs.getLoginType();
        switch (type) {
                case 0:
                    account = uid + "";
                    pwd = prefs.getAccountInfo(type).get("password") + "";
                    break;
                case 1:
                    account = uid + "";
                    pwd = "sina" + prefs.getAccountInfo(type).get("account");
                    break;
                case 2:
                    account = uid + "";
                    pwd = "qq" + prefs.getAccountInfo(type).get("account");
                    break;
                case 5:
                    account = uid + "";
                    pwd = "wx" + prefs.getAccountInfo(type).get("account");
                    break;
                case 7:
                    account = uid + "";
                    pwd = "cm" + prefs.getAccountInfo(type).get("accesstoken");
                    break;
                case 8:
                    account = uid + "";
                    String token = (String) prefs.getAccountInfo(type).get("accesstoken");
                    // Only the first 30 characters of the token are kept, so a 45-character token
                    // contributes 30. A null token leaves the password as just "cm".
                    String temp = token == null ? "" : token.substring(0, Math.min(30, token.length()));
                    pwd = "cm" + temp;
                    break;
            }
        }else{
            account=""+PreferenceUtils.loadUser(ShowSelfApp.getInstance()).getUserId();
            pwd=PreferenceUtils.getPassword(ShowSelfApp.getInstance());
        }
        bRet= connectAndLogin(account, pwd);
        return bRet;
    }

    /**
     * Logs in whenever not online. When count is exactly 3, it also tears down and rebuilds the
     * connection and logs in again, even if the first login just succeeded. This forced path runs
     * at most once per 60 seconds: calls with count 3 at 0s and at 30s force it only once.
     * disconnect also clears instance, so isOnline returns false until getInstance is called
     * again.
     */
    public  synchronized void tryConnect(int count){
        
    	if (!isOnline()) {
            AppLog.logError("ConnectOfManager---tryConnect","connect");
            PhotoUtils.writeDebugLog("ConnectOfManager---tryConnect","connect");
            loginByAccountType(PreferenceUtils.loadUser(ShowSelfApp.getInstance()).getUserId());
        }
    	if (count == 3) {
    		if(System.currentTimeMillis()-lastForcedConnectTime>60*1000){
    			lastForcedConnectTime = System.currentTimeMillis();
    			disconnect();
    			initConnection();
    			AppLog.logError("ConnectOfManager---tryConnect","count==3");
    			PhotoUtils.writeDebugLog("ConnectOfManager---tryConnect","count==3");
                loginByAccountType(PreferenceUtils.loadUser(ShowSelfApp.getInstance()).getUserId());
    		}
		}


    }

    /**
     * Returns true only when both connection and instance exist and the connection is connected
     * and authenticated. Each call also re-registers the packet listener.
     */
    public  synchronized boolean isOnline() {
        if(connection==null||instance==null){
           return false;
        }
        registerPacketListener();
        if(connection.isConnected()){
        	if (connection.isAuthenticated()) {
        		return true;
        	}
        }
        return false;
    }
    
    /**
     * Clearing instance as well as connection makes the next getInstance build a new manager and a
     * new connection. When connection is already null, nothing changes.
     */
    public synchronized void disconnect() {

        if (connection != null) {
            connection.disconnect();
            connection=null;
            instance =null;
        }
    }
}
