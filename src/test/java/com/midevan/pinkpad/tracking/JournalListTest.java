/*
 * Robolectric tests of the journal list screen over rows PinkPadDB holds, and of the tap that
 * opens a day. Rows are inserted directly from the journal helper, JournalActivity is built, and
 * each row view is made through the adapter and read with the local text helper. That helper takes
 * a row view instead of an activity. After a tap, CalendarActivity is built from the started
 * intent and the day screen it hosts is read.
 */
package com.midevan.pinkpad.tracking;

import static com.midevan.pinkpad.tracking.Tracking.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.activity.CalendarActivity;
import com.midevan.pinkpad.activity.DayViewActivity;
import com.midevan.pinkpad.activity.JournalActivity;
import com.midevan.pinkpad.model.Journal;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.model.Symptom;
import com.midevan.pinkpad.util.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/**
 * The list tab: each day with something recorded, newest first, and a tap opens the day.
 */
@RunWith(RobolectricTestRunner.class)
public class JournalListTest {

	/**
	 * Context from Tracking.start, passed to insertOrUpdateJournal.
	 */
	Context context;

	@Before
	public void setUp() throws Exception {
		context = Tracking.start();
	}

	@Test
	public void theListShowsEachDayWithContentAndATapOpensThatDay() {
		// Three rows are seeded: 3/1 with flow and weight, 3/2 with flow None only, and 3/3 with
		// notes.
		Journal older = journal(day(2024, 3, 1));
		older.setFlow("Heavy");
		older.setWeight(140.5f);
		older.setWeightUnits("lb");
		PinkPadDB.insertOrUpdateJournal(context, older);
		Journal empty = journal(day(2024, 3, 2));
		empty.setFlow("None");
		PinkPadDB.insertOrUpdateJournal(context, empty);
		Journal newer = journal(day(2024, 3, 3));
		newer.setNotes("Long walk");
		PinkPadDB.insertOrUpdateJournal(context, newer);

		JournalActivity activity = Robolectric.buildActivity(JournalActivity.class).setup().get();
		ListView list = activity.getListView();

		// 3/2 holds nothing but a None flow and is not listed, leaving two rows, newest first.
		assertEquals(2, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals(DateUtils.longDateString(day(2024, 3, 3)), text(first, R.id.title));
		assertEquals("Long walk", text(first, R.id.notestext));
		View second = row(list, 1);
		assertEquals("Heavy", text(second, R.id.flowtext));
		// Weight and unit are joined with one space.
		assertEquals("140.5 lb", text(second, R.id.weighttext));

		// Position 1 is 3/1; the intent must name CalendarActivity, whose current local activity
		// is a day screen on 3/1.
		shadowOf(list).performItemClick(1);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(CalendarActivity.class.getName(), opened.getComponent().getClassName());
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, opened).setup().get();
		DayViewActivity day = (DayViewActivity) calendar.getLocalActivityManager().getCurrentActivity();
		assertEquals(DateUtils.longDateString(day(2024, 3, 1)), Tracking.text(day, R.id.day));
	}

	@Test
	public void theMoodAngryIsListedAsAngry() {
		// A mood is seeded both on the journal and as a category 1 symptoms row, the same shape
		// the day screen's mood dialog stores.
		Journal journal = journal(day(2024, 3, 1));
		journal.setNumMoods(1);
		journal.setMood("Angry");
		PinkPadDB.insertOrUpdateJournal(context, journal);
		Symptom mood = new Symptom();
		mood.setJournalDate(day(2024, 3, 1));
		mood.setDescription("Angry");
		mood.setCategory(1);
		mood.setLevel(1);
		PinkPadDB.insertOrUpdateSymptom(mood);

		JournalActivity activity = Robolectric.buildActivity(JournalActivity.class).setup().get();

		assertEquals("Angry", text(row(activity.getListView(), 0), R.id.moodtext));
	}

	@Test
	public void aDayMarkedPillTakenKeepsTheMark() {
		// Round trip of the pill flag through insert and load.
		Journal journal = journal(day(2024, 3, 1));
		journal.setTookPill(true);
		PinkPadDB.insertOrUpdateJournal(context, journal);

		assertTrue(PinkPadDB.loadJournalForDate(day(2024, 3, 1)).isTookPill());
	}

	static Journal journal(Date day) {
		Journal journal = new Journal();
		journal.setJournalDate(day);
		return journal;
	}

	/**
	 * A fresh view is built on each call, with no view passed in for reuse.
	 */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
