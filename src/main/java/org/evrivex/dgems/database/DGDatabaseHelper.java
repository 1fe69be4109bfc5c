/*
 * Creates and upgrades the SQLite schema through SQLiteOpenHelper using the CREATE statements
 * inherited from DGemsTag, and can also open the database file directly by path.
 */
package org.evrivex.dgems.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.evrivex.dgems.util.Const;

public class DGDatabaseHelper extends SQLiteOpenHelper implements DGemsTag {

    /**
     * Constructor
     * 
     * @param context
     * @param name
     * @param factory
     * @param version
     */
    public DGDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, version);
    }

    /**
     * Create the initial database
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_REFLECTION_CREATE);
        db.execSQL(TABLE_KEY_VALUE_CREATE);
    }
    
    /**
     * Every upgrade drops both tables and rebuilds them empty through onCreate, so no rows are
     * carried over.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REFLECTION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_KEY_VALUE);
        onCreate(db);
    }

    /**
     * Opens the dgems database
     * 
     * @throws SQLException
     */
    public SQLiteDatabase openDataBase() throws SQLException {
        // Opens the file directly, not through the helper, so onCreate and onUpgrade do not run
        // for it; DB_PATH and DB_NAME are joined with no separator added.
        String path = Const.DB_PATH + DB_NAME;
        return SQLiteDatabase.openOrCreateDatabase(path, null);
    }

}
