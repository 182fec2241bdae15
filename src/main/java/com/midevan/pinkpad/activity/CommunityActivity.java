/*
 * Shows a community screen with two tabs: all forums at tab 0 and the user's own posts at tab 1,
 * each started with FLAG_ACTIVITY_NEW_TASK. onCreate stores the newest instance in a static field
 * so that the static setFromWelcome can set the inherited fromWelcome flag from outside, and
 * onDestroy drops that reference. onActivityResult restarts or closes the screen and updates
 * fromWelcome for the next onResume.
 */
package com.midevan.pinkpad.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.util.AudioUtils;
import com.midevan.pinkpad.util.ViewUtils;

public class CommunityActivity extends BaseTabActivity {
	
	private static final String TAG = "CommunityActivity";

	/**
	 * The last created instance, used by setFromWelcome. onDestroy clears it.
	 */
	private static CommunityActivity instance;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTheme(GlobalConfig.CURRENT_THEME);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    
    // No retry wraps this setup; only setContentViewWithGCRetry retries, once, after a throw.
    if (ViewUtils.isNormalDensityTablet(this)){
	    setContentViewWithGCRetry(R.layout.community_xlarge);
    }else{
	    setContentViewWithGCRetry(R.layout.community);
    }

    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    ViewUtils.addNotebookTabs(this,3);
    
    instance=this;

    TabHost tabHost = getTabHost();

    Intent intent = new Intent(this, ForumsActivity.class);
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    tabHost.addTab(tabHost.newTabSpec("all_forms")
      .setIndicator(getString(R.string.all_forums)
    		  , getResources().getDrawable(R.drawable.all_forums))
      .setContent(intent));

    intent = new Intent(this, MyPostActivity.class);
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    tabHost.addTab(tabHost.newTabSpec("my_post")
      .setIndicator(getString(R.string.mine)
    		  , getResources().getDrawable(R.drawable.my_post))
      .setContent(intent));

    tabHost.setOnTabChangedListener(new OnTabChangeListener() {                                                                               
        public void onTabChanged(String tabName) {                                                               
        	AudioUtils.playTabSlideAudio();  
        }                                                                                                                                    
    });

    tabHost.setCurrentTab(0);
      
    // Child 0 gets the left-tab background and child 1 the right-tab background for the current
    // theme.
    TabWidget tw = getTabWidget();
    View leftTabView = tw.getChildAt(0);
	leftTabView.setBackgroundDrawable(getResources().getDrawable(GlobalConfig.getTabLeftTabDrawable(GlobalConfig.CURRENT_THEME)));
    View rightTabView = tw.getChildAt(1);
	rightTabView.setBackgroundDrawable(getResources().getDrawable(GlobalConfig.getTabRightTabDrawable(GlobalConfig.CURRENT_THEME)));

    TextView tv1 = (TextView) tw.getChildAt(0).findViewById(android.R.id.title);
    tv1.setTextColor(getResources().getColorStateList(R.color.text));
    TextView tv2 = (TextView) tw.getChildAt(1).findViewById(android.R.id.title);
    tv2.setTextColor(getResources().getColorStateList(R.color.text));

  }

  @Override
  protected void onDestroy() {
	super.onDestroy();
	// Clearing only when the stored instance is this one keeps a newer instance registered when an
	// older one is destroyed after it.
	if (instance == this) {
		instance = null;
	}
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode,
  		Intent data) {
	  
  	super.onActivityResult(requestCode, resultCode, data);
  	// REFRESH_PREVIOUS_ACTIVITY relaunches the screen from its own intent and finishes it.
  	// Otherwise a NEXT_ACTIVITY request that returns CLOSE_ACTIVITY just finishes it.
  	if (GlobalConfig.REFRESH_PREVIOUS_ACTIVITY) {
  		Intent i = this.getIntent();
  		this.startActivity(i);
  		this.finish();
  	} else if (requestCode == GlobalConfig.NEXT_ACTIVITY
  			&& resultCode == GlobalConfig.CLOSE_ACTIVITY) {	
  		finish();
  	}
  	// Any return from a NEXT_ACTIVITY request sets fromWelcome, so the next onResume skips the
  	// password check once. A TO_GLOGIN request sets the flag for result TO_GLOGIN and clears it
  	// for any other result.
  	if (requestCode == GlobalConfig.NEXT_ACTIVITY) {
  		fromWelcome = true;
  	}

  	if (requestCode == GlobalConfig.TO_GLOGIN) {
  		if (resultCode == GlobalConfig.TO_GLOGIN) {
  	  		fromWelcome = true;
  		}else{
  			fromWelcome = false;
  		}
  	}
  	
  }
  
  /**
   * Does nothing when no instance is registered, such as before the first onCreate or after the
   * registered instance is destroyed.
   */
  public static void setFromWelcome(boolean fromWelcome) {
	if (instance != null) {
		instance.fromWelcome = fromWelcome;
	}
}
  
  
}
