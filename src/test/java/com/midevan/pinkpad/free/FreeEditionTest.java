/*
 * Runs the Free edition from a fresh app, with a community server started before each test and
 * stopped after it. Each test reaches an upgrade gate: a Sponsor page button, the ad banner, a
 * locked symptom, theme, fertility or mood option, or a chart. When the gate has its own dialog,
 * acceptGate checks its title and presses Upgrade; assertOfferLeadsToStorePage then checks that
 * the Pro offer shows and that its Upgrade button fires a VIEW intent for PRO_STORE_PAGE. idle
 * drains the main looper so work posted by clicks has run before dialogs or intents are read.
 */
package com.midevan.pinkpad.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.StartApp;
import com.midevan.pinkpad.TestSupport;
import com.midevan.pinkpad.activity.BBTempGraphActivity;
import com.midevan.pinkpad.activity.CustomizeActivity;
import com.midevan.pinkpad.activity.DayViewActivity;
import com.midevan.pinkpad.activity.ProfileActivity;
import com.midevan.pinkpad.activity.SelectThemeActivity;
import com.midevan.pinkpad.activity.SponsorActivity;
import com.midevan.pinkpad.activity.WeightGraph;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.PinkPadDB;

import stubs.community.CommunityServer;

/**
 * The Free edition: the Sponsor tab, each upgrade gate and the ad banner lead to the offer of the
 * Pro edition and on to its store page, and the gated features stay locked.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeEditionTest {

	/**
	 * Market URI every upgrade path must end at.
	 */
	static final String PRO_STORE_PAGE = "market://details?id=com.midevan.pinkpad";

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
	public void sponsorTabShowsItsPagesAndLeadsToTheStorePage() throws Exception {
		ProfileActivity profile = startApp();
		profile.findViewById(R.id.sponsor).performClick();
		Intent toSponsor = shadowOf(profile).getNextStartedActivity();
		// The Sponsor button starts SponsorActivity, and that same intent builds the real activity
		// below.
		assertEquals(SponsorActivity.class.getName(), toSponsor.getComponent().getClassName());

		SponsorActivity sponsor = Robolectric.buildActivity(SponsorActivity.class, toSponsor).setup().get();
		Gallery gallery = (Gallery)sponsor.findViewById(R.id.gallery);
		// The gallery has 5 pages; the upgrade button is on the last, position 4, so that page's
		// view is built straight from the adapter.
		assertEquals(5, gallery.getAdapter().getCount());
		View lastPage = gallery.getAdapter().getView(4, null, gallery);
		lastPage.findViewById(R.id.sponsor_upgrade_button).performClick();
		assertOfferLeadsToStorePage(sponsor);
	}

	@Test
	public void adBannerOnProfileLeadsToTheStorePage() throws Exception {
		ProfileActivity profile = startApp();
		ViewGroup adView = (ViewGroup)profile.findViewById(R.id.ad_view);
		// The banner shows in the Free edition; its first child takes the click.
		assertEquals(View.VISIBLE, adView.getVisibility());
		adView.getChildAt(0).performClick();
		assertOfferLeadsToStorePage(profile);
	}

	@Test
	public void themeAndSymptomGatesOfferTheUpgradeAndStayLocked() throws Exception {
		startApp();
		CustomizeActivity customize = Robolectric.buildActivity(CustomizeActivity.class).setup().get();
		customize.findViewById(R.id.symplay).performClick();
		// The symptom option opens its own gate first, and Upgrade there leads to the shared
		// offer.
		acceptGate(customize, R.string.upgrade_to_customize_symptoms);
		assertOfferLeadsToStorePage(customize);

		customize.findViewById(R.id.themeslay).performClick();
		Intent toThemes = shadowOf(customize).getNextStartedActivity();
		SelectThemeActivity themes = Robolectric.buildActivity(SelectThemeActivity.class, toThemes).setup().get();
		((Gallery)themes.findViewById(R.id.gallery)).setSelection(0);
		idle();
		themes.findViewById(R.id.heading).performClick();
		acceptGate(themes, R.string.upgrade_for_themes);
		assertOfferLeadsToStorePage(themes);
		assertFalse(themes.isFinishing());
		assertEquals("polkadot", PinkPadDB.getPreferences(themes).getTheme());

		// A paid theme stored by a restored backup doesn't pass the gate either.
		ContentValues restored = new ContentValues();
		// Writing "fall" straight into preferences row "1" and rerunning initTheme still gives the
		// polka theme and its widget background, so the lock also holds when the stored setting is
		// read.
		restored.put("theme", "fall");
		PinkPadDB.updatePreferencesData(themes, restored, "1");
		GlobalConfig.initTheme(themes.getApplicationContext());
		assertEquals(R.style.polkaTheme, GlobalConfig.CURRENT_THEME);
		assertEquals(R.drawable.f4x1_polkadoy_p, SelectThemeActivity.getWidgetBackgroundForCurrentTheme(themes));
	}

	@Test
	public void fertilityAndMoodGatesOfferTheUpgrade() throws Exception {
		startApp();
		DayViewActivity day = Robolectric.buildActivity(DayViewActivity.class).setup().get();
		day.findViewById(R.id.fertilityLay).performClick();
		acceptGate(day, R.string.upgrade_for_fertility);
		assertOfferLeadsToStorePage(day);

		day.findViewById(R.id.moodLay).performClick();
		idle();
		// The mood option has no gate dialog of its own; the upgrade button sits inside the latest
		// dialog and goes straight to the offer.
		ShadowDialog.getLatestDialog().findViewById(R.id.emoticons_upgrade_button).performClick();
		assertOfferLeadsToStorePage(day);
	}

	@Test
	public void chartGatesOfferTheUpgrade() throws Exception {
		startApp();
		WeightGraph weight = Robolectric.buildActivity(WeightGraph.class).setup().get();
		// Each chart screen shows an upgrade button, and each click leads to the offer on its own
		// activity.
		weight.findViewById(R.id.charts_upgrade_button).performClick();
		assertOfferLeadsToStorePage(weight);

		BBTempGraphActivity temperature = Robolectric.buildActivity(BBTempGraphActivity.class).setup().get();
		temperature.findViewById(R.id.charts_upgrade_button).performClick();
		assertOfferLeadsToStorePage(temperature);
	}

	/** Starts the app from its launcher and follows it to the profile screen. */
	ProfileActivity startApp() throws Exception {
		// The cast holds only while the launch path ends on the profile screen.
		return (ProfileActivity)StartApp.follow(StartApp.launchIntent(), null);
	}

	/** The gate's own dialog shows its title; its Upgrade button goes on to the offer. */
	void acceptGate(Activity activity, int titleId) {
		idle();
		// Takes the latest alert dialog, so it must run right after the click that opens the gate.
		AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(titleId), shadowOf(gate).getTitle().toString());
		gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The offer of the Pro edition shows; its Upgrade button opens the Pro edition's store page. */
	void assertOfferLeadsToStorePage(Activity activity) {
		idle();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		assertEquals(activity.getString(R.string.pinkpad_upgrade_message), shadowOf(offer).getMessage().toString());
		// No intent yet: the store must not open before the offer's Upgrade button is pressed.
		assertNull(shadowOf(activity).getNextStartedActivity());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(PRO_STORE_PAGE, store.getDataString());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
