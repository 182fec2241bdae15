/*
 * Implements the PinkPadActivityDelegate lifecycle hooks for the Pro app, and five of them do
 * nothing. Creating or resuming an activity fetches the database and reapplies the theme from the
 * application context. When a welcome or password screen finishes, the shared helpers are set up
 * and the audio delegate is installed by reflection. Control then either returns to the caller or
 * moves on to the profile screen.
 */
package com.midevan.pinkpadpro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.midevan.pinkpad.activity.EnterPasswordActivity;
import com.midevan.pinkpad.activity.PinkPadActivityDelegate;
import com.midevan.pinkpad.activity.ProfileActivity;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.model.Preferences;
import com.midevan.pinkpad.util.AudioUtils;
import com.midevan.pinkpad.util.DateUtils;
import com.midevan.pinkpad.util.StartupMessageUtils;

import java.lang.reflect.Method;

/**
 * This class should only contain code required for PRO customizations
 *
 */
public class PinkPadProActivityDelegate implements PinkPadActivityDelegate {
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // The database is fetched before the preferences are read from it, and the stored audio
        // setting decides whether AudioUtils is enabled.
        GlobalConfig.getSharedPreferences(activity);
        PinkPadDB.getDB(activity.getApplicationContext());
        Preferences prefs = PinkPadDB.getPreferences(activity.getApplicationContext());
        AudioUtils.init(activity.getApplicationContext(), prefs.isAudioEnabled());
        GlobalConfig.initTheme(activity.getApplicationContext());
    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        // This runs on every resume, so the theme is reapplied after returning from another
        // screen.
        PinkPadDB.getDB(activity.getApplicationContext());
        GlobalConfig.initTheme(activity.getApplicationContext());
    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onResumeApp(Activity activity) {
        StartupMessageUtils.openedApp(activity);
    }

    @Override
    public void onFinishedWelcomeActivity(Context context, Activity activity) {
        // Every shared helper is set up before any navigation, so it is ready whichever branch
        // runs below.
        GlobalConfig.init(context);
        DateUtils.init(context);
        invokeAudioUtilsInit(activity, context);
        GlobalConfig.initTheme(context);
        StartupMessageUtils.openedApp(context);
        if (activity instanceof EnterPasswordActivity) {
            // A password prompt shown on resume (extra fromResume, false when absent) reports
            // TO_GLOGIN to whoever launched it and closes. A prompt at cold start instead opens
            // the profile screen with fromStart set.
            if (activity.getIntent().getBooleanExtra("fromResume", false)) {

                activity.setResult(GlobalConfig.TO_GLOGIN);
                activity.finish();
            } else {

                Intent i = new Intent(activity, ProfileActivity.class);
                i.putExtra("fromStart", true);
                activity.startActivity(i);
                activity.finish();
            }
        } else {
            // Any other welcome activity goes on to the profile screen, as in normal setup.
            Intent i = new Intent(activity, ProfileActivity.class);
            i.putExtra("fromStart", true);
            activity.startActivity(i);
            activity.finish();
        }
    }

    // Looks up the audio delegate by reflection; if it cannot be found or invoked, audio is simply not set up.
    protected void invokeAudioUtilsInit(Activity activity, Context appContext) {
        // This must match the init(Context) signature exactly, or getDeclaredMethod throws and
        // audio stays unset.
        Class[] paramTypes = new Class[1];
        paramTypes[0] = Context.class;

        Method audioUtilsInitMethod = null;
        try {
            Class audioUtilsClass = Class.forName("com.midevan.pinkpadpro.util.PinkPadProAudioUtilsDelegate");
            audioUtilsInitMethod = audioUtilsClass.getDeclaredMethod("init", paramTypes);
        } catch (Exception e) {
            // ignored on purpose
        }

        if (audioUtilsInitMethod != null) {
            try {
                // Because init is static, reflection ignores the activity passed as receiver and
                // uses only appContext.
                audioUtilsInitMethod.invoke(activity, appContext);
            } catch (Exception e) {
                // ignored on purpose
            }
        }
    }
}
