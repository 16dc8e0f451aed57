/*
 * Defines the SQLite schema as constants: table and column names plus the CREATE, DROP and
 * migration statements that IamaReaderDbHelper runs in onCreate and onUpgrade. Each nested table
 * class implements BaseColumns, so every table's primary key is the inherited _ID column. The
 * Users statements work together during an upgrade. The table is renamed to a backup, recreated,
 * refilled from the backup through the shared COLUMNS list, and then the backup is dropped.
 * DataLoader builds its queries from these same names, so renaming a column here changes both the
 * schema and those queries.
 */
package com.solrimex.iama.db;

import android.provider.BaseColumns;

/**
 * Database contract: table names, columns and SQL statements.
 */
public class RedditData {
    /**
     * Holds only constants and is never instantiated.
     */
    private RedditData() { }

    public static final String TEXT_TYPE = "TEXT";
    /**
     * NOCASE collation compares ASCII letters without regard to case, so lookups by username or
     * author name match regardless of capitalisation.
     */
    public static final String CASE_INSENSITIVE_TEXT = "TEXT COLLATE NOCASE";
    public static final String INTEGER_TYPE = "INTEGER";
    public static final String REAL_TYPE = "REAL";
    public static final String BLOB_TYPE = "BLOB";

    /**
     * Table to store link read history.
     */
    public static abstract class SeenLinks implements BaseColumns {
        public static final String TABLE_NAME = "seen_links";
        public static final String COLUMN_NAME_LAST_SEEN = "last_seen";

        public static final String COLUMN_NAME_FAVORITE = "favorite";

        /**
         * IF EXISTS lets the upgrade drop a table that may be absent without failing.
         */
        public static final String DELETE_TABLE_SQL =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
        public static final String CREATE_TABLE_SQL =
                "CREATE TABLE " + TABLE_NAME +
                        " (" +
                        _ID + " " + INTEGER_TYPE + " PRIMARY KEY, " +
                        COLUMN_NAME_LAST_SEEN + " " + INTEGER_TYPE + ", " +
                        COLUMN_NAME_FAVORITE + " " + INTEGER_TYPE +
                        ")";
    }

    /**
     * Records user info acquired over the lifetime of the app.
     */
    public static abstract class Users implements BaseColumns {
        public static final String TABLE_NAME = "users";
        public static final String COLUMN_USERNAME = "username";
        public static final String COLUMN_LINK_KARMA = "link_karma";
        public static final String COLUMN_COMMENT_KARMA = "comment_karma";
        public static final String COLUMN_NUM_CREDDITS = "num_creddits";
        public static final String COLUMN_HAS_GOLD = "has_gold";

        /**
         * Serves as both the INSERT column list and the SELECT list in the copy below, so each
         * value lands in the same column by position.
         */
        public static final String COLUMNS =
                _ID + ", " + COLUMN_USERNAME + ", " + COLUMN_LINK_KARMA + ", " +
                COLUMN_COMMENT_KARMA + ", " + COLUMN_NUM_CREDDITS + ", " + COLUMN_HAS_GOLD;

        public static final String DELETE_TABLE_SQL =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
        /**
         * Only _ID carries a key constraint; nothing stops two rows from holding the same
         * username.
         */
        public static final String CREATE_TABLE_SQL =
                "CREATE TABLE " + TABLE_NAME +
                        " (" +
                        _ID + " " + INTEGER_TYPE + " PRIMARY KEY, " +
                        COLUMN_USERNAME + " " + CASE_INSENSITIVE_TEXT + ", " +
                        COLUMN_LINK_KARMA + " " + INTEGER_TYPE + ", " +
                        COLUMN_COMMENT_KARMA + " " + INTEGER_TYPE + ", " +
                        COLUMN_NUM_CREDDITS + " " + INTEGER_TYPE + ", " +
                        COLUMN_HAS_GOLD + " " + INTEGER_TYPE +
                        ")";


        // Steps to carry the users table over to the next db version.
        private static final String BACKUP_TABLE_NAME = "users_backup";

        // SQL to pull forward named columns in a backup table.
        public static final String RENAME_FOR_BACKUP_SQL =
                "ALTER TABLE " + TABLE_NAME + " RENAME TO " + BACKUP_TABLE_NAME;
        /**
         * Copies rows back with their original _ID. OR IGNORE skips any row whose insert would
         * break a constraint instead of aborting the upgrade.
         */
        public static final String COPY_FROM_BACKUP_TABLE_SQL =
                "INSERT OR IGNORE INTO " + TABLE_NAME + "(" + COLUMNS + ") select " + COLUMNS +
                        " from " + BACKUP_TABLE_NAME;
        public static final String DELETE_BACKUP_TABLE_SQL =
                "DROP TABLE IF EXISTS " + BACKUP_TABLE_NAME;

    }

    /**
     * Cache of comments posted by the user.
     */
    public static abstract class CommentsCache implements BaseColumns {
        /**
         * Rows are keyed by the comment's numeric id in _ID, and link_id holds the link's id as a
         * decimal integer.
         */
        public static final String TABLE_NAME = "comments_cache";
        public static final String COLUMN_CREATED_UTC = "created_utc";
        public static final String COLUMN_LINK_ID = "link_id";
        public static final String COLUMN_AUTHOR_NAME = "author_name";
        public static final String COLUMN_BODY_HTML = "body_html";
        public static final String COLUMN_GILDED = "gild_count";
        public static final String COLUMN_PARENT_FULLNAME = "parent_fullname";
        public static final String COLUMN_SCORE = "score";
        public static final String COLUMN_SUBREDDIT_NAME = "subreddit_name";

        public static final String DELETE_TABLE_SQL =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
        public static final String CREATE_TABLE_SQL =
                "CREATE TABLE " + TABLE_NAME +
                        " (" +
                        _ID + " " + INTEGER_TYPE + " PRIMARY KEY, " +
                        COLUMN_CREATED_UTC + " " + INTEGER_TYPE + ", " +
                        COLUMN_LINK_ID + " " + INTEGER_TYPE + ", " +
                        COLUMN_AUTHOR_NAME + " " + CASE_INSENSITIVE_TEXT + ", " +
                        COLUMN_BODY_HTML + " " + TEXT_TYPE + ", " +
                        COLUMN_GILDED + " " + INTEGER_TYPE + ", " +
                        COLUMN_PARENT_FULLNAME + " " + TEXT_TYPE + ", " +
                        COLUMN_SCORE + " " + INTEGER_TYPE + "," +
                        COLUMN_SUBREDDIT_NAME + " " + TEXT_TYPE +
                        ")";
    }

    /**
     * Keeps track of a user's ama subscriptions.
     */
    public static abstract class AMASubscriptions implements BaseColumns {
        /**
         * Values of the dirty column; a row inserted without that column defaults to DIRTY.
         */
        public static final int CLEAN = 0;
        public static final int DIRTY = 1;

        public static final String TABLE_NAME = "ama_subscriptions";
        public static final String COLUMN_AMA_ID = "ama_id";
        public static final String COLUMN_DATE_UTC = "date_utc";
        public static final String COLUMN_DIRTY = "dirty";

        public static final String DELETE_TABLE_SQL =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
        /**
         * IF NOT EXISTS is needed because an upgrade from before version 6 runs onCreate, which
         * already creates this table, and the version 7 step then issues this statement again.
         */
        public static final String CREATE_TABLE_SQL =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                        " (" +
                        _ID + " " + INTEGER_TYPE + " PRIMARY KEY, " +
                        COLUMN_AMA_ID + " " + TEXT_TYPE + " NOT NULL, " +
                        COLUMN_DATE_UTC + " " + INTEGER_TYPE + " NOT NULL, " +
                        COLUMN_DIRTY + " " + INTEGER_TYPE + " NOT NULL DEFAULT " + Integer.toString(DIRTY) +
                        ")";

        /**
         * The column order fixes the cursor indexes: 0 is _ID, 1 is ama_id, 2 is date_utc and 3 is
         * dirty.
         */
        public static final String[] PROJECTION = new String[] {
                _ID, COLUMN_AMA_ID, COLUMN_DATE_UTC, COLUMN_DIRTY
        };

    }

}
