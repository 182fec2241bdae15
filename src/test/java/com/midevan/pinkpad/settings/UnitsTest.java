/*
 * Checks that on a fresh database the units screen shows pounds and Fahrenheit, and that picking
 * the second item in each unit dialog changes both the text on screen and the stored preference.
 */
package com.midevan.pinkpad.settings;

import static com.midevan.pinkpad.settings.Settings.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.Context;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.TestSupport;
import com.midevan.pinkpad.activity.UnitsSettingsActivity;
import com.midevan.pinkpad.model.PinkPadDB;

@RunWith(RobolectricTestRunner.class)
public class UnitsTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		context = Settings.initData();
	}

	@Test
	public void weightAndTemperatureUnitsAreChosen() {
		UnitsSettingsActivity units = Robolectric.buildActivity(UnitsSettingsActivity.class).setup().get();
		assertEquals("lb", text(units, R.id.w_units));
		assertEquals("F", text(units, R.id.t_units));

		units.findViewById(R.id.wRLayout).performClick();
		// Item 1 of each list is the metric unit; the dialog is fetched right after its row is
		// clicked, since getLatestAlertDialog only returns the newest one.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		units.findViewById(R.id.tRLayout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		assertEquals("kg", text(units, R.id.w_units));
		assertEquals("C", text(units, R.id.t_units));
		// The stored weight unit is spelled Kg while the screen shows kg, so these two checks
		// differ in case.
		assertEquals("Kg", PinkPadDB.getPreferences(context).getWeightUnits());
		assertEquals("C", PinkPadDB.getPreferences(context).getTempUnits());
	}
}
