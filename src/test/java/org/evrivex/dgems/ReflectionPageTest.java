/*
 * Checks the reflection page under Robolectric: how a served day is shown and stored, the error
 * texts, pull to refresh, the week date menu and the collapsing sections. Each test writes day
 * files through the Launch rule, starts the app as the launcher would and waits until the title's
 * progress bar is gone. A later start after newProcess reads the same database file the first
 * start filled, so the stored reflection can be seen without a server.
 */
package org.evrivex.dgems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.evrivex.dgems.adapters.WeekArrayAdapter;
import org.evrivex.dgems.util.Util;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReflectionPageTest {

	@Rule
	public Launch app = new Launch();

	/**
	 * Returns the text under the first underline span; XMLParser gives a span to each line of a
	 * run, so the one-line runs in Launch.day's message and gospel give one span each.
	 */
	private static String underlined(DGemsActivity activity, int id) {
		Spanned text = (Spanned) ((TextView) activity.findViewById(id)).getText();
		UnderlineSpan span = text.getSpans(0, text.length(), UnderlineSpan.class)[0];
		return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
	}

	@Test
	public void todaysReflectionShowsAndIsKeptForTheNextStart() throws Exception {
		app.day(0, "Feast of the day");
		DGemsActivity activity = Launch.startAndShow();

		String today = Util.getInstance().getReflectionDisplayDate(Calendar.getInstance());
		// The title joins the served title, a period and a space, and today's display date.
		assertEquals("Feast of the day. " + today, Launch.text(activity, R.id.tvFeastTitle));
		// The message is framed by a greeting and a closing, and each part ends in two line
		// breaks.
		assertEquals("Dear friend,\n\nBe sincere in faith today.\n\nWith blessings, the author\n\n", Launch.text(activity, R.id.tvReflection));
		assertEquals("sincere in faith", underlined(activity, R.id.tvReflection));
		assertEquals("Mt 5:1-12", Launch.text(activity, R.id.tvScripture));
		assertEquals("poor in spirit", underlined(activity, R.id.tvGospelText));
		assertEquals("First pointer\n\nSecond pointer\n\nThird pointer\n\n", Launch.text(activity, R.id.tvGospelPointers));

		// Opens the app's database file directly; the row is written by a task, so its count is
		// polled.
		final SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("dgems.db").getPath(), null, 0);
		Launch.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return db.rawQuery("SELECT * FROM reflection", null).getCount() == 1;
			}
		});
		// With the server down and the singletons reset, the next start can only get the title
		// from the stored row.
		app.serverDown();
		Launch.newProcess();
		assertEquals("Feast of the day. " + today, Launch.text(Launch.startAndShow(), R.id.tvFeastTitle));
	}

	@Test
	public void errorPageShowsTheServersErrorOrTryAgain() throws Exception {
		DGemsActivity activity = Launch.startAndShow();
		String error = "No reflection for " + Launch.date(0);
		// No file exists for today, so the server's error text fills each of the three sections;
		// the second start, with no server, shows the app's own try-again strings.
		assertEquals(error + "\n\n", Launch.text(activity, R.id.tvReflection));
		assertEquals(error + "\n\n", Launch.text(activity, R.id.tvGospelText));
		assertEquals(error + "\n\n", Launch.text(activity, R.id.tvGospelPointers));

		app.serverDown();
		activity = Launch.startAndShow();
		assertEquals(activity.getString(R.string.error_ref_try_again_later) + "\n\n", Launch.text(activity, R.id.tvReflection));
		assertEquals(activity.getString(R.string.error_scp_try_again_later) + "\n\n", Launch.text(activity, R.id.tvGospelText));
		assertEquals(activity.getString(R.string.error_gpointer_try_again_later) + "\n\n", Launch.text(activity, R.id.tvGospelPointers));
	}

	@Test
	public void pullToRefreshReloadsTheDay() throws Exception {
		final DGemsActivity activity = Launch.startAndShow();
		// Written after the first load failed, so only the pull's reload can show this title.
		app.day(0, "Feast of the day");
		// A drag 390 pixels down from near the top of the scroll view.
		Launch.drag(activity.findViewById(R.id.pull_refresh_scrollview), 100, 10, 100, 400);
		Launch.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Launch.text(activity, R.id.tvFeastTitle).startsWith("Feast of the day. ");
			}
		});

		// a pull while the first load runs loads today
		DGemsActivity loading = Launch.loading();
		Launch.drag(loading.findViewById(R.id.pull_refresh_scrollview), 100, 10, 100, 400);
		Launch.waitShown(loading);
		assertTrue(Launch.text(loading, R.id.tvFeastTitle).startsWith("Feast of the day. "));
	}

	@Test
	public void dateMenuListsTheWeekAndLoadsThePickedDay() throws Exception {
		app.day(0, "Today");
		app.day(3, "Three days ago");
		final DGemsActivity activity = Launch.startAndShow();
		final View menu = activity.findViewById(R.id.menu_frame_right);
		assertFalse(menu.isShown());
		View window = activity.getWindow().getDecorView();
		// A drag from 5 pixels left of the right edge to x 50 opens the date menu.
		Launch.drag(window, window.getWidth() - 5, 200, 50, 200);
		assertTrue(menu.isShown());

		final PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list);
		final ListView rows = list.getRefreshableView();
		final WeekArrayAdapter week = (WeekArrayAdapter) ((DateRightListFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.menu_frame_right)).getListAdapter();
		// Seven rows, today first, each one day further back.
		assertEquals(7, week.getCount());
		for (int i = 0; i < 7; i++) {
			assertEquals(Launch.date(i), week.getItem(i).networkDate);
		}
		// Header views come before the adapter's rows, so the adapter's row 3 sits at the header
		// count plus 3.
		TextView threeDaysAgo = (TextView) rows.getChildAt(rows.getHeaderViewsCount() + 3).findViewById(R.id.tvWeekDate);
		assertEquals(week.getItem(3).weekDate, threeDaysAgo.getText().toString());
		threeDaysAgo.performClick();
		assertFalse(menu.isShown());
		Launch.waitShown(activity);
		assertTrue(Launch.text(activity, R.id.tvFeastTitle).startsWith("Three days ago. "));
		Launch.drag(window, window.getWidth() - 5, 200, 50, 200);
		// After reopening, row 3 shows as picked because the click set mSelected to 3 and getView
		// marks that row.
		assertTrue(((TextView) rows.getChildAt(rows.getHeaderViewsCount() + 3).findViewById(R.id.tvWeekDate)).isSelected());

		// Pulling the date list gives the fragment a new adapter, found by identity, whose
		// mSelected starts at 0 again.
		Launch.drag(list, 100, 10, 100, 400);
		final DateRightListFragment fragment = (DateRightListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame_right);
		Launch.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return fragment.getListAdapter() != week;
			}
		});
		assertEquals(7, fragment.getListAdapter().getCount());
		assertEquals(0, fragment.getWeekArrayAdapter().mSelected);
	}

	@Test
	public void scriptureAndGospelPointersCollapseAndExpand() throws Exception {
		app.day(0, "Feast of the day");
		DGemsActivity activity = Launch.startAndShow();
		// Each triple holds the header to tap, the body it hides and shows, and the arrow whose
		// drawable must follow.
		int[][] sections = { { R.id.llScripture, R.id.tvGospelText, R.id.ivScriptureArrow },
				{ R.id.llGospelPointer, R.id.tvGospelPointers, R.id.ivGospelPointerArrow } };
		for (int[] section : sections) {
			ImageView arrow = (ImageView) activity.findViewById(section[2]);
			activity.findViewById(section[0]).performClick();
			assertFalse(activity.findViewById(section[1]).isShown());
			assertEquals(R.drawable.arrow_collapse, shadowOf(arrow.getDrawable()).getCreatedFromResId());
			activity.findViewById(section[0]).performClick();
			assertTrue(activity.findViewById(section[1]).isShown());
			assertEquals(R.drawable.arrow_expand, shadowOf(arrow.getDrawable()).getCreatedFromResId());
		}
	}
}
