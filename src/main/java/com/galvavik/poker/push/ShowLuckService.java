/*
 * Keeps an XMPP connection in the background through the RobatXMPPUtil singleton. It logs in with
 * the stored credentials on a new ServiceThread and passes every message that has a non-empty
 * subject to native code through PokerJavaCppBridge. onStartCommand picks the work by action:
 * dormancy and stop close the connection, while awaken, restart, check and unknown actions may
 * start a login thread. A ServiceHandler running on its own HandlerThread treats message 11 as an
 * announcement, and a "shutdown" content wipes the credentials and stops the service. mRobatXMPP,
 * mIsExistConnect and mListener are set on the login thread and read on the main thread.
 */
package com.galvavik.poker.push;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galvavik.poker.PokerJavaCppBridge;
import com.galvavik.poker.PokerSharedPreferences;
import com.galvavik.poker.bean.ShowluckAnnouncement;
import com.galvavik.poker.util.RobatXMPPUtil;

import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * XMPP推送服务
 *
 */
public class ShowLuckService extends Service {
	private static final String TAG = ShowLuckService.class.getSimpleName();
	/**
	 * The same id is used to cancel the notification in clearNotification.
	 */
	private static final int NOTIFICATION_ID = 1314;
	/**
	 * Announcement content that makes the handler wipe the credentials and stop instead of
	 * notifying.
	 */
	private static final String SHUTDOWN = "shutdown"; // 下线服务标识

	private HandlerThread mHandlerThread;
	private ServiceThread mServiceThread;
	private ServiceHandler mHandler;

	/** xmpp管理 **/
	private RobatXMPPUtil mRobatXMPP;

	/** 消息通知 */
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	/** 是否已建立连接 */
	private boolean mIsExistConnect = false;
	private boolean mIsExistUser = false;

	// xmpp监听
	private PacketListener mListener;
	
	// xmpp消息筛选
	private PacketFilter mFilter;

	
	/**
	 * XMPP服务
	 */
	@Override
	public void onCreate() {
		// The thread is started first because its looper must exist before the handler can be
		// built on it.
		mHandlerThread = new HandlerThread(TAG);
		mHandlerThread.start();
		mHandler = new ServiceHandler(mHandlerThread.getLooper());

		super.onCreate();
	}

	/**
	 * 处理Handler消息
	 */
	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// For what 11, msg.obj must be a ShowluckAnnouncement; other values of what are
			// ignored.
			switch (msg.what) {
				case 11:
					ShowluckAnnouncement msgProtocol = (ShowluckAnnouncement) msg.obj;
					if(SHUTDOWN.equals(msgProtocol.getContent())){
						stopService();
					}else{
						sendNotification(msgProtocol);
					}
					break;
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent can be null when the system restarts this sticky service; that gives a null
		// action, which takes the final branch.
		String action = null;
		if (intent != null) {
			action = intent.getAction();
		}
		Log.v("njm","" + action);
		// Clearing mServiceThread makes a later AWAKEN fail the skip test and connect again.
		if (ShowLuckReceiver.ACTION_DORMANCY.equals(action)) {// 断开连接
			closeConnect();
			mServiceThread = null;
		} else if (ShowLuckReceiver.ACTION_STOP.equals(action)) {
			closeConnect();
			stopSelf();
		} else if (ShowLuckReceiver.CLEAR_NOTIFICATION.equals(action)) {// 清除通知栏
			clearNotification();
		} else if (ShowLuckReceiver.ACTION_AWAKEN.equals(action)) {// 未连接时建立连接
			// AWAKEN skips reconnecting only when the thread, the helper and the connected flag
			// are all present.
			if(mServiceThread != null && mRobatXMPP != null && mIsExistConnect){
				return START_STICKY;
			}
			startThread();
		} else if (ShowLuckReceiver.ACTION_CHECK.equals(action)) {// 定期检查连接状态
			// The periodic check rebuilds the connection only when another package is on top;
			// otherwise it leaves things as they are.
			if (appIsBackgoundRun()) {
				Log.v(TAG, "restart service xmpp!");
				closeConnect();
				startThread();
			}else{
				Log.v(TAG, "The game is running, don't start the xmpp");
				return START_STICKY;
			}
		} else if (ShowLuckReceiver.ACTION_RESTART.equals(action)) {
			closeConnect();
			startThread();
		} else{
			// An unknown or null action behaves like AWAKEN, but it also stays idle when this app
			// is in the foreground.
			if(mServiceThread != null && mRobatXMPP != null && mIsExistConnect){
				return START_STICKY;
			} else {
				if (appIsTopRun()) {
					return START_STICKY;
				} else {
					startThread();
				}
			}
		}
		return START_STICKY;
	}

	private void sendNotification(ShowluckAnnouncement announcement) {}

	/**
	 * 判断app是否处于前台运行
	 *
	 * @return
	 */
	private boolean appIsTopRun() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Only the topmost task is checked: true when its top activity belongs to this package.
		List<RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
			if (getPackageName().equals(runningTaskInfos.get(0).topActivity.getPackageName())) {// app处于前台
				Log.v("njm", "->getPackageName()-->"+getPackageName());
				return true;
			}
		}
		return false;
	}

	/** 判断app是否不在前台运行 */
	private boolean appIsBackgoundRun(){
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		boolean isAppRunning = false;
		String MY_PKG_NAME = getPackageName();
		Log.v(TAG, "------service-------->appIsBackgoundRun()" + MY_PKG_NAME);

		List<RunningTaskInfo> list = activityManager.getRunningTasks(1);
		if(list != null && list.size() >0){
			if(!MY_PKG_NAME.equals(list.get(0).topActivity.getPackageName())){
				isAppRunning = true;
			}
		}

		return isAppRunning;

    }
	
	/**
	 * 清除消息
	 */
	private void clearNotification() {
		// Does nothing until mNotification is set.
		if (mNotification != null) {
			mNotification.number = 0;
			mNotificationManager.cancel(NOTIFICATION_ID);
		}
	}

	/**
	 * 关闭到服务器的连接
	 */
	private void closeConnect(){
		// Does nothing when there is no helper. The listener is removed before closing, and the
		// reference is cleared so the next start request sees no connection.
		if(mRobatXMPP != null){
			mIsExistConnect = false;
			mRobatXMPP.removePacketListener(mListener);
			mRobatXMPP.closeConnect();
			mRobatXMPP = null;
		}
	}
	
	/**
	 * 服务下线
	 */
	private void stopService(){
		// Wiping the stored credentials makes any later login thread find no user and stop the
		// service.
		PokerSharedPreferences settings = PokerSharedPreferences.getInstance();
		settings.setUserName("");
		settings.setPassword("");
		closeConnect();
		stopSelf();
	}
	
	public class ServiceThread extends Thread{
		@Override
		public void run() {
			// 初始化聊天
			super.run();
			initUserInfo();
			// Without both a user name and a password, the thread stops the service and never logs
			// in.
			if(!mIsExistUser){
				stopSelf();
				return;
			}			final RobatXMPPUtil robat = RobatXMPPUtil.getInstance();
			mRobatXMPP = robat;
			robat.setUserInfo(PokerSharedPreferences.getInstance().getUserName(),
					PokerSharedPreferences.getInstance().getPassword());
			robat.login();
			mIsExistConnect = true;

			mFilter = new PacketTypeFilter(Message.class);

			// 创建一个PacketListener，用于监听Packet
			if (mListener != null) {
				// Removes the listener left from a previous run, so only the new one stays
				// registered on the shared helper.
				robat.removePacketListener(mListener);
			}
			Log.v("njm","启动连接");
			mListener = new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					Log.v(TAG, "packet.toXML():" + packet.toXML());
					Log.v(TAG, "getSubject():" + ((Message)packet).getSubject());
					Log.v(TAG, "getFrom():" + packet.getFrom());
					String cmd = ((Message) packet).getSubject();
					Log.v(TAG, "收消息");
					// The subject carries the command, so messages without one are dropped.
					if(TextUtils.isEmpty(cmd)){
						return;
					}

					// The body and subject are passed to native code in the order (body, cmd).
					PokerJavaCppBridge.getInstance().didReceiveXmppMessage(((Message) packet).getBody(),((Message) packet).getSubject());
				}
			};
			if(robat != null && mListener != null && mFilter != null){
				Log.v("njm", "->启动连接");
				robat.initRobatListener(mListener, mFilter);
			}

		}
	}

	/**
	 * Each call starts a new thread. RESTART and CHECK close the connection first, while AWAKEN
	 * and the default path call it only after their skip test fails.
	 */
	private void startThread(){
		mServiceThread = new ServiceThread();
		mServiceThread.start();
	}

	/**
	 * 检查用户信息
	 */
	private void initUserInfo(){
		// Reads the cached settings and logs only a mask in place of the password; mIsExistUser is
		// true only when both values are non-empty.
		PokerSharedPreferences info = PokerSharedPreferences.getInstance();
		String username = info.getUserName();
		String password = info.getPassword();
		Log.d(TAG, "------------------username="+username);
		Log.d(TAG, "------------------password="+(TextUtils.isEmpty(password) ? "" : "***"));
		mIsExistUser =  TextUtils.isEmpty(password) || TextUtils.isEmpty(username) ? false:true;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.v(TAG, "------>onBind()");
		// The service does not support binding; it is driven only by start intents.
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "--->"+"closeConnect");
		// Stopping the service closes the XMPP connection and removes its listener.
		closeConnect();
		super.onDestroy();
	}
	
}
