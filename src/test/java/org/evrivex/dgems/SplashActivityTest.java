/*
 * Launches the app through the Launch rule with a day-0 reflection served, then checks what the
 * first start leaves behind: the two tables in the database file, the visible reflection page and
 * a finishing splash screen.
 */
package org.evrivex.dgems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Rule
	public Launch app = new Launch();

	@Test
	public void launcherCreatesTheDatabaseAndOpensTheReflectionPage() throws Exception {
		app.day(0, "Feast of the day");
		DGemsActivity activity = Launch.startAndShow();

		// The file is opened read-only at the activity's own database path, so the test sees only
		// what the app wrote; a count of 2 means both named tables exist in sqlite_master.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("dgems.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(2, db.rawQuery("SELECT name FROM sqlite_master WHERE name IN ('reflection', 'key_value')", null).getCount());
		assertTrue(activity.findViewById(R.id.reflection_layout).isShown());
		// The title is followed by ". " and more text, so only the prefix is compared.
		assertTrue(Launch.text(activity, R.id.tvFeastTitle).startsWith("Feast of the day. "));
		// Back from the reflection page leaves the app, not the splash
		assertTrue(Launch.splash.isFinishing());
	}
}
