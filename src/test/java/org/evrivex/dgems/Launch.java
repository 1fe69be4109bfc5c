package org.evrivex.dgems;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.evrivex.dgems.database.DBManager;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as the launcher does, and waits on what its tasks show.
 */
public class Launch {

	/**
	 * The singletons outlive a test under Robolectric: each test starts with a new DBManager and no
	 * open database, as a new process would.
	 */
	public static void newProcess() throws Exception {
		for (String name : new String[] { "mDbHelper", "mDb" }) {
			Field field = DBManager.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		Constructor<DBManager> constructor = DBManager.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		Field instance = DBManager.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, constructor.newInstance());
	}

	/**
	 * Launches SplashActivity, then starts the activity that it asks for, as the system would.
	 */
	public static ActivityController<DGemsActivity> start() throws Exception {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = waitFor(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(splash).getNextStartedActivity();
			}
		});
		return Robolectric.buildActivity(DGemsActivity.class, next).setup();
	}

	/**
	 * Starts the app and waits until the reflection task has shown its result.
	 */
	public static DGemsActivity startAndShow() throws Exception {
		DGemsActivity activity = start().get();
		waitShown(activity);
		return activity;
	}

	public static void waitShown(final DGemsActivity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.progressBarFeastTitle).getVisibility() == View.GONE ? true : null;
			}
		});
	}

	/**
	 * Runs the main looper until the condition gives a value; AsyncTasks run on real threads.
	 */
	public static <T> T waitFor(Callable<T> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			if (value != null) {
				return value;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
