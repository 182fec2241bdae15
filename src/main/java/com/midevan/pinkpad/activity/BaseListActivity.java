package com.midevan.pinkpad.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.model.Preferences;
import com.midevan.pinkpad.util.AnalyticsUtils;
import com.midevan.pinkpad.util.ViewUtils;
import com.midevan.pinkpadfree.activity.PinkPadFreeActivityDelegate;
import com.midevan.pinkpadpro.activity.PinkPadProActivityDelegate;

/**
 * Base for list screens. Every subclass gets the shared delegate hooks, the password check on
 * resume and analytics sessions.
 */
public class BaseListActivity extends ListActivity {

	private static String TAG = "BaseListActivity";
	
	/**
	 * Static, so every list activity shares one delegate. It is chosen on first use, and later
	 * changes to ViewUtils.fromFreeApp do not replace it.
	 */
	public static PinkPadActivityDelegate activityDelegate = null;

	/**
	 * This indicates whether you are returning to an activity from the
	 * WelcomeActivity. We need this because onResume() is called after
	 * onActivityResult() by Android.
	 */
	boolean fromWelcome = false;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Makes the first onResume after creation skip both the password prompt and onResumeApp,
		// then clear the flag. Later resumes are checked.
		fromWelcome = true;

		setNotebookWidth();
		
		// Let the delegate execute any pre-create code
		getActivityDelegate().onCreate(this, savedInstanceState);

	}
        
    @Override
    protected void onStart() {
    	super.onStart();
    	AnalyticsUtils.startSession(this);
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
        getActivityDelegate().onStop(this);
		AnalyticsUtils.endSession(this);
    }

	@Override
	protected void onRestart() {
		super.onRestart();
		getActivityDelegate().onRestart(this);
	}
	
    @Override
	protected void onResume() {
		super.onResume();

		// make sure the database connection has been initialized. We will use
		// it all over the place!
		PinkPadDB.getDB(this.getApplicationContext());

		// this checks to see if the password prompt should be displayed or not.
		// The boolean is needed because onActivityResult gets called before
		// onResume in Android!
		if (ViewUtils.fromFreeApp)
			if (!fromWelcome)
				getActivityDelegate().onResumeApp(this);
			else
				fromWelcome = false;
		else
			checkForRequiredPassword();

		// Let the delegate execute any post-resume code
		getActivityDelegate().onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Let the delegate execute any post-destroy code
		getActivityDelegate().onDestroy(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		
		// Let the delegate execute any post-result code
		getActivityDelegate().onActivityResult(this, requestCode, resultCode, data);
		
		// The delegate sees the result before the superclass handler does.
		super.onActivityResult(requestCode, resultCode, data);

	}
	
	/**
	 * Checks to see if they must have a password before they can use the app
	 */
	protected void checkForRequiredPassword() {
		Preferences prefs = PinkPadDB.getPreferences(this.getApplicationContext());

		// A resume marked fromWelcome neither prompts nor calls onResumeApp. It only clears the
		// flag, so the next resume is checked.
		if (prefs.isRequirePassword() && !fromWelcome) {
			Intent intent = new Intent(this, EnterPasswordActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("fromResume", true);
			// The result returns with request code TO_GLOGIN. onResumeApp is not called on this
			// path.
			startActivityForResult(intent, GlobalConfig.TO_GLOGIN);

			ViewUtils.overridePendingTransition(this);
		} else {
			if (!fromWelcome) {
				getActivityDelegate().onResumeApp(this);
			} else
				fromWelcome = false;
		}
	}
	
	/**
	 * Sets the notebook width depending on the device width.
	 */
	protected void setNotebookWidth(){
		WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();
		// Widths up to 240 give 205, 241 to 320 give 273, exactly 600 gives 512, and 321 to 480
		// give 406. Any other width keeps the previous GlobalConfig.width.
		if (d.getWidth()<=240){
			GlobalConfig.width=205;
		}else if (d.getWidth()<=320){
			GlobalConfig.width=273;
		}else if (d.getWidth()==600){
			GlobalConfig.width=512;
		}else if (d.getWidth()<=480){
			GlobalConfig.width=406;
		}		
	}
	
	/**
	 * Sets the content view, running System.gc() and retrying once if
	 * anything is thrown.
	 */
	protected void setContentViewWithGCRetry(int resId) {
		try {
			setContentView(resId);
		}catch (Throwable t) {
		  	System.gc();
	    	System.runFinalization();
	    	System.gc();
		    setContentView(resId);
		}			
	}
	
	/**
	 * Lazily creates the free or pro activity delegate.
	 */
	protected PinkPadActivityDelegate getActivityDelegate() {
		
		if (activityDelegate==null){
			if (ViewUtils.fromFreeApp)
				activityDelegate = new PinkPadFreeActivityDelegate();
			else
				activityDelegate = new PinkPadProActivityDelegate();
		}
		
		return activityDelegate;
	}
	
}
