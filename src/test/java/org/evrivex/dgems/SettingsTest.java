/*
 * Checks the settings page and the daily reminder under Robolectric: the font size buttons and
 * pinch, the reminder switch and time picker, the alarm's notification and the boot broadcast.
 * Values are read back after pause, newProcess and a new start, showing they are kept in the
 * database under the keys font_size and notification. Alarms are looked up on the shadow of the
 * application's AlarmManager, where each test expects at most one.
 */
package org.evrivex.dgems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import org.evrivex.dgems.database.DBManager;
import org.evrivex.dgems.service.DGNotificationService;
import org.evrivex.dgems.util.Util;
import org.jraf.android.backport.switchwidget.Switch;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Rule
	public Launch app = new Launch();

	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * Read by assertAlarmAt and the reminder tests to see what the app scheduled.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	/**
	 * The size of a text of each page, the settings page's own included.
	 */
	private static void assertTextSize(DGemsActivity activity, float size) {
		// One text from each page: reflection, about, spread the app and settings, which must all
		// share the size.
		for (int id : new int[] { R.id.tvReflection, R.id.tvAboutTheApp, R.id.tvContent1SpreadTheApp, R.id.tvSettingActivate }) {
			assertEquals(size, ((TextView) activity.findViewById(id)).getTextSize(), 0.01);
		}
	}

	@Test
	public void fontSizeButtonsResizeEveryPageStopAtTheBoundsAndAreKept() throws Exception {
		app.day(0, "Feast of the day");
		ActivityController<DGemsActivity> controller = Launch.start();
		DGemsActivity activity = controller.get();
		View increase = activity.findViewById(R.id.increase_fontsize);
		View decrease = activity.findViewById(R.id.decrease_fontsize);
		// Each press moves the size by one point, 17 after the first.
		increase.performClick();
		assertTextSize(activity, 17);

		// The loop makes 24 presses, for 17 to 40; from 17 that would reach 41, so the last press
		// is refused at 40 with the max toast.
		for (int i = 17; i <= 40; i++) {
			increase.performClick();
		}
		assertTextSize(activity, 40);
		assertEquals(activity.getString(R.string.max_font_size_msg), ShadowToast.getTextOfLatestToast());
		decrease.performClick();
		assertTextSize(activity, 39);
		// The loop makes 32 presses, for 39 to 8; from 39 that would reach 7, so the last is
		// refused at 8 with the min toast.
		for (int i = 39; i >= 8; i--) {
			decrease.performClick();
		}
		assertTextSize(activity, 8);
		assertEquals(activity.getString(R.string.min_font_size_msg), ShadowToast.getTextOfLatestToast());
		increase.performClick();
		assertTextSize(activity, 9);

		// Pause stores the size; a task writes it, so the stored value is polled.
		controller.pause();
		Launch.waitForValue(context, "font_size", "9");
		Launch.newProcess();
		assertTextSize(Launch.startAndShow(), 9);
	}

	/**
	 * A two-finger event centred at x 160 with the fingers span pixels apart: span 200 puts them
	 * at 60 and 260, matching the first finger's down.
	 */
	private static MotionEvent twoFingers(long downTime, int action, float span) {
		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i].x = 160 + (i == 0 ? -span : span) / 2;
			coords[i].y = 100;
		}
		return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void pinchOnTheTextsChangesTheSize() throws Exception {
		app.day(0, "Feast of the day");
		DGemsActivity activity = Launch.startAndShow();
		View text = activity.findViewById(R.id.tvReflection);
		long down = SystemClock.uptimeMillis();
		text.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 60, 100, 0));
		// The second finger's down carries pointer index 1 in the action's index bits.
		text.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 200));
		// Ten moves 10 ms apart spread the fingers from 210 to 300 pixels, a pinch outward.
		for (int span = 210; span <= 300; span += 10) {
			SystemClock.sleep(10);
			text.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_MOVE, span));
		}
		// Only the direction is fixed, above 16; every page must then match the stored size.
		assertTrue(DBManager.getInstance().getFontSize() > 16);
		assertTextSize(activity, DBManager.getInstance().getFontSize());
	}

	private void assertAlarmAt(int hour, int minute) {
		// Checks the single scheduled alarm: its hour and minute, that it lies ahead, and that it
		// repeats daily.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(minute, at.get(Calendar.MINUTE));
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	@Test
	public void reminderSwitchSetsMovesAndCancelsADailyAlarmAndIsKept() throws Exception {
		app.day(0, "Feast of the day");
		ActivityController<DGemsActivity> controller = Launch.start();
		DGemsActivity activity = controller.get();
		Switch reminder = (Switch) activity.findViewById(R.id.swNotification);
		TimePicker picker = (TimePicker) activity.findViewById(R.id.tpNotification);
		// The time is set before the switch, so the first alarm uses 6:45.
		picker.setCurrentHour(6);
		picker.setCurrentMinute(45);
		assertNull(alarms.peekNextScheduledAlarm());

		reminder.performClick();
		assertAlarmAt(6, 45);
		assertEquals(activity.getString(R.string.notification_set), ShadowToast.getTextOfLatestToast());
		// Changing the hour while the reminder is on moves the alarm without another switch press,
		// still leaving one alarm.
		picker.setCurrentHour(21);
		assertAlarmAt(21, 45);
		reminder.performClick();
		assertNull(alarms.peekNextScheduledAlarm());
		assertEquals(activity.getString(R.string.notification_unset), ShadowToast.getTextOfLatestToast());

		// Switched on again at 21:45, stored as on flag, hour and minute joined by colons.
		reminder.performClick();
		controller.pause();
		Launch.waitForValue(context, "notification", "1:21:45");
		Launch.newProcess();
		activity = Launch.startAndShow();
		// The restart restores both the switch and the picker's hour.
		assertTrue(((Switch) activity.findViewById(R.id.swNotification)).isChecked());
		assertEquals(21, (int) ((TimePicker) activity.findViewById(R.id.tpNotification)).getCurrentHour());
	}

	@Test
	public void reminderSwitchWorksBeforeTheFirstLoadEnds() {
		DGemsActivity activity = Launch.loading();
		// The switch sets the alarm even before any reflection or reminder has loaded.
		activity.findViewById(R.id.swNotification).performClick();
		assertEquals(activity.getString(R.string.notification_set), ShadowToast.getTextOfLatestToast());
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	@Test
	public void alarmPostsTheNotificationThatOpensTheAppAndIsClearedThere() throws Exception {
		// Sets a 7:00 alarm directly and fires it, which starts the notification service; that
		// service is then built and run with the same intent.
		Util.getInstance().setNotificationAlarm(context, 7, 0);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Intent started = shadowOf(context).getNextStartedService();
		assertEquals(DGNotificationService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(DGNotificationService.class, started).create().startCommand(0, 1);

		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(context.getString(R.string.notification_content_title), shadowOf(notification).getContentTitle());
		// Tapping the notification asks for SplashActivity; the next start through Launch clears
		// the notification.
		notification.contentIntent.send();
		assertEquals(SplashActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());

		Launch.startAndShow();
		assertEquals(0, shadowOf(notifications).size());
	}

	private void boot(String stored) {
		// Stores the reminder value, then sends the boot broadcast and idles so the receiver runs.
		DBManager.getInstance().setDbKeyValue(context, "notification", stored);
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bootRearmsAStoredReminder() {
		boot("1:6:45");
		assertAlarmAt(6, 45);
	}

	@Test
	public void bootSetsNoReminderWhenItIsOff() {
		// A leading 0 marks the reminder off, so boot sets no alarm.
		boot("0:-1:-1");
		assertNull(alarms.peekNextScheduledAlarm());
	}
}
