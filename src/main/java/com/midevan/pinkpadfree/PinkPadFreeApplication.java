/*
 * Runs when the free app's process starts and sets process-wide static state before any activity
 * uses it. That state covers notification re-registration when installed on the SD card, the
 * free-app and store settings, the analytics key and start event, and one activity delegate shared
 * across the base activity classes.
 */
package com.midevan.pinkpadfree;

import android.app.Application;

import com.midevan.pinkpad.activity.BaseActivity;
import com.midevan.pinkpad.activity.BaseListActivity;
import com.midevan.pinkpad.activity.BaseTabActivity;
import com.midevan.pinkpad.activity.PinkPadActivityDelegate;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.util.AnalyticsUtils;
import com.midevan.pinkpad.util.BackupUtils;
import com.midevan.pinkpad.util.NotificationUtils;
import com.midevan.pinkpad.util.ViewUtils;
import com.midevan.pinkpadfree.activity.PinkPadFreeActivityDelegate;

import java.util.HashMap;
import java.util.Map;

public class PinkPadFreeApplication extends Application {

	@Override
	public void onCreate() {
		
		super.onCreate();
		
		// When installed on the SD card, re-register and reschedule notifications
		try {
			// Any exception from the SD card check or the rescheduling is swallowed, so startup
			// carries on.
			boolean isInstalledOnSdCard = BackupUtils.isInstalledOnSdCard(getApplicationContext());
			if(isInstalledOnSdCard) {
				NotificationUtils.registerForExternalAppNotification(getApplicationContext());
				NotificationUtils.rescheduleAllNotifications(getApplicationContext());
			}
		} catch (Exception e) {}

		// Flags shared view code as running in the free app.
		ViewUtils.fromFreeApp = true;
		
		// Set the appStore
		GlobalConfig.setAppStore("google");
		
		// Set the default Flurry key
		AnalyticsUtils.FLURRY_KEY = "YOUR_FLURRY_KEY";
		
        // Built after setAppStore, so the event records the store set just above.
        Map<String, String> params = new HashMap<String, String>();
		params.put("AppStore", GlobalConfig.getAppStore());
		AnalyticsUtils.logEvent("App Start", params);
		
		// By setting these static delegates here, they will be available in every activity
		PinkPadActivityDelegate activityDelegate = new PinkPadFreeActivityDelegate();
		// One delegate instance is shared by all three base activity classes.
		BaseActivity.activityDelegate = activityDelegate;
		BaseTabActivity.activityDelegate = activityDelegate;
		BaseListActivity.activityDelegate = activityDelegate;
	}

	@Override
	public void onTerminate() {	
		super.onTerminate();
	}
}
