/*
 * Stores per-user message groups, their action rows, privilege limits, usage counters and
 * quick-reply texts in a local SQLite database reached through DbHelper. A single shared instance
 * comes from getInstance. Each public method that touches the database opens it through a
 * reference count, runs its queries, and releases the count in finally, so concurrent callers
 * share one connection that is closed only when the last one finishes. The database handle lives
 * in a shared field, and the current user is cached at construction and reloaded by some methods.
 * Caught errors are printed or logged rather than rethrown, so callers get defaults such as 0,
 * null, an empty list or true.
 */
package com.alsania.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.alsania.domain.ActionGroup;
import com.alsania.domain.ActionNotice;
import com.alsania.domain.LeftPermissionEntry;
import com.alsania.domain.PackageItem;
import com.alsania.domain.PermissionEntry;
import com.alsania.domain.UserInfo;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.AppLog;
import com.alsania.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FoxMessageDao {
	/**
	 * Shared handle, reassigned by each method from openDatabase; it stays usable while openCount
	 * is above zero.
	 */
	SQLiteDatabase database;
	private static FoxMessageDao instance;
	/**
	 * Number of callers currently between openDatabase and closeDatabase; the connection is
	 * fetched when this goes from 0 to 1 and closed when it returns to 0.
	 */
	private AtomicInteger openCount = new AtomicInteger();
	private DbHelper dbHelper = new DbHelper(ShowSelfApp.getInstance().getApplicationContext());
	/**
	 * Current user, loaded at construction; saveVipInfos and clearVipLimitInfo reload it, and
	 * getChatReplay reads whatever was last loaded.
	 */
	private UserInfo userInfo;
	
	private FoxMessageDao() {
		userInfo = PreferenceUtils.loadUser(ShowSelfApp.getInstance().getApplicationContext());
	}
	
	/**
	 * Lazily creates the single instance, checking again inside the class lock so two threads that
	 * both pass the first null check still build only one.
	 */
	public static FoxMessageDao getInstance() {
		if (instance == null) {
			synchronized (FoxMessageDao.class) {
				if (instance == null)
					instance = new FoxMessageDao();
			}
		}
		return instance;
	}
	
	/**
	 * Synchronized together with closeDatabase so the count change and the open or close happen as
	 * one step; for example, two overlapping calls see counts 1 and 2, and only the first fetches
	 * the writable database.
	 */
	private synchronized SQLiteDatabase openDatabase() {
		if (openCount.incrementAndGet() == 1) {
			database = dbHelper.getWritableDatabase();
		}
		return database;
	}
	
	/**
	 * Must be paired with one earlier openDatabase; the connection closes only when the last
	 * holder releases it, so an extra call would close it under other callers.
	 */
	private synchronized void closeDatabase() {
		if (openCount.decrementAndGet() == 0) {
			database.close();
		}
	}
	
	/**
	 * Returns the number of stored groups for uid, or 0 when there is no row or the query fails.
	 */
	public int countFoxMessages(int uid) {
		int result = 0;
		Cursor cursor = null;
		try {
			database = openDatabase();
			cursor = database.rawQuery("select count(*) from foxmessage where uid = ?", new String[]{ uid + "" });
			if (cursor.moveToNext())
				result = cursor.getInt(0);
		} catch (SQLException e) {
			AppLog.logInfo("FoxMessageDao", "addFoxMessage()--error");
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (database != null)
				closeDatabase();
		}
		return result;
	}

	/** 保存狐狸消息
	 * @param foxMessage
	 * @param maxCount 最多保存多少条狐狸消息
	 */
	public void saveFoxMessage(int uid, ActionGroup foxMessage, int maxCount) {
		// Stores one group and its actions for uid, then trims the oldest group once the user
		// holds more than maxCount. The group's title is written as foxid and its description as
		// foximage, which getAllFoxMessages reads back the same way.
		Cursor cursor = null;
		try {
			database = openDatabase();
			// Only the first action's subtype decides whether the whole group is skipped, so the
			// group needs at least one action; returning here still runs finally and releases the
			// open count.
			if("27".equals(foxMessage.getActions().get(0).getActionSubType())||"34".equals(foxMessage.getActions().get(0).getActionSubType())){ //子类型为27或34的消息不保存
				return;
			}
			database.execSQL("insert into foxmessage (uid,foxid,foximage) values (?,?,?)",
					new String[]{uid + "", foxMessage.getTitle(),
							foxMessage.getDescription()});
			List<ActionNotice> actions = foxMessage.getActions();
			if (actions != null && actions.size() > 0) {
				for (int i = 0; i < actions.size(); i++) {
					ActionNotice a = actions.get(i);
					// Each action row repeats uid and the group's foxid, which is how
					// getAllFoxMessages and the deletes find it again; all values are bound as
					// strings.
					database.execSQL("insert into action (uid,foxid,action_type,action_sub_type,content,first_button," +
							"fuid,avatar,nickname,act_id,act_title,act_rule,act_status,pid,bigurl,praise_num," +
							"comment_num,is_prise,gender) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", 
							new String[]{uid + "", foxMessage.getTitle(), a.getActionType(), 
							a.getActionSubType(), a.getContent(), a.getFirstButton(),
							a.getFuid(), a.getAvatar(), a.getNickname(),
							a.getActId(), a.getActTitle(), a.getActRule(),
							a.getActStatus(), a.getPid(), a.getBigurl(), 
							a.getPraiseNum(), a.getCommentNum(), a.getIsPrise(), a.getGender()});
				}
			}
			
			// Counting after the insert means the new group is included: with maxCount 20 and 20
			// already stored, the count becomes 21 and the oldest is removed.
			cursor = database.rawQuery("select count(*) from foxmessage where uid = ?", new String[]{ uid + "" });
			int count = 0;
			if (cursor.moveToNext())
				count = cursor.getInt(0);
			cursor.close();
			// At most one group is removed per save: with maxCount 20 and 22 stored, the insert
			// makes 23 and the trim leaves 22.
			if (count > maxCount) {
				cursor = database.rawQuery("SELECT foxid from foxmessage WHERE uid = ? ORDER BY foxid asc limit 1", 
						new String[]{ uid + "" });
				if (cursor.moveToNext()) {
					int foxId = cursor.getInt(0);
					// Both the group row and its action rows are deleted for that foxid, so no
					// action rows are left without their group.
					database.execSQL("DELETE from foxmessage where foxid = ? and uid = ?", new Integer[] {foxId, uid} );
					database.execSQL("DELETE from action where foxid = ? and uid = ?", new Integer[] {foxId, uid} );
				}
			}
			
		} catch (SQLException e) {
			AppLog.logInfo("FoxMessageDao", "addFoxMessage()--error");
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (database != null)
				closeDatabase();
		}
	}
	
	/**
	 * Returns the highest foxid stored for uid, or 0 when the user has none or the query fails.
	 */
	public int getLastFoxMessageId(int uid) {
		Cursor cursor = null;
		int id = 0;
		try {
			database = openDatabase();
			cursor = database.rawQuery("SELECT foxid from foxmessage where uid = ? ORDER BY foxid desc limit 1", new String[]{ uid + "" });
			if (cursor.moveToNext()) {
				id = cursor.getInt(0);
			}
			
		} catch (SQLException e) {
			AppLog.logInfo("FoxMessageDao", "getLastFoxMessageId--error");
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (database != null)
				closeDatabase();
		}
		return id;
		
	}
	//保存用户持有的特权列表
	public void saveVipInfos(List<PermissionEntry> vipInfos) {
		Cursor cursor = null;
		try {
			database = openDatabase();
			// Reloads the current user, so a later change of user is seen by this method.
			userInfo = PreferenceUtils.loadUser(ShowSelfApp.getInstance().getApplicationContext());
			// The count only tells whether this user has any row yet; with none, every entry skips
			// the update and is inserted directly.
			cursor = database.rawQuery("SELECT count(*) from vipinfo where uid = ?", new String[]{ userInfo.getUserId() + "" });
			int count = 0;
			if (cursor.moveToNext())
				count = cursor.getInt(0);
			for (int i = 0; i < vipInfos.size(); i++) {
				// If the user already has any vipinfo row, each entry is updated first; an entry
				// whose type is not yet stored matches no row and is inserted instead.
				int updated = 0;
				if (count > 0) {
					ContentValues values = new ContentValues();
					values.put("num", vipInfos.get(i).getNum());
					updated = database.update("vipinfo", values, "uid= ? and type = ?", new String[]{userInfo.getUserId() + "" , vipInfos.get(i).getType()});
				}
				if (updated == 0)
					database.execSQL("insert into vipinfo (uid, type, num) values (?,?,?)",
					new String[]{userInfo.getUserId() + "", vipInfos.get(i).getType(), vipInfos.get(i).getNum() + ""});
			}
		} catch (Exception e) {
			// Any exception, including one from a null list, ends the loop early; entries already
			// written stay written.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				closeDatabase();
			}
		}
	}
	
	/**
	 * Builds groups newest first, by descending foxid, each holding the action rows that share its
	 * foxid and uid; after an error the list keeps the groups completed so far.
	 */
	public List<ActionGroup> getAllFoxMessages(int uid) {
		List<ActionGroup> foxMessages = new ArrayList<ActionGroup>();
		ActionGroup foxMessage = null;
		Cursor cursor = null, cursor2 = null;
		try {
			database = openDatabase();
			cursor = database.rawQuery("select * from foxmessage where uid = ? order by foxid desc", new String[]{ uid + "" });
			while (cursor.moveToNext()) {
				foxMessage = new ActionGroup();
				String foxId = cursor.getString(cursor.getColumnIndex("foxid"));
				String foxImage = cursor.getString(cursor.getColumnIndex("foximage"));
				foxMessage.setTitle(foxId);
				foxMessage.setDescription(foxImage);
				// A fresh action cursor is opened for each group; the previous one is closed
				// here, and the last one is closed in finally.
				if (cursor2 != null)
					cursor2.close();
				cursor2 = database.rawQuery("select * from action where foxid = ? and uid = ?", new String[]{ foxId, uid + "" });
				// 查询该狐狸消息的所有行为类型，并组装成foxmessage对象 
				List<ActionNotice> foxActions = new ArrayList<ActionNotice>();
				// Columns are looked up by name, so the action table's column order does not
				// matter here.
				while (cursor2.moveToNext()) {
					ActionNotice action = new ActionNotice();
					action.setActionType(cursor2.getString(cursor2.getColumnIndex("action_type")));
					action.setActionSubType(cursor2.getString(cursor2.getColumnIndex("action_sub_type")));
					action.setContent(cursor2.getString(cursor2.getColumnIndex("content")));
					action.setFirstButton(cursor2.getString(cursor2.getColumnIndex("first_button")));
					action.setFuid(cursor2.getString(cursor2.getColumnIndex("fuid")));
					action.setAvatar(cursor2.getString(cursor2.getColumnIndex("avatar")));
					action.setNickname(cursor2.getString(cursor2.getColumnIndex("nickname")));
					action.setActId(cursor2.getString(cursor2.getColumnIndex("act_id")));
					action.setActTitle(cursor2.getString(cursor2.getColumnIndex("act_title")));
					action.setActRule(cursor2.getString(cursor2.getColumnIndex("act_rule")));
					action.setActStatus(cursor2.getString(cursor2.getColumnIndex("act_status")));
					action.setPid(cursor2.getString(cursor2.getColumnIndex("pid")));
					action.setBigurl(cursor2.getString(cursor2.getColumnIndex("bigurl")));
					action.setPraiseNum(cursor2.getString(cursor2.getColumnIndex("praise_num")));
					action.setCommentNum(cursor2.getString(cursor2.getColumnIndex("comment_num")));
					action.setIsPrise(cursor2.getString(cursor2.getColumnIndex("is_prise")));
					action.setGender(cursor2.getString(cursor2.getColumnIndex("gender")));
					foxActions.add(action);
				}
				foxMessage.setActions(foxActions);
				foxMessages.add(foxMessage);
			}
		} catch (Exception e) {
			AppLog.logInfo("FoxMessageDao", "getAllFoxMessages()--error");
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (cursor2 != null)
				cursor2.close();
			if (database != null)
				closeDatabase();
		}
		
		return foxMessages;
	}
	
	/**  根据foxid删除狐狸消息  */
	public void deleteFoxMessageById(String foxId, int uid) {
		// A null or empty foxId does nothing, and the database is not opened.
		if (foxId != null && !"".equals(foxId)) {
			try {
				database = openDatabase();
				database.execSQL("delete from foxmessage where foxid = ? and uid = ?", new String[] { foxId , uid +""});
				database.execSQL("delete from action where foxid = ? and uid = ?", new String[] { foxId ,uid +""});
				
			} catch (SQLException e) {
				AppLog.logInfo("FoxMessageDao", "deleteFoxMessageById--error");
				e.printStackTrace();
			} finally {
				if (database != null)
					closeDatabase();
			}
		}
	}
	
	/**  清空所有狐狸消息  */
	public void deleteAllFoxMessages() {
		try {
			database = openDatabase();
			// Clears five tables for all users, not just the message and action tables: privilege
			// rows, usage counters and propguide are emptied too.
			database.execSQL("delete from foxmessage");
			database.execSQL("delete from action");
			database.execSQL("delete from vipinfo");
			database.execSQL("delete from vipnuminfo");
			database.execSQL("delete from propguide");
		} catch (SQLException e) {
			AppLog.logInfo("FoxMessageDao", "deleteAllFoxMessages--error");
			e.printStackTrace();
		} finally {
			if (database != null)
				closeDatabase();
		}
	}
	
	/**  清空当前用户的特权次数记录  */
	public void clearVipLimitInfo() {
		try {
			database = openDatabase();
			// The user is reloaded so the delete targets whoever PreferenceUtils holds now; every
			// row with that user as auid is removed, whatever its buid or type.
			userInfo = PreferenceUtils.loadUser(ShowSelfApp.getInstance().getApplicationContext());
			database.execSQL("delete from vipnuminfo where auid = ?", new Object[] { userInfo.getUserId() + "" });
		} catch (SQLException e) {
			AppLog.logInfo("FoxMessageDao", "clearVipLimitInfo--error");
			e.printStackTrace();
		} finally {
			if (database != null)
				closeDatabase();
		}
	}
	
	//保存折扣和免费次数数据
	public void saveVipNumInfos(List<LeftPermissionEntry> numinfos) {
		Cursor cursor = null;
		try {
			database = openDatabase();
			// Upserts each entry keyed by auid, buid and type, writing syntype 0 in both branches;
			// incrementVipNum writes 1 instead, and getVipNumInfoList returns only rows with
			// syntype 1.
			Iterator<LeftPermissionEntry> it = numinfos.iterator();
			for(LeftPermissionEntry numinfo;it.hasNext();){
				numinfo = it.next();
				cursor = database.rawQuery("SELECT * from vipnuminfo where auid = ? and buid = ? and type = ?", new String[]{numinfo.getAuid(),
						numinfo.getBuid(), numinfo.getType()});
				if(cursor != null){
					if(cursor.moveToNext()){
						ContentValues values = new ContentValues();
						values.put("num", numinfo.getNum());
						values.put("syntype","0");
						database.update("vipnuminfo", values, "auid= ? and buid = ? and type = ?", new String[]{numinfo.getAuid(),
								numinfo.getBuid(), numinfo.getType()});
					}else{
						database.execSQL("insert into vipnuminfo (auid, buid, type, num, syntype) values (?,?,?,?,?)",
								new String[]{numinfo.getAuid(), numinfo.getBuid(), numinfo.getType(), numinfo.getNum()+"", "0"});
					}
					// Each lookup cursor is closed before the next entry reuses the variable; the
					// finally block only closes one left open by an exception.
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (database != null) {
				closeDatabase();
			}
		}
	}
	
	
	/**
	 * Adds one use for (auid, buid, type) and marks the row syntype 1: a missing row is inserted
	 * with num 1, and a row with num 3 becomes 4.
	 */
	public void incrementVipNum(int auid, int buid, String type) {
		Cursor cursor = null;
		try {
			database = openDatabase();
			cursor = database.rawQuery("SELECT * from vipnuminfo where auid = ? and buid = ? and type = ?", new String[]{auid + "",
					buid + "", type});
			if(cursor != null){
				if(cursor.moveToFirst()){
					database.execSQL("update vipnuminfo set num = num + 1, syntype = 1 where auid = ? and buid = ? and type = ?", 
							new String[]{auid + "",buid + "", type});
				}else{
					database.execSQL("insert into vipnuminfo (auid, buid, type, num, syntype) values (?,?,?,?,?)", 
							new String[]{auid +"",buid + "", type, 1 + "", "1"});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor != null)
				cursor.close();
			if(database != null)
				closeDatabase();
		}
		
	}
	
	/**
	 * Returns the rows for auid marked syntype 1, leaving out every type the user holds with num
	 * -1 in vipinfo.
	 */
	public List<LeftPermissionEntry> getVipNumInfoList(int auid) {
		List<LeftPermissionEntry> numinfos = new ArrayList<LeftPermissionEntry>();
		Cursor cursor = null;
		try {
			database = openDatabase();
			//先过滤掉无限次的特权
			String buf = "";
			String sql = "select type from vipinfo where num = -1 and uid = '" + auid + "'";
			cursor = database.rawQuery(sql, null);
			// Each such type adds a filter; with types 3 and 5 at num -1, buf becomes " and type
			// != '3' and type != '5'", which is appended to the next query.
			while (cursor.moveToNext()) {
				buf += " and type != '" + cursor.getInt(0) + "'";
			}
			cursor.close();
			sql = "select * from vipnuminfo where syntype = '1' and auid = '" + auid + "'";
			sql += buf;
			cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				// Columns are read by position 1 to 5, so this depends on the vipnuminfo table
				// placing the values in the constructor's argument order, with column 0 unused.
				numinfos.add(new LeftPermissionEntry(cursor.getString(1), cursor.getString(2), cursor.getString(3),
						cursor.getInt(4), cursor.getString(5)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			if (database != null) {
				closeDatabase();
			}
		}
		return numinfos;
	}
	
	
	/**
	 * Returns whether auid may still use privilege type against buid: true when vipinfo has no row
	 * for the type, when the limit is -1, when no usage row exists, or when the used count is
	 * below the limit; a caught exception also yields true.
	 */
	public boolean checkVipNumLimit(String type, int auid, int buid) {
		Cursor cursor = null;
		Cursor cursor2 = null;
		try {
			database = openDatabase();
			String sql = "select num from vipinfo where type = ? and uid = ?";
			cursor = database.rawQuery(sql, new String[] { type + "", auid + "" });
			int vipnumLimit = -1;
			int currentNum = -1;
			if(cursor.moveToFirst()){
				vipnumLimit = cursor.getInt(0);
				cursor.close();
				if(vipnumLimit == -1)
					return true;
				if(vipnumLimit != -1){
					sql = "select num from vipnuminfo where type = ? and auid = ? and buid = ?";
					cursor2 = database.rawQuery(sql, new String[] { type + "", auid + "", buid + "" });
					// With no usage row, currentNum stays -1, which is below any stored limit of 0
					// or more, so the check passes.
					if(cursor2.moveToFirst()){
						currentNum = cursor2.getInt(0);
						cursor2.close();
					}
				}
				
			}else{
				cursor.close();
				return true;
			}
			// For example, a limit of 3 with 2 uses returns true, and with 3 uses returns false.
			if(currentNum < vipnumLimit)
				return true;
			else 
				return false;
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null && !cursor.isClosed())
				cursor.close();
			if(cursor2 != null && !cursor2.isClosed())
				cursor2.close();
			if (database != null)
				closeDatabase();
		}
		return true;
	}
	
	/**
	 * Same pattern as checkVipNumLimit, but the limit is the user's vipinfo type 1 value and the
	 * usage is the sum of num over all type 2 counter rows for auid, across every buid.
	 */
	public boolean checkVipTypeLimit(int auid) {
		Cursor cursor = null;
		Cursor cursor2 = null;
		try {
			database = openDatabase();
			String sql = "select num from vipinfo where type = '1' and uid = '" + auid + "'";
			cursor = database.rawQuery(sql, null);
			int vipnumLimit = -1;
			int currentNum = -1;
			if(cursor.moveToFirst()){
				vipnumLimit = cursor.getInt(0);
				cursor.close();
				if(vipnumLimit == -1)
					return true;
				if(vipnumLimit != -1){
					// With a limit of 5 and type 2 rows holding 2 and 3 for different buids, the
					// sum is 5 and the method returns false.
					sql = "select sum(num) from vipnuminfo where type = '2' and auid = '" + auid + "'";
					cursor2 = database.rawQuery(sql, null);
					if(cursor2.moveToFirst()){
						currentNum = cursor2.getInt(0);
						cursor2.close();
					}
				}
				
			}else{
				cursor.close();
				return true;
			}
			if(currentNum < vipnumLimit)
				return true;
			else 
				return false;
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null && !cursor.isClosed())
				cursor.close();
			if(cursor2 != null && !cursor2.isClosed())
				cursor2.close();
			if (database != null)
				closeDatabase();
		}
		return true;
	}
	
	/**
	 * 获取用户VIP特权的类别  1：VIP特权，2：尊贵VIP特权，其它；
	 * @return 
	 */
	public int getVipPrivilegeType(int auid) {
		// Maps the user's vipinfo type 6 value: num 0 gives 1, any other stored num gives 2, and a
		// missing row or a caught exception also gives 2.
		Cursor cursor = null;
		try {
			database = openDatabase();
			String sql = "select num from vipinfo where type = 6 and uid = '" + auid + "'";
			cursor = database.rawQuery(sql, null);
			int num = -1;
			if(cursor.moveToFirst()){
				num = cursor.getInt(0);
				cursor.close();
				if(num == 0){//VIP
					return 1;
				}else{//尊贵VIP
					return 2;
				}
			}else
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null && !cursor.isClosed())
				cursor.close();
			if (database != null)
				closeDatabase();
		}
		return 2;//默认为尊贵VIP
	}
	
	//保存快捷回复列表
	public void saveQuickReplays(List<PackageItem> replays) {
		// Upserts each reply by id: an existing row has all its other columns overwritten,
		// otherwise a new row is inserted. A caught SQLException stops the remaining replies.
		Cursor cursor = null;
		try {
			database = openDatabase();
			for (PackageItem replay : replays) {
				cursor = database.rawQuery("select * from chatreplay where id = ?", new String[] { replay.getId() + "" });
				if (cursor.moveToNext()) {
					database.execSQL("update chatreplay set type = ?,subtype = ?,gender = ?,key = ?,content = ? where id = ?",
							new String[] { replay.getType() + "", replay.getSubtype() + "", replay.getGender() + "", replay.getKey(),
									replay.getContent(), replay.getId() + "" });
				} else {
					database.execSQL("insert into chatreplay (id,type,subtype,gender,key,content) values (?,?,?,?,?,?)", new String[] {
							replay.getId() + "", replay.getType() + "", replay.getSubtype() + "", replay.getGender() + "",
							replay.getKey(), replay.getContent() });
				}
				if (cursor != null && !cursor.isClosed()) 
					cursor.close();
			}
		} catch (SQLException e) {
			AppLog.logInfo("FoxMessageDao", "insertQuickReplayContent()--error");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) 
				cursor.close();
			if (database != null)
				closeDatabase();
		}
	}
	
	
	/**
	 * 获取特权提示语（type固定为100）
	 * @param key 提示语对应的键
	 * @param subtype 提示语子类别，为1时按当前用户性别查询
	 * @return 对应的提示语内容
	 */
	public String getChatReplay(int key, int subtype) {
		Cursor cursor = null;
		String content = null;
		try{
			database = openDatabase();
			// Subtype 1 adds a gender filter from the cached userInfo, so the result follows the
			// user loaded at construction or at the last reload; only the first matching row is
			// used, and null means no match.
			if(subtype == 1){//按当前用户性别查询
				cursor = database.rawQuery("select * from chatreplay where type = 100 and subtype = ? and key = ? and gender = ?", 
						new String[] { subtype + "", key + "", userInfo.getGender() + "" });
			}else{
				cursor = database.rawQuery("select * from chatreplay where type = 100 and subtype = ? and key = ?", 
						new String[] { subtype + "", key + "" });
			}
			if (cursor.moveToNext()) {
				content = cursor.getString(cursor.getColumnIndex("content"));
			}
		}  catch (SQLException e) {
			AppLog.logInfo("FoxMessageDao", "getVipInfo()--error");
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (database != null)
				closeDatabase();
		}
		return content;
	}
	
	/**
	 * 获取聊天特权提示语
	 * @param type 特权提示语类别
	 * @param subtype 子类别
	 * @param gender 性别标识
	 * @param key 对应的键
	 * @return 对应的特权提示语文案
	 */
	public String getPrivilegePrompt(int type, int subtype, int gender, String key) {
		Cursor cursor = null;
		String privilegePrompt = null;
		try {
			database = openDatabase();
			// All four values are bound as strings; the method returns the first matching content,
			// or null when nothing matches or the query fails.
			cursor = database.rawQuery("select * from chatreplay where type = ? and subtype = ? and gender = ? and key = ?",
					new String[] { type + "", subtype + "", gender + "", key });
			if (cursor.moveToNext()) {
				privilegePrompt = cursor.getString(cursor.getColumnIndex("content"));
			}
		} catch (SQLException e) {
			AppLog.logInfo("FoxMessageDao", "privilegePrompt()--error");
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (database != null)
				closeDatabase();
		}
		return privilegePrompt;
	}
	
	/**
	 * @desc 根据type和key获取快捷回复内容
	 * @param type 快捷回复类别
	 * @param key 快捷回复对应的键
	 * @return 对应的快捷回复内容
	 */
	public String getReplyContent(int type, String key) {
		// type is an int, so it is placed in the SQL text directly while key is bound; unlike the
		// other lookups, this returns an empty string rather than null when nothing matches.
		String sql = "SELECT content FROM chatreplay WHERE type = " + type + " and key = ?";
        Cursor cursor = null;
        String content = "";
        try {
            database = openDatabase();
            cursor = database.rawQuery(sql, new String[]{key});
            if (cursor.moveToNext()) {
                content = cursor.getString(0);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                closeDatabase();
            }
        }
        return content;
	}

}
