/*
 * Opens the calendar screen after Tracking.start has prepared the app and picks its first menu
 * item. It then checks that the legend dialog lists four rows, each showing its name with the
 * drawable drawn to its left.
 */
package com.midevan.pinkpad.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.activity.CalendarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The calendar tab host with its legend.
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

		// Menu item 0 of the calendar opens the legend.
		Shadow.<ShadowActivity>extract(activity).clickMenuItem(0);

		Dialog legend = ShadowDialog.getLatestDialog();
		assertTrue(legend.isShowing());
		// each row shows, before its name, the mark the month view draws for it
		String[] names = {"Period", "Predicted period", "Fertile days", "Ovulation"};
		int[] marks = {R.drawable.period_off, R.drawable.predicted_period, R.drawable.day3, R.drawable.ovulation};
		// The rows are reached by position: the content frame, the layout's root, then that root's
		// first child, so changing how the legend layout is nested breaks this path.
		ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) legend.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		for (int i = 0; i < names.length; i++) {
			// i + 1 skips child 0, which is not one of the named rows.
			TextView row = (TextView) rows.getChildAt(i + 1);
			assertEquals(names[i], row.getText().toString());
			// getCompoundDrawables()[0] is the left drawable, and getCreatedFromResId tells which
			// resource it was made from.
			assertEquals(marks[i], shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId());
		}
	}
}
