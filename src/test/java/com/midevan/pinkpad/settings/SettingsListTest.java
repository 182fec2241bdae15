/*
 * Checks the settings list and the app-info list by clicking their rows and reading what
 * Robolectric recorded. Each test starts from a fresh app with the database Settings.initData sets
 * up and a stub community server, which tearDown stops after every test. A row's result is read
 * either from the next started intent or from the latest dialog, so each click is checked before
 * the next one is made.
 */
package com.midevan.pinkpad.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.TestSupport;
import com.midevan.pinkpad.activity.AppInfoActivity;
import com.midevan.pinkpad.activity.BackupsActivity;
import com.midevan.pinkpad.activity.CustomizeActivity;
import com.midevan.pinkpad.activity.CycleSettingsActivity;
import com.midevan.pinkpad.activity.LoginActivity;
import com.midevan.pinkpad.activity.NotificationSettings;
import com.midevan.pinkpad.activity.PasswordSettingsActivity;
import com.midevan.pinkpad.activity.PregnancySettings;
import com.midevan.pinkpad.activity.SettingsActivity;
import com.midevan.pinkpad.activity.UnitsSettingsActivity;

import stubs.community.CommunityServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsListTest {

	private Context context;
	private CommunityServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		context = Settings.initData();
		// The server runs for the whole test and is stopped in tearDown even when an assertion
		// fails.
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void eachRowOpensItsScreen() {
		// setup() takes the activity through create, start and resume, so the list adapter is
		// filled before it is read.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView list = settings.getListView();
		Class<?>[] screens = {CustomizeActivity.class, CycleSettingsActivity.class, PasswordSettingsActivity.class,
				UnitsSettingsActivity.class, NotificationSettings.class, LoginActivity.class, BackupsActivity.class,
				PregnancySettings.class, AppInfoActivity.class};
		// The row count must equal the screen table's length, so adding or reordering a settings
		// row means changing this table in step.
		assertEquals(screens.length, list.getAdapter().getCount());
		for (int row = 0; row < screens.length; row++) {
			// getNextStartedActivity removes the intent it returns, so each click is matched
			// against its own intent: row 0 must start CustomizeActivity and row 8
			// AppInfoActivity.
			shadowOf(list).performItemClick(row);
			assertEquals(screens[row].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void appInfoShowsTheVersionAndOpensItsLinks() {
		AppInfoActivity info = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
		ListView list = info.getListView();
		// Row 0 must hold the app name with its version text.
		assertEquals(0, shadowOf(list).findIndexOfItemContainingText("Pink Pad v1.0"));

		// Rows 1, 4 and 5 start view intents; only their target is checked, the full address for
		// row 1 and just the host for rows 4 and 5.
		shadowOf(list).performItemClick(1);
		assertEquals("http://support.vendor.example/pinkpad/support/android", shadowOf(info).getNextStartedActivity().getDataString());
		shadowOf(list).performItemClick(2);
		// Row 2 starts no activity; it shows a dialog whose title view reads Terms of Use.
		assertEquals("Terms of Use", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
		shadowOf(list).performItemClick(3);
		// Row 3 starts a chooser, so the send intent is the one wrapped in its EXTRA_INTENT, not
		// the started intent itself.
		Intent share = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(context.getString(R.string.check_out_pink_pad), share.getStringExtra(Intent.EXTRA_SUBJECT));
		shadowOf(list).performItemClick(4);
		assertEquals("www.facebook.com", shadowOf(info).getNextStartedActivity().getData().getHost());
		shadowOf(list).performItemClick(5);
		assertEquals("twitter.com", shadowOf(info).getNextStartedActivity().getData().getHost());
	}
}
