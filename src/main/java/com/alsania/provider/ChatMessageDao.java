/*
 * Stores each user's private chat in one SQLite database. One table holds every message, and
 * another keeps one summary row per conversation; every row carries the owner id, so several
 * logged-in users can share the file. Messages are written by insertMessage, then looked up,
 * paged, updated or deleted by row id or by message key. Conversation rows are upserted by
 * saveConversation and listed by getSessions, with unread counts computed from the message table.
 * All instances share one lazily created open helper, and every read closes its cursor in a
 * finally block.
 */
package com.alsania.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.alsania.domain.RoomInfo;
import com.alsania.domain.RoomMember;
import com.alsania.ui.ShowSelfApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Private chat store: the messages (RoomInfo rows) and the recent conversations (RoomMember rows)
 * of each logged-in user. A message's title is its row id, its note the local message key.
 */
public class ChatMessageDao implements MessageProvider {

	private static final String MESSAGES = "R_chat";
	private static final String SESSIONS = "R_session";
	/**
	 * Picks the other party of a message: the receiver when the owner sent it, otherwise the
	 * sender. As an expression it has no column affinity, so callers compare it to bound string
	 * arguments only through cast(? as integer); otherwise SQLite would rank every integer below
	 * the text.
	 */
	private static final String PEER_OF = "(case when uid = owner then fuid else uid end)";

	/**
	 * Shared by all instances and created once under the class lock, so every DAO works on the
	 * same chat.db.
	 */
	private static ChatDatabase chatDatabase;

	public ChatMessageDao() {
		synchronized (ChatMessageDao.class) {
			if (chatDatabase == null) {
				chatDatabase = new ChatDatabase(ShowSelfApp.getInstance());
			}
		}
	}

	/**
	 * SQLiteOpenHelper creates the tables on first use and then hands back the same open database
	 * on every later call.
	 */
	private SQLiteDatabase database() {
		return chatDatabase.getWritableDatabase();
	}

	public synchronized long insertMessage(RoomInfo message) {
		ContentValues values = new ContentValues();
		values.put("uid", message.getRoomId());
		values.put("fuid", message.getLevel());
		values.put("content", message.getName());
		values.put("type", message.getType());
		values.put("state", message.getStatus());
		values.put("dateline", message.getStartTime());
		values.put("owner", message.getMode());
		values.put("url", message.getUrl());
		values.put("latitude", message.getLatitude());
		values.put("longitude", message.getLongitude());
		values.put("avatar", message.getAddress());
		values.put("gender", message.getCapacity());
		values.put("duration", message.getCount());
		values.put("thumburl", message.getCover());
		values.put("giftnote", message.getBgUrl());
		values.put("seq", message.getCreateTime());
		values.put("nickname", message.getExtra());
		values.put("msgkey", message.getNote());
		// A message whose sender is its owner was sent by this user and starts out read; received
		// ones start unread and count toward the unread totals.
		values.put("isread", message.getRoomId() == message.getMode() ? 1 : 0);
		// Returns the new row id, or -1 if the insert fails; readMessages later puts that id into
		// the message's title.
		return database().insert(MESSAGES, null, values);
	}

	/** A received message is known when its key, or else its sender, time and content, is stored. */
	public synchronized boolean hasRoomMessage(RoomInfo message) {
		String sql;
		String[] args;
		// With a message key, the key alone decides; without one, a match needs the same sender,
		// time and content.
		if (!TextUtils.isEmpty(message.getNote())) {
			sql = "select _id from " + MESSAGES + " where owner = ? and msgkey = ?";
			args = new String[]{message.getMode() + "", message.getNote()};
		} else {
			sql = "select _id from " + MESSAGES + " where owner = ? and uid = ? and dateline = ? and content is ?";
			args = new String[]{message.getMode() + "", message.getRoomId() + "", message.getStartTime() + "", message.getName()};
		}
		Cursor cursor = database().rawQuery(sql, args);
		try {
			// True as soon as one matching row exists; further duplicates are not counted.
			return cursor.moveToNext();
		} finally {
			cursor.close();
		}
	}

	/** The newest messages first, between me and peer. */
	public synchronized List<RoomInfo> queryMessages(int me, int peer, int offset, int limit) {
		// Matches both directions of the exchange, me to peer and peer to me; for example, me=5
		// and peer=9 bind 5, 5, 9, 9, 5.
		return readMessages("owner = ? and ((uid = ? and fuid = ?) or (uid = ? and fuid = ?))",
				new String[]{me + "", me + "", peer + "", peer + "", me + ""}, offset, limit);
	}

	/** The newest messages first, between me and any peer from startUid to endUid. */
	public synchronized List<RoomInfo> queryMessages(int me, int startUid, int endUid, int offset, int limit) {
		// Range form: startUid 100 and endUid 199 pick messages from every conversation with a
		// peer id from 100 to 199.
		return readMessages("owner = ? and " + PEER_OF + " between cast(? as integer) and cast(? as integer)",
				new String[]{me + "", startUid + "", endUid + ""}, offset, limit);
	}

	private List<RoomInfo> readMessages(String where, String[] args, int offset, int limit) {
		List<RoomInfo> messages = new ArrayList<RoomInfo>();
		// Placeholders bind by position, and limit and offset come last in the SQL, so they are
		// appended after the where arguments.
		String[] all = Arrays.copyOf(args, args.length + 2);
		all[args.length] = limit + "";
		all[args.length + 1] = offset + "";
		// Newest first, with _id as tie-breaker, so messages sharing a dateline keep a fixed order
		// from one page to the next.
		Cursor cursor = database().rawQuery("select * from " + MESSAGES + " where " + where
				+ " order by dateline desc, _id desc limit ? offset ?", all);
		try {
			while (cursor.moveToNext()) {
				// The constructor arguments follow the order in which insertMessage writes the
				// columns; _id and msgkey are not among them and are set just after.
				RoomInfo message = new RoomInfo(intOf(cursor, "uid"), intOf(cursor, "fuid"), textOf(cursor, "content"),
						intOf(cursor, "type"), intOf(cursor, "state"), longOf(cursor, "dateline"), intOf(cursor, "owner"),
						textOf(cursor, "url"), cursor.getDouble(cursor.getColumnIndex("latitude")),
						cursor.getDouble(cursor.getColumnIndex("longitude")), textOf(cursor, "avatar"),
						intOf(cursor, "gender"), intOf(cursor, "duration"), textOf(cursor, "thumburl"),
						textOf(cursor, "giftnote"), longOf(cursor, "seq"), textOf(cursor, "nickname"));
				// The row id, as text, becomes the title; deleteMessage, updateMessageState,
				// getMessageState and compareAndSetState take it back as their id or seq.
				message.setTitle(longOf(cursor, "_id") + "");
				message.setNote(textOf(cursor, "msgkey"));
				messages.add(message);
			}
		} finally {
			cursor.close();
		}
		return messages;
	}

	public synchronized void deleteMessage(String id, long time) {
		// Deletes nothing unless the row's dateline equals time as well as its id matching.
		database().delete(MESSAGES, "_id = ? and dateline = ?", new String[]{id, time + ""});
	}

	public synchronized void deleteMessageByKey(String key) {
		// Removes every row with that key, across all owners.
		database().delete(MESSAGES, "msgkey = ?", new String[]{key});
	}

	/**
	 * Changes the state of every row that shares the key, for every owner.
	 */
	public synchronized void updateSendState(int state, String key) {
		ContentValues values = new ContentValues();
		values.put("state", state);
		database().update(MESSAGES, values, "msgkey = ?", new String[]{key});
	}

	public synchronized void updateMessageState(String seq, int state) {
		ContentValues values = new ContentValues();
		values.put("state", state);
		database().update(MESSAGES, values, "_id = ?", new String[]{seq});
	}

	public synchronized void updateMediaUrls(String key, String url, String thumbUrl) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("thumburl", thumbUrl);
		database().update(MESSAGES, values, "msgkey = ?", new String[]{key});
	}

	/** Messages held back (state 6) while the member limit was reached are let through. */
	public synchronized void clearPendingState(int me) {
		ContentValues values = new ContentValues();
		values.put("state", 3);
		database().update(MESSAGES, values, "owner = ? and state = 6", new String[]{me + ""});
	}

	/**
	 * Covers only messages received from peer (uid = peer); my own messages to peer keep their
	 * flag.
	 */
	public synchronized void markAsRead(int read, int peer, int me) {
		ContentValues values = new ContentValues();
		values.put("isread", read);
		database().update(MESSAGES, values, "owner = ? and uid = ?", new String[]{me + "", peer + ""});
	}

	/** The peer has read what I sent it: my delivered messages (state 3) to peer take the state (1, read). */
	public synchronized void markConversationRead(int state, int peer, int me) {
		ContentValues values = new ContentValues();
		values.put("state", state);
		database().update(MESSAGES, values, "owner = ? and uid = ? and fuid = ? and state = 3",
				new String[]{me + "", me + "", peer + ""});
	}

	public synchronized void markRead(int read, int me, int startUid, int endUid) {
		ContentValues values = new ContentValues();
		values.put("isread", read);
		// Sets isread on every message from senders startUid to endUid. uid has integer affinity,
		// so the bound strings are compared as numbers.
		database().update(MESSAGES, values, "owner = ? and uid between ? and ?",
				new String[]{me + "", startUid + "", endUid + ""});
	}

	public synchronized int getUnreadTotal(int me) {
		// uid != owner leaves out my own messages, which insertMessage already marks as read.
		return count("select count(*) from " + MESSAGES + " where owner = ? and uid != owner and isread = 0",
				new String[]{me + ""});
	}

	public synchronized int getUnreadCount(int me, int peer) {
		return count("select count(*) from " + MESSAGES + " where owner = ? and uid = ? and isread = 0",
				new String[]{me + "", peer + ""});
	}

	/** One row a peer: the last message of the conversation, sent (outgoing) or received. */
	public synchronized void saveConversation(RoomMember member, boolean outgoing) {
		ContentValues values = new ContentValues();
		values.put("owner", member.getFlag());
		values.put("peer", member.getLevel());
		values.put("uid", member.getUid());
		values.put("fuid", member.getTitleId());
		values.put("content", member.getName());
		values.put("type", member.getExperience());
		values.put("state", member.getFans());
		values.put("dateline", member.getJoinTime());
		values.put("avatar", member.getAvatar());
		values.put("gender", member.getCoins());
		values.put("nickname", member.getNickname());
		values.put("relation", member.getGender());
		values.put("official", member.getSessionId());
		values.put("msgkey", member.getRemark());
		values.put("priority", member.getAge());
		values.put("rank", member.getRank());
		// The unique (owner, peer) key makes this replace the whole earlier row for that pair, so
		// the last call wins even if its dateline is older.
		database().insertWithOnConflict(SESSIONS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Each conversation with its unread count (the row's age, the list's badge): unread first, then the newest. */
	public synchronized List<RoomMember> getSessions(int me, int offset, int limit) {
		List<RoomMember> sessions = new ArrayList<RoomMember>();
		// The unread count is worked out for each row from the message table at query time,
		// counting only messages received from that peer.
		Cursor cursor = database().rawQuery("select s.*, (select count(*) from " + MESSAGES + " m where m.owner = s.owner"
				+ " and m.uid = s.peer and m.isread = 0) as unread from " + SESSIONS + " s where owner = ? order by unread desc, dateline desc limit ? offset ?",
				new String[]{me + "", limit + "", offset + ""});
		try {
			while (cursor.moveToNext()) {
				RoomMember member = new RoomMember(intOf(cursor, "uid"), intOf(cursor, "fuid"), textOf(cursor, "content"),
						intOf(cursor, "type"), intOf(cursor, "state"), longOf(cursor, "dateline"), intOf(cursor, "owner"),
						textOf(cursor, "avatar"), intOf(cursor, "gender"), textOf(cursor, "nickname"),
						intOf(cursor, "relation"), intOf(cursor, "peer"));
				member.setSessionId(textOf(cursor, "official"));
				member.setRemark(textOf(cursor, "msgkey"));
				// For example, 3 unread messages from a peer give age 3; the stored priority
				// column is never read back.
				member.setAge(intOf(cursor, "unread"));
				member.setRank(intOf(cursor, "rank"));
				sessions.add(member);
			}
		} finally {
			cursor.close();
		}
		return sessions;
	}

	public synchronized int getSessionCount(int me) {
		return count("select count(*) from " + SESSIONS + " where owner = ?", new String[]{me + ""});
	}

	/** Removes the conversation with peer and its messages. */
	public synchronized void deleteSession(int me, int peer) {
		// The conversation row goes first, then every message exchanged with that peer in either
		// direction.
		SQLiteDatabase database = database();
		database.delete(SESSIONS, "owner = ? and peer = ?", new String[]{me + "", peer + ""});
		database.delete(MESSAGES, "owner = ? and " + PEER_OF + " = cast(? as integer)", new String[]{me + "", peer + ""});
	}

	@Override
	public synchronized int getMessageState(String seq) {
		// count() returns the first column of the first row, so this yields the message's state,
		// or 0 when no row has that id.
		return count("select state from " + MESSAGES + " where _id = ?", new String[]{seq});
	}

	@Override
	public synchronized boolean compareAndSetState(String seq, int oldState, int state) {
		ContentValues values = new ContentValues();
		values.put("state", state);
		// The row changes only while it still holds oldState; the check and the write happen in
		// one statement.
		return database().update(MESSAGES, values, "_id = ? and state = ?", new String[]{seq, oldState + ""}) == 0;
	}

	private int count(String sql, String[] args) {
		Cursor cursor = database().rawQuery(sql, args);
		try {
			// An empty result gives 0.
			return cursor.moveToNext() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	private static int intOf(Cursor cursor, String column) {
		return cursor.getInt(cursor.getColumnIndex(column));
	}

	private static long longOf(Cursor cursor, String column) {
		return cursor.getLong(cursor.getColumnIndex(column));
	}

	private static String textOf(Cursor cursor, String column) {
		return cursor.getString(cursor.getColumnIndex(column));
	}

	private static class ChatDatabase extends SQLiteOpenHelper {

		ChatDatabase(Context context) {
			super(context, "chat.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase database) {
			// Runs once, when chat.db does not exist yet; isread defaults to 0 for rows inserted
			// without it.
			database.execSQL("create table " + MESSAGES + " (_id integer primary key autoincrement, uid integer,"
					+ " fuid integer, content text, type integer, state integer, dateline integer, owner integer,"
					+ " url text, latitude real, longitude real, avatar text, gender integer, duration integer,"
					+ " thumburl text, giftnote text, seq integer, nickname text, msgkey text, isread integer default 0)");
			// unique (owner, peer) gives each user one row per conversation partner, which is the
			// key saveConversation's replace relies on.
			database.execSQL("create table " + SESSIONS + " (owner integer, peer integer, uid integer, fuid integer,"
					+ " content text, type integer, state integer, dateline integer, avatar text, gender integer,"
					+ " nickname text, relation integer, official text, msgkey text, priority integer, rank integer,"
					+ " unique (owner, peer))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		}
	}
}
