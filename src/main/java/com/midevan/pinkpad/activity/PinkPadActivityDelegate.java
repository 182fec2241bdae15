/*
 * Callback contract through which an activity forwards its lifecycle events, passing itself as the
 * first argument, plus two app-level hooks for finishing the welcome flow and resuming the app.
 */
package com.midevan.pinkpad.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public interface PinkPadActivityDelegate {
	public void onCreate(Activity activity, Bundle savedInstance);
	public void onDestroy(Activity activity);
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
	public void onRestart(Activity activity);
	public void onResume(Activity activity);
	public void onPause(Activity activity);
	public void onStop(Activity activity);

	public void onFinishedWelcomeActivity(Context context, Activity activity);
	public void onResumeApp(Activity activity);
}
