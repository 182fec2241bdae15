package com.midevan.pinkpad;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import stubs.community.CommunityServer;

/**
 * The start: boots the edition whose manifest is on the class path the way Android does (its
 * Application, then the launcher activity of its manifest), follows the screens it opens until
 * the profile, and prints what the profile shows. The community server is the stand-in in
 * stubs/, on loopback. Run it as the README says; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		CommunityServer server = TestSupport.startServer();
		try {
			System.out.println("Package " + RuntimeEnvironment.getApplication().getPackageName() + ", application " + RuntimeEnvironment.getApplication().getClass().getName());
			List<Activity> screens = new ArrayList<Activity>();
			Activity activity = follow(launchIntent(), screens);
			for(Activity screen : screens) {
				System.out.println("Screen: " + screen.getClass().getSimpleName());
			}
			for(Dialog dialog : ShadowDialog.getShownDialogs()) {
				TextView title = (TextView)dialog.findViewById(R.id.title);
				System.out.println("Popup: " + (title != null ? title.getText() : dialog.getClass().getSimpleName()));
			}
			System.out.println("Title: " + text(activity, R.id.title));
			System.out.println("Bubble 1: " + text(activity, R.id.text_buuble1));
			System.out.println("Bubble 2: " + text(activity, R.id.text_buuble2));
			System.out.println("Bubble 3: " + text(activity, R.id.text_buuble3));
			System.out.println("Sponsor tab: " + (activity.findViewById(R.id.sponsor) != null && activity.findViewById(R.id.sponsor).getVisibility() == android.view.View.VISIBLE ? "shown" : "none"));
		} finally {
			server.stop();
		}
	}

	/** The intent the home screen starts: the launcher activity of the manifest on the class path. */
	public static Intent launchIntent() {
		String packageName = RuntimeEnvironment.getApplication().getPackageName();
		return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
	}

	/**
	 * Opens the screen the intent names, then each screen the last one starts, until one starts
	 * none; returns that last screen. The screens opened are added to screens when it is not null.
	 */
	public static Activity follow(Intent intent, List<Activity> screens) throws Exception {
		Activity activity = null;
		while(intent != null) {
			activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			if(screens != null) {
				screens.add(activity);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			intent = shadowOf(activity).getNextStartedActivity();
		}
		return activity;
	}

	static String text(Activity activity, int id) {
		TextView view = (TextView)activity.findViewById(id);
		return view == null ? "(none)" : view.getVisibility() == android.view.View.VISIBLE ? view.getText().toString() : "(hidden)";
	}
}
