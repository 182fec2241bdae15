package com.midevan.pinkpadpro;

import android.app.Application;

import com.midevan.pinkpad.activity.BaseActivity;
import com.midevan.pinkpad.activity.BaseListActivity;
import com.midevan.pinkpad.activity.BaseTabActivity;
import com.midevan.pinkpad.activity.PinkPadActivityDelegate;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.util.AnalyticsUtils;
import com.midevan.pinkpadpro.activity.PinkPadProActivityDelegate;

import java.util.HashMap;
import java.util.Map;

public class PinkPadProApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Set the appstore this app was downloaded from
        GlobalConfig.setAppStore("google");

        // Register flurry event logging - Set to PinkPadPro Flurry Key.
        AnalyticsUtils.FLURRY_KEY = "YOUR_FLURRY_API_KEY";

        Map<String, String> params = new HashMap<String, String>();
		params.put("AppStore", GlobalConfig.getAppStore());
		// The event reports the store name set above, so setAppStore must run before this call.
		AnalyticsUtils.logEvent("App Start", params);

		
        // Register the PinkPadProActivityDelegate implementation -- NOTE: This code will do some 
		// stuff that is app-specific (startup stuff for example)
        PinkPadActivityDelegate delegate = new PinkPadProActivityDelegate();
        
		// All three base activity kinds share this one delegate, so their lifecycle hooks run the
		// same code.
		BaseActivity.activityDelegate = delegate;
		BaseTabActivity.activityDelegate = delegate;
		BaseListActivity.activityDelegate = delegate;
		
		super.onCreate();
    }
    
}
