/*
 * SQLiteOpenHelper that defines the app's four tables, each with an autoincrement _id and a
 * created_time column defaulting to 0. onCreate builds the tables on first open, and onUpgrade
 * drops them all and rebuilds them, so any version change loses stored data. It also keeps the
 * database passed to onCreate for getDb.
 */
package com.evdezo.barojob.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB_Open extends SQLiteOpenHelper {
    private SQLiteDatabase db;

    public DB_Open(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + "BEACON_PUSHALARM"
                + "( "
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT , "
                + " uuid TEXT , "
                + " major INTEGER , "
                + " minor INTEGER, "
                + " pushalarm_id INTEGER, "
                + " created_time INTEGER DEFAULT 0 "
                + " )");
        db.execSQL("CREATE TABLE " + "LOCATION_PUSHALARM"
                + "( "
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT , "
                + " pushalarm_id INTEGER, "
                + " created_time INTEGER DEFAULT 0 " + " )");
        db.execSQL("CREATE TABLE " + "CHATTING_NOTICE"
                + "( "
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT , "
                + " chattingnotice_id INTEGER, "
                + " created_time INTEGER DEFAULT 0 " + " )");
        // UNIQUE on url lets this table hold only one file name per url.
        db.execSQL("CREATE TABLE " + "DOWNLOAD"
                + "( "
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT , "
                + " url TEXT UNIQUE, "
                + " file_nm TEXT, "
                + " created_time INTEGER DEFAULT 0 " + " )");
        // This is the only assignment, so getDb returns null on a helper whose onCreate has not
        // run, for example when the database file already existed.
        this.db = db;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS "
                + " BEACON_PUSHALARM ");
        db.execSQL("DROP TABLE IF EXISTS "
                + " LOCATION_PUSHALARM ");
        db.execSQL("DROP TABLE IF EXISTS "
                + " CHATTING_NOTICE ");
        db.execSQL("DROP TABLE IF EXISTS "
                + " DOWNLOAD ");
        // Rebuilding through onCreate gives upgraded installs the same schema as new ones.
        onCreate(db);
    }

    public SQLiteDatabase getDb() {
        return db;
    }
}
