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
import android.content.Intent;
import android.webkit.WebView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.StartApp;
import com.midevan.pinkpad.TestSupport;
import com.midevan.pinkpad.activity.CalendarActivity;
import com.midevan.pinkpad.activity.ChartActivity;
import com.midevan.pinkpad.activity.CommunityActivity;
import com.midevan.pinkpad.activity.ProfileActivity;
import com.midevan.pinkpad.activity.SettingsActivity;

import stubs.community.CommunityServer;

/**
 * The notebook tabs lead from screen to screen, and the help menu shows the screen's help page.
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
		assertFalse(profile.findViewById(R.id.profile).isClickable());
		int[] tabs = { R.id.calendar, R.id.chart, R.id.community, R.id.settings };
		Class<?>[] screens = { CalendarActivity.class, ChartActivity.class, CommunityActivity.class, SettingsActivity.class };
		for(int i = 0; i < tabs.length; i++) {
			profile.findViewById(tabs[i]).performClick();
			Intent started = shadowOf(profile).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertTrue(profile.isFinishing());
			profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		}
	}

	@Test
	public void helpMenuShowsTheScreensHelpPage() throws Exception {
		StartApp.follow(StartApp.launchIntent(), null);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		shadowOf(settings).clickMenuItem(0);
		WebView page = (WebView)ShadowDialog.getLatestDialog().findViewById(R.id.popup_web_view);
		String filename = settings.getString(R.string.help_settings_filename);
		assertEquals("file:///android_asset/html/" + filename, shadowOf(page).getLastLoadedUrl());
		assertTrue(settings.getAssets().open("html/" + filename).read() > 0);
	}
}
