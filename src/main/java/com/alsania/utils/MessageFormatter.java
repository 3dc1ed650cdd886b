/*
 * Builds chat message JSON text from a RoomInfo. body fills the fields every variant shares, and
 * each public method adds its own sender or relation pair before serialising. Every variant
 * returns an empty string instead of throwing when JSON building fails, so callers must treat an
 * empty result as no message.
 */
package com.alsania.utils;

import com.alsania.domain.RoomInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A private chat message as the JSON body sent through the chat server, in the form that
 * ChatMessage.fromJson reads on the other side. The message record carries the sender and
 * receiver (roomId, level), the text (name), type, time (startTime), url, place, avatar (address),
 * duration (count), thumbnail (cover), gift note (bgUrl), its key (note) and its sequence number: the
 * store id that the caller sets as the title, which the server's answer carries back.
 */
public class MessageFormatter {

	private static JSONObject body(RoomInfo info) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("type", info.getType());
		// Absent strings are sent as empty strings rather than left out, so these keys are always
		// present for the receiver.
		o.put("message", info.getName() == null ? "" : info.getName());
		o.put("url", info.getUrl() == null ? "" : info.getUrl());
		o.put("dateline", info.getStartTime());
		o.put("latitude", info.getLatitude());
		o.put("longitude", info.getLongitude());
		o.put("avatar", info.getAddress() == null ? "" : info.getAddress());
		o.put("duration", info.getCount());
		o.put("thumburl", info.getCover() == null ? "" : info.getCover());
		o.put("giftnote", info.getBgUrl() == null ? "" : info.getBgUrl());
		o.put("messageKey", info.getNote() == null ? "" : info.getNote());
		o.put("_seq", info.getTitle() == null ? "" : info.getTitle());
		// The receiver's id goes out as a string, not a number.
		o.put("to", String.valueOf(info.getLevel()));
		return o;
	}

	/** With the sender's name and the kind of conversation (relation). */
	public static String format(RoomInfo info, String senderName, int relation) {
		// The two format overloads differ only in the second parameter, String name versus int
		// gender, so a null second argument picks this one.
		try {
			JSONObject o = body(info);
			o.put("name", senderName == null ? "" : senderName);
			o.put("relation", relation);
			return o.toString();
		} catch (JSONException e) {
			return "";
		}
	}

	/** With the sender's gender and the kind of conversation (relation). */
	public static String format(RoomInfo info, int gender, int relation) {
		try {
			JSONObject o = body(info);
			o.put("gender", gender);
			o.put("relation", relation);
			return o.toString();
		} catch (JSONException e) {
			return "";
		}
	}

	/** With the sender's name and the receiver's level. */
	public static String buildMessage(RoomInfo info, String senderName, int peerLevel) {
		try {
			JSONObject o = body(info);
			o.put("name", senderName == null ? "" : senderName);
			// Sends level in place of relation.
			o.put("level", peerLevel);
			return o.toString();
		} catch (JSONException e) {
			return "";
		}
	}

	/** With both sides' roles, for the customer-service chat. */
	public static String toJson(RoomInfo info, int role, int friendRole) {
		try {
			JSONObject o = body(info);
			o.put("role", role);
			o.put("friendrole", friendRole);
			return o.toString();
		} catch (JSONException e) {
			return "";
		}
	}
}
