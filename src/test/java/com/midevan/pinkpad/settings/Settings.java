package com.midevan.pinkpad.settings;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.DateFormat;
import java.util.Date;

import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.TestSupport;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.util.DateUtils;

/** What the settings tests share: the database as WelcomeActivity.initData sets it up, and recorded data. */
public class Settings {

	public static Context initData() throws Exception {
		// the dates the app formats keep the time zone of their first use
		for (Field field : DateUtils.class.getDeclaredFields())
			if (Modifier.isStatic(field.getModifiers()) && DateFormat.class.isAssignableFrom(field.getType())) {
				field.setAccessible(true);
				field.set(null, null);
			}
		return TestSupport.initDatabase();
	}

	/** Today plus the given number of days, at local midnight. */
	public static Date today(int plusDays) {
		return DateUtils.addToDate(DateUtils.todayWithoutTime(), plusDays);
	}

	public static void setPreference(String column, Object value) {
		ContentValues values = new ContentValues();
		values.put(column, String.valueOf(value));
		PinkPadDB.updatePreferencesData(RuntimeEnvironment.getApplication(), values, "1");
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Types into the app's one-line entry dialog (layout weight_temp) and presses OK. */
	public static void enter(Dialog dialog, String text) {
		((EditText) dialog.findViewById(R.id.text_edit)).setText(text);
		dialog.findViewById(R.id.ok_btn).performClick();
	}

	/** Presses a button of an alert, which answers once the main looper runs. */
	public static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
