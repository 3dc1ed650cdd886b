/*
 * A process-wide singleton around one Smack XMPPConnection. setUserInfo must come before login,
 * which connects to the host and port saved in PokerSharedPreferences when no live connection
 * exists, then logs in if it is not yet authenticated. Packet listeners attach to the current
 * connection object, so they need a connection first. A new connection, built after a drop or
 * after closeConnect, starts without them, and they must be added again. Sends are skipped
 * silently while disconnected.
 */
package com.galvavik.poker.util;

import android.text.TextUtils;
import android.util.Log;

import com.galvavik.poker.PokerSharedPreferences;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 推送XMPP连接: connects to the address saved in PokerSharedPreferences and logs in with the
 * saved user.
 */
public class RobatXMPPUtil {
	private static final String TAG = RobatXMPPUtil.class.getSimpleName();
	private static RobatXMPPUtil sInstance;

	private XMPPConnection mConnection;
	private String mUserName;
	private String mPassword;

	/**
	 * Synchronized, so threads that race on the first call still share one instance.
	 */
	public static synchronized RobatXMPPUtil getInstance() {
		if (sInstance == null) {
			sInstance = new RobatXMPPUtil();
		}
		return sInstance;
	}

	public void setUserInfo(String userName, String password) {
		mUserName = userName;
		mPassword = password;
	}

	public void login() {
		PokerSharedPreferences settings = PokerSharedPreferences.getInstance();
		try {
			// A dropped connection is replaced by a new object rather than reconnected, which
			// loses the listeners added to the old one.
			if (mConnection == null || !mConnection.isConnected()) {
				ConnectionConfiguration config = new ConnectionConfiguration(settings.getXmppUrl(), settings.getXmppSpot());
				config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
				mConnection = new XMPPConnection(config);
				mConnection.connect();
			}
			if (!mConnection.isAuthenticated()) {
				mConnection.login(mUserName, mPassword);
			}
		} catch (XMPPException e) {
			Log.e(TAG, "login fail: " + e.getMessage());
		}
	}

	public void initRobatListener(PacketListener listener, PacketFilter filter) {
		// Without a connection the listener is dropped and is not kept for later.
		if (mConnection != null) {
			mConnection.addPacketListener(listener, filter);
		}
	}

	public void removePacketListener(PacketListener listener) {
		if (mConnection != null && listener != null) {
			mConnection.removePacketListener(listener);
		}
	}

	/** Sends the body as the app's request IQ; type is the IQ type ("get" or "set"). */
	public void sendIQMessage(final String body, String type) {
		// A missing or dead connection, or an empty body, sends nothing and reports nothing.
		if (mConnection == null || !mConnection.isConnected() || TextUtils.isEmpty(body)) {
			return;
		}
		IQ iq = new IQ() {
			@Override
			public String getChildElementXML() {
				// The body is inserted as it stands, so it must already be well-formed XML content
				// for the request element.
				return "<request xmlns=\"jabber:iq:showspace\">" + body + "</request>";
			}
		};
		IQ.Type iqType = IQ.Type.fromString(type);
		// When fromString gives null, as it does for a null type, the IQ goes out as set.
		iq.setType(iqType == null ? IQ.Type.SET : iqType);
		mConnection.sendPacket(iq);
	}

	public void closeConnect() {
		if (mConnection != null) {
			mConnection.disconnect();
			// Clearing the field makes the next login build a new connection.
			mConnection = null;
		}
	}
}
