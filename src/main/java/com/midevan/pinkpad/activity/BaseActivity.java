package com.midevan.pinkpad.activity;

import android.app.Activity;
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

//base class for the app's activities
public class BaseActivity extends Activity{
	
	/**
	 * Shared by every activity and created on first use. The free or pro choice is fixed at that
	 * moment, even if ViewUtils.fromFreeApp changes later.
	 */
	public static PinkPadActivityDelegate activityDelegate = null;
	
	protected static String TAG = "BaseActivity";
	public boolean fromWelcome = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts true so the first onResume after creation consumes the flag instead of prompting
		// for a password or calling onResumeApp.
		fromWelcome = true;
		setNotebookWidth();
		this.getActivityDelegate().onCreate(this, savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
        AnalyticsUtils.startSession(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();	
		this.getActivityDelegate().onStop(this);
        AnalyticsUtils.endSession(this);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		this.getActivityDelegate().onRestart(this);
	}

	@Override
	protected void onPause() {
		super.onPause(); 
        this.getActivityDelegate().onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume(); 
		
		//make sure the database is available
		PinkPadDB.getDB(getApplicationContext());
		// Only the non-free app checks the password. The free app only fires onResumeApp.
		if(!ViewUtils.fromFreeApp){
			checkForRequiredPassword();	
		}else{
			if(!fromWelcome){
				this.getActivityDelegate().onResumeApp(this);
			}else{
				fromWelcome = false;
			}
		}
		this.getActivityDelegate().onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy(); 
		this.getActivityDelegate().onDestroy(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// The delegate sees the result before the framework handler runs.
		this.getActivityDelegate().onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		// A correct password comes back as TO_GLOGIN, so the next resume does not ask again.
		if(requestCode == GlobalConfig.TO_GLOGIN) fromWelcome = resultCode == GlobalConfig.TO_GLOGIN;
	}
	
	protected void checkForRequiredPassword(){
		//check if user is required to enter password
		Preferences preferences = PinkPadDB.getPreferences(getApplicationContext());
		// fromWelcome means the screen was just created or has returned from a screen it launched,
		// so no prompt is shown. The flag is then reset so the following resume checks again.
		if(preferences.isRequirePassword() && !fromWelcome){
			Intent i = new Intent(this, EnterPasswordActivity.class); 
			i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			i.putExtra("fromResume", true);
			// The result comes back under TO_GLOGIN, and onActivityResult sets fromWelcome from it.
			startActivityForResult(i, GlobalConfig.TO_GLOGIN);
			ViewUtils.overridePendingTransition(this);
		}else{
			//no password on resume
			if(!fromWelcome){
				this.getActivityDelegate().onResumeApp(this);
			}else{
				fromWelcome = false;
			}
		}
	}
	
	protected void setNotebookWidth(){
		WindowManager w = getWindowManager();
	    Display d = w.getDefaultDisplay();
	    
	    // Width 240 or less gives 205, up to 320 gives 273, exactly 600 gives 512, and up to 480
	    // gives 406. Any other width keeps the previous GlobalConfig.width.
	    if(d.getWidth() <= 240){
        	GlobalConfig.width = 205;
        }else if(d.getWidth() <= 320){
        	GlobalConfig.width = 273;
        }else if(d.getWidth() == 600){
        	GlobalConfig.width = 512;
        }else if(d.getWidth() <= 480){
        	GlobalConfig.width = 406;
        }
	}
	
	/**
     * Sets the content view; if that fails, issues a quick garbage collection
     * and tries again.
     * 
     * @param contentView resource id of the view to layout
     */
    protected void setContentViewWithGCRetry(int contentView) {
    	  try {
    		  setContentView(contentView);
		} catch (Throwable t) {
			System.gc();
			System.runFinalization();
			System.gc();
			setContentView(contentView);
		}
    }


	/**
	 * @return the activityDelegate
	 */
	protected PinkPadActivityDelegate getActivityDelegate() {
		if(activityDelegate == null){
			if(ViewUtils.fromFreeApp){
				activityDelegate = new PinkPadFreeActivityDelegate();
			}else{
				activityDelegate = new PinkPadProActivityDelegate();
			}
		}
		return activityDelegate;
	}

}
