/*
 * Checks the Pro edition's home-screen widget under WidgetHostShadow, which passes updates
 * addressed to the provider class on to the widget created in setUp. Each test stores data first,
 * sends the app's update broadcast and runs the main looper so the provider can handle it. It then
 * reads the label and value boxes through box. Expected dates come from Settings.today, so they
 * follow the real date.
 */
package com.midevan.pinkpad.settings;

import static com.midevan.pinkpad.settings.Settings.today;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.TestSupport;
import com.midevan.pinkpad.util.DateUtils;
import com.midevan.pinkpad.util.ViewUtils;
import com.midevan.pinkpadpro.activity.PinkPadProWidget;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class WidgetTest {

	private Context context;
	private int widgetId;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		context = Settings.initData();
		// The widget must exist before any broadcast; otherwise the provider's update reaches no
		// widget id and getViewFor has no views to read.
		widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(PinkPadProWidget.class, R.layout.widget_4_1_layout);
	}

	@Test
	public void showsTheNextPeriodDaysAndFertileWindowAfterTheBroadcast() throws Exception {
		// Android sends the update broadcast itself every half hour, so the day counts move on.
		XmlResourceParser widget = context.getResources().getXml(R.xml.widget);
		// Attributes can only be read once the parser is on a start tag, so the parser is moved
		// forward before the lookup.
		widget.next();
		widget.next();
		// 1800000 ms is 30 minutes.
		assertEquals(1800000, widget.getAttributeIntValue("http://schemas.android.com/apk/res/android", "updatePeriodMillis", 0));

		// With no period recorded, the first box shows a question mark.
		assertEquals("?", box(context, widgetId, R.id.widgetBoxOneValue));
		// A period that began 10 days ago, with a 28-day cycle, puts the next start at 18 days
		// from today, which is what the first two boxes expect.
		TestSupport.recordPeriod(today(-10), 5);

		ViewUtils.sendUpdateWidgetBroadcast(context);
		// The broadcast is handled on the main looper, so the boxes do not change until it idles.
		Settings.idle();

		assertEquals(context.getString(R.string.estimated_next_period), box(context, widgetId, R.id.widgetBoxOneLabel));
		assertEquals(DateUtils.mediumDateString(today(18)), box(context, widgetId, R.id.widgetBoxOneValue));
		assertEquals(context.getString(R.string.days_until_next_period), box(context, widgetId, R.id.widgetBoxTwoLabel));
		assertEquals("18", box(context, widgetId, R.id.widgetBoxTwoValue));
		// ovulation 14 days before the next start: its window runs from 5 days before to 1 day after
		assertEquals(DateUtils.dateStringAsMonthAndDay(context, today(-1)) + " - " + DateUtils.dateStringAsMonthAndDay(context, today(5)), box(context, widgetId, R.id.widgetBoxThreeValue));
	}

	@Test
	public void showsThePregnancyFigures() {
		// Preferences are written before the broadcast so that the update reading them sees the
		// new values.
		Settings.setPreference("pregnant", 1);
		Settings.setPreference("dueDate", DateUtils.toUtc(context, today(100).getTime()));

		ViewUtils.sendUpdateWidgetBroadcast(context);
		Settings.idle();

		assertEquals(context.getString(R.string.widget_pregnancy_due_date), box(context, widgetId, R.id.widgetBoxOneLabel));
		assertEquals(DateUtils.mediumDateString(today(100)), box(context, widgetId, R.id.widgetBoxOneValue));
		// the last period began 280 days before the due date: today is day 181, 25 weeks and 6 days
		assertEquals(context.getString(R.string.num_weeks_num_days, 25, 6), box(context, widgetId, R.id.widgetBoxTwoValue));
		// The third box counts the days until the due date: 100.
		assertEquals("100", box(context, widgetId, R.id.widgetBoxThreeValue));
	}

	@Test
	public void duringAPeriodTheLabelsSayEndAndDaysLeft() {
		Settings.setPreference("useAverages", 0);
		TestSupport.recordPeriod(today(-2), 3);

		ViewUtils.sendUpdateWidgetBroadcast(context);
		Settings.idle();

		assertEquals(context.getString(R.string.estimated_end_of_period), box(context, widgetId, R.id.widgetBoxOneLabel));
		assertEquals(DateUtils.mediumDateString(today(2)), box(context, widgetId, R.id.widgetBoxOneValue));
		assertEquals(context.getString(R.string.days_left), box(context, widgetId, R.id.widgetBoxTwoLabel));
		assertEquals("2", box(context, widgetId, R.id.widgetBoxTwoValue));
	}

	/**
	 * Reads a box's text from the views the shadow last applied to the widget, so it only reflects
	 * updates delivered before the call.
	 */
	static String box(Context context, int widgetId, int id) {
		return ((TextView) shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId).findViewById(id)).getText().toString();
	}
}
