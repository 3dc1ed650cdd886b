/*
 * Stores and updates chat message rows in the R_message table through a MessageDatabase helper.
 * Every method opens a connection into the shared database field, does its work and closes that
 * connection in a finally block, so no connection stays open between calls. All six methods are
 * synchronized, which stops one call from replacing the shared field while another is still using
 * it. Lookups match the _id column, except hasMessage, which matches _seq. Apart from
 * insertMessage and hasMessage, errors are printed and turned into default results.
 */
package com.alsania.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alsania.domain.FamilyChatMessage;
import com.alsania.ui.ShowSelfApp;

public class MessageDao implements MessageProvider {

    /**
     * One helper per DAO instance, built from the application singleton as its context.
     */
    private MessageDatabase messageDatabase = new MessageDatabase(ShowSelfApp.getInstance());
    /**
     * Package-private; reassigned at the start of each method and closed before it returns.
     */
    SQLiteDatabase database;

    @Override
    public synchronized int getMessageState(String seq) {
        // Stays 0 when no row matches or any exception occurs, so a result of 0 cannot be told
        // apart from a stored state of 0.
        int state = 0;
        String sql = "select state from R_message where _id = ?";
        Cursor cursor = null;
        try {
            database = messageDatabase.getWritableDatabase();
            cursor = database.rawQuery(sql, new String[]{seq});
            // Reads only the first matching row.
            if (cursor.moveToNext()) {
                state = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return state;
    }
    // 插入聊天消息

    public synchronized long insertMessage(FamilyChatMessage message) throws Exception {
        // Unlike the other methods, exceptions reach the caller; the result is the row id returned
        // by SQLiteDatabase.insert, which is -1 when the insert fails.
        try {
            database = messageDatabase.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("type", message.getType());// 信息类型
            values.put("state", message.getState());// 状态
            values.put("message", message.getMessage()); // 信息内容
            values.put("url", message.getUrl()); // URL
            values.put("familyid", message.getFamilyId());// 家族ID
            values.put("uid", message.getUid());// 用户UID
            values.put("dateline", message.getDateline());// 发送时间
            values.put("avatar", message.getAvatar());// 头像
            values.put("audioduration", message.getDuration());// 音频时长
            values.put("thumburl", message.getThumbUrl());// 小图URL
            values.put("username", message.getUsername());// 昵称
            values.put("loginuserid", message.getLoginUserId()); // 登入用户的Uid
            values.put("latitude", message.getLatitude());// 纬度
            // hasMessage finds messages by this _seq column.
            values.put("_seq", message.getSeq());// 唯一标识一条消息
            values.put("sysdateline", message.getSysDateline()); //服务器时间戳
            return database.insert("R_message", null, values);
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }
    /**
     * 修改消息的状态（仅限状态为2或4的消息）
     */

    public synchronized void updateState(String seq, int state) {
        try {
            database = messageDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("state", state);
            // A missing _id or a row in any other state updates zero rows, and nothing reports
            // that; for example, a row with state 3 keeps state 3.
            database.update("R_message", values, "_id = ? and ( state=2 or state = 4 )", new String[]{seq});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * 比较当前数据库中的state和我们认为的是否相同，相同则更新为新状态.
     * @return 未找到匹配的消息时返回true
     */
    @Override
    public synchronized boolean compareAndSetState(String seq, int oldState, int state) {
        // Stays true both when no row matches and when an exception occurs; it becomes false only
        // after a matching row is found.
        boolean flag = true;
        Cursor cursor = null;
        try {
            database = messageDatabase.getWritableDatabase();
            cursor = database.rawQuery("select * from R_message where state = ? and _id = ?", new String[]{oldState + "", seq});
            if (cursor.moveToNext()) {
                flag = false;
                ContentValues values = new ContentValues();
                values.put("state", state);
                //数据库中的state与我们认为的相同时更新状态.
                database.update("R_message", values, "state=? and _id = ?", new String[]{oldState + "", seq});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return flag;
    }

    public synchronized boolean hasMessage(FamilyChatMessage message) {
        String seq = message.getSeq();
        if (TextUtils.isEmpty(seq)) {
            //seq为空时认为没有该消息.
            return false;
        }
        // No try block surrounds opening the database or running the query, so exceptions from
        // either reach the caller.
        database = messageDatabase.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from R_message where _seq = ?", new String[]{seq});
        // The cursor and database are closed before returning.
        try {
            // True if at least one row has this _seq.
            return cursor.moveToNext();
        } finally {
            cursor.close();
            database.close();
        }

    }
}
