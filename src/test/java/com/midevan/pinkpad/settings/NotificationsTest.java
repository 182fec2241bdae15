/*
 * Tests the notification settings and times screens, and the alarms and notifications they lead
 * to. Preferences are read back from PinkPadDB. Alarms are picked from the AlarmManager shadow by
 * the action of the intent saved in each alarm's PendingIntent. The first test shows that period
 * reminders start on and fertility reminders start off, which the later tests rely on when they
 * click those switches.
 */
package com.midevan.pinkpad.settings;

import static com.midevan.pinkpad.settings.Settings.text;
import static com.midevan.pinkpad.settings.Settings.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.TestSupport;
import com.midevan.pinkpad.activity.ConfigNotificationTimes;
import com.midevan.pinkpad.activity.NotificationSettings;
import com.midevan.pinkpad.model.Notification;
import com.midevan.pinkpad.model.PinkPadDB;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	private static final String PERIOD_START = "com.midevan.pinkpad.notification.PERIOD_START_0";
	private static final String FERTILITY_START = "com.midevan.pinkpad.notification.FERTILITY_START_0";

	private Context context;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		context = Settings.initData();
	}

	@Test
	public void switchesAndTextsAreSavedAndTheTimeRowsOpenTheirKind() {
		NotificationSettings settings = Robolectric.buildActivity(NotificationSettings.class).setup().get();

		// en_notif turns period reminders off and f_en_notif turns fertility reminders on.
		// per_notif opens a text dialog whose entry is both stored and shown.
		settings.findViewById(R.id.en_notif).performClick();
		settings.findViewById(R.id.f_en_notif).performClick();
		settings.findViewById(R.id.per_notif).performClick();
		Settings.enter(ShadowDialog.getLatestDialog(), "Soon");

		assertFalse(PinkPadDB.getPreferences(context).isPeriodNotification());
		assertTrue(PinkPadDB.getPreferences(context).isFertilityNotification());
		assertEquals("Soon", PinkPadDB.getPreferences(context).getPeriodNotificationText());
		assertEquals("Soon", text(settings, R.id.per_notif));
		// Each time row opens the times screen with isperiod set for its kind. The defaults passed
		// to getBooleanExtra are the opposite of the expected value, so a missing extra would
		// fail.
		settings.findViewById(R.id.per_notif_t_lay).performClick();
		assertTrue(shadowOf(settings).getNextStartedActivity().getBooleanExtra("isperiod", false));
		settings.findViewById(R.id.fer_notif_t_lay).performClick();
		assertFalse(shadowOf(settings).getNextStartedActivity().getBooleanExtra("isperiod", true));
	}

	@Test
	public void eachOfTheSixRowsSetsItsDayOnAndItsTime() {
		ConfigNotificationTimes times = openTimes(false);
		// The six rows text0 to text5 are looked up by name, and each starts at 9:00 AM.
		for (int row = 0; row < 6; row++)
			assertEquals("9:00 AM", text(times, id("text" + row)));

		// Day toggle 3 and time row 5 are changed, and the stored fertility list is indexed by the
		// same row numbers.
		times.findViewById(R.id.en_notif_day3).performClick();
		times.findViewById(R.id.r5).performClick();
		pickTime(19, 15);

		assertEquals("7:15 PM", text(times, R.id.text5));
		List<Notification> fertility = PinkPadDB.getNotificationsOfType(Notification.NOTIFICATION_TYPE_FERTILITY_START);
		assertTrue(fertility.get(3).isEnabled());
		assertTrue(fertility.get(5).isEnabled());
		assertEquals("19:15", hourAndMinute(fertility.get(5).getNotificationTime()));
		// A newly built times screen must show 7:15 PM again, so the time comes from storage.
		assertEquals("7:15 PM", text(openTimes(false), R.id.text5));

		// a reminder at half past noon rings at half past noon
		TestSupport.recordPeriod(today(-10), 5);
		// With the last period starting 10 days ago, the alarm day 18 days ahead is -10 + 28, and
		// row 0's time of 12:30 sets the hour.
		openTimes(true).findViewById(R.id.r0).performClick();
		pickTime(12, 30);
		assertEquals(at(today(18), 12, 30), alarms(PERIOD_START).get(0).getTriggerAtMs());
	}

	@Test
	public void remindersRingAtTheNextPeriodAndFertileWindowAndRaiseTheirNotification() {
		// next period in 25 days, fertile window from day 6 to day 12
		TestSupport.recordPeriod(today(-3), 3);
		// The period starts 3 days ago, so the next one is -3 + 28 = 25 days ahead, and both
		// alarms use the default 9:00.
		Robolectric.buildActivity(NotificationSettings.class).setup().get().findViewById(R.id.f_en_notif).performClick();

		assertEquals(at(today(25), 9, 0), alarms(PERIOD_START).get(0).getTriggerAtMs());
		assertEquals(at(today(6), 9, 0), alarms(FERTILITY_START).get(0).getTriggerAtMs());

		// Each fired alarm shows notification id 1 with its kind's ticker and icon, and leaves
		// exactly one alarm with that action. The fertility notification is read back from id 1 as
		// well.
		alarmManager().fireAlarm(alarms(PERIOD_START).get(0));
		Settings.idle();
		android.app.Notification shown = notificationManager().getNotification(1);
		assertEquals(context.getString(R.string.aunt_flow_is_coming), shown.tickerText.toString());
		assertEquals(R.drawable.flow, shown.icon);
		assertEquals(1, alarms(PERIOD_START).size());

		alarmManager().fireAlarm(alarms(FERTILITY_START).get(0));
		Settings.idle();
		shown = notificationManager().getNotification(1);
		assertEquals(context.getString(R.string.flowers_are_blooming), shown.tickerText.toString());
		assertEquals(R.drawable.fertility, shown.icon);
		assertEquals(1, alarms(FERTILITY_START).size());
	}

	@Test
	public void aSwitchedOffKindHasNoAlarms() {
		TestSupport.recordPeriod(today(-3), 3);
		NotificationSettings settings = Robolectric.buildActivity(NotificationSettings.class).setup().get();
		settings.findViewById(R.id.f_en_notif).performClick();

		// Period reminders are on before this click, so the click turns them off and drops their
		// alarm while the fertility alarm stays.
		settings.findViewById(R.id.en_notif).performClick();

		assertEquals(0, alarms(PERIOD_START).size());
		assertEquals(1, alarms(FERTILITY_START).size());
	}

	private ConfigNotificationTimes openTimes(boolean period) {
		Intent intent = new Intent(context, ConfigNotificationTimes.class).putExtra("isperiod", period);
		return Robolectric.buildActivity(ConfigNotificationTimes.class, intent).setup().get();
	}

	/**
	 * Sets the time on the latest dialog and confirms it, as picking in the TimePickerDialog
	 * would.
	 */
	private static void pickTime(int hourOfDay, int minute) {
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hourOfDay, minute);
		Settings.press(picker, DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Collects, in the shadow's order, the scheduled alarms whose saved intent has exactly this
	 * action.
	 */
	private List<ScheduledAlarm> alarms(String action) {
		List<ScheduledAlarm> found = new ArrayList<ScheduledAlarm>();
		for (ScheduledAlarm alarm : alarmManager().getScheduledAlarms())
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
				found.add(alarm);
		return found;
	}

	private org.robolectric.shadows.ShadowAlarmManager alarmManager() {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	private org.robolectric.shadows.ShadowNotificationManager notificationManager() {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Looks up a view id by name, as needed for the ids built in the loop. getIdentifier returns 0
	 * when no such id exists.
	 */
	private int id(String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	/**
	 * Changes only the hour and minute, in the default time zone; seconds and milliseconds stay as
	 * they are in day. For example, 12 and 30 give 12:30 on that day.
	 */
	private static long at(Date day, int hourOfDay, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(day);
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		return calendar.getTimeInMillis();
	}

	/**
	 * Uses the default time zone, leaves the hour unpadded and pads the minutes, so 19:15 gives
	 * "19:15" and 9:05 would give "9:05".
	 */
	private static String hourAndMinute(Date time) {
		return String.format("%d:%02d", time.getHours(), time.getMinutes());
	}
}
