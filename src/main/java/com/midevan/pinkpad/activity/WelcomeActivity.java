package com.midevan.pinkpad.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.RelativeLayout;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.model.Preferences;
import com.midevan.pinkpad.util.AnalyticsUtils;
import com.midevan.pinkpad.util.AudioUtils;
import com.midevan.pinkpad.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Splash screen: loads preferences, the database and the theme, then after SPLASHTIME ms moves on
 * to password entry, a delegate, or the profile screen.
 */
public class WelcomeActivity extends Activity {

	private static final String TAG = "WelcomeActivity";

	private static final long SPLASHTIME = 1000;	
    private static final int STOPSPLASH = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Must come after requestWindowFeature, because Android rejects window features once
        // content has been set.
        setContentViewWithGCRetry(R.layout.main);

        RelativeLayout main = (RelativeLayout)findViewById(R.id.splash_screen_layout);
        
        // A failure to set the background, including an Error such as running out of memory, is
        // only logged, and the splash continues without a background.
        try {
        
            if (ViewUtils.isNormalDensityTablet(this)) {
            	main.setBackgroundResource(R.drawable.splash_screen_xlarge);
            } else {
            	main.setBackgroundResource(R.drawable.splash_screen);
            }
            
        } catch (Throwable t) {
        	GlobalConfig.printLoge(TAG, t.getMessage());
        }
                
        // Runs before the delayed message is queued, so the handler reads preferences from a
        // database that is already open and migrated.
        initData();
        
        //queue a message to remove the splash screen after SPLASHTIME
        Message msg = new Message();
        msg.what = STOPSPLASH;
        // The handler was created on the main thread, so routing runs on the UI thread 1000 ms
        // from now.
        splashHandler.sendMessageDelayed(msg, SPLASHTIME);
        
    }
    
    /* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
     * Handler that receives msgs back to the caller
     */
    private Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case STOPSPLASH:
        		
            	// Load the static context with user preferences.
            	Preferences preferences = PinkPadDB.getPreferences(getApplicationContext());

        		// Display password screen if applicable...
        		if ((preferences.isRequirePassword()) && ! ViewUtils.fromFreeApp) {
        			Intent i = new Intent(WelcomeActivity.this, EnterPasswordActivity.class);
        			startActivity(i);
        			finish();
        		// ... If not, hand over to the delegate or the profile screen.
        		} else {
        			// A delegate takes over navigation. This branch does not call finish(), so
        			// closing the splash is up to the delegate.
        			if (BaseActivity.activityDelegate != null) {
            			BaseActivity.activityDelegate.onFinishedWelcomeActivity(getApplicationContext(), WelcomeActivity.this);
        			} else {
            			Intent i = new Intent(WelcomeActivity.this, ProfileActivity.class);
            			startActivity(i);
            			finish();
        			}
        		}
                break;
            }
            super.handleMessage(msg);
        }
    };
    
    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        
        // The session starts in onStart and ends in onStop, so "App Start" is logged each time the
        // screen becomes visible, not only at first launch.
        AnalyticsUtils.startSession(this);
        
        Map<String, String> eventData = new HashMap<String, String>();
        eventData.put("AppStore", GlobalConfig.getAppStore());
    	AnalyticsUtils.logEvent("App Start", eventData);
    }

    /* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
        AnalyticsUtils.endSession(this);
	}

	/**
	 * A splash that is left, or recreated on rotation, before SPLASHTIME drops its pending
	 * message, so it opens no screen after the user has gone and none twice.
	 */
	@Override
	protected void onDestroy() {
		splashHandler.removeMessages(STOPSPLASH);
		super.onDestroy();
	}

	/**
	 * The order matters: preferences are loaded first, then the database is opened and migrated
	 * before any preferences query. Audio and theme setup come last because they use those values.
	 */
	protected void initData(){
    	// Ensure that preferences are loaded...
    	GlobalConfig.getSharedPreferences(this);

    	// Ensure that the database is created/open.
    	PinkPadDB.getDB(getApplicationContext());
    	PinkPadDB.initAndMigrateToLatestSchema(getApplicationContext());
 	
    	// Load the static context with user preferences.
    	Preferences preferences = PinkPadDB.getPreferences(getApplicationContext());

    	/**
    	 * Enable audio feedback if appropriate...
    	 */
    	AudioUtils.init(getApplicationContext(), preferences.isAudioEnabled());

		// Set the application theme...
		GlobalConfig.initTheme(getApplicationContext());
    }    
    
    /**
     * If inflating throws anything, the method requests garbage collection and finalization, then
     * inflates once more. A second failure goes to the caller.
     */
    protected void setContentViewWithGCRetry(int resId) {

    	try {
    		setContentView(resId);
    		
    	} catch (Throwable t) {
    		System.gc();
    		System.runFinalization();
    		System.gc();
    		setContentView(resId);
    	}
    }
    
}
