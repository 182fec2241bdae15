/*
 * Checks the cycle settings screen in three ways: the averages it shows for recorded periods, how
 * its settings move the next-period date shown in box one of a 4x1 widget, and that an
 * out-of-range entry is refused. Each test starts with fresh data and a widget created in setUp,
 * which nextPeriod reads through WidgetTest.box.
 */
package com.midevan.pinkpad.settings;

import static com.midevan.pinkpad.settings.Settings.text;
import static com.midevan.pinkpad.settings.Settings.today;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.TestSupport;
import com.midevan.pinkpad.activity.CycleSettingsActivity;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.util.DateUtils;
import com.midevan.pinkpadpro.activity.PinkPadProWidget;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class CycleSettingsTest {

	private Context context;
	private int widgetId;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		context = Settings.initData();
		widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(PinkPadProWidget.class, R.layout.widget_4_1_layout);
	}

	@Test
	public void showsTheAveragesAndThePredictionFollowsTheSettings() {
		// cycles of 28 and 32 days, periods of 5, 4 and 3 days
		TestSupport.recordPeriod(today(-70), 5);
		TestSupport.recordPeriod(today(-42), 4);
		TestSupport.recordPeriod(today(-10), 3);
		CycleSettingsActivity cycle = Robolectric.buildActivity(CycleSettingsActivity.class).setup().get();
		// The averages are (28+32)/2 = 30.0 and (5+4+3)/3 = 4.0. The luteal phase has no value, so
		// it shows "--".
		assertEquals("30.0", text(cycle, R.id.avg_c_leng));
		assertEquals("4.0", text(cycle, R.id.avg_p_leng));
		assertEquals("--", text(cycle, R.id.avg_luteal_phase));

		// After this click the prediction is 18 days ahead, which is the last start at -10 plus
		// 28, not plus the 30-day average.
		cycle.findViewById(R.id.use_avge).performClick();
		Settings.idle();
		assertEquals(DateUtils.mediumDateString(today(18)), nextPeriod());

		cycle.findViewById(R.id.defaultCycleLengthRow).performClick();
		// Entering 35 as the default length moves the prediction to -10 + 35 = 25 days ahead.
		Settings.enter(ShadowDialog.getLatestDialog(), "35");
		Settings.idle();
		assertEquals("35", text(cycle, R.id.def_c_leng));
		assertEquals(DateUtils.mediumDateString(today(25)), nextPeriod());
	}

	@Test
	public void averagesAreRoundedWhereTheDecimalSeparatorIsAComma() {
		Locale locale = Locale.getDefault();
		// The default locale is changed for this test only and restored in the finally block, so
		// later tests keep the original locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			// cycles of 28, 29 and 31 days
			TestSupport.recordPeriod(today(-98), 3);
			TestSupport.recordPeriod(today(-70), 3);
			TestSupport.recordPeriod(today(-41), 3);
			TestSupport.recordPeriod(today(-10), 3);
			CycleSettingsActivity cycle = Robolectric.buildActivity(CycleSettingsActivity.class).setup().get();
			// 88 days over three cycles is 29.333..., which is shown rounded to two places with a
			// dot, even though German formatting uses a comma.
			assertEquals("29.33", text(cycle, R.id.avg_c_leng));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void aValueOutOfRangeIsRefused() {
		CycleSettingsActivity cycle = Robolectric.buildActivity(CycleSettingsActivity.class).setup().get();

		cycle.findViewById(R.id.periodsToAvgRow).performClick();
		// 1 is below the range of 2 to 1000 named in the toast, so both the shown value and the
		// stored preference stay at 6.
		Settings.enter(ShadowDialog.getLatestDialog(), "1");

		assertEquals(context.getString(R.string.enter_a_value, 2, 1000), ShadowToast.getTextOfLatestToast());
		assertEquals("6", text(cycle, R.id.p_avge));
		assertEquals(6, PinkPadDB.getPreferences(context).getPeriodsToAverage());
	}

	private String nextPeriod() {
		return WidgetTest.box(context, widgetId, R.id.widgetBoxOneValue);
	}

}
