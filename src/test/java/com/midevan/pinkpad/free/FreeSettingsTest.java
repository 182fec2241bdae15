/*
 * Checks the Free edition's settings under WidgetHostShadow, with each test starting from a fresh
 * app and taking its context from Settings.initData. One test checks the settings list, which has
 * no Password row and opens units settings from row 2; the other checks the home-screen widget's
 * next-period date after an update broadcast.
 */
package com.midevan.pinkpad.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.TestSupport;
import com.midevan.pinkpad.activity.PinkPadWidget;
import com.midevan.pinkpad.activity.SettingsActivity;
import com.midevan.pinkpad.activity.UnitsSettingsActivity;
import com.midevan.pinkpad.settings.Settings;
import com.midevan.pinkpad.settings.WidgetHostShadow;
import com.midevan.pinkpad.util.DateUtils;
import com.midevan.pinkpad.util.ViewUtils;

/** The settings of the Free edition: the list without the Password row, and the Free widget. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class FreeSettingsTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		context = Settings.initData();
	}

	@Test
	public void settingsHaveNoPasswordRow() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView list = settings.getListView();

		// Eight rows, none containing the Password text; row 2 still opens UnitsSettingsActivity.
		assertEquals(8, list.getAdapter().getCount());
		assertEquals(-1, shadowOf(list).findIndexOfItemContainingText(context.getString(R.string.password)));
		shadowOf(list).performItemClick(2);
		assertEquals(UnitsSettingsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theWidgetShowsTheNextPeriodAfterTheBroadcast() {
		int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(PinkPadWidget.class, R.layout.widget_4_1_layout);
		// A 5-day period that began 10 days ago; with the 28-day cycle the expected date implies,
		// the next one falls at -10 + 28 = 18 days from today.
		TestSupport.recordPeriod(Settings.today(-10), 5);

		ViewUtils.sendUpdateWidgetBroadcast(context);
		// Settings.idle lets the broadcast's update run before the widget's view is read.
		Settings.idle();

		// The widget's first value box must show that date in medium date form.
		TextView next = (TextView) shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId).findViewById(R.id.widgetBoxOneValue);
		assertEquals(DateUtils.mediumDateString(Settings.today(18)), next.getText().toString());
	}
}
