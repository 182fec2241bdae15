/*
 * Checks the pregnancy screen. Turning pregnancy on derives and stores a due date from the last
 * period and removes the scheduled reminders, and turning it off brings them back. A picked due
 * date is kept, and the derived date comes out the same in another time zone. The cross-sell link
 * opens a market page. The default time zone is saved before each test and restored after it.
 */
package com.midevan.pinkpad.settings;

import static com.midevan.pinkpad.settings.Settings.text;
import static com.midevan.pinkpad.settings.Settings.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.TestSupport;
import com.midevan.pinkpad.activity.PregnancySettings;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.util.DateUtils;
import com.midevan.pinkpad.util.NotificationUtils;

@RunWith(RobolectricTestRunner.class)
public class PregnancyTest {

	private Context context;
	private TimeZone zone;

	@Before
	public void setUp() throws Exception {
		// Saved before freshApp so that tearDown can restore the zone that the time-zone test
		// changes.
		zone = TimeZone.getDefault();
		TestSupport.freshApp();
		context = Settings.initData();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void pregnancyDerivesTheDueDateFromTheLastPeriodAndHoldsTheReminders() {
		// A period from 20 days ago yields one alarm once all notifications are rescheduled, which
		// gives pregnancy something to remove.
		TestSupport.recordPeriod(today(-20), 5);
		NotificationUtils.rescheduleAllNotifications(context);
		assertEquals(1, alarms().getScheduledAlarms().size());
		PregnancySettings pregnancy = Robolectric.buildActivity(PregnancySettings.class).setup().get();

		pregnancy.findViewById(R.id.p_en_notif).performClick();
		// Turning pregnancy on asks for confirmation first, while turning it off below needs none.
		Settings.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

		// The due date is the last period start plus 280 days: -20 + 280 = 260.
		String dueDate = DateUtils.mediumDateString(today(260));
		assertEquals(dueDate, text(pregnancy, R.id.est_d_e));
		assertEquals(context.getString(R.string.based_on_lmp_your_due_date_is, dueDate), text(pregnancy, R.id.est_date_msg));
		assertTrue(PinkPadDB.getPreferences(context).isPregnant());
		assertEquals(today(260), PinkPadDB.getPreferences(context).getDueDate());
		assertEquals(0, alarms().getScheduledAlarms().size());

		pregnancy.findViewById(R.id.p_en_notif).performClick();
		assertEquals(1, alarms().getScheduledAlarms().size());
	}

	@Test
	public void aPickedDueDateIsKept() {
		PregnancySettings pregnancy = Robolectric.buildActivity(PregnancySettings.class).setup().get();

		pregnancy.findViewById(R.id.est_d_e).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picked date must show again on a newly built screen, with the "set to" message
		// instead of the "based on LMP" one, and picking it also marks the user pregnant.
		picker.updateDate(2030, Calendar.MARCH, 14);
		Settings.press(picker, DialogInterface.BUTTON_POSITIVE);

		String dueDate = DateUtils.mediumDateString(DateUtils.dateForMonthDayYear(Calendar.MARCH, 14, 2030));
		pregnancy = Robolectric.buildActivity(PregnancySettings.class).setup().get();
		assertEquals(dueDate, text(pregnancy, R.id.est_d_e));
		assertEquals(context.getString(R.string.your_due_date_is_set_to, dueDate), text(pregnancy, R.id.est_date_msg));
		assertTrue(PinkPadDB.getPreferences(context).isPregnant());
	}

	@Test
	public void anUnsetDueDateIsDerivedInAnyTimeZone() throws Exception {
		// The zone is changed before Settings.initData runs again, so the setup happens under it,
		// and the derived date must still be -20 + 280 = 260 days ahead.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		Settings.initData();
		TestSupport.recordPeriod(today(-20), 5);
		Settings.setPreference("pregnant", 1);

		PregnancySettings pregnancy = Robolectric.buildActivity(PregnancySettings.class).setup().get();

		assertEquals(DateUtils.mediumDateString(today(260)), text(pregnancy, R.id.est_d_e));
	}

	@Test
	public void theCrossSellOpensTheStorePage() {
		PregnancySettings pregnancy = Robolectric.buildActivity(PregnancySettings.class).setup().get();

		pregnancy.findViewById(R.id.preg_get_babybump).performClick();
		Settings.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

		Intent store = shadowOf(pregnancy).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market", store.getData().getScheme());
	}

	private org.robolectric.shadows.ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}
}
