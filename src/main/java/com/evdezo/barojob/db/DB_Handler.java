/*
 * Wraps a local SQLite database holding ids of chatting notices and of location and beacon push
 * alarms, plus url-to-file-name download entries. Callers construct it with a Context, call open
 * before any other method, and call close afterwards. Each insert/select pair works on one table,
 * and each id select answers whether a matching row exists. beginTransaction and endTransaction
 * bracket batches of work.
 */
package com.evdezo.barojob.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;

public class DB_Handler {

    Context context;
    private DB_Open mDB_Open;

    /**
     * Raising this above the stored version makes DB_Open.onUpgrade drop and recreate every table,
     * discarding stored rows.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "evdezo.db";

    /**
     * These names are lowercase while DB_Open creates the tables in uppercase; SQLite matches
     * table names without regard to case.
     */
    private String BEACON_PUSHALARM = "beacon_pushalarm";
    private String LOCATION_PUSHALARM = "location_pushalarm";
    private String CHATTING_NOTICE = "chatting_notice";
    private String DOWNLOAD = "download";

    private SQLiteDatabase DB;
    private SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

    public DB_Handler(Context context) {
        this.context = context;
    }

    /**
     * Returns this so calls can be chained, e.g. new DB_Handler(ctx).open().
     */
    public DB_Handler open() throws SQLException {
        mDB_Open = new DB_Open(context, DATABASE_NAME, null, DATABASE_VERSION);
        if (mDB_Open != null) {
            // The helper caches a database only after its own onCreate has run. For a helper just
            // built here the value is null, so getWritableDatabase opens the file, creating or
            // upgrading the tables as needed.
            DB = mDB_Open.getDb();
            if (DB == null)
                try {
                    // A failure is passed on to the caller as SQLException.
                    DB = mDB_Open.getWritableDatabase();
                } catch (Exception e) {
                    SQLException ex = new SQLException(String.valueOf(e));
                    ex.initCause(e);
                    throw ex;
                }
        }

        return this;
    }

    public void close() {
        // DB is only assigned in open, so calling this before open throws NullPointerException.
        DB.close();
    }

    /**
     * dataInsert : 데이터를 삽입하는 함수.
     */

    // 채팅방 알림
    public long insertChattingNotice(long chattingnotice_id) {
        ContentValues values = new ContentValues();
        values.put("chattingnotice_id", chattingnotice_id);

        // insert returns the new row id, or -1 when SQLite rejects the row.
        return DB.insert(CHATTING_NOTICE, null, values);
    }

    // 채팅방 알림 정보 얻기
    public boolean select_ChattingNotice(long id) {
        // Existence check: returns true when at least one row has this chattingnotice_id. The
        // cursor is closed on both paths before returning.
        Cursor cur = DB.query(CHATTING_NOTICE, null, "chattingnotice_id = "
                + id, null, null, null, null);
        if (cur != null) {
            cur.moveToFirst();
        }

        if (cur.getCount() > 0) {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
            return true;
        } else {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
            return false;
        }
    }

    /**
     * url is UNIQUE in the DOWNLOAD table, so at most one row matches. Returns that row's file_nm,
     * or null when the url was never recorded.
     */
    public String select_DownloadFileNm(String url) {
        Cursor cur = DB.query(DOWNLOAD, null, "url = ?", new String[] { url }, null, null,
                null);
        if (cur != null) {
            cur.moveToFirst();
        }
        if (cur.getCount() > 0) {
            if (!cur.isAfterLast()) {
                String file_nm = cur.getString(cur
                        .getColumnIndex("file_nm"));
                if (cur != null && !cur.isClosed()) {
                    cur.close();
                }
                return file_nm;
            }
        } else {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
            return null;
        }
        return null;
    }

    public long insertDownload(String url, String file_nm) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("file_nm", file_nm);
        // Stores epoch milliseconds, overriding the column default of 0. Inserting a url that is
        // already present fails the UNIQUE constraint and returns -1 instead of replacing the row.
        values.put("created_time", System.currentTimeMillis());

        return DB.insert(DOWNLOAD, null, values);
    }

    // 지오펜싱 알림
    public long insertLocationPushAlarm(long pushalarm_id) {
        ContentValues values = new ContentValues();
        values.put("pushalarm_id", pushalarm_id);

        return DB.insert(LOCATION_PUSHALARM, null, values);
    }

    // 지오펜싱 알림 정보 얻기
    public boolean select_LocationPushAlarm(long id) {
        Cursor cur = DB.query(LOCATION_PUSHALARM, null, "pushalarm_id = "
                + id, null, null, null, null);
        if (cur != null) {
            cur.moveToFirst();
        }

        if (cur.getCount() > 0) {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
            return true;
        } else {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
            return false;
        }
    }

    // 비콘 알림
    public long insertBeaconPushAlarm(String uuid, int major, int minor, long pushalarm_id) {
        ContentValues values = new ContentValues();
        values.put("uuid", uuid);
        values.put("major", major);
        values.put("minor", minor);
        values.put("pushalarm_id", pushalarm_id);

        return DB.insert(BEACON_PUSHALARM, null, values);
    }

    // 비콘 알림 정보 얻기
    public boolean select_BeaconPushAlarm(String uuid, int major, int minor, long pushalarm_id) {

        // Matches on all four values, with uuid bound as a parameter. A row inserted earlier with
        // the same uuid, major, minor and pushalarm_id makes this return true.
        Cursor cur = DB.query(BEACON_PUSHALARM, null, "uuid = ? AND " + "major =" + major + " AND " + "minor = " + minor + " AND " + "pushalarm_id = " + pushalarm_id, new String[] { uuid }, null, null, null);
        if (cur != null) {
            cur.moveToFirst();
        }

        if (cur.getCount() > 0) {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
            return true;
        } else {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
            return false;
        }
    }

    /**
     * Calls made between this and endTransaction run in one SQLite transaction on this handle.
     */
    public void beginTransaction() {
        DB.beginTransaction();
    }

    public void endTransaction() {
        // Marking the transaction successful before ending it means endTransaction always commits
        // the work done since beginTransaction; this class has no rollback path.
        DB.setTransactionSuccessful();
        DB.endTransaction();
    }

}
