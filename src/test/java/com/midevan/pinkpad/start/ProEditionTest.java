/*
 * Launches the app through StartApp.follow to the profile screen and checks that the sponsor tab
 * and the ad view are both GONE, so they take up no space. A stub community server runs for each
 * test and is stopped after it.
 */
package com.midevan.pinkpad.start;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.StartApp;
import com.midevan.pinkpad.TestSupport;
import com.midevan.pinkpad.activity.ProfileActivity;

import stubs.community.CommunityServer;

/**
 * The Pro edition has no Sponsor tab and no ads.
 */
@RunWith(RobolectricTestRunner.class)
public class ProEditionTest {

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
	public void proHasNoSponsorTabAndNoAds() throws Exception {
		ProfileActivity profile = startApp();
		assertEquals(View.GONE, profile.findViewById(R.id.sponsor).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.ad_view).getVisibility());
	}

	/** Starts the app from its launcher and follows it to the profile screen. */
	ProfileActivity startApp() throws Exception {
		// The cast assumes the start path ends at the profile, which holds on a fresh app with no
		// password set.
		return (ProfileActivity)StartApp.follow(StartApp.launchIntent(), null);
	}
}
