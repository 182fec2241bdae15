/*
 * Robolectric tests of the symptom type list reached from Customize, and of how changes made there
 * reach symptoms already saved on days. setUp opens Customize, taps its symptoms row and builds
 * SymptomsActivity from the started intent. It keeps the controller so a test can pause and resume
 * the list. Editing happens in EditSymptoms, built in turn from the intent the list starts.
 * Results are checked with raw counts on symptom_types and symptoms and through the day screen's
 * symptoms dialog.
 */
package com.midevan.pinkpad.tracking;

import static com.midevan.pinkpad.tracking.Tracking.count;
import static com.midevan.pinkpad.tracking.Tracking.day;
import static com.midevan.pinkpad.tracking.Tracking.level;
import static com.midevan.pinkpad.tracking.Tracking.openDay;
import static com.midevan.pinkpad.tracking.Tracking.setSymptom;
import static com.midevan.pinkpad.tracking.Tracking.stored;
import static com.midevan.pinkpad.tracking.Tracking.tap;
import static com.midevan.pinkpad.tracking.Tracking.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.activity.CustomizeActivity;
import com.midevan.pinkpad.activity.DayViewActivity;
import com.midevan.pinkpad.activity.EditSymptoms;
import com.midevan.pinkpad.activity.SymptomsActivity;
import com.midevan.pinkpad.model.PinkPadDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings, Customize, Symptoms: the list of symptom types, where a type is added, renamed,
 * hidden or deleted; the symptoms recorded on days follow a rename or a delete.
 */
@RunWith(RobolectricTestRunner.class)
public class SymptomTypesTest {

	/**
	 * The controller is kept instead of the activity so a test can pause and resume it to make the
	 * list read the types again.
	 */
	ActivityController<SymptomsActivity> symptoms;

	@Before
	public void setUp() throws Exception {
		Tracking.start();
		CustomizeActivity customize = Robolectric.buildActivity(CustomizeActivity.class).setup().get();
		tap(customize, R.id.symplay);
		Intent started = shadowOf(customize).getNextStartedActivity();
		// Fails setUp unless the Customize row started the symptom list.
		assertEquals(SymptomsActivity.class.getName(), started.getComponent().getClassName());
		symptoms = Robolectric.buildActivity(SymptomsActivity.class, started).setup();
	}

	@Test
	public void aTypeAddedFromTheMenuIsListedAndOfferedOnTheDay() {
		// A fresh database lists 19 types; menu item 0 starts the editor for a new type.
		assertEquals(19, symptoms.get().getListView().getAdapter().getCount());

		shadowOf(symptoms.get()).clickMenuItem(0);
		EditSymptoms edit = editor(symptoms.get());
		((EditText) edit.findViewById(R.id.text_edit)).setText("Hunger pangs");
		tap(edit, R.id.ok_btn);
		// The count of 20 is read only after pause and resume.
		symptoms.pause().resume();

		assertEquals(20, symptoms.get().getListView().getAdapter().getCount());
		setSymptom(openDay(day(2024, 3, 5)), "Hunger pangs", 2);
		assertEquals(2, level(day(2024, 3, 5), "Hunger pangs"));
	}

	@Test
	public void aHiddenTypeIsNoLongerOfferedOnTheDay() {
		// Ticking the row's box hides the type; count reads the first column, here the hidden
		// value, expected as 1.
		row(symptoms.get(), "Acne").findViewById(R.id.symptom_checkbox).performClick();

		assertEquals(1, count("select hidden from symptom_types where description = ?", "Acne"));
		assertNull(shownLevel(openDay(day(2024, 3, 5)), "Acne"));
	}

	@Test
	public void renamingATypeRenamesTheSymptomsRecordedWithIt() {
		setSymptom(openDay(day(2024, 3, 5)), "Cramps", 2);

		EditSymptoms edit = open(symptoms.get(), "Cramps");
		EditText name = (EditText) edit.findViewById(R.id.text_edit);
		assertEquals("Cramps", name.getText().toString());
		name.setText("Period cramps");
		tap(edit, R.id.ok_btn);

		// The rename replaces the type rather than adding one, and the saved level 2 moves to the
		// new name, shown as Moderate.
		assertEquals(0, count("select count(*) from symptom_types where description = ?", "Cramps"));
		assertEquals(2, level(day(2024, 3, 5), "Period cramps"));
		assertEquals("Moderate", shownLevel(openDay(day(2024, 3, 5)), "Period cramps"));
	}

	@Test
	public void deletingATypeDeletesTheSymptomsRecordedWithItAndLowersTheDayCount() {
		DayViewActivity day = openDay(day(2024, 3, 5));
		setSymptom(day, "Cramps", 2);
		setSymptom(day, "Bloating", 1);

		EditSymptoms edit = open(symptoms.get(), "Bloating");
		// Delete asks for confirmation first; the positive button removes the type and every
		// symptoms row with that description.
		tap(edit, R.id.del_btn);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Tracking.idle();

		assertEquals(0, count("select count(*) from symptom_types where description = ?", "Bloating"));
		assertEquals(0, count("select count(*) from symptoms where description = ?", "Bloating"));
		// The day drops from 2 symptoms to 1 while Cramps keeps level 2, read through count's
		// first column.
		assertEquals(1, PinkPadDB.loadJournalForDate(day(2024, 3, 5)).getNumSymptoms());
		assertEquals("1 symptom", text(openDay(day(2024, 3, 5)), R.id.symptoms));
		assertEquals(2, count("select level from symptoms where journalDate = ? and description = ?", stored(day(2024, 3, 5)), "Cramps"));
	}

	/** Taps the name of a type in the list and opens the editor it asks for. */
	static EditSymptoms open(SymptomsActivity list, String label) {
		row(list, label).findViewById(R.id.symptom_text).performClick();
		return editor(list);
	}

	/**
	 * Fails unless the next started intent targets EditSymptoms, then builds the editor from that
	 * intent.
	 */
	static EditSymptoms editor(Activity from) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(EditSymptoms.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(EditSymptoms.class, started).setup().get();
	}

	/**
	 * Matches the label exactly and fails with the missing name instead of returning null.
	 */
	static View row(SymptomsActivity activity, String label) {
		ListView list = activity.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.symptom_text)).getText().toString().equals(label))
				return row;
		}
		throw new AssertionError("no type " + label);
	}

	/** The severity the day's symptoms dialog shows for a type, or null when it is not listed. */
	static String shownLevel(DayViewActivity day, String label) {
		// Each call taps the row again and reads the latest dialog.
		tap(day, R.id.symptomsLay);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.day_view_symptoms_list);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (((TextView) row.findViewById(R.id.symptom_text)).getText().toString().equals(label))
				return ((TextView) row.findViewById(R.id.symptom_value)).getText().toString();
		}
		// Null rather than a failure, so a hidden type can be checked as absent.
		return null;
	}
}
