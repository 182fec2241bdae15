/*
 * Builds a calendar screen with day, month and journal tabs, each hosting its own activity, on top
 * of BaseTabActivity's lifecycle and password handling. onCreate sets the theme and window
 * feature, then onCreateInner picks a layout, adds the tabs as day (0), month (1) and journal (2),
 * and styles their indicators. The options menu opens a legend dialog built by oncreateDialog.
 * onActivityResult can restart the screen and sets the inherited fromWelcome flag that the next
 * onResume reads.
 */
package com.midevan.pinkpad.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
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

import java.util.Date;

public class CalendarActivity extends BaseTabActivity {
	
	private static final String TAG = "CalendarActivity";

	TabHost calendarTabHost; 

	/**
	 * The active date for the Journal tab, kept here so that it is shared
	 * across the tabs of this activity.
	 */
	protected static Date activeJournalDate;
	
  /**
   * The theme and the no-title feature are applied before onCreateInner sets the content view,
   * because Android only accepts requestWindowFeature before content is set.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setTheme(GlobalConfig.CURRENT_THEME);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    // If onCreateInner throws, garbage collection and finalization run and onCreateInner is
	    // called once more; a throw from that second call is not caught here.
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
    try {
    	if (ViewUtils.isNormalDensityTablet(this)){
        	setContentViewWithGCRetry(R.layout.calendar_xlarge);
    	}else{
        	setContentViewWithGCRetry(R.layout.calendar);
    	}

      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

      ViewUtils.addNotebookTabs(this,1);

      calendarTabHost = getTabHost();

      // FROMMONTHCLASS is set when the calendar is opened from a day
      // selected in the month view
      boolean fromMonthViewClass = getIntent().
      		getBooleanExtra("FROMMONTHCLASS", false);
      // Without FROMMONTHCLASS the day tab starts a plain DayViewActivity and tab 0 is shown. With
      // it, the DATE extra and the flag are passed on to the day tab's DayViewActivity so that it
      // can open on the chosen day.
      if (!fromMonthViewClass) {
	      calendarTabHost.addTab(calendarTabHost.newTabSpec("day")
	              .setIndicator(getString(R.string.day)
	            		  , getResources().getDrawable(R.drawable.day_view_icon))
	              .setContent(new Intent(this, DayViewActivity.class)));
	      calendarTabHost.setCurrentTab(0);
      } 
      else {
    	  // this means they selected a day from the month view
    	  String date = getIntent().getStringExtra("DATE");
    	  Intent intent = new Intent(this, DayViewActivity.class);
    	  intent.putExtra("FROMMONTHCLASS", true);
    	  intent.putExtra("DATE", date);
    	  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
    	  calendarTabHost.addTab(calendarTabHost.newTabSpec("day")
              .setIndicator(getString(R.string.day)
            		  , getResources().getDrawable(R.drawable.day_view_icon))
              .setContent(intent));
    	  calendarTabHost.setCurrentTab(1);
      }

      // The month and journal tabs must end up as children 1 and 2, because the styling below
      // addresses the TabWidget children by position.
      Intent intent = new Intent(this, MonthViewActivity.class);
	  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      calendarTabHost.addTab(calendarTabHost.newTabSpec("month")
              .setIndicator(getString(R.string.month)
            		  , getResources().getDrawable(R.drawable.month_view_icon))
              .setContent(intent));  

      intent = new Intent(this, JournalActivity.class); 
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
      calendarTabHost.addTab(calendarTabHost.newTabSpec("journal")
              .setIndicator(getString(R.string.list)
            		  , getResources().getDrawable(R.drawable.list_view_tab))
              .setContent(intent));         
      // Every tab switch plays the slide sound, whichever tab was picked.
      calendarTabHost.setOnTabChangedListener(new OnTabChangeListener() {                                                           
          public void onTabChanged(String tabName) {                         
        	  AudioUtils.playTabSlideAudio();  
          }                                                                                                                
      }); 
	 
      // Child 0 gets the theme's left-tab background, and children 1 and 2 get the right-tab
      // background. This needs all three tabs, so it runs after the last addTab.
      TabWidget tw = getTabWidget();
      View leftTabView = tw.getChildAt(0);
	  leftTabView.setBackgroundDrawable(getResources().getDrawable(GlobalConfig.getTabLeftTabDrawable(GlobalConfig.CURRENT_THEME)));
      View rightTabView = tw.getChildAt(1);
	  rightTabView.setBackgroundDrawable(getResources().getDrawable(GlobalConfig.getTabRightTabDrawable(GlobalConfig.CURRENT_THEME)));
      View rightMostTabView = tw.getChildAt(2);
      rightMostTabView.setBackgroundDrawable(getResources().getDrawable(GlobalConfig.getTabRightTabDrawable(GlobalConfig.CURRENT_THEME)));

      TextView tv1 = (TextView) tw.getChildAt(0).findViewById(android.R.id.title);
      tv1.setTextColor(getResources().getColorStateList(R.color.text));
      TextView tv2 = (TextView) tw.getChildAt(1).findViewById(android.R.id.title);
      tv2.setTextColor(getResources().getColorStateList(R.color.text));
      TextView tv3 = (TextView) tw.getChildAt(2).findViewById(android.R.id.title);
      tv3.setTextColor(getResources().getColorStateList(R.color.text));
    }catch (Exception e) {
  		GlobalConfig.printLoge(TAG,e.getMessage(),e);
    }
    catch (Throwable t) {
  		GlobalConfig.printLoge(TAG,t.getMessage());
  		ViewUtils.showOutOfMemoryWhileLoadingActivity(this);
    }
  }
  
  /**
   * Adds the legend option.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
  	  // The legend item uses group Menu.NONE and id 0, which onOptionsItemSelected matches.
  	  boolean supRetVal = super.onCreateOptionsMenu(menu);

      menu.add(Menu.NONE, 0, Menu.NONE, 
      		getString(R.string.legend)).setIcon(android.R.drawable.ic_menu_info_details);                                            

      return supRetVal;

  }

  /**
   * Shows the legend dialog when the legend option is selected.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      // Only id 0 is handled, by building dialog 1 and showing it. Any other item returns false
      // without calling the superclass.
      if (item.getGroupId()==Menu.NONE) {
	    switch (item.getItemId()) {
	    case 0:
	      Dialog legendDialog = oncreateDialog(1);
	      legendDialog.show();
	      return true;
	    }
      }
      return false;
  }
  
  /**
   * Only id 1 produces a dialog: an untitled one showing the inflated legend layout. Any other id
   * returns null.
   */
  public Dialog oncreateDialog(int id) {
  	  Dialog dialog = null;
  	  switch (id) {
  	     // Legend dialog
  	     case 1:
  	    	 LayoutInflater factory = LayoutInflater.from(this);
  	    	 final View dataEntryView = factory.inflate(R.layout.legend,null);
  	    	 dialog = new Dialog(this);
  	    	 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
  	    	 dialog.setContentView(dataEntryView);
  	    	 break;	 

  	  }
  	  return dialog;
  }   

  @Override
  protected void onActivityResult(int requestCode, int resultCode,
  		Intent data) {
  	// The super call forwards the result to the activity delegate first. When
  	// REFRESH_PREVIOUS_ACTIVITY is set, the activity relaunches its own intent, extras included,
  	// without animation and finishes.
  	super.onActivityResult(requestCode, resultCode, data);
  	if (GlobalConfig.REFRESH_PREVIOUS_ACTIVITY) {
  		Intent intent = getIntent();
  		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
  		startActivity(intent);
  		finish();
		ViewUtils.overridePendingTransition(this);
  	}

  	// onResume runs after this, so a result code of TO_GLOGIN from any request sets fromWelcome.
  	// The next onResume then skips both the password prompt and the delegate's onResumeApp, and
  	// clears the flag. Any other result clears the flag here.
  	if (resultCode == GlobalConfig.TO_GLOGIN) {
  		fromWelcome = true;
  	}else{
  		fromWelcome = false;
  	}

  }

  /**
   * The date is held on the class, so it is shared by every instance and can be read or set
   * without a reference to this activity.
   */
  public static Date getActiveJournalDate() {
	return activeJournalDate;
  }

  public static void setActiveJournalDate(Date activeJournalDate) {
	CalendarActivity.activeJournalDate = activeJournalDate;
  }
  
}
