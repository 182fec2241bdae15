package com.midevan.pinkpad.tracking;

import static com.midevan.pinkpad.tracking.Tracking.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;

import com.midevan.pinkpad.activity.CalendarActivity;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.Journal;
import com.midevan.pinkpad.model.PeriodCalendar;
import com.midevan.pinkpad.model.PinkPadDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Map;

/**
 * The calendar tab host with its legend, and the marks PeriodCalendar keeps for the month view.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	Context context;

	@Before
	public void setUp() throws Exception {
		context = Tracking.start();
	}

	@Test
	public void theLegendIsShownFromTheCalendarMenu() {
		CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();

		shadowOf(activity).clickMenuItem(0);

		Dialog legend = ShadowDialog.getLatestDialog();
		assertTrue(legend.isShowing());
		String shown = shadowOf(legend.getWindow().getDecorView()).innerText();
		assertTrue(shown, shown.contains("Predicted period") && shown.contains("Fertile days") && shown.contains("Ovulation"));
	}

	@Test
	public void aPredictedOvulationIsMarkedAsPredictedNotAsRecorded() throws Exception {
		Journal journal = new Journal();
		journal.setJournalDate(day(2024, 1, 1));
		journal.setFlow("Medium");
		PinkPadDB.insertOrUpdateJournal(context, journal);
		PinkPadDB.recalculatePeriods();

		Map<Date, Integer> marks = marks(GlobalConfig.getPeriodCalendar(context));

		// the next period is due 28 days on, on Jan 29; ovulation 14 days before it
		assertEquals(Integer.valueOf(PeriodCalendar.PREDICTED_PERIOD_START_DATE_TYPE), marks.get(day(2024, 1, 29)));
		assertEquals(Integer.valueOf(PeriodCalendar.PREDICTED_OVULATION_DATE_TYPE), marks.get(day(2024, 1, 15)));
	}

	@SuppressWarnings("unchecked")
	static Map<Date, Integer> marks(PeriodCalendar calendar) throws Exception {
		Field dates = PeriodCalendar.class.getDeclaredField("dates");
		dates.setAccessible(true);
		return (Map<Date, Integer>) dates.get(calendar);
	}
}
