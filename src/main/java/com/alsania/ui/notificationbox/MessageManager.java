/*
 * Queues outgoing chat messages and resends each one on a single background handler thread. A
 * message stops being resent when its stored state shows it is no longer waiting, or after six
 * sends. send records a MessageWrapper in pendingMessages, keyed by message id, and posts it. Each
 * run sends, then reposts itself ten seconds later, and removes itself from the map when it stops.
 * cancel drops a wrapper and its pending post, and resendAll reposts every pending wrapper at
 * once. All wrappers share the one Handler and the static Context.
 */
package com.alsania.ui.notificationbox;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.alsania.provider.MessageProvider;
import com.alsania.utils.AppLog;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.XmppConnectionManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MessageManager {
	private static MessageManager instance;
	private static Context context;
	private Handler handler;
	/**
	 * Holds each wrapper that may still run again; send adds entries, and cancel and the wrapper's
	 * own stop branches remove them.
	 */
	private Map<Long, MessageWrapper> pendingMessages = Collections.synchronizedMap(new HashMap<Long, MessageWrapper>());

	private MessageManager() {
		// One looper thread runs every wrapper, so two sends never run at the same time.
		HandlerThread handlerThread = new HandlerThread("MyHandlerThread");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
	}

	public static MessageManager getInstance(Context cont) {
		// Each call replaces this shared context, even when the instance already exists; wrappers
		// read it when they send or broadcast.
		context = cont;
		if (instance == null) {
			instance = new MessageManager();
		}
		return instance;
	}

	/**
	 * 重发所有未发失败或未得到服务器响应的消息
	 */
	public void resendAll() {
		new Thread() {
			public void run() {

				// Takes the map's own lock, which every add and remove also takes, so no message is
				// added or removed while this loops.
				synchronized (pendingMessages) {
					if (pendingMessages != null && pendingMessages.size() != 0) {
						for (Map.Entry<Long, MessageWrapper> entry : pendingMessages.entrySet()) {
							// Removing first keeps a wrapper from being queued twice; the repost
							// runs it at once, with its retryCount left as it was.
							handler.removeCallbacks(entry.getValue());
							handler.post(entry.getValue());
						}
					}

				}
			}
		}.start();
	}

	/**
	 * 发送消息
	 */
	public synchronized void send(int type, long msgid, String content, MessageProvider chatCont) {

		MessageWrapper msgWrapper = new MessageWrapper(type, msgid, content, chatCont);

		// The entry is stored before posting so that a run which stops can find and remove it.
		pendingMessages.put(msgid, msgWrapper);
		handler.post(msgWrapper);
	}

	/**
	 * 取消消息重发
	 */
	public synchronized void cancel(Long id) {

		if (pendingMessages != null && pendingMessages.size() > 0) {
			MessageWrapper msgWrapper = pendingMessages.remove(id);
			handler.removeCallbacks(msgWrapper);
		}
	}

	/**
	 * 让消息在post一段时间后重发
	 */
	public class MessageWrapper implements Runnable {
		private int type;
		private long msgId;
		private String content;
		private MessageProvider provider;
		private int retryCount;

		public MessageWrapper(int type, long msgId, String content, MessageProvider provider) {
			this.type = type;
			this.msgId = msgId;
			this.content = content;
			this.provider = provider;
		}

		/**
		 * Example: runs with retryCount 0 to 5 each send, at about 0, 10, 20, 30, 40 and 50
		 * seconds; the run with count 6 takes the stop branch, so a message is sent at most six
		 * times unless resendAll reposts it sooner.
		 */
		public void run() {
			if (retryCount == 0) {
				AppLog.logInfo("ConnectOfManager--MessageWrapper----mCount == 0", retryCount + "");
				PhotoUtils.writeLog("MessageWrapper----mCount == 0", "" + retryCount);
				XmppConnectionManager.getInstance().tryConnect(retryCount);
				XmppConnectionManager.getInstance().sendMessage(type + "", content, context);
			} else {
				if (retryCount > 5) {
					// The send-fail broadcast, carrying msgid, is raised only when the state
					// cannot be moved from 2 to 4; the entry is removed in both branches and no
					// repost follows.
					if (provider.compareAndSetState(msgId + "", 2, 4) == false) {
						AppLog.logInfo("ConnectOfManager--MessageWrapper----mCount > 5", retryCount + "");
						PhotoUtils.writeLog("MessageWrapper----mCount > 5", "" + retryCount);
						Intent intent = new Intent("com.alsania.action_openfire_msg_sendfail");
						intent.putExtra("msgid", msgId);
						context.sendOrderedBroadcast(intent, null);
						pendingMessages.remove(Long.valueOf(msgId));
					} else {
						pendingMessages.remove(Long.valueOf(msgId));
					}
					return;
				} else {
					AppLog.logInfo("ConnectOfManager--MessageWrapper----mCount <= 5", retryCount + "");
					PhotoUtils.writeLog("MessageWrapper----mCount <= 5", "" + retryCount);
					// Any state other than 2 ends the retries for this message without another
					// send.
					if (provider.getMessageState(msgId + "") != 2) {
						AppLog.logInfo("ConnectOfManager--MessageWrapper----state != 2,remove msg", provider.getMessageState(msgId + "") + "");
						PhotoUtils.writeLog("ConnectOfManager--MessageWrapper----state != 2,remove msg", provider.getMessageState(msgId + "") + "");
						pendingMessages.remove(Long.valueOf(msgId));
						return;
					} else {
						AppLog.logInfo("ConnectOfManager--MessageWrapper----state == 2", provider.getMessageState(msgId + "") + "");
						PhotoUtils.writeLog("MessageWrapper----mCount <= 5", "" + retryCount);
						XmppConnectionManager.getInstance().tryConnect(retryCount);
						XmppConnectionManager.getInstance().sendMessage(type + "", content, context);
					}
				}
			}
			// Reached only after a send; the count grows before the repost, so the next run is
			// judged by the next branch.
			retryCount++;

			handler.postDelayed(this, 10000);
		}
	}

	public Handler getHandler() {
		return handler;
	}
}
