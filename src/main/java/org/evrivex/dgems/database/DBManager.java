/*
 * Keeps the app's SQLite database, opened once and shared through static fields, along with
 * in-memory font size and reminder settings. init must run first: it opens the database, loads the
 * font size and logs the stored reflection count. Reflections are looked up by their network date
 * string. On a miss they are fetched through NetworkManager, and a good result is saved on a
 * background task that then deletes rows older than the last week date. Settings live in a
 * key_value table and are written back on background tasks only when a save method is called.
 */
package org.evrivex.dgems.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import org.evrivex.dgems.data.DGNotification;
import org.evrivex.dgems.data.Reflection;
import org.evrivex.dgems.data.WeekDate;
import org.evrivex.dgems.network.NetTag;
import org.evrivex.dgems.network.NetworkManager;
import org.evrivex.dgems.util.Const;
import org.evrivex.dgems.util.Util;

public class DBManager implements DGemsTag {

	/*------------------------------------------------------------------*/
	// Variable Declarations
	/*------------------------------------------------------------------*/
	Context mContext;
	/**
	 * Static, so every caller shares one helper and one database handle across the process.
	 */
	private static DGDatabaseHelper mDbHelper;
	private static SQLiteDatabase mDb;

	/**
	 * Loaded lazily by getDGNotification and null until then.
	 */
	private DGNotification dgNotification;
	private int mFontSize;
	Util mUtil = Util.getInstance();
	NetworkManager mNetworkManager = NetworkManager.getInstance();

	/**
	 * Created eagerly when the class loads; getInstance makes a new one only if this field is
	 * null.
	 */
	static DBManager _instance = new DBManager();
	public static DBManager getInstance() {
		if (_instance == null) {
			_instance = new DBManager();
		}
		return _instance;
	}
	private DBManager() { }
	
	/**
	 * SplashActivity calls this on a worker thread before the main activity starts. The steps run
	 * in this order because initUserSettings reads the key_value table and needs the database open
	 * first.
	 */
	public void init(Context context) {
		mContext = context;
		//Set the db path
		Const.DB_PATH = mContext.getFilesDir().getPath() + mContext.getPackageName() + "/databases/";
		
		openDatabase(context);
		initUserSettings(context);
		initDate();

		getReflectionCount(context);
	}

	/**
	 * Only a null handle triggers opening. Every path also records the latest context, which the
	 * background tasks read through mContext.
	 */
	private void openIfCloseDatabase(Context context) {
		mContext = context;
		if (mDb == null) {
			openDatabase(context);
		}
	}
	
	private void openDatabase(Context context) {
		mContext = context;
		if (mDb !=null && mDb.isOpen()) {
			return;
		}
		
		Util.getInstance().log("DG", "Opening DB");
		//Open a database (Create if not already present)
		if (mDbHelper == null) {
			mDbHelper = new DGDatabaseHelper(mContext, "dgems.db", null, DB_VERSION);
		}
		
		try {
			// An SQLException from getWritableDatabase is rethrown, so init fails rather than
			// carrying on with no handle.
			mDb = mDbHelper.getWritableDatabase();
			Util.getInstance().log("DG", "Open Databse successfull");
		} catch (SQLException sqle) {
			throw sqle;
		}
	}
	
	/**
	 * A missing value comes back null and fails parseInt, as any non-number does. In that case the
	 * default is kept and written back, so the next start finds a stored value.
	 */
	private void initUserSettings(Context context) {
		//Font Settings
		String fontSize = getDbKeyValue(context, "font_size");
		try {
			this.mFontSize = Integer.parseInt(fontSize);
		} catch (Exception e){
			this.mFontSize = Const.DEFAULT_FONT_SIZE;
			new SaveFontSizeTask().execute(context);
		}
	}
	
	/**
	 * Parses the stored value back into set, hour and minute. An empty or missing value gives
	 * Const.FALSE and Const.UNDEFINED. A value with too few parts or a non-number keeps the fields
	 * parsed so far and leaves the rest at zero, because the object is created before parsing.
	 */
	private void populateDGNotification(Context context) {
		String sNotification = getDbKeyValue(context, "notification");
		try {
			this.dgNotification = new DGNotification();
			if (sNotification != null && sNotification.trim().length() > 0) {
				String[] sValues = sNotification.split(Const.PARAM_COLON);
				this.dgNotification.set = Integer.parseInt(sValues[0]);
				this.dgNotification.hour = Integer.parseInt(sValues[1]);
				this.dgNotification.minute = Integer.parseInt(sValues[2]);			
			} else {
				dgNotification.set = Const.FALSE;
				dgNotification.hour = Const.UNDEFINED;
				dgNotification.minute = Const.UNDEFINED;
			}
		} catch (Exception e) {
			//Do nothing
		}
		mUtil.log("DG", "init DGNotif: " + this.dgNotification.toString());
	}
	
	private void initDate() {
		mUtil.initTodaysDate();
	}

	/******************************************************************************
	 *
	 * Get Reflection
	 * 
	 ******************************************************************************/
	public Reflection getReflection(Context context) {
		// Builds the keys for the current date held by Util, which initDate set up.
		WeekDate weekDate = new WeekDate();
		weekDate.nDate =  mUtil.getDate();	
		weekDate.networkDate = mUtil.getReflectionNetworkDate();
		weekDate.displayDate = mUtil.getReflectionDisplayDate();
		weekDate.weekDate = mUtil.getWeekDisplayDate();
		return getReflection(context, weekDate);
	}

	public Reflection getReflection(Context context, WeekDate weekDate) {
		Util.getInstance().log("DG", "Get Reflection for date: " + weekDate.networkDate); 
		return getReflection(context, weekDate.nDate,weekDate.networkDate,weekDate.displayDate,weekDate.weekDate);
	}

	/**
	 * The lookup uses sDate alone; the other arguments only fill a new Reflection when the
	 * database has none. The result is returned at once even if the network call failed or the
	 * save is still pending, so callers read status to tell the cases apart.
	 */
	public Reflection getReflection(Context context, long nDate,String sDate,String sDisplayDate, String sWeekDate) {
		Util.getInstance().log("DG", "Get Reflection from DB");
		Reflection reflection = getReflectionFromDB(context, sDate);
		if (reflection == null) {
			Util.getInstance().log("DG", "Get Reflection from NETWORK");
			reflection = new Reflection();
			reflection.nDate = nDate;
			reflection.networkDate = sDate;
			reflection.displayDate = sDisplayDate;
			reflection.weekDate = sWeekDate;
			mNetworkManager.getReflection(reflection);
			// Only a successful fetch is stored. A failed one is returned but not cached, so the
			// next call tries the network again.
			if (reflection.status == NetTag.STATUS_OK) {
				//Save to DB
				Util.getInstance().log("DG", "Saving Reflection To DB");
				new SaveReflectionTask().execute(reflection);
			}
		}
		return reflection;
	}

	private Reflection getReflectionFromDB(Context context, String sDate) {
		Reflection reflection = null;
		
		Cursor cursor = getReflectionCursor(context, sDate);
		// A null cursor, from a failed query or a missing database, counts as a miss, so the
		// caller falls back to the network.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			reflection = new Reflection();
			getReflection(cursor, reflection);
		}
        if(cursor != null){
            cursor.close();
        }
		return reflection;
	}

	/**
	 * Returns null when the database is unavailable or the query throws, including out of memory,
	 * where only a garbage collection is requested.
	 */
	private Cursor getReflectionCursor(Context context, String sDate) {
		Cursor cursor = null;
		
		openIfCloseDatabase(context);
		if (mDb != null) {
			try {
				String[] sID = new String[] {sDate};
				cursor = mDb.rawQuery("SELECT * FROM reflection WHERE networkDate=? LIMIT 1", sID);
			} catch (Exception sqle) {
				sqle.printStackTrace();
			} catch (OutOfMemoryError ome) {
				System.gc();
			}
		}
		
		return cursor;
	}

	private void getReflectionCount(Context context) {
		openIfCloseDatabase(context);
		if (mDb != null) {
			try {
				Cursor cursor = mDb.rawQuery("SELECT * FROM reflection", null);
				if (cursor != null && cursor.getCount() > 0) {
					mUtil.log("DG", "Reflection record count: " + cursor.getCount());
				}
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception sqle) {
				sqle.printStackTrace();
			} catch (OutOfMemoryError ome) {
				System.gc();
			}
		}
	}
	
	/**
	 * Copies each column by name into its matching field. The cursor must already sit on a row,
	 * which getReflectionFromDB ensures by moving to the first.
	 */
	private void getReflection(Cursor cursor, Reflection reflection) {
		reflection.nDate = cursor.getLong(cursor.getColumnIndex("time"));
		reflection.networkDate = cursor.getString(cursor.getColumnIndex("networkDate"));
		reflection.displayDate = cursor.getString(cursor.getColumnIndex("display_date"));
		reflection.weekDate = cursor.getString(cursor.getColumnIndex("week_date"));
		reflection.status = cursor.getInt(cursor.getColumnIndex("status"));
			
		reflection.title = cursor.getString(cursor.getColumnIndex("title"));
		reflection.message = cursor.getString(cursor.getColumnIndex("message"));
		reflection.image = cursor.getString(cursor.getColumnIndex("image"));
		
		reflection.scripture = cursor.getString(cursor.getColumnIndex("scripture"));
		reflection.gospel_text = cursor.getString(cursor.getColumnIndex("gospel_text"));
		reflection.gospel_pointer_1 = cursor.getString(cursor.getColumnIndex("gospel_pointer_1"));
		reflection.gospel_pointer_2 = cursor.getString(cursor.getColumnIndex("gospel_pointer_2"));
		reflection.gospel_pointer_3 = cursor.getString(cursor.getColumnIndex("gospel_pointer_3"));

	}
	
	/**
	 * Writes on a worker thread using mContext, then starts housekeeping once the write is done,
	 * so the new row is in place before old ones are removed.
	 */
	private class SaveReflectionTask extends AsyncTask<Reflection, Void, Void>  {

		@Override
		protected Void doInBackground(Reflection... reflections) {
			Reflection reflection = reflections[0];
			saveReflectionToDB(mContext, reflection);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			new HouseKeepingTask().execute();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Upsert keyed on networkDate: a missing row is inserted, and an existing one is overwritten
	 * with every value. The cursor is closed in finally, so the returned one can only be checked
	 * for null.
	 */
	private Cursor saveReflectionToDB(Context context, Reflection reflection) {
		Cursor cursor = null;
		
		openIfCloseDatabase(context);
		if (mDb != null) {
			try {
				String[] sID = new String[] {reflection.networkDate};
				cursor = mDb.rawQuery("SELECT * FROM reflection WHERE networkDate=? LIMIT 1", sID);
				ContentValues values = new ContentValues();
				getReflectionContentValues(values, reflection);
				if (cursor == null || cursor.getCount() <= 0) {
					mDb.insert(
								"reflection", 
								null, 
								values
							); 
				} else {
					mDb.update(
							"reflection", 
							values, 
							"networkDate=?", 
							new String[] {reflection.networkDate}
							);
				}
			} catch (Exception sqle) {
				sqle.printStackTrace();
			} catch (OutOfMemoryError ome) {
				System.gc();
			} finally {
				if(cursor != null){
					cursor.close();
				}
			}
		}
		
		return cursor;
	}
	
	/**
	 * These column names must match the ones read back in getReflection(Cursor, Reflection).
	 */
	private void getReflectionContentValues(ContentValues values, Reflection reflection) {
		values.put("time", reflection.nDate);
		values.put("networkDate", reflection.networkDate);
		values.put("display_date", reflection.displayDate);
		values.put("week_date", reflection.weekDate);
		values.put("status", reflection.status);
		
		values.put("title", reflection.title);
		values.put("message", reflection.message);
		values.put("image", reflection.image);
		
		values.put("scripture", reflection.scripture);
		values.put("gospel_text", reflection.gospel_text);
		values.put("gospel_pointer_1", reflection.gospel_pointer_1);
		values.put("gospel_pointer_2", reflection.gospel_pointer_2);
		values.put("gospel_pointer_3", reflection.gospel_pointer_3);
	}

	private class HouseKeepingTask extends AsyncTask<Void, Void, Void>  {

		@Override
		protected Void doInBackground(Void... v) {
			houseKeepingDB(mContext);
			return null;
		}
		
	}
	/**
	 * Deletes rows whose stored time is earlier than mUtil.getLastWeekDate(), passed as a bind
	 * argument, so only recent reflections stay cached.
	 */
	private void houseKeepingDB(Context context) {
		Cursor cursor = null;
		
		openIfCloseDatabase(context);
		if (mDb != null) {
			mUtil.log("DG", "Housekeeping for < : " + mUtil.getLastWeekDate());
			try {
				String[] sID = new String[] {String.valueOf(mUtil.getLastWeekDate())};
				cursor = mDb.rawQuery("DELETE FROM reflection WHERE time< ? ", sID);
				if (cursor != null && cursor.getCount() > 0) {
					mUtil.log("DG", "After Housekeeping record count: " + cursor.getCount());
				}
			} catch (Exception sqle) {
				sqle.printStackTrace();
			} catch (OutOfMemoryError ome) {
				System.gc();
			} finally {
				if(cursor != null){
					cursor.close();
				}
			}
		}
	}
	
	/******************************************************************************
	 *
	 * User Settings
	 * 
	 ******************************************************************************/
	//Font Size
	public int getFontSize() {
		return this.mFontSize;
	}

	/**
	 * Offsets from the base size: with a base of 14, medium is 16 and large is 22.
	 */
	public int getMediumFontSize() {
		return this.mFontSize+2;
	}
	public int getLargeFontSize() {
		return this.mFontSize+8;
	}
	
	/**
	 * Changes only the in-memory size, with both bounds inclusive; an out-of-range value is
	 * ignored and false is returned. saveFontSize must be called to persist it.
	 */
	public boolean setFontSize(Context context, int fontSize) {
		boolean valueSet = false;
		if (fontSize >= Const.MIN_FONT_SIZE && fontSize <= Const.MAX_FONT_SIZE) {
			this.mFontSize = fontSize;
			valueSet = true;
			Util.getInstance().log("DG", "mfontSize set: " + this.mFontSize);
		}
		
		return valueSet;
	}
	
	public void saveFontSize(Context context) {
		try {
			new SaveFontSizeTask().execute(context);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	public class SaveFontSizeTask extends AsyncTask<Context, Void, Void> {
		@Override
		protected Void doInBackground(Context... params) {
			Context context = params[0];
			// Reads mFontSize when the task runs, not when it was started, so a setFontSize made
			// in between is the value stored.
			DBManager.this.setDbKeyValue(context, "font_size", String.valueOf(mFontSize));
			return null;
		}
	}
	
	//DGNotification
	public DGNotification getDGNotification(Context context) {
		// The first call loads the setting from the database and caches it. Later calls return the
		// cached object, including any replacement made through setDGNotification.
		if (this.dgNotification == null) {
			populateDGNotification(context);
		}
		mUtil.log("DG", "get DGNotif: " + this.dgNotification.toString());
		return this.dgNotification;
	}
	/**
	 * Replaces the cached object in memory only; saveDGNotification writes it to the database.
	 */
	public void setDGNotification(Context context, DGNotification dgNotification) {
		mUtil.log("DG", "Set DGNotif: " + dgNotification.toString());
		this.dgNotification = dgNotification;
	}
	
	public void saveDGNotification(Context context) {
		try {
			new SaveDGNotificationTask().execute(context);
		} catch (Exception e){
			e.printStackTrace();
		}	
	}
	public class SaveDGNotificationTask extends AsyncTask<Context, Void, Void> {
		@Override
		protected Void doInBackground(Context... params) {
			Context context = params[0];
			if (DBManager.this.dgNotification != null) {
				// Uses the same set, hour, minute order that populateDGNotification splits apart.
				String sDGValue = DBManager.this.dgNotification.set + Const.PARAM_COLON+ 
						DBManager.this.dgNotification.hour + Const.PARAM_COLON+ 
						DBManager.this.dgNotification.minute;
				DBManager.this.setDbKeyValue(context, "notification", sDGValue);
				mUtil.log("DG", "save DGNotif: " + DBManager.this.dgNotification.toString());
			}
			return null;
		}
	}
	
	/**
	 * Returns null when no row has the key, the database is unavailable or the query fails.
	 */
	public String getDbKeyValue(Context context, String key) {
		Cursor cursor = null;
		String value = null;
		
		openIfCloseDatabase(context);
		if (mDb != null) {
			try {
				String[] sKey = new String[] {key};
				cursor = mDb.rawQuery("SELECT value FROM key_value WHERE key=? LIMIT 1", sKey);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
				}
			} catch (Exception sqle) {
				sqle.printStackTrace();
			} catch (OutOfMemoryError ome) {
				System.gc();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		return value;
	}
	
	/**
	 * Upsert on key: inserts when no row has the key, otherwise updates its value. Errors are
	 * printed and that write is dropped.
	 */
	public void setDbKeyValue(Context context, String key, String keyValue){
		
		openIfCloseDatabase(context);
		if (mDb != null) {
			Cursor cursor = null;
			try {
				String[] sKey = new String[] {String.valueOf(key)};
				cursor = mDb.rawQuery("SELECT value FROM key_value WHERE key=? LIMIT 1", sKey);
				ContentValues values = new ContentValues();
				values.put("key", key);
				values.put("value", keyValue);
				if (cursor == null || cursor.getCount() <= 0) {
					mDb.insert(
								"key_value", 
								null, 
								values
							); 
				} else {
					mDb.update(
							"key_value", 
							values, 
							"key=?", 
							new String[] {String.valueOf(key)}
						);
				}
			} catch (Exception sqle) {
				sqle.printStackTrace();
			} catch (OutOfMemoryError ome) {
				System.gc();
			} finally{
				if(cursor !=null){
					cursor.close();
				}
			}
		}
	}
}
