/*
 * Checks that the Free edition's launch path, followed through StartApp from its launch intent,
 * ends on the profile screen titled "Profile" with the sponsor tab shown. It also checks that this
 * happens when the stored preferences demand a password. Each test starts from
 * TestSupport.freshApp and its own community server, which tearDown stops.
 */
package com.midevan.pinkpad.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.StartApp;
import com.midevan.pinkpad.TestSupport;
import com.midevan.pinkpad.activity.ProfileActivity;
import com.midevan.pinkpad.model.PinkPadDB;

import stubs.community.CommunityServer;

/**
 * The Free edition booted as the start command boots it.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeStartTest {

	CommunityServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		// Kept in a field so that tearDown can stop it after every test, whether the test passes
		// or fails.
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void freeStartsAtProfileWithSponsorTab() throws Exception {
		Activity profile = StartApp.follow(StartApp.launchIntent(), null);
		assertTrue(profile instanceof ProfileActivity);
		assertEquals("Profile", ((TextView)profile.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.sponsor).getVisibility());
	}

	@Test
	public void freeAsksNoPasswordEvenWithOneSet() throws Exception {
		// Preferences that require the password "rose" are written before the launch, so the
		// assertion only holds if the Free start skips any password screen.
		Context context = TestSupport.initDatabase();
		ContentValues values = new ContentValues();
		values.put("requirePassword", 1);
		values.put("password", "rose");
		PinkPadDB.updatePreferencesData(context, values, "1");

		assertTrue(StartApp.follow(StartApp.launchIntent(), null) instanceof ProfileActivity);
	}
}
