/*
 * Holds the shared names for the SQLite database: its file name and version, the reflection and
 * key_value table and column names, the CREATE statements built from them, and four setting keys.
 */
package org.evrivex.dgems.database;

public interface DGemsTag {
    public static final String KEY_MINUTE = "MINUTE";
    public static final String kEY_HOUR = "HOUR";
    public static final String KEY_NOTIFICATION = "notification";
    public static final String KEY_FONT_SIZE = "font_size";

    public static final String DB_NAME = "dgems.db";
    /**
     * SQLiteOpenHelper calls onUpgrade when it is given a version above the one stored in the
     * file, and DGDatabaseHelper's onUpgrade drops and recreates both tables.
     */
    public static final int DB_VERSION = 1;

    public static final String TABLE_REFLECTION = "reflection";
    public static final String COL_TITLE = "title";
    public static final String COL_IMAGE = "image";
    public static final String COL_MESSAGE = "message";
    public static final String COL_SCRIPTURE = "scripture";
    public static final String COL_KEY = "key";
    public static final String COL_GOSPEL_TEXT = "gospel_text";
    public static final String COL_GOSPEL_POINTER_1 = "gospel_pointer_1";
    public static final String COL_GOSPEL_POINTER_2 = "gospel_pointer_2";
    public static final String COL_GOSPEL_POINTER_3 = "gospel_pointer_3";
    public static final String COL_STATUS = "status";
    public static final String COL_DISPLAY_DATE = "display_date";
    public static final String COL_WEEK_DATE = "week_date";
    public static final String COL_NETWORK_DATE = "networkDate";
    public static final String COL_ID = "_id";
    public static final String COL_TIME = "time";

    public static final String TABLE_KEY_VALUE = "key_value";
    public static final String COL_VALUE = "value";

    /**
     * LONG is not a SQLite type keyword, so by SQLite's affinity rules the time column gets
     * NUMERIC affinity, which still stores whole numbers as integers; AUTOINCREMENT keeps _id
     * values from being reused after rows are deleted.
     */
    public static final String TABLE_REFLECTION_CREATE = "CREATE TABLE "
            + TABLE_REFLECTION + " (" + COL_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_TITLE + " TEXT, "
            + COL_TIME + " LONG, " + COL_NETWORK_DATE + " TEXT, " + COL_DISPLAY_DATE
            + " TEXT, " + COL_WEEK_DATE + " TEXT, " + COL_STATUS + " INTEGER, " + COL_IMAGE + " TEXT, "
            + COL_MESSAGE + " TEXT, " + COL_SCRIPTURE + " TEXT, "
            + COL_GOSPEL_TEXT + " TEXT, " + COL_GOSPEL_POINTER_1 + " TEXT, " 
            + COL_GOSPEL_POINTER_2 + " TEXT, "+ COL_GOSPEL_POINTER_3 + " TEXT );";

    /**
     * The key column has no UNIQUE constraint, so nothing in the schema stops one key from
     * appearing in several rows; each value is stored as TEXT.
     */
    public static final String TABLE_KEY_VALUE_CREATE = "CREATE TABLE "
            + TABLE_KEY_VALUE + " (" + COL_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_KEY + " TEXT, "
            + COL_VALUE + " TEXT );";

}
