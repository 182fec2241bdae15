package com.midevan.pinkpad.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.StartApp;
import com.midevan.pinkpad.TestSupport;
import com.midevan.pinkpad.activity.CustomizeActivity;
import com.midevan.pinkpad.activity.ProfileActivity;
import com.midevan.pinkpad.activity.SelectThemeActivity;
import com.midevan.pinkpad.activity.SymptomsActivity;
import com.midevan.pinkpad.model.PinkPadDB;

import stubs.community.CommunityServer;

/**
 * The Pro edition has no Sponsor tab, no ads and none of the Free edition's upgrade gates.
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
	public void proHasNoSponsorTabNoAdsAndNoGates() throws Exception {
		ProfileActivity profile = startApp();
		assertEquals(View.GONE, profile.findViewById(R.id.sponsor).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.ad_view).getVisibility());

		CustomizeActivity customize = Robolectric.buildActivity(CustomizeActivity.class).setup().get();
		customize.findViewById(R.id.symplay).performClick();
		assertEquals(SymptomsActivity.class.getName(), shadowOf(customize).getNextStartedActivity().getComponent().getClassName());

		customize.findViewById(R.id.themeslay).performClick();
		Intent toThemes = shadowOf(customize).getNextStartedActivity();
		SelectThemeActivity themes = Robolectric.buildActivity(SelectThemeActivity.class, toThemes).setup().get();
		((Gallery)themes.findViewById(R.id.gallery)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		themes.findViewById(R.id.heading).performClick();
		assertTrue(themes.isFinishing());
		assertEquals("animal_print", PinkPadDB.getPreferences(themes).getTheme());
	}

	/** Starts the app from its launcher and follows it to the profile screen. */
	ProfileActivity startApp() throws Exception {
		return (ProfileActivity)StartApp.follow(StartApp.launchIntent(), null);
	}
}
