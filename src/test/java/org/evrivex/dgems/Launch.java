package org.evrivex.dgems;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import example.reflections.ReflectionServer;

import org.evrivex.dgems.data.WeekDate;
import org.evrivex.dgems.database.DBManager;
import org.evrivex.dgems.util.Util;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as the launcher does, with the stand-in reflections server on a folder of its
 * own, and waits on what the app's tasks show.
 */
public class Launch extends ExternalResource {

	public File days;
	/**
	 * The launcher's SplashActivity of the last start.
	 */
	public static SplashActivity splash;
	private ReflectionServer mServer;

	@Override
	protected void before() throws Throwable {
		newProcess();
		days = Files.createTempDirectory("days").toFile();
		mServer = new ReflectionServer(days);
	}

	@Override
	protected void after() {
		serverDown();
	}

	public void serverDown() {
		if (mServer != null) {
			mServer.stop();
			mServer = null;
		}
	}

	/**
	 * Gives the server the reflection of the day that is daysAgo before today.
	 */
	public void day(int daysAgo, String title) throws Exception {
		String json = "{\"title\":\"" + title + "\",\"image\":\"\",\"message\":\"<p>Be <span style=\\\"text-decoration: underline;\\\">sincere in faith</span> today.</p>\","
				+ "\"scripture\":\"Mt 5:1-12\",\"gospel_text\":\"<p>Blessed are the <u>poor in spirit</u>.</p>\","
				+ "\"gospel_pointer_1\":\"First pointer\",\"gospel_pointer_2\":\"Second pointer\",\"gospel_pointer_3\":\"Third pointer\"}";
		Files.write(new File(days, date(daysAgo) + ".json").toPath(), json.getBytes("UTF-8"));
	}

	public static String date(int daysAgo) {
		return weekDate(daysAgo).networkDate;
	}

	public static WeekDate weekDate(int daysAgo) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -daysAgo);
		Util util = Util.getInstance();
		return util.getWeekDate(cal.getTimeInMillis(), util.getReflectionNetworkDate(cal), util.getReflectionDisplayDate(cal), util.getWeekDisplayDate(cal));
	}

	/**
	 * The singletons outlive a test under Robolectric: this empties DBManager and closes its
	 * database, as a new process would have it.
	 */
	public static void newProcess() throws Exception {
		for (String name : new String[] { "mDbHelper", "mDb", "dgNotification", "mFontSize" }) {
			Field field = DBManager.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(DBManager.getInstance(), name.equals("mFontSize") ? 0 : null);
		}
	}

	/**
	 * Launches SplashActivity, then starts the activity that it asks for, as the system would, and
	 * waits until the reflection task has shown its result.
	 */
	public static ActivityController<DGemsActivity> start() throws Exception {
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = waitFor(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(splash).getNextStartedActivity();
			}
		});
		ActivityController<DGemsActivity> controller = Robolectric.buildActivity(DGemsActivity.class, next).setup();
		waitShown(controller.get());
		return controller;
	}

	/**
	 * A reflection page on the screen whose first load has not ended: no reflection and no
	 * reminder are loaded yet.
	 */
	public static DGemsActivity loading() {
		return Robolectric.buildActivity(DGemsActivity.class).create().start().postCreate(null).visible().get();
	}

	public static DGemsActivity startAndShow() throws Exception {
		return start().get();
	}

	public static void waitShown(final DGemsActivity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.progressBarFeastTitle).getVisibility() == View.GONE ? true : null;
			}
		});
	}

	/**
	 * Runs the main looper, its clock too, until the condition gives a value; AsyncTasks run on
	 * real threads.
	 */
	public static <T> T waitFor(Callable<T> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Waits until the database holds the value under the key, as a task stores it.
	 */
	public static void waitForValue(final Context context, final String key, final String value) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return value.equals(DBManager.getInstance().getDbKeyValue(context, key));
			}
		});
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * A finger's drag across the view, from one point to another of it.
	 */
	public static void drag(View view, float fromX, float fromY, float toX, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
