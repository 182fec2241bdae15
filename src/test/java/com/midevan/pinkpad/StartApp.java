package com.midevan.pinkpad;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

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
			String packageName = RuntimeEnvironment.getApplication().getPackageName();
			Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
			System.out.println("Package " + packageName + ", application " + RuntimeEnvironment.getApplication().getClass().getName());
			Activity activity = null;
			while(intent != null) {
				activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
				System.out.println("Screen: " + activity.getClass().getSimpleName());
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
				intent = shadowOf(activity).getNextStartedActivity();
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

	static String text(Activity activity, int id) {
		TextView view = (TextView)activity.findViewById(id);
		return view == null ? "(none)" : view.getVisibility() == android.view.View.VISIBLE ? view.getText().toString() : "(hidden)";
	}
}
