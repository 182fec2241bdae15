/*
 * Robolectric tests of the day screen's own rows: the flow list and the periods rebuilt from it,
 * the offer to fill a new period, moving between days, check boxes and typed values. logFlow and
 * enter each drive one dialog through Tracking, and saveWeight seeds a row directly. assertPeriods
 * compares PinkPadDB.loadPeriods(true) with start and end pairs. Every test starts from
 * Tracking.start, and only the first one works on today; the rest open fixed dates through
 * openDay.
 */
package com.midevan.pinkpad.tracking;

import static com.midevan.pinkpad.tracking.Tracking.count;
import static com.midevan.pinkpad.tracking.Tracking.day;
import static com.midevan.pinkpad.tracking.Tracking.openDay;
import static com.midevan.pinkpad.tracking.Tracking.pick;
import static com.midevan.pinkpad.tracking.Tracking.stored;
import static com.midevan.pinkpad.tracking.Tracking.tap;
import static com.midevan.pinkpad.tracking.Tracking.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.activity.CalendarActivity;
import com.midevan.pinkpad.activity.DayViewActivity;
import com.midevan.pinkpad.model.Journal;
import com.midevan.pinkpad.model.Period;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.util.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;

/**
 * The day tab: flow and the periods it makes, filling a new period, moving between days, the
 * check boxes and the values typed in.
 */
@RunWith(RobolectricTestRunner.class)
public class DayViewTest {

	/**
	 * Context from Tracking.start, used for seeding rows, preferences and broadcast checks.
	 */
	Context context;

	@Before
	public void setUp() throws Exception {
		context = Tracking.start();
	}

	@Test
	public void loggingFlowForTodaySavesItAndRebuildsThePeriods() {
		// Built without an intent, the screen opens on today rather than a chosen date.
		DayViewActivity activity = Robolectric.buildActivity(DayViewActivity.class).setup().get();

		// Item 2 of the flow list is stored as Medium, and a lone flow day makes a one-day period.
		logFlow(activity, 2);

		Date today = DateUtils.todayWithoutTime();
		assertEquals("Medium", PinkPadDB.loadJournalForDate(today).getFlow());
		assertPeriods(today, today);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.flowIm).getVisibility());
	}

	@Test
	public void periodsAreTheRunsOfConsecutiveFlowDays() {
		// Flow on 3/1, 3/2 and, through nextDay, 3/3 forms one run; 3/10 stands alone, so two
		// periods.
		logFlow(openDay(day(2024, 3, 1)), 1);
		DayViewActivity activity = openDay(day(2024, 3, 2));
		logFlow(activity, 3);
		tap(activity, R.id.nextDay);
		logFlow(activity, 1);
		logFlow(openDay(day(2024, 3, 10)), 2);
		assertPeriods(day(2024, 3, 1), day(2024, 3, 3), day(2024, 3, 10), day(2024, 3, 10));

		// Item 0 clears the flow on 3/2, splitting the first run into 3/1 and 3/3, so three
		// periods.
		logFlow(openDay(day(2024, 3, 2)), 0);

		assertPeriods(day(2024, 3, 1), day(2024, 3, 1), day(2024, 3, 3), day(2024, 3, 3), day(2024, 3, 10), day(2024, 3, 10));
	}

	@Test
	public void theRestOfANewPeriodIsFilledWhenTheUserAccepts() {
		logFlow(openDay(day(2024, 3, 5)), 3);

		// 3/5 has no flow around it, so the fill offer appears; accepting it marks 3/6 to 3/9,
		// five days in all, and 3/10 gets no journal row.
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		assertEquals("Mark the next 4 days as period days too?", shadowOf(offer).getMessage().toString());
		// Broadcasts are cleared first so that the first one listed is the one sent on accepting.
		shadowOf((Application) context).clearBroadcastIntents();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Tracking.idle();

		assertEquals("com.midevan.pinkpad.UPDATE_WIDGET_ACTION", shadowOf((Application) context).getBroadcastIntents().get(0).getAction());

		assertEquals("Medium", PinkPadDB.loadJournalForDate(day(2024, 3, 9)).getFlow());
		assertEquals(null, PinkPadDB.loadJournalForDate(day(2024, 3, 10)));
		assertPeriods(day(2024, 3, 5), day(2024, 3, 9));
	}

	@Test
	public void fillingIsOfferedOnlyForADayWithoutFlowBeforeOrAfter() {
		// A lone day gets the Add Flow? offer; 3/5 then has flow after it and 3/7 flow before it,
		// so only the Choose Flow list remains the latest alert.
		logFlow(openDay(day(2024, 3, 6)), 1);
		assertEquals("Add Flow?", latestAlertTitle());

		logFlow(openDay(day(2024, 3, 5)), 1);
		assertEquals("Choose Flow", latestAlertTitle());
		logFlow(openDay(day(2024, 3, 7)), 1);
		assertEquals("Choose Flow", latestAlertTitle());
	}

	@Test
	public void nextAndPreviousShowTheOtherDays() {
		// Only 3/6 has a weight, so moving forward shows 61.5 and moving back to 3/4 shows an
		// empty field.
		saveWeight(day(2024, 3, 6), 61.5f, "Kg");
		DayViewActivity activity = openDay(day(2024, 3, 5));

		tap(activity, R.id.nextDay);
		assertEquals(DateUtils.longDateString(day(2024, 3, 6)), text(activity, R.id.day));
		assertEquals("61.5", text(activity, R.id.weight));
		// Moving also updates the date CalendarActivity treats as active.
		assertEquals(day(2024, 3, 6), CalendarActivity.getActiveJournalDate());

		tap(activity, R.id.prevDay);
		tap(activity, R.id.prevDay);
		assertEquals(DateUtils.longDateString(day(2024, 3, 4)), text(activity, R.id.day));
		assertEquals("", text(activity, R.id.weight));
		assertEquals(day(2024, 3, 4), CalendarActivity.getActiveJournalDate());
	}

	@Test
	public void spottingAndIntimacyAreSavedWhenTicked() {
		DayViewActivity activity = openDay(day(2024, 3, 5));

		// Each tap toggles a box and saves at once; a second spotting tap clears it without adding
		// a row.
		tap(activity, R.id.spotting);
		tap(activity, R.id.amorous);

		Journal journal = PinkPadDB.loadJournalForDate(day(2024, 3, 5));
		assertTrue(journal.isSpotting());
		assertTrue(journal.isAmorous());
		tap(activity, R.id.spotting);
		assertFalse(PinkPadDB.loadJournalForDate(day(2024, 3, 5)).isSpotting());
		assertEquals(1, count("select count(*) from journals where journalDate = ?", stored(day(2024, 3, 5))));
	}

	@Test
	public void weightTemperatureAndNotesAreSavedInThePreferredUnits() {
		DayViewActivity activity = openDay(day(2024, 3, 5));
		// After Tracking.start the preferred units are lb and F.
		assertEquals("Weight (lb)", text(activity, R.id.text_w));
		assertEquals("Body Temp (F)", text(activity, R.id.text_t));

		enter(activity, R.id.weightLay, "140.5");
		enter(activity, R.id.tempLay, "98.6");
		enter(activity, R.id.notesLay, "Cramps all day");

		Journal journal = PinkPadDB.loadJournalForDate(day(2024, 3, 5));
		assertEquals(140.5f, journal.getWeight(), 0.001f);
		assertEquals("lb", journal.getWeightUnits());
		assertEquals(98.6f, journal.getBbt(), 0.001f);
		assertEquals("F", journal.getBbtUnits());
		assertEquals("Cramps all day", journal.getNotes());
		assertEquals("140.5", text(activity, R.id.weight));
		assertEquals("Cramps all day", text(activity, R.id.notes_details));
	}

	@Test
	public void weightAndTemperatureTakeOnlyNonNegativeNumbers() {
		DayViewActivity activity = openDay(day(2024, 3, 5));
		tap(activity, R.id.tempLay);
		EditText field = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.text_edit);
		// The field takes unsigned decimals; the weight typed as -5 must not replace the stored
		// 140.5.
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, field.getInputType());

		enter(activity, R.id.weightLay, "140.5");
		enter(activity, R.id.weightLay, "-5");

		assertEquals(140.5f, PinkPadDB.loadJournalForDate(day(2024, 3, 5)).getWeight(), 0.001f);
		assertEquals("140.5", text(activity, R.id.weight));
	}

	@Test
	public void aRecordedValueKeepsItsUnitsWhenThePreferenceChanges() {
		// The row is saved with Lb, then the preferences switch to Kg and C.
		saveWeight(day(2024, 3, 5), 140.5f, "Lb");
		ContentValues metric = new ContentValues();
		metric.put("weightUnits", "Kg");
		metric.put("tempUnits", "C");
		PinkPadDB.updatePreferencesData(context, metric, "1");

		DayViewActivity activity = openDay(day(2024, 3, 5));
		// The weight label follows the unit stored on the day, shown lowercase, while the
		// temperature label follows the new preference because 3/5 has no temperature yet.
		assertEquals("Weight (lb)", text(activity, R.id.text_w));
		assertEquals("Body Temp (C)", text(activity, R.id.text_t));

		enter(activity, R.id.tempLay, "37.1");
		tap(activity, R.id.nextDay);
		// On 3/6, which has no weight, the new entry is saved in kg and the label changes to
		// match.
		enter(activity, R.id.weightLay, "63");

		assertEquals("C", PinkPadDB.loadJournalForDate(day(2024, 3, 5)).getBbtUnits());
		assertEquals("kg", PinkPadDB.loadJournalForDate(day(2024, 3, 6)).getWeightUnits());
		assertEquals("Weight (kg)", text(activity, R.id.text_w));
	}

	/**
	 * item is an index into the flow list dialog raised by the flow row.
	 */
	static void logFlow(DayViewActivity activity, int item) {
		tap(activity, R.id.flowLay);
		pick(item);
	}

	/**
	 * Types into the latest dialog's text field and presses OK; idle lets the save and screen
	 * update run.
	 */
	static void enter(DayViewActivity activity, int row, String value) {
		tap(activity, row);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.text_edit)).setText(value);
		dialog.findViewById(R.id.ok_btn).performClick();
		Tracking.idle();
	}

	void saveWeight(Date day, float weight, String units) {
		Journal journal = new Journal();
		journal.setJournalDate(day);
		journal.setWeight(weight);
		journal.setWeightUnits(units);
		PinkPadDB.insertOrUpdateJournal(context, journal);
	}

	static String latestAlertTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	/**
	 * Dates are start and end pairs in the order loadPeriods returns; 3/1, 3/3, 3/10, 3/10 expects
	 * two periods.
	 */
	static void assertPeriods(Date... bounds) {
		List<Period> periods = PinkPadDB.loadPeriods(true);
		assertEquals(bounds.length / 2, periods.size());
		for (int i = 0; i < periods.size(); i++) {
			assertEquals(bounds[2 * i], periods.get(i).getStartDate());
			assertEquals(bounds[2 * i + 1], periods.get(i).getEndDate());
		}
	}
}
