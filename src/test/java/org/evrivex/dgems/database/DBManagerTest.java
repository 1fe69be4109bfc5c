/*
 * Tests DBManager, a singleton that init(context) fills from the app's SQLite database: removal of
 * old reflection rows after a save, the font size range and how it is read back, and the
 * set:hour:minute reminder format. Writes are checked by polling with Launch.waitFor and
 * waitForValue rather than right after the call. To see what a fresh start reads, each test calls
 * Launch.newProcess() and then getInstance().init(context) again.
 */
package org.evrivex.dgems.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.Callable;

import org.evrivex.dgems.Launch;
import org.evrivex.dgems.data.DGNotification;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	@Rule
	public Launch app = new Launch();

	private final Context context = RuntimeEnvironment.getApplication();
	private DBManager db;

	@Before
	public void init() {
		db = DBManager.getInstance();
		db.init(context);
	}

	@Test
	public void onlyStatusOneIsKeptAndOldRowsAreDeletedAfterASave() throws Exception {
		// Before any day is given, the stored reflection has status 0.
		assertEquals(0, db.getReflection(context).status);
		app.day(0, "Feast of the day");
		assertEquals("Feast of the day", db.getReflection(context).title);

		// Flag 0 is OPEN_READWRITE, so the test can plant rows beside DBManager's own.
		final SQLiteDatabase sql = SQLiteDatabase.openDatabase(context.getDatabasePath("dgems.db").getPath(), null, 0);
		long day = 24 * 3600 * 1000L;
		// Two status-1 rows, eight and six days old; after the next save the eight-day row must go
		// and the six-day row must stay.
		sql.execSQL("INSERT INTO reflection (time, networkDate, status) VALUES (?, 'eight days ago', 1), (?, 'six days ago', 1)",
				new Object[] { System.currentTimeMillis() - 8 * day, System.currentTimeMillis() - 6 * day });
		app.day(1, "Yesterday");
		db.getReflection(context, Launch.weekDate(1));
		// Fetching yesterday's reflection saves it, and that save starts the cleanup; the poll
		// waits until the eight-day row is gone.
		Launch.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sql.rawQuery("SELECT * FROM reflection WHERE networkDate = 'eight days ago'", null).getCount() == 0;
			}
		});
		// Of the two planted rows only the six-day one is left, plus the saved rows, giving three.
		assertEquals(3, sql.rawQuery("SELECT * FROM reflection", null).getCount());
	}

	@Test
	public void fontSizeStaysWithinEightToFortyAndIsReadBackAtInit() throws Exception {
		// 16 is the default, and init writes it to key_value as the string "16".
		assertEquals(16, db.getFontSize());
		Launch.waitForValue(context, "font_size", "16");
		// setFontSize accepts 8 to 40 inclusive: 7 and 41 give false, the bounds give true.
		assertFalse(db.setFontSize(context, 7));
		assertFalse(db.setFontSize(context, 41));
		assertTrue(db.setFontSize(context, 8));
		assertTrue(db.setFontSize(context, 40));
		db.saveFontSize(context);
		Launch.waitForValue(context, "font_size", "40");
		Launch.newProcess();
		DBManager.getInstance().init(context);
		assertEquals(40, DBManager.getInstance().getFontSize());

		// A stored value that is not a number falls back to 16 at init, and 16 is written back.
		DBManager.getInstance().setDbKeyValue(context, "font_size", "large");
		Launch.newProcess();
		DBManager.getInstance().init(context);
		assertEquals(16, DBManager.getInstance().getFontSize());
		Launch.waitForValue(context, "font_size", "16");
	}

	/**
	 * Stores a raw notification string, starts a fresh process and returns how getDGNotification
	 * parses it, as set:hour:minute.
	 */
	private static String stored(Context context, String value) throws Exception {
		DBManager.getInstance().setDbKeyValue(context, "notification", value);
		Launch.newProcess();
		return DBManager.getInstance().getDGNotification(context).toString();
	}

	@Test
	public void reminderIsStoredAsSetHourMinute() throws Exception {
		DGNotification reminder = new DGNotification();
		reminder.set = 1;
		reminder.hour = 7;
		reminder.minute = 30;
		db.setDGNotification(context, reminder);
		db.saveDGNotification(context);
		Launch.waitForValue(context, "notification", "1:7:30");
		Launch.newProcess();
		assertEquals("1:7:30", DBManager.getInstance().getDGNotification(context).toString());

		// A blank value gives set 0 with hour and minute -1, whereas "on" gives 0:0:0.
		assertEquals("0:-1:-1", stored(context, " "));
		// a malformed value keeps the parts read before the fault
		assertEquals("1:7:0", stored(context, "1:7"));
		assertEquals("0:0:0", stored(context, "on"));
	}
}
