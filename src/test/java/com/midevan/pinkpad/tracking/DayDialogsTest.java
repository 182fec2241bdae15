/*
 * Robolectric tests that drive the day screen's dialogs by clicks and check both what PinkPadDB
 * loads back and what the day screen shows afterwards. Each test opens the day screen on a fixed
 * date through Tracking.openDay and taps a row to raise a dialog. It answers the dialog with the
 * helpers at the bottom, then reads results through loadJournalForDate or raw counts on the
 * symptoms and journals tables. Moods are counted as symptoms rows of category 1, while
 * Tracking.level reads category 0 for symptoms. Every click is followed by Tracking.idle, so work
 * posted to the main looper has run before any assertion.
 */
package com.midevan.pinkpad.tracking;

import static com.midevan.pinkpad.tracking.Tracking.count;
import static com.midevan.pinkpad.tracking.Tracking.day;
import static com.midevan.pinkpad.tracking.Tracking.level;
import static com.midevan.pinkpad.tracking.Tracking.openDay;
import static com.midevan.pinkpad.tracking.Tracking.pick;
import static com.midevan.pinkpad.tracking.Tracking.setSymptom;
import static com.midevan.pinkpad.tracking.Tracking.stored;
import static com.midevan.pinkpad.tracking.Tracking.tap;
import static com.midevan.pinkpad.tracking.Tracking.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.TestSupport;
import com.midevan.pinkpad.activity.DayViewActivity;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.Journal;
import com.midevan.pinkpad.model.PinkPadDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

/**
 * The dialogs of the day tab: moods, symptoms with their severity and fertility signs.
 */
@RunWith(RobolectricTestRunner.class)
public class DayDialogsTest {

	/**
	 * Context from Tracking.start, used to fetch the period calendar.
	 */
	Context context;

	@Before
	public void setUp() throws Exception {
		context = Tracking.start();
	}

	@Test
	public void tappingAMoodTogglesItAndTheDayShowsTheMoodOrTheirCount() {
		Date day = day(2024, 3, 5);
		DayViewActivity activity = openDay(day);
		tap(activity, R.id.moodLay);
		// The grid is taken once from the dialog and reused, so each tapMood below toggles moods
		// inside the same open dialog.
		GridView moods = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.emoticongridview);

		tapMood(moods, "Happy");
		assertEquals("Happy", PinkPadDB.loadJournalForDate(day).getMood());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.moodIm).getVisibility());

		// With two moods the journal's single mood name becomes null and the day shows a count
		// instead of the mood.
		tapMood(moods, "Sad");
		Journal journal = PinkPadDB.loadJournalForDate(day);
		assertEquals(2, journal.getNumMoods());
		assertNull(journal.getMood());
		assertEquals("2 moods", text(activity, R.id.mood));

		// Tapping Happy a second time removes it, leaving Sad as the only mood; its name comes
		// back and one category 1 row remains for the day.
		tapMood(moods, "Happy");
		journal = PinkPadDB.loadJournalForDate(day);
		assertEquals(1, journal.getNumMoods());
		assertEquals("Sad", journal.getMood());
		assertEquals(1, count("select count(*) from symptoms where category = 1 and journalDate = ?", stored(day)));
	}

	@Test
	public void symptomsAreSavedWithTheirSeverityAndOnlyThoseAboveNoneCount() {
		Date day = day(2024, 3, 5);
		DayViewActivity activity = openDay(day);

		// Severities use setSymptom's scale of 0 none to 3 intense; Cramps at 3 and Acne at 1 both
		// count, giving 2.
		setSymptom(activity, "Cramps", 3);
		setSymptom(activity, "Acne", 1);
		assertEquals(3, level(day, "Cramps"));
		assertEquals(2, PinkPadDB.loadJournalForDate(day).getNumSymptoms());
		assertEquals("2 symptoms", text(activity, R.id.symptoms));

		// Acne set to 0 is still stored with level 0 but drops out of the count, and the label
		// turns singular.
		setSymptom(activity, "Acne", 0);
		assertEquals(0, level(day, "Acne"));
		assertEquals(1, PinkPadDB.loadJournalForDate(day).getNumSymptoms());
		assertEquals("1 symptom", text(activity, R.id.symptoms));
	}

	@Test
	public void afterMovingToAnotherDaySymptomsAreRecordedForThatDay() {
		DayViewActivity activity = openDay(day(2024, 3, 5));
		setSymptom(activity, "Cramps", 2);

		// nextDay moves the same screen to 3/6; the second Cramps entry must land there while 3/5
		// keeps level 2.
		tap(activity, R.id.nextDay);
		setSymptom(activity, "Cramps", 3);

		assertEquals(2, level(day(2024, 3, 5), "Cramps"));
		assertEquals(3, level(day(2024, 3, 6), "Cramps"));
		assertEquals(1, PinkPadDB.loadJournalForDate(day(2024, 3, 6)).getNumSymptoms());
	}

	@Test
	public void fertilitySignsAreSavedInTheSameJournalRowAsTheDay() {
		Date day = day(2024, 3, 5);
		DayViewActivity activity = openDay(day);

		Dialog fertility = openFertility(activity);
		fertility.findViewById(R.id.ovulated_today_checkbox).performClick();
		pickSign(fertility, R.id.cervicalMucusLayout, 5);
		pickSign(fertility, R.id.ovulationKitLayout, 2);
		// Item 2 of the kit list reads Positive in the dialog and is stored as 2.
		assertEquals("Positive", ((TextView) fertility.findViewById(R.id.ovulation_kit_value)).getText().toString());
		fertility.findViewById(R.id.ok_btn).performClick();
		// Spotting is ticked after the dialog closes and must update the same journal row, so the
		// day still has exactly one row.
		tap(activity, R.id.spotting);

		assertEquals(1, count("select count(*) from journals where journalDate = ?", stored(day)));
		Journal journal = PinkPadDB.loadJournalForDate(day);
		assertTrue(journal.isOvulated());
		assertEquals(5, journal.getCervicalMucus());
		assertEquals(2, journal.getOvulationKit());
		assertTrue(journal.isSpotting());
	}

	@Test
	public void afterMovingToAnotherDayFertilitySignsAreRecordedForThatDay() {
		DayViewActivity activity = openDay(day(2024, 3, 5));
		Dialog fertility = openFertility(activity);
		pickSign(fertility, R.id.cervicalMucusLayout, 1);
		fertility.findViewById(R.id.ok_btn).performClick();

		tap(activity, R.id.nextDay);
		fertility = openFertility(activity);
		// No OK press follows this pick, so the pick itself is expected to reach the 3/6 row while
		// 3/5 keeps 1.
		pickSign(fertility, R.id.cervicalMucusLayout, 4);

		assertEquals(1, PinkPadDB.loadJournalForDate(day(2024, 3, 5)).getCervicalMucus());
		assertEquals(4, PinkPadDB.loadJournalForDate(day(2024, 3, 6)).getCervicalMucus());
	}

	@Test
	public void anOvulationTickOrAPositiveKitMovesTheFertileDaysOfTheCalendar() {
		// Three one-day periods a month apart give the calendar a cycle; the first
		// getPeriodCalendar call builds it before any fertility sign exists.
		TestSupport.recordPeriod(day(2024, 1, 1), 1);
		TestSupport.recordPeriod(day(2024, 2, 1), 1);
		TestSupport.recordPeriod(day(2024, 3, 1), 1);
		GlobalConfig.getPeriodCalendar(context);

		Dialog fertility = openFertility(openDay(day(2024, 1, 12)));
		fertility.findViewById(R.id.ovulated_today_checkbox).performClick();
		// The calendar is fetched again after the tick, and the value it maps 1/12 to must be 6.
		assertEquals(Integer.valueOf(6), GlobalConfig.getPeriodCalendar(context).getFertileDaysForMonth(0, 2024, 0).get(day(2024, 1, 12)));

		fertility = openFertility(openDay(day(2024, 2, 8)));
		pickSign(fertility, R.id.ovulationKitLayout, 2);
		// A positive kit alone, with no ovulation tick, must mark 2/8 with the same value.
		assertEquals(Integer.valueOf(6), GlobalConfig.getPeriodCalendar(context).getFertileDaysForMonth(1, 2024, 0).get(day(2024, 2, 8)));
	}

	/**
	 * Each cell is built through the adapter only to read its label, then the matching position is
	 * clicked on the grid; an unknown label fails instead of passing silently.
	 */
	static void tapMood(GridView moods, String label) {
		for (int i = 0; i < moods.getAdapter().getCount(); i++) {
			View cell = moods.getAdapter().getView(i, null, moods);
			if (((TextView) cell.findViewById(R.id.text)).getText().toString().equals(label)) {
				shadowOf(moods).performItemClick(i);
				Tracking.idle();
				return;
			}
		}
		throw new AssertionError("no mood " + label);
	}

	static Dialog openFertility(DayViewActivity activity) {
		// The fertility dialog is the latest one shown after the tap.
		tap(activity, R.id.fertilityLay);
		return ShadowDialog.getLatestDialog();
	}

	static void pickSign(Dialog fertility, int row, int item) {
		// A sign row opens a list dialog; idle lets it show before pick clicks the item index.
		fertility.findViewById(row).performClick();
		Tracking.idle();
		pick(item);
	}
}
