/*
 * Boots the app from its launcher intent and follows each started screen with StartApp.follow. It
 * checks the splash, password entry, the terms-of-use popup, the profile bubbles and the profile
 * photo. Database state is written before start() so the profile reads it when it is built.
 * restart() clears the app's statics with freshApp but keeps files and settings, so tests can see
 * what survives a new start. Popups are found by title through ShadowDialog, and started intents
 * are read from the activity shadow.
 */
package com.midevan.pinkpad.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.StartApp;
import com.midevan.pinkpad.TestSupport;
import com.midevan.pinkpad.activity.EnterPasswordActivity;
import com.midevan.pinkpad.activity.ProfileActivity;
import com.midevan.pinkpad.activity.WelcomeActivity;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.settings.Settings;
import com.midevan.pinkpad.util.DateUtils;
import com.midevan.pinkpad.util.PeriodUtils;

import stubs.community.CommunityServer;

/**
 * The Pro edition booted as the start command boots it: the splash, the password, the terms of
 * use and the profile's bubbles and photo.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	CommunityServer server;
	Context context;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		server = TestSupport.startServer();
		// The running application's context is used so string lookups give the same text the
		// screens show.
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void proStartsAtProfile() throws Exception {
		Activity profile = start();
		assertTrue(profile instanceof ProfileActivity);
		assertEquals("Profile", text(profile, R.id.title));
	}

	@Test
	public void backDuringTheSplashOpensNoScreen() throws Exception {
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class, StartApp.launchIntent()).setup();
		// Back is pressed and the splash is torn down completely; idleFor then moves the main
		// looper's clock two seconds forward so any delayed task the splash posted would run, and
		// none of them may start a screen.
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void passwordAtStartOpensProfile() throws Exception {
		setPassword("rose");
		Activity splash = start();
		// With a password set, start stops at the password screen instead of the profile.
		assertTrue(splash instanceof EnterPasswordActivity);
		Activity profile = enterPassword(splash, "rose");
		assertTrue(profile instanceof ProfileActivity);
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		setPassword("rose");
		Activity splash = start();
		// A wrong password starts no screen, so enterPassword returns null and a toast gives the
		// reason.
		assertNull(enterPassword(splash, "tulip"));
		assertEquals(context.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyPasswordIsRefused() throws Exception {
		setPassword("rose");
		Activity splash = start();
		// Two spaces get the empty-password message, not the wrong-password one.
		assertNull(enterPassword(splash, "  "));
		assertEquals(context.getString(R.string.enter_valid_password), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void termsShowAtFirstStartOnlyUntilOk() throws Exception {
		start();
		Dialog terms = termsShowing();
		assertNotNull(terms);
		// OK on the terms popup closes it and records that the terms were accepted, which is why
		// the next start shows no terms.
		terms.findViewById(R.id.ok_btn).performClick();
		assertFalse(terms.isShowing());

		restart();
		// restart keeps the settings, so the acceptance stored by OK must still be there.
		assertNull(termsShowing());
	}

	@Test
	public void okOnAnotherPopupDoesNotRecordTheTerms() throws Exception {
		start();
		// The first start also shows a welcome popup whose OK button has the same id; pressing it
		// must not count as accepting the terms.
		Dialog welcome = showing(context.getString(R.string.help_profile_startup_message_title));
		welcome.findViewById(R.id.ok_btn).performClick();

		restart();
		assertNotNull(termsShowing());
	}

	@Test
	public void bubblesShowQuestionMarksWithoutData() throws Exception {
		Activity profile = start();
		assertEquals(context.getString(R.string.next_period) + ": ?", text(profile, R.id.text_buuble1));
		assertEquals(context.getString(R.string.days_until_next_period) + ": ?", text(profile, R.id.text_buuble2));
		assertEquals(context.getString(R.string.fertile_days) + ": ?", text(profile, R.id.text_buuble3));
	}

	@Test
	public void bubblesShowNextPeriodDaysUntilAndFertileDays() throws Exception {
		// A 3-day period that began 10 days ago; the cycle is the default 28 days, the luteal
		// phase 14: the next period is in 18 days, ovulation in 4.
		TestSupport.initDatabase();
		TestSupport.recordPeriod(Settings.today(-10), 3);
		Activity profile = start();
		// monthAndDay formats with the same DateUtils call the bubbles use, so the expected text
		// follows the device's date format.
		assertEquals(context.getString(R.string.next_period) + ": " + monthAndDay(18), text(profile, R.id.text_buuble1));
		assertEquals(context.getString(R.string.days_until_next_period) + ": 18", text(profile, R.id.text_buuble2));
		// Ovulation falls 4 days ahead, so the window runs from 4 - 5 = -1 to 4 + 1 = 5.
		assertEquals(context.getString(R.string.fertile_days) + ": " + monthAndDay(-1) + " - " + monthAndDay(5), text(profile, R.id.text_buuble3));
	}

	@Test
	public void bubblesShowDaysLate() throws Exception {
		TestSupport.initDatabase();
		// The period began 35 days ago and the next was due at -35 + 28 = -7, so it is 7 days late
		// and the date shown is in the past.
		TestSupport.recordPeriod(Settings.today(-35), 3);
		Activity profile = start();
		assertEquals(context.getString(R.string.next_period) + ": " + monthAndDay(-7), text(profile, R.id.text_buuble1));
		assertEquals(context.getString(R.string.days_late) + ": 7", text(profile, R.id.text_buuble2));
	}

	@Test
	public void bubblesShowEndAndDaysLeftDuringPeriod() throws Exception {
		// An earlier 6-day period and the current one since yesterday: 4 days on average, so the
		// period ends the day after tomorrow.
		TestSupport.initDatabase();
		TestSupport.recordPeriod(Settings.today(-30), 6);
		TestSupport.recordPeriod(Settings.today(-1), 2);
		Activity profile = start();
		assertEquals(context.getString(R.string.estimated_end_of_period) + ": " + monthAndDay(2), text(profile, R.id.text_buuble1));
		assertEquals(context.getString(R.string.days_left) + ": 2", text(profile, R.id.text_buuble2));
	}

	@Test
	public void bubblesShowDueDateAndWeeksWhenPregnant() throws Exception {
		// Due in 209 days: today is day 72 of the 280, the last period's first day being day 1,
		// so 10 weeks and 2 days.
		Date dueDate = DateUtils.addToDate(DateUtils.todayWithoutTime(), 209);
		TestSupport.initDatabase();
		ContentValues values = new ContentValues();
		values.put("pregnant", 1);
		// The due date is stored in the form DateUtils.toUtc gives, which the widget test writes
		// in the same way.
		values.put("dueDate", DateUtils.toUtc(context, dueDate.getTime()));
		PinkPadDB.updatePreferencesData(context, values, "1");
		Activity profile = start();
		assertEquals(context.getString(R.string.estimated_due_date) + ": " + DateUtils.dateStringAsMonthAndDay(context, dueDate), text(profile, R.id.text_buuble1));
		// Today is day 72, and 72 = 10 × 7 + 2, so 10 weeks and 2 days.
		assertEquals(context.getString(R.string.num_weeks_num_days, 10, 2), text(profile, R.id.text_buuble2));
	}

	@Test
	public void nextFertileDaysRunFromFiveDaysBeforeOvulationToTheDayAfter() throws Exception {
		// A 26-day cycle with a 12-day luteal phase and a period that began 14 days ago: ovulation
		// is today.
		TestSupport.initDatabase();
		TestSupport.recordPeriod(Settings.today(-14), 3);
		ProfileActivity profile = (ProfileActivity)start();
		// The cycle and luteal lengths are passed in, so 26 and 12 are used whatever is stored: 26
		// - 12 = 14 days after a start 14 days ago is today. The result uses the dd MMM pattern,
		// not the bubbles' month-and-day form.
		assertEquals(dayAndMonth(-5) + " - " + dayAndMonth(1), profile.getNextFertileDays(PeriodUtils.getLastPeriod(), 26, 12));
	}

	@Test
	public void galleryPhotoIsSavedAndShownAtNextStart() throws Exception {
		// External storage is reported as mounted so the profile can write its photo folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ProfileActivity profile = (ProfileActivity)start();
		pickFromGallery(profile);
		File folder = new File(Environment.getExternalStorageDirectory(), "pinkpad");
		// The picked original and the shown profile.png are both kept in the pinkpad folder.
		assertTrue(new File(folder, "profile-original.png").isFile());
		assertTrue(new File(folder, "profile.png").isFile());
		assertPhotoShown(profile);

		// After restart the photo must come back from the saved file, since the statics are gone.
		assertPhotoShown(restart());
	}

	@Test
	public void defaultBringsPlaceholderBack() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ProfileActivity profile = (ProfileActivity)start();
		pickFromGallery(profile);
		profile.findViewById(R.id.profile_img_view).performClick();
		// Item 2 of the photo menu is the default: it deletes profile.png and brings the
		// placeholder back.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertFalse(new File(new File(Environment.getExternalStorageDirectory(), "pinkpad"), "profile.png").exists());
		assertPlaceholder(profile);

		assertPlaceholder(restart());
	}

	/** Taps the photo, picks the gallery and returns a small PNG the way the gallery returns it. */
	void pickFromGallery(ProfileActivity profile) throws Exception {
		// Item 1 is the gallery; the pick intent is taken from the shadow before a result is sent
		// back for it.
		profile.findViewById(R.id.profile_img_view).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 40 by 30 image is encoded as PNG in memory.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// The content resolver shadow hands these bytes to the profile when it opens this URI.
		shadowOf(profile.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
		// receiveResult passes OK and the URI to the profile's result handler for the matching
		// pick intent.
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
	}

	static void assertPhotoShown(Activity profile) {
		assertNotNull(((ImageView)profile.findViewById(R.id.profile_img_view)).getDrawable());
		// A shown photo hides the placeholder text view.
		assertEquals(View.GONE, profile.findViewById(R.id.profile_text_view).getVisibility());
	}

	static void assertPlaceholder(Activity profile) {
		assertNull(((ImageView)profile.findViewById(R.id.profile_img_view)).getDrawable());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_text_view).getVisibility());
		// The placeholder also needs a background on the image layout.
		assertNotNull(profile.findViewById(R.id.profile_img_lay).getBackground());
	}

	Activity start() throws Exception {
		return StartApp.follow(StartApp.launchIntent(), null);
	}

	/** The app started anew: its statics forgotten, its files and settings kept. */
	Activity restart() throws Exception {
		// freshApp forgets the statics, while the database and files stay as they were.
		TestSupport.freshApp();
		return start();
	}

	/** Types the password, taps Enter; returns the screen that opens, or null if none does. */
	static Activity enterPassword(Activity passwordScreen, String password) throws Exception {
		((EditText)passwordScreen.findViewById(R.id.pwd)).setText(password);
		passwordScreen.findViewById(R.id.ent_btn).performClick();
		// The looper is idled so work posted by the click runs before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(passwordScreen).getNextStartedActivity();
		// A started screen is followed through StartApp.follow, as start() does.
		return next == null ? null : StartApp.follow(next, null);
	}

	/** Sets the password as the password settings do. */
	void setPassword(String password) {
		TestSupport.initDatabase();
		ContentValues values = new ContentValues();
		values.put("requirePassword", 1);
		values.put("password", password);
		PinkPadDB.updatePreferencesData(context, values, "1");
	}

	String monthAndDay(int daysFromToday) {
		return DateUtils.dateStringAsMonthAndDay(context, DateUtils.addToDate(DateUtils.todayWithoutTime(), daysFromToday));
	}

	static String dayAndMonth(int daysFromToday) {
		// dayAndMonth matches the dd MMM form getNextFertileDays returns, unlike monthAndDay.
		return DateUtils.getFormattedDate(DateUtils.addToDate(DateUtils.todayWithoutTime(), daysFromToday), 0L, "dd MMM");
	}

	static String text(Activity activity, int id) {
		return ((TextView)activity.findViewById(id)).getText().toString();
	}

	/** The terms-of-use popup showing now, or null. */
	static Dialog termsShowing() {
		return showing("Terms of Use");
	}

	/** The popup with this title showing now, or null. */
	static Dialog showing(String title) {
		// getShownDialogs also lists dialogs already dismissed, so isShowing is checked and
		// dialogs without a title view are skipped; the first match wins.
		for(Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView titleView = (TextView)dialog.findViewById(R.id.title);
			if(dialog.isShowing() && titleView != null && title.equals(titleView.getText().toString())) {
				return dialog;
			}
		}
		return null;
	}
}
