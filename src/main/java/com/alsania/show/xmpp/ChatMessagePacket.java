/*
 * Builds a chat message stanza by hand. The recipient is fixed, the id and sender come from the
 * logged-in user's id, the sender's resource holds the app id and the current time, and the body
 * is escaped for XML. The user is captured once in the constructor, which rejects null or empty
 * bodies.
 */
package com.alsania.show.xmpp;

import android.text.TextUtils;

import com.alsania.domain.AppInfo;
import com.alsania.domain.UserInfo;
import com.alsania.utils.PreferenceUtils;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 聊天消息数据包
 * 
 */
public class ChatMessagePacket extends Packet {
	private  final UserInfo session;
	
	private final String body;
	
	public ChatMessagePacket(String body) {
		if (TextUtils.isEmpty(body)) {
			throw new RuntimeException("body is empty");
		}
		this.session = PreferenceUtils.getCurrentUser();
		this.body = body;
	}
	
	@Override
	public String toXML() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("<message ");
		buffer.append(" type=\"chat\"");
		buffer.append(" to=\"im0@pandaof\"");
		buffer.append(" id=\"im").append(session.getUserId()).append("\"");
		// For user 42, app id 7 and time 1000 the sender is im42@pandaof/showspace_A_7_1_1000, and
		// the timestamp changes with every toXML call.
		buffer.append(" from=\"im").append(session.getUserId()).append("@pandaof").
		append("/").append("showspace_A_").append(AppInfo.getInstance().getAppId()).append("_1_").append(System.currentTimeMillis()).append("\"");
		buffer.append(">");
		buffer.append("<body>").append(StringUtils.escapeForXML(body)).append("</body>");
		buffer.append("</message>");
		return buffer.toString();
	}
}
