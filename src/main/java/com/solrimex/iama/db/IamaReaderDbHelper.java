package com.solrimex.iama.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IamaReaderDbHelper extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION_COPY_USER_DATA = 6;
    public static final int DATABASE_VERSION_ADD_AMA_SUBSCRIPTIONS = 7;
    public static final int DATABASE_VERSION = DATABASE_VERSION_ADD_AMA_SUBSCRIPTIONS;
    public static final String DATABASE_NAME = "IamaReader";

    // static lock
    private static final Object WRITABLE_LOCK = new Object();

    // Static reference to the one writable database, shared by all helper instances and never
    // closed.
    private static SQLiteDatabase WRITABLE_INSTANCE = null;

    public IamaReaderDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(RedditData.SeenLinks.CREATE_TABLE_SQL);
        sqLiteDatabase.execSQL(RedditData.Users.CREATE_TABLE_SQL);
        sqLiteDatabase.execSQL(RedditData.CommentsCache.CREATE_TABLE_SQL);
        sqLiteDatabase.execSQL(RedditData.AMASubscriptions.CREATE_TABLE_SQL);
    }

    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if (oldVersion < DATABASE_VERSION_COPY_USER_DATA) {
            // Back up the users table, drop the seen links and comments cache, recreate all
            // tables and copy the user rows back.
            sqLiteDatabase.execSQL(RedditData.Users.RENAME_FOR_BACKUP_SQL);
            sqLiteDatabase.execSQL(RedditData.SeenLinks.DELETE_TABLE_SQL);
            sqLiteDatabase.execSQL(RedditData.CommentsCache.DELETE_TABLE_SQL);
            onCreate(sqLiteDatabase);

            sqLiteDatabase.execSQL(RedditData.Users.COPY_FROM_BACKUP_TABLE_SQL);
            sqLiteDatabase.execSQL(RedditData.Users.DELETE_BACKUP_TABLE_SQL);
        }
        if (oldVersion < DATABASE_VERSION_ADD_AMA_SUBSCRIPTIONS) {
            sqLiteDatabase.execSQL(RedditData.AMASubscriptions.CREATE_TABLE_SQL);
        }
    }

    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    // helper to return the one and only writable database.
    @Override
    public SQLiteDatabase getWritableDatabase() {
        if (null == WRITABLE_INSTANCE) {
            synchronized (WRITABLE_LOCK) {
                if (null == WRITABLE_INSTANCE) {
                    WRITABLE_INSTANCE = super.getWritableDatabase();
                }
            }
        }
        return WRITABLE_INSTANCE;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Reads go through the shared writable database.
        return getWritableDatabase();
    }

}
