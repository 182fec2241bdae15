/*
 * Robolectric tests for PeriodUtils' averages, predictions and fertile windows, for
 * MonthViewActivity's day marks and navigation, and for DateUtils' formatting. Each test starts
 * with the default zone set to New York and a database prepared by TestSupport. Periods are stored
 * with TestSupport.recordPeriod and ovulations as journal entries. Settings are changed by writing
 * preference columns between assertions, so each assertion sees every setting written before it in
 * the same test. The month-grid helpers find a day's cell by scanning the r11 to r67 view ids.
 */
package com.midevan.pinkpad.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.TestSupport;
import com.midevan.pinkpad.activity.CalendarActivity;
import com.midevan.pinkpad.activity.MonthViewActivity;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.Journal;
import com.midevan.pinkpad.model.Period;
import com.midevan.pinkpad.model.PinkPadDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PeriodUtilsTest {

	private Context context;
	/**
	 * Zone in force before setUp; tearDown puts it back so the switch to New York does not carry
	 * into other test classes.
	 */
	private TimeZone defaultZone;

	@Before
	public void setUp() throws Exception {
		// A zone with daylight saving, so day arithmetic has to keep local midnight
		defaultZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		TestSupport.freshApp();
		context = TestSupport.initDatabase();
	}

	@After
	public void tearDown() {
		PinkPadDB.closeDB(null);
		TimeZone.setDefault(defaultZone);
	}

	@Test
	public void averagesUseTheMostRecentPeriodsLeftAfterTheIgnoreSettings() {
		// cycles 28, 30, 60, 20 days; periods 5, 4, 3, 6, 3 days
		TestSupport.recordPeriod(day(2024, 1, 1), 5);
		TestSupport.recordPeriod(day(2024, 1, 29), 4);
		TestSupport.recordPeriod(day(2024, 2, 28), 3);
		TestSupport.recordPeriod(day(2024, 4, 28), 6);
		TestSupport.recordPeriod(day(2024, 5, 18), 3);

		// Cycles 28+30+60+20 = 138 over 4 gives 34.5; periods 5+4+3+6+3 = 21 over 5 gives 4.2.
		assertEquals(34.5f, PeriodUtils.getAverageCycleLength(context), 0.001f);
		assertEquals(4.2f, PeriodUtils.getAveragePeriodLength(context), 0.001f);
		// The whole-day lengths round the averages: 34.5 goes up to 35 and 4.2 down to 4.
		assertEquals(35, PeriodUtils.getCycleLength(context));
		assertEquals(4, PeriodUtils.getPeriodLength(context));

		setPreference("periodsToAverage", 2);
		// Only the last two count: cycles (60+20)/2 = 40 and periods (6+3)/2 = 4.5.
		assertEquals(40f, PeriodUtils.getAverageCycleLength(context), 0.001f);
		assertEquals(4.5f, PeriodUtils.getAveragePeriodLength(context), 0.001f);

		setPreference("periodsToAverage", 6);
		// Six is more than the four cycles, so all of them count again; dropping the 60 above 45
		// gives (28+30+20)/3 = 26.
		setPreference("ignoreCycleLength", 45);
		assertEquals(26f, PeriodUtils.getAverageCycleLength(context), 0.001f);
		setPreference("ignoreCycleLengthBelow", 21);
		// The 45 limit is still set, so dropping the 20 below 21 as well leaves (28+30)/2 = 29.
		assertEquals(29f, PeriodUtils.getAverageCycleLength(context), 0.001f);

		// Without "use averages" the cycle settings' own lengths apply
		setPreference("useAverages", 0);
		assertEquals(28, PeriodUtils.getCycleLength(context));
		assertEquals(5, PeriodUtils.getPeriodLength(context));
	}

	@Test
	public void lutealPhaseRunsFromTheFirstOvulationOfACycleToTheNextStart() {
		TestSupport.recordPeriod(day(2024, 1, 1), 5);
		TestSupport.recordPeriod(day(2024, 1, 29), 5);
		TestSupport.recordPeriod(day(2024, 2, 26), 5);
		TestSupport.recordPeriod(day(2024, 3, 25), 5);
		recordOvulation(day(2024, 1, 15));
		recordOvulation(day(2024, 2, 16));
		// Feb 16 is stored before Feb 14 in the same cycle, yet the expected 12 days (Feb 14 to
		// Feb 26) shows that the earliest date counts, not the first one stored.
		recordOvulation(day(2024, 2, 14));
		recordOvulation(day(2024, 3, 5));

		// 14, 12 and 20 days
		assertEquals(46f / 3, PeriodUtils.getAverageLutealPhaseLength(context), 0.001f);
		setPreference("ignoreLutealsBeyond", 16);
		// Ignoring the 20 leaves (14+12)/2 = 13.
		assertEquals(13f, PeriodUtils.getAverageLutealPhaseLength(context), 0.001f);
		assertEquals(13, PeriodUtils.getLutealPhaseLength(context));
		setPreference("useAverages", 0);
		// Without averages the value is 14, not the average of 13.
		assertEquals(14, PeriodUtils.getLutealPhaseLength(context));
	}

	@Test
	public void predictionsFollowTheLastPeriodUntilAYearAhead() {
		// With no period stored there is nothing to predict, and no window is returned.
		assertFalse(PeriodUtils.canCalculateInfo());
		assertTrue(PeriodUtils.predictFuturePeriods(context).isEmpty());
		assertNull(PeriodUtils.getFertileDaysNearDate(context, DateUtils.todayWithoutTime(), 1));

		TestSupport.recordPeriod(day(2024, 1, 10), 5);
		assertTrue(PeriodUtils.canCalculateInfo());
		List<Period> predicted = PeriodUtils.predictFuturePeriods(context);
		// One period gives no cycle average, so the default 28 days apply; the period lasts 5
		assertEquals(day(2024, 2, 7), predicted.get(0).getStartDate());
		// The end is start + 4, which gives a 5-day period counted inclusively.
		assertEquals(day(2024, 2, 11), predicted.get(0).getEndDate());
		// across the change to daylight saving time (March 10)
		assertEquals(day(2024, 3, 6), predicted.get(1).getStartDate());
		// Mar 6 + 28 = Apr 3; the day stays whole across the clock change only if the arithmetic
		// keeps local midnight.
		assertEquals(day(2024, 4, 3), predicted.get(2).getStartDate());
		assertEquals(day(2024, 4, 7), predicted.get(2).getEndDate());

		Calendar yearAhead = Calendar.getInstance();
		yearAhead.setTime(DateUtils.todayWithoutTime());
		yearAhead.add(Calendar.YEAR, 1);
		// The list depends on the real current date: it runs until the first start past a year
		// ahead, so only the last two starts are checked.
		assertTrue(predicted.get(predicted.size() - 1).getStartDate().after(yearAhead.getTime()));
		assertFalse(predicted.get(predicted.size() - 2).getStartDate().after(yearAhead.getTime()));
	}

	@Test
	public void fertileWindowIsTheSevenDaysAroundTheNextOvulation() {
		TestSupport.recordPeriod(day(2024, 1, 1), 5);
		TestSupport.recordPeriod(day(2024, 1, 29), 5);
		// Next periods predicted Feb 26 and Mar 25; the luteal phase defaults to 14 days

		List<Date> window = PeriodUtils.getFertileDaysNearDate(context, day(2024, 1, 16), 1);
		// Ovulation is estimated at Jan 29 − 14 = Jan 15, and the window runs from 5 days before
		// to 1 day after it; index 3 is Jan 13 and the ovulation sits at index 5.
		assertEquals(7, window.size());
		assertEquals(day(2024, 1, 10), window.get(0));
		assertEquals(day(2024, 1, 13), window.get(3));
		assertEquals(day(2024, 1, 16), window.get(6));
		// Jan 17 is past that window's last day, so the next one is returned: Feb 26 − 14 = Feb
		// 12, minus 5 = Feb 7.
		assertEquals(day(2024, 2, 7), PeriodUtils.getFertileDaysNearDate(context, day(2024, 1, 17), 1).get(0));
		// Mar 25 − 14 = Mar 11, minus 5 = Mar 6.
		assertEquals(day(2024, 3, 6), PeriodUtils.getFertileDaysNearDate(context, day(2024, 2, 14), 1).get(0));

		// A recorded ovulation replaces the estimate for its cycle
		recordOvulation(day(2024, 3, 8));
		window = PeriodUtils.getFertileDaysNearDate(context, day(2024, 2, 14), 1);
		// Mar 8 − 5 = Mar 3 and Mar 8 + 1 = Mar 9, in place of the estimated Mar 11.
		assertEquals(day(2024, 3, 3), window.get(0));
		assertEquals(day(2024, 3, 9), window.get(6));

		// Looking back gives the last window begun by the date
		assertEquals(day(2024, 2, 7), PeriodUtils.getFertileDaysNearDate(context, day(2024, 2, 14), -1).get(0));
	}

	@Test
	public void monthViewMarksPeriodsAndOpensATappedDay() {
		TestSupport.recordPeriod(day(2024, 1, 10), 5);
		CalendarActivity.setActiveJournalDate(day(2024, 1, 15));

		// The view opens on the month of the active journal date set just before it.
		MonthViewActivity activity = Robolectric.buildActivity(MonthViewActivity.class).setup().get();
		assertEquals(context.getString(R.string.january) + " 2024", text(activity, R.id.month));
		assertEquals(R.drawable.period_off, mark(activity, 10, R.id.img1));
		// Day 20 falls after the period of Jan 10 to 14, so its image is hidden.
		assertEquals(0, mark(activity, 20, R.id.img1));
		// Ovulation estimated 14 days before the predicted Feb 7, fertile from 5 days before
		assertEquals(R.drawable.ovulation, mark(activity, 24, R.id.img2));
		// Jan 24 − 5 = Jan 19 shows the first-day drawable.
		assertEquals(R.drawable.day1, mark(activity, 19, R.id.img2));

		activity.findViewById(R.id.right).performClick();
		assertEquals(context.getString(R.string.february) + " 2024", text(activity, R.id.month));
		// Jan 10 + 28 gives the predicted start of Feb 7.
		assertEquals(R.drawable.predicted_period, mark(activity, 7, R.id.img1));

		cell(activity, 7).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(CalendarActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("FROMMONTHCLASS", false));
		// The date is passed as month-day-year with dashes, the same form that
		// dateStringAsMonthDayAndYear is expected to give below.
		assertEquals("02-07-2024", started.getStringExtra("DATE"));
	}

	@Test
	public void shortDatesFollowADayFirstOrder() {
		// A British locale puts the day before the month.
		RuntimeEnvironment.setQualifiers("en-rGB");

		// 5 March is expected as "5/3", not "3/5".
		assertEquals("5/3", DateUtils.dateStringAsMonthAndDay(RuntimeEnvironment.getApplication(), day(2024, 3, 5)));
	}

	@Test
	public void datesAreWrittenInTheTimeZoneOfTheMoment() {
		assertEquals("03-01-2024", DateUtils.dateStringAsMonthDayAndYear(day(2024, 3, 1)));

		// day() is called after this switch, so the date is built while Paris is the default zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
		// Midnight in Paris on Mar 5 is 18:00 on Mar 4 in New York, so a formatter still on New
		// York time would write 03-04-2024.
		assertEquals("03-05-2024", DateUtils.dateStringAsMonthDayAndYear(day(2024, 3, 5)));
		assertEquals("March 5, 2024", DateUtils.longDateString(day(2024, 3, 5)));
	}

	private void recordOvulation(Date date) {
		Journal journal = new Journal();
		journal.setJournalDate(date);
		journal.setOvulated(true);
		PinkPadDB.insertOrUpdateJournal(context, journal);
		GlobalConfig.shouldRecreatePeriodCalendar = true;
	}

	private void setPreference(String column, int value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		PinkPadDB.updatePreferencesData(context, values, "1");
	}

	private static Date day(int year, int month, int dayOfMonth) {
		// The month given here starts at 1, while dateForMonthDayYear is passed a month that
		// starts at 0.
		return DateUtils.dateForMonthDayYear(month - 1, dayOfMonth, year);
	}

	private static String text(MonthViewActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The visible grid cell showing the given day of the month. */
	private static View cell(MonthViewActivity activity, int dayOfMonth) {
		// Rows 1 to 6 and columns 1 to 7 are looked up by resource name; only visible cells are
		// checked, and the first match in row-major order wins.
		for (int row = 1; row <= 6; row++) {
			for (int column = 1; column <= 7; column++) {
				View cell = activity.findViewById(activity.getResources().getIdentifier("r" + row + column, "id", activity.getPackageName()));
				if (cell.getVisibility() == View.VISIBLE && text(cell).equals(String.valueOf(dayOfMonth)))
					return cell;
			}
		}
		// A day with no visible cell fails the calling test.
		throw new AssertionError("no cell for day " + dayOfMonth);
	}

	private static String text(View cell) {
		return ((TextView) cell.findViewById(R.id.date)).getText().toString();
	}

	/** The drawable shown by a cell's mark image, 0 when it is not shown. */
	private static int mark(MonthViewActivity activity, int dayOfMonth, int imageId) {
		ImageView image = (ImageView) cell(activity, dayOfMonth).findViewById(imageId);
		// Robolectric's shadow reports which resource the drawable was made from; a hidden image
		// returns 0, so tests can check that no mark is shown.
		return image.getVisibility() == View.VISIBLE ? shadowOf(image.getDrawable()).getCreatedFromResId() : 0;
	}
}
