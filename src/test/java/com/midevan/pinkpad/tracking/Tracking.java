/*
 * Static helpers shared by the tracking tests, each a thin step over Robolectric. start resets the
 * app and database, and openDay builds the day screen from an intent carrying a date string. tap,
 * pick and setSymptom click and then drain the main looper, so callers can assert straight after.
 * count, level and stored query PinkPadDB directly, using the same date key the rows are saved
 * under.
 */
package com.midevan.pinkpad.tracking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.TestSupport;
import com.midevan.pinkpad.activity.DayViewActivity;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.util.DateUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

/**
 * What the tracking tests share: a fresh app with the database made as the splash makes it, and
 * the day view opened on a date the way a tapped day opens it.
 */
class Tracking {

	static Context start() throws Exception {
		TestSupport.freshApp();
		return TestSupport.initDatabase();
	}

	/**
	 * month counts from 1 here and is passed on as month - 1; day(2024, 3, 5) is the fifth of
	 * March.
	 */
	static Date day(int year, int month, int dayOfMonth) {
		return DateUtils.dateForMonthDayYear(month - 1, dayOfMonth, year);
	}

	static DayViewActivity openDay(Date day) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DayViewActivity.class);
		// The date travels as DateUtils' month/day/year string with FROMMONTHCLASS set to true.
		intent.putExtra("FROMMONTHCLASS", true);
		intent.putExtra("DATE", DateUtils.dateStringAsMonthDayAndYear(day));
		return Robolectric.buildActivity(DayViewActivity.class, intent).setup().get();
	}

	static void tap(Activity activity, int id) {
		// idle after the click runs anything the click posted.
		activity.findViewById(id).performClick();
		idle();
	}

	/** Picks an item of the list dialog shown last. */
	static void pick(int item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// item is a position in the latest alert dialog's list.
		shadowOf(dialog).clickOnItem(item);
		idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the first column of the first row as an int, so it serves for select level and
	 * select hidden as well as count(*); every argument is bound as a string.
	 */
	static int count(String sql, Object... args) {
		String[] values = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			values[i] = String.valueOf(args[i]);
		}
		Cursor cursor = PinkPadDB.getDB(RuntimeEnvironment.getApplication()).rawQuery(sql, values);
		try {
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			// The cursor is closed even when getInt throws.
			cursor.close();
		}
	}

	/** The day as the database keys it. */
	static long stored(Date day) {
		// journalDate parameters in raw queries must use this converted value, not the Date's own
		// time.
		return DateUtils.toUtc(RuntimeEnvironment.getApplication(), day.getTime());
	}

	/** Symptoms row, then the symptom's row, then a severity: 0 none to 3 intense. */
	static void setSymptom(DayViewActivity activity, String label, int severity) {
		// Opens the symptoms dialog, clicks the row with this exact label, then picks the severity
		// from the list it raises.
		tap(activity, R.id.symptomsLay);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.day_view_symptoms_list);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (((TextView) row.findViewById(R.id.symptom_text)).getText().toString().equals(label)) {
				row.performClick();
				Tracking.idle();
				pick(severity);
				return;
			}
		}
		throw new AssertionError("no symptom " + label);
	}

	static int level(Date day, String description) {
		// Category 0 keeps mood rows, which are category 1, from matching.
		return count("select level from symptoms where category = 0 and journalDate = ? and description = ?", stored(day), description);
	}
}
