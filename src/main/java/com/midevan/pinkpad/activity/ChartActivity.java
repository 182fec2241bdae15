/*
 * Shows a chart screen with two tabs: the weight graph at tab 0 and the body temperature graph at
 * tab 1. onCreate applies the theme and the no-title feature, then onCreateInner builds and styles
 * the tabs. The options menu offers a help popup. onActivityResult may restart the screen and sets
 * the inherited fromWelcome flag that the next onResume reads.
 */
package com.midevan.pinkpad.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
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
import com.midevan.pinkpad.view.CustomPopupDialog;

public class ChartActivity extends BaseTabActivity {
	
	private static final String TAG = "ChartActivity";

	/** Called when the activity is first created. */
   
  @Override public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setTheme(GlobalConfig.CURRENT_THEME);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    // If onCreateInner throws, garbage collection and finalization run and onCreateInner is
	    // called once more; a throw from that second call leaves onCreate.
	    try {
	    	onCreateInner(savedInstanceState);

	    }catch (Throwable t) {
		  	System.gc();
	    	System.runFinalization();
	    	System.gc();
	    	// See if a second try resolves the issue
	    	onCreateInner(savedInstanceState);
	    }

  }

  public void onCreateInner(Bundle savedInstanceState) {
	  
	  if (ViewUtils.isNormalDensityTablet(this)){
	    	setContentViewWithGCRetry(R.layout.chart_xlarge);
	  }else{
	    	setContentViewWithGCRetry(R.layout.chart);
	  }
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	  ViewUtils.addNotebookTabs(this, 2);
	  
      // The tabs are added in this order so that weight is TabWidget child 0 and body temperature
      // is child 1, the positions the styling below relies on.
      TabHost ht = getTabHost();

      ht.addTab(ht.newTabSpec("weight")
              .setIndicator(getString(R.string.weight)
            		  , getResources().getDrawable(R.drawable.weight_view_icon))
              .setContent(new Intent(this, WeightGraph.class)));

      ht.addTab(ht.newTabSpec("body_temp")
              .setIndicator(getString(R.string.body_temp)
            		  , getResources().getDrawable(R.drawable.bodytemp_view_icon))
              .setContent(new Intent(this, BBTempGraphActivity.class)));

      // Every tab change plays the slide sound.
      ht.setOnTabChangedListener(new OnTabChangeListener() {                                                                   
          public void onTabChanged(String tabName) {                                                                                           
        	  AudioUtils.playTabSlideAudio();  
          }                                                                                                                        
      });  

      ht.setCurrentTab(0);
      
      // Child 0 gets the theme's left-tab background and child 1 the right-tab background, and
      // both titles get the text color list.
      TabWidget tw = getTabWidget();
      View leftTabView = tw.getChildAt(0);
	  leftTabView.setBackgroundDrawable(getResources().getDrawable(GlobalConfig.getTabLeftTabDrawable(GlobalConfig.CURRENT_THEME)));
      TextView tv1 = (TextView) tw.getChildAt(0).findViewById(android.R.id.title);
      tv1.setTextColor(getResources().getColorStateList(R.color.text));
      TextView tv2 = (TextView) tw.getChildAt(1).findViewById(android.R.id.title);
      tv2.setTextColor(getResources().getColorStateList(R.color.text));
      View rightTabView = tw.getChildAt(1);
	  rightTabView.setBackgroundDrawable(getResources().getDrawable(GlobalConfig.getTabRightTabDrawable(GlobalConfig.CURRENT_THEME)));
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode,
  		Intent data) {
  	
  	super.onActivityResult(requestCode, resultCode, data);
  	// When REFRESH_PREVIOUS_ACTIVITY is set, the screen relaunches its own intent without
  	// animation and finishes.
  	if (GlobalConfig.REFRESH_PREVIOUS_ACTIVITY) {
  		Intent intent = getIntent();
  		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
  		startActivity(intent);
  		finish();
		ViewUtils.overridePendingTransition(this);
  	}

  	// Only results of the TO_GLOGIN request change fromWelcome. A result code of TO_GLOGIN sets
  	// it, so the next onResume skips the password check once; any other code clears it. Results of
  	// other requests leave the flag as it was.
  	if (requestCode == GlobalConfig.TO_GLOGIN) {
  		if (resultCode == GlobalConfig.TO_GLOGIN) {
  	  		fromWelcome = true;
  		}else{
  			fromWelcome = false;
  		}
  	}
  }
  
  /**
   * Opens a popup from two string resources: the chart help title and the help file name.
   */
  protected void showHelp() {
  	  CustomPopupDialog dialog = new CustomPopupDialog(this, 
		  getString(R.string.help_charts_title), 
		  getString(R.string.help_charts_filename));
  	  dialog.show();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
  	  boolean supRetVal = super.onCreateOptionsMenu(menu);
  	  menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.help_charts_title)).setIcon(android.R.drawable.ic_menu_help);                                             

      return supRetVal;

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      // Item id 0 in group NONE, added in onCreateOptionsMenu, opens the help. Everything else
      // returns false.
      if (item.getGroupId()==Menu.NONE) {
	    switch (item.getItemId()) {
	      case 0:
	          showHelp();
	          return true;
	    }
      }
      return false;
  }
  
}
