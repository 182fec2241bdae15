/*
 * Drives the real account screens under Robolectric against the community server that
 * CommunityTestSupport.setUp starts for each test. Accounts come from the sign-up form, filled in
 * for carol by fillIn, or straight from the server's HTTP interface (signUp, logIn), so each test
 * goes through only the screen it is about. Server answers reach the screens from other threads,
 * so checks wait for an alert or a stored token by idling the main looper, then read the session,
 * started intents, result codes and the server's sent mails.
 */
package com.midevan.pinkpad.community;

import static com.midevan.pinkpad.community.CommunityTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.activity.CreateAccountActivity;
import com.midevan.pinkpad.activity.LoginActivity;
import com.midevan.pinkpad.activity.LogoutActivity;
import com.midevan.pinkpad.activity.NewPostActivity;
import com.midevan.pinkpad.activity.PostsActivity;
import com.midevan.pinkpad.activity.SettingsActivity;
import com.midevan.pinkpad.model.GlobalConfig;

/** Signing up, logging in and out, resetting the password, resending the verification email. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Runs before each test: clears the app's static state, rebuilds the database and starts a new
	 * server, so sentMails holds only this test's mails.
	 */
	@Before
	public void setUp() throws Exception {
		CommunityTestSupport.setUp();
	}

	/**
	 * server stays null when setUp failed before starting it, and tearDown then skips the stop.
	 */
	@After
	public void tearDown() {
		CommunityTestSupport.tearDown();
	}

	@Test
	public void signsUp() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.create_button).performClick();
		CreateAccountActivity create = follow(login, CreateAccountActivity.class);
		fillIn(create, 30);
		create.findViewById(R.id.create_button).performClick();
		// The verify alert appears only after the server has answered, so the test waits for it;
		// after OK the form must carry the TO_CREATE_ACC result code.
		ok(waitForAlert(string(R.string.verify_account)));
		assertEquals(GlobalConfig.TO_CREATE_ACC, shadowOf(create).getResultCode());

		// Hands the form's result to the login screen as its result handler would get it; the
		// login screen must then finish with carol's session stored.
		returnResult(login, create);
		assertTrue(login.isFinishing());
		assertEquals("carol", session().getString("username", ""));
		assertEquals(0, mine(token()).getInt("forum_posts_total"));
		assertEquals(Arrays.asList("verify carol@mail.example"), server.sentMails());
	}

	@Test
	public void signUpNeedsTheTermsAccepted() throws Exception {
		CreateAccountActivity create = start(CreateAccountActivity.class);
		fillIn(create, 30);
		((CheckBox) create.findViewById(R.id.agreeToTermsOfUseCheckBox)).setChecked(false);
		create.findViewById(R.id.create_button).performClick();
		assertRefused(string(R.string.terms_of_service));
	}

	@Test
	public void signUpRefusesUnderThirteens() throws Exception {
		CreateAccountActivity create = start(CreateAccountActivity.class);
		fillIn(create, 12);
		create.findViewById(R.id.create_button).performClick();
		// At 12 the age alert carries age_validation, and the form must not reach the server.
		assertEquals(string(R.string.age_validation), message(alert(string(R.string.age))));
		assertRefused(string(R.string.age));
	}

	@Test
	public void signUpTellsTeenagersOfParentalConsent() throws Exception {
		CreateAccountActivity create = start(CreateAccountActivity.class);
		fillIn(create, 15);
		create.findViewById(R.id.create_button).performClick();
		// At 15 the age alert asks about parental consent instead; pressing OK lets the sign-up go
		// on to the server.
		AlertDialog consent = alert(string(R.string.age));
		assertEquals(string(R.string.age_validation_parental_consent), message(consent));
		ok(consent);
		waitForAlert(string(R.string.verify_account));
	}

	@Test
	public void signUpNeedsMatchingEmails() throws Exception {
		CreateAccountActivity create = start(CreateAccountActivity.class);
		fillIn(create, 30);
		((EditText) create.findViewById(R.id.email_repeat)).setText("karol@mail.example");
		create.findViewById(R.id.create_button).performClick();
		assertEquals(string(R.string.emails_must_match), message(alert(string(R.string.create_account_error))));
		assertRefused(string(R.string.create_account_error));
	}

	@Test
	public void signUpNeedsMatchingPasswords() throws Exception {
		CreateAccountActivity create = start(CreateAccountActivity.class);
		fillIn(create, 30);
		((EditText) create.findViewById(R.id.pwd_re)).setText("secrets");
		create.findViewById(R.id.create_button).performClick();
		assertEquals(string(R.string.passwords_must_match), message(alert(string(R.string.create_account_error))));
		assertRefused(string(R.string.create_account_error));
	}

	@Test
	public void logsInToWriteAPost() throws Exception {
		// The account is made over HTTP, so only the login flow goes through the screens.
		signUp("dave", "dave@mail.example");
		PostsActivity posts = start(PostsActivity.class, ForumsPostsTest.forum(1, "Introductions", "false"));
		shadowOf(posts).clickMenuItem(0);
		LoginActivity login = follow(posts, LoginActivity.class);
		submitLogin(login, "secret");
		// Login answers on another thread; the token appears in the session only after the looper
		// has run that callback.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() { return token().length() > 0; }
		});
		assertEquals("dave", session().getString("username", ""));
		// After logging in, the new-post screen must open for forum 1, with the id passed as a
		// string extra.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(NewPostActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("FORUMID"));
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		signUp("dave", "dave@mail.example");
		LoginActivity login = start(LoginActivity.class);
		submitLogin(login, "guess");
		// "guess" is not the password signUp set, so the server refuses it, and the screen stays
		// open with no token stored.
		assertEquals(string(R.string.invalid_email_or_password), message(waitForAlert(string(R.string.login_error))));
		assertFalse(login.isFinishing());
		assertEquals("", token());
	}

	@Test
	public void theSessionOutlivesARestartOnAnotherScreen() throws Exception {
		signUp("dave", "dave@mail.example");
		LoginActivity login = start(LoginActivity.class);
		submitLogin(login, "secret");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() { return token().length() > 0; }
		});
		// Dropping the cached settings object mimics a restart; the settings screen must then find
		// the saved login by itself.
		GlobalConfig.userSettings = null; // the process restarts on the settings screen
		SettingsActivity settings = start(SettingsActivity.class);
		// Row 5 is the Account row; with a token saved, it must open the logout screen.
		settings.getListView().performItemClick(null, 5, 5); // Account
		assertEquals(LogoutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resetsThePassword() throws Exception {
		signUp("dave", "dave@mail.example");
		LoginActivity login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.email)).setText("dave@mail.example");
		login.findViewById(R.id.reset_button).performClick();
		waitForAlert(string(R.string.password_reset));
		// The first mail is the verification that signUp sent, and the second is the reset, in
		// that order.
		assertEquals(Arrays.asList("verify dave@mail.example", "reset dave@mail.example"), server.sentMails());
	}

	@Test
	public void logsOut() throws Exception {
		String token = logIn("dave");
		LogoutActivity logout = start(LogoutActivity.class, loggedInAs());
		logout.findViewById(R.id.logout_button).performClick();
		ok(waitForAlert(string(R.string.logged_out)));
		assertTrue(logout.isFinishing());
		assertEquals("", token());
		// The server itself must now refuse the old token, not only the app forgetting it: a
		// token-guarded call answers success false.
		assertTrue(get("/community/forums/1/favorite.json?token=" + token).contains("\"success\":false"));
	}

	@Test
	public void resendsTheVerificationEmailToAnAddressWithAPlus() throws Exception {
		// A plus in the address must survive the app's encoding; a raw plus in a query string is
		// read as a space.
		signUp("erin", "erin+pad@mail.example");
		logInExisting("erin+pad@mail.example");
		LogoutActivity logout = start(LogoutActivity.class, loggedInAs());
		logout.findViewById(R.id.verification_email_button).performClick();
		// The confirmation and the result share one title; OK dismisses the first, and alert skips
		// dialogs that are no longer showing, so the second wait finds the result.
		ok(waitForAlert(string(R.string.resend_verification_email)));
		assertEquals(string(R.string.verification_email_sent), message(waitForAlert(string(R.string.resend_verification_email))));
		assertEquals(Arrays.asList("verify erin+pad@mail.example", "verify erin+pad@mail.example"), server.sentMails());
	}

	/** Fills dave's email and the given password into the login form and submits it. */
	static void submitLogin(LoginActivity login, String password) {
		((EditText) login.findViewById(R.id.email)).setText("dave@mail.example");
		((EditText) login.findViewById(R.id.pwd)).setText(password);
		login.findViewById(R.id.login_button).performClick();
	}

	/** The intent SettingsActivity opens the logout screen with. */
	static Intent loggedInAs() {
		return new Intent().putExtra("EMAIL", session().getString("email", "")).putExtra("USERNAME", session().getString("username", ""));
	}

	/** Fills the sign-up form for carol, born the given number of years ago, with the terms accepted. */
	static void fillIn(CreateAccountActivity create, int yearsOld) {
		((EditText) create.findViewById(R.id.email)).setText("carol@mail.example");
		((EditText) create.findViewById(R.id.email_repeat)).setText("carol@mail.example");
		((EditText) create.findViewById(R.id.username)).setText("carol");
		((EditText) create.findViewById(R.id.pwd)).setText("secret");
		((EditText) create.findViewById(R.id.pwd_re)).setText("secret");
		((CheckBox) create.findViewById(R.id.agreeToTermsOfUseCheckBox)).setChecked(true);
		create.findViewById(R.id.birthDateButton).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Same month and day, N years back, so the user turns N today: fillIn(create, 12) gives an
		// age of exactly twelve.
		Calendar born = Calendar.getInstance();
		born.add(Calendar.YEAR, -yearsOld);
		picker.updateDate(born.get(Calendar.YEAR), born.get(Calendar.MONTH), born.get(Calendar.DATE));
		ok(picker);
	}

	/** The form was refused with this alert and nothing reached the server. */
	static void assertRefused(String title) throws Exception {
		// The alert must already be showing right after the click, before any idling, so
		// validation ran on the main thread ahead of any request.
		assertTrue(alert(title) != null);
		// Gives any request that did start time to answer before the checks that none did.
		idle();
		assertEquals(null, alert(string(R.string.verify_account)));
		assertEquals(Collections.emptyList(), server.sentMails());
	}
}
