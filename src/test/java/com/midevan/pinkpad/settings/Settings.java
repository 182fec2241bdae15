package com.midevan.pinkpad.settings;

import static org.robolectric.Shadows.shadowOf;

import java.util.Date;

import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.midevan.pinkpad.R;

import com.midevan.pinkpad.model.Journal;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.util.DateUtils;

/** What the settings tests share: the database as WelcomeActivity.initData sets it up, and recorded data. */
class Settings {

	static Context initData() {
		Context context = RuntimeEnvironment.getApplication();
		PinkPadDB.getDB(context);
		PinkPadDB.initAndMigrateToLatestSchema(context);
		return context;
	}

	/** Today plus the given number of days, at local midnight. */
	static Date today(int plusDays) {
		return DateUtils.addToDate(DateUtils.todayWithoutTime(), plusDays);
	}

	/** Records a Medium flow on each day from start, as the day view saves it, and rebuilds the periods. */
	static void recordPeriod(Date start, int numDays) {
		for (int i = 0; i < numDays; i++) {
			Journal journal = new Journal();
			journal.setJournalDate(DateUtils.addToDate(start, i));
			journal.setFlow("Medium");
			PinkPadDB.insertOrUpdateJournal(RuntimeEnvironment.getApplication(), journal);
		}
		PinkPadDB.recalculatePeriods();
	}

	static void setPreference(String column, Object value) {
		ContentValues values = new ContentValues();
		values.put(column, String.valueOf(value));
		PinkPadDB.updatePreferencesData(RuntimeEnvironment.getApplication(), values, "1");
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Types into the app's one-line entry dialog (layout weight_temp) and presses OK. */
	static void enter(Dialog dialog, String text) {
		((EditText) dialog.findViewById(R.id.text_edit)).setText(text);
		dialog.findViewById(R.id.ok_btn).performClick();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
