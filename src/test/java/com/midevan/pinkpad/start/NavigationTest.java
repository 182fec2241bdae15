/*
 * Launches the Pro edition to the profile screen with StartApp.follow, then taps notebook tabs and
 * checks which activity each tap starts. openFromNotebookTab builds the started screen from the
 * recorded intent, so its tab host is really set up and tests can read the activity of the current
 * tab. A stub community server runs during each test and is stopped afterwards.
 */
package com.midevan.pinkpad.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.StartApp;
import com.midevan.pinkpad.TestSupport;
import com.midevan.pinkpad.activity.BBTempGraphActivity;
import com.midevan.pinkpad.activity.CalendarActivity;
import com.midevan.pinkpad.activity.ChartActivity;
import com.midevan.pinkpad.activity.CommunityActivity;
import com.midevan.pinkpad.activity.DayViewActivity;
import com.midevan.pinkpad.activity.ForumsActivity;
import com.midevan.pinkpad.activity.MonthViewActivity;
import com.midevan.pinkpad.activity.ProfileActivity;
import com.midevan.pinkpad.activity.SettingsActivity;
import com.midevan.pinkpad.activity.WeightGraph;
import com.midevan.pinkpad.util.DateUtils;

import stubs.community.CommunityServer;

/**
 * The notebook tabs lead from screen to screen, the tab hosts show their tabs, and the help menu
 * shows the screen's help page.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	CommunityServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	@Test
	public void notebookTabsOpenTheirScreensInPlaceOfTheCurrentOne() throws Exception {
		Activity profile = StartApp.follow(StartApp.launchIntent(), null);
		// The tab of the screen already shown must not be clickable.
		assertFalse(profile.findViewById(R.id.profile).isClickable());
		int[] tabs = { R.id.calendar, R.id.chart, R.id.community, R.id.settings };
		Class<?>[] screens = { CalendarActivity.class, ChartActivity.class, CommunityActivity.class, SettingsActivity.class };
		// The settings screen has no tab host, so its null entry skips the first-tab check.
		Class<?>[] firstTabs = { DayViewActivity.class, WeightGraph.class, ForumsActivity.class, null };
		for(int i = 0; i < tabs.length; i++) {
			Activity screen = openFromNotebookTab(profile, tabs[i]);
			assertEquals(screens[i], screen.getClass());
			// Each tap finishes the screen it came from, so screens replace one another instead of
			// piling up.
			assertTrue(profile.isFinishing());
			if (firstTabs[i] != null) {
				assertEquals(firstTabs[i], ((TabActivity) screen).getLocalActivityManager().getCurrentActivity().getClass());
			}
			// The old profile is finishing, so a new one is built before the next tab is tapped.
			profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		}
	}

	@Test
	public void calendarShowsTheDayTabThenTheMonthTab() throws Exception {
		TabActivity calendar = openFromNotebookTab(StartApp.follow(StartApp.launchIntent(), null), R.id.calendar);
		Activity dayTab = calendar.getLocalActivityManager().getCurrentActivity();
		assertEquals(DayViewActivity.class, dayTab.getClass());
		TextView day = (TextView) dayTab.findViewById(R.id.day);
		// The day tab opens on today, written as a long date.
		assertEquals(DateUtils.longDateString(DateUtils.todayWithoutTime()), day.getText().toString());
		assertTrue(day.isShown());

		calendar.getTabHost().setCurrentTab(1);
		Activity monthTab = calendar.getLocalActivityManager().getCurrentActivity();
		assertEquals(MonthViewActivity.class, monthTab.getClass());
		assertTrue(monthTab.findViewById(R.id.month).isShown());
		// After the switch the day view's text is no longer shown, since only the current tab's
		// content is visible.
		assertFalse(day.isShown());
	}

	@Test
	public void chartsShowTheWeightChartThenTheTemperatureChart() throws Exception {
		TabActivity charts = openFromNotebookTab(StartApp.follow(StartApp.launchIntent(), null), R.id.chart);
		assertEquals(WeightGraph.class, charts.getLocalActivityManager().getCurrentActivity().getClass());

		charts.getTabHost().setCurrentTab(1);
		assertEquals(BBTempGraphActivity.class, charts.getLocalActivityManager().getCurrentActivity().getClass());
		// The second chart tab is tagged body_temp; renaming the tag breaks this check.
		assertEquals("body_temp", charts.getTabHost().getCurrentTabTag());
		assertTrue(charts.getTabHost().getCurrentView().isShown());
	}

	/** Taps a notebook tab and builds the screen it starts, as Android does. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T openFromNotebookTab(Activity from, int tab) throws Exception {
		// Robolectric records the intent instead of starting it; the class named in its component
		// is built with that same intent so its extras reach the new screen, and a wrong T fails
		// with a ClassCastException at the caller.
		from.findViewById(tab).performClick();
		Intent started = shadowOf(from).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	@Test
	public void helpMenuShowsTheScreensHelpPage() throws Exception {
		StartApp.follow(StartApp.launchIntent(), null);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Menu item 0 of the settings screen opens its help popup.
		shadowOf(settings).clickMenuItem(0);
		WebView page = (WebView)ShadowDialog.getLatestDialog().findViewById(R.id.popup_web_view);
		String filename = settings.getString(R.string.help_settings_filename);
		assertEquals("file:///android_asset/html/" + filename, shadowOf(page).getLastLoadedUrl());
		// The asset named by the help string must exist and must not be empty, because read()
		// returns -1 at the end of an empty file.
		assertTrue(settings.getAssets().open("html/" + filename).read() > 0);
	}
}
