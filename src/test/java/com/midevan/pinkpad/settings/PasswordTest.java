/*
 * Checks setting and clearing the password on the password settings screen, and when the password
 * prompt appears. The prompt must appear on returning to a stopped screen but not after coming
 * back from the camera. Setting a password needs the same entry in two dialogs in a row. The
 * answer helper fills in EnterPasswordActivity and delivers its result between pause and resume.
 */
package com.midevan.pinkpad.settings;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.TestSupport;
import com.midevan.pinkpad.activity.BackupsActivity;
import com.midevan.pinkpad.activity.EnterPasswordActivity;
import com.midevan.pinkpad.activity.PasswordSettingsActivity;
import com.midevan.pinkpad.activity.ProfileActivity;
import com.midevan.pinkpad.model.PinkPadDB;

import stubs.community.CommunityServer;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	private Context context;
	private CommunityServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		context = Settings.initData();
		// the profile fetches its terms of use
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void passwordIsSetTwiceAndCleared() {
		// Clicking the checkbox opens the first entry dialog, and a later click turns the
		// requirement off again.
		CheckBox required = (CheckBox) Robolectric.buildActivity(PasswordSettingsActivity.class).setup().get().findViewById(R.id.pwd_reqed);

		required.performClick();
		Settings.enter(ShadowDialog.getLatestDialog(), "secret");
		Settings.enter(ShadowDialog.getLatestDialog(), "secret");

		assertEquals(context.getString(R.string.password_saved), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(PinkPadDB.getPreferences(context).isRequirePassword());
		assertEquals("secret", PinkPadDB.getPreferences(context).getPassword());

		required.performClick();
		assertFalse(PinkPadDB.getPreferences(context).isRequirePassword());
		// Clearing stores an empty string, not null.
		assertEquals("", PinkPadDB.getPreferences(context).getPassword());
	}

	@Test
	public void aRepeatThatDiffersSetsNoPassword() {
		CheckBox required = (CheckBox) Robolectric.buildActivity(PasswordSettingsActivity.class).setup().get().findViewById(R.id.pwd_reqed);

		required.performClick();
		Settings.enter(ShadowDialog.getLatestDialog(), "secret");
		Settings.enter(ShadowDialog.getLatestDialog(), "other");

		// A repeat that differs shows the must-match alert and unchecks the box again.
		assertEquals(context.getString(R.string.passwords_must_match_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(required.isChecked());
		assertFalse(PinkPadDB.getPreferences(context).isRequirePassword());
	}

	@Test
	public void theRightPasswordIsAskedOnceOnReturningToAScreen() {
		Settings.setPreference("requirePassword", 1);
		Settings.setPreference("password", "secret");
		ActivityController<BackupsActivity> controller = Robolectric.buildActivity(BackupsActivity.class).setup();
		// Stopping and then restarting the screen stands for leaving it and coming back, so the
		// prompt is expected once it resumes.
		controller.pause().stop();

		controller.restart().start().resume();
		Intent prompt = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(EnterPasswordActivity.class.getName(), prompt.getComponent().getClassName());
		answer(controller, prompt, "secret");

		// After the right answer, no second prompt is started.
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void comingBackFromTheCameraDoesNotAskForThePassword() {
		Settings.setPreference("requirePassword", 1);
		Settings.setPreference("password", "secret");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
		// Activities started while the profile was set up are cleared, so the next started one is
		// the camera intent.
		shadowOf(controller.get()).clearNextStartedActivities();

		controller.get().findViewById(R.id.profile_img_view).performClick();
		// Item 0 of the photo dialog starts image capture.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		controller.pause().stop();
		// The canceled camera result arrives while the screen is stopped, before the restart, and
		// after the resume no prompt may have been started.
		shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_CANCELED, null);
		controller.restart().start().resume();

		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	/** Types the password into the prompt and hands its result back, as Android does on its return. */
	private static void answer(ActivityController<? extends Activity> caller, Intent prompt, String password) {
		EnterPasswordActivity enter = Robolectric.buildActivity(EnterPasswordActivity.class, prompt).setup().get();
		((EditText) enter.findViewById(R.id.pwd)).setText(password);
		enter.findViewById(R.id.ent_btn).performClick();
		assertTrue(enter.isFinishing());
		// Pausing before delivering the result and resuming after it follows Android's order, so
		// the screen has the answer before it resumes.
		caller.pause();
		shadowOf(caller.get()).receiveResult(prompt, shadowOf(enter).getResultCode(), null);
		caller.resume();
	}
}
