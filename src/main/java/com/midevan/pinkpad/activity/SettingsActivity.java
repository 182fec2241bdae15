/*
 * Lists the settings categories with icons and opens the matching screen for each tapped row,
 * logging an analytics event first. onCreate picks the free or full row set and gives each
 * category field its row index. onListItemClick then compares the tapped position against those
 * fields, so the strings, icons and index fields must stay in the same order. Child screens are
 * started for a result, and onActivityResult can restart this screen to pick up a changed theme or
 * close it when a child asks.
 */
package com.midevan.pinkpad.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.adapters.SettingsAdapter;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.util.AnalyticsUtils;
import com.midevan.pinkpad.util.ViewUtils;
import com.midevan.pinkpad.view.CustomPopupDialog;

import java.util.HashMap;

public class SettingsActivity extends BaseListActivity {

	@SuppressWarnings("unused")
	private static final String TAG = "SettingsActivity";

	/**
	 * Row labels and icons are parallel: entry i of each describes list row i.
	 */
	String[] mSettingOptions;
	int[] mSettingsOptionIcons;
	
	/**
	 * Row index of each category, set in onCreate for the current app edition; -1 marks a category
	 * that has no row.
	 */
	private int UNITS;
	private int PREGNANCY;
	private int BACKUPS;
	private int ACCOUNT;
	private int NOTIFICATIONS;
	private int CYCLE;
	private int CUSTOMIZE;
	private int APP_INFO;
	private int PASSWORD;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(GlobalConfig.CURRENT_THEME);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		if(ViewUtils.isNormalDensityTablet(this)) {
			setContentViewWithGCRetry(R.layout.settings_xlarge);
		} else {
			setContentViewWithGCRetry(R.layout.settings);
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ViewUtils.addNotebookTabs(this, ViewUtils.ACTIVE_TAB_SETTINGS);

		// The free app leaves out the password row, so every later row moves up by one compared
		// with the full layout; for example, UNITS is 2 here and 3 below.
		if(ViewUtils.fromFreeApp) {
			mSettingOptions = new String[] {
					getString(R.string.customize)
					, getString(R.string.cycle)					
					, getString(R.string.units)
					, getString(R.string.notifications)
					, getString(R.string.account)				
					, getString(R.string.backups)				
					, getString(R.string.pregnancy)
					, getString(R.string.app_info)
			};
			mSettingsOptionIcons = new int[] {				
					R.drawable.settings_themes
					, R.drawable.settings_cycle
					, R.drawable.settings_ruler
					, R.drawable.settings_notifications
					, R.drawable.settings_account
					, R.drawable.settings_sync
					, R.drawable.settings_pregnancy
					, R.drawable.settings_about
			};
			CUSTOMIZE  = 0;
			CYCLE =1;
			// A value of -1 never equals a list position, which starts at 0, so the password
			// branch in onListItemClick cannot run in the free app.
			PASSWORD = -1;
			UNITS = 2;
			NOTIFICATIONS = 3;
			ACCOUNT = 4;
			BACKUPS = 5;
			PREGNANCY = 6;			
			APP_INFO = 7;
		} else {
			mSettingOptions = new String[] {
					getString(R.string.customize)
					, getString(R.string.cycle)
					, getString(R.string.password)
					, getString(R.string.units)
					, getString(R.string.notifications)
					, getString(R.string.account)
					, getString(R.string.backups)
					, getString(R.string.pregnancy)
					, getString(R.string.app_info)
			};
			mSettingsOptionIcons = new int[] {				
					R.drawable.settings_themes
					, R.drawable.settings_cycle
					, R.drawable.settings_key
					, R.drawable.settings_ruler
					, R.drawable.settings_notifications
					, R.drawable.settings_account
					, R.drawable.settings_sync
					, R.drawable.settings_pregnancy
					, R.drawable.settings_about
			};
			CUSTOMIZE  = 0;
			CYCLE =1;
			PASSWORD = 2;
			UNITS = 3;
			NOTIFICATIONS = 4;
			ACCOUNT = 5;
			BACKUPS = 6;
			PREGNANCY = 7;			
			APP_INFO = 8;
		}
		setListAdapter(new SettingsAdapter(this, mSettingOptions, mSettingsOptionIcons));		
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// The position is checked in an if-else chain against the index fields rather than in a
		// switch, because the fields vary by edition and are not constants.
		if (position == CUSTOMIZE) {

			HashMap<String,String> params=new HashMap<String, String>();
			params.put("Value", "Customize");
			AnalyticsUtils.logEvent("Settings Row Pressed", params);

			Intent goToCustomizeScreen=new Intent(SettingsActivity.this, CustomizeActivity.class);
			startActivityForResult(goToCustomizeScreen, GlobalConfig.NEXT_ACTIVITY);			

		} else if (position == CYCLE) {

			HashMap<String,String> params=new HashMap<String, String>();
			params.put("Value", "Cycle");
			AnalyticsUtils.logEvent("Settings Row Pressed", params);

			Intent goToCycleScreen=new Intent(SettingsActivity.this, CycleSettingsActivity.class);
			startActivityForResult(goToCycleScreen, GlobalConfig.NEXT_ACTIVITY);			

		} else if (position == PASSWORD) {

			HashMap<String,String> params=new HashMap<String, String>();
			params.put("Value", "Password");
			AnalyticsUtils.logEvent("Settings Row Pressed", params);

			Intent goToPasswordScreen=new Intent(SettingsActivity.this, PasswordSettingsActivity.class);
			startActivityForResult(goToPasswordScreen, GlobalConfig.NEXT_ACTIVITY);			

		}else if (position == UNITS) {

			HashMap<String,String> params=new HashMap<String, String>();
			params.put("Value", "Units");
			AnalyticsUtils.logEvent("Settings Row Pressed", params);

			Intent goToUnitsScreen=new Intent(SettingsActivity.this, UnitsSettingsActivity.class);
			startActivityForResult(goToUnitsScreen, GlobalConfig.NEXT_ACTIVITY);			

		} else if (position == NOTIFICATIONS) {

			HashMap<String,String> params=new HashMap<String, String>();
			params.put("Value", "Notifications");
			AnalyticsUtils.logEvent("Settings Row Pressed", params);

			Intent goToNotificationsScreen=new Intent(SettingsActivity.this, NotificationSettings.class);
			startActivityForResult(goToNotificationsScreen, GlobalConfig.NEXT_ACTIVITY);			

		} else if (position == ACCOUNT) {

			HashMap<String,String> params=new HashMap<String, String>();
			params.put("Value", "Account");
			AnalyticsUtils.logEvent("Settings Row Pressed", params);

			// The token starts empty so that, if reading shared preferences throws, the user is
			// treated as logged out and sent to login.
			String token = "";
			try {
				token = GlobalConfig.getSharedPreferences(this).getString("token","");
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} 

			// A null or empty token counts as logged out. The login screen gets this class's name
			// in WHICHCLASS and is started with TO_LOGIN.
			if(null == token || token.equals("")) {
				//they are not logged in, direct them to the login activity
				Intent goToLoginScreen=new Intent(SettingsActivity.this, LoginActivity.class);
				goToLoginScreen.putExtra("WHICHCLASS", "com.midevan.pinkpad.activity.SettingsActivity");
				startActivityForResult(goToLoginScreen, GlobalConfig.TO_LOGIN);
			} else {
				//they are logged in, direct them to the log out screen
				Intent goToLogoutScreen=new Intent(SettingsActivity.this, LogoutActivity.class);
				// The stored email and username default to empty strings when absent.
				goToLogoutScreen.putExtra("EMAIL", GlobalConfig.getSharedPreferences(this).getString("email", ""));
				goToLogoutScreen.putExtra("USERNAME", GlobalConfig.getSharedPreferences(this).getString("username", ""));
				startActivityForResult(goToLogoutScreen, GlobalConfig.NEXT_ACTIVITY);
			}

		}  else if (position == BACKUPS) {

			HashMap<String,String> params=new HashMap<String, String>();
			params.put("Value", "Backups");
			AnalyticsUtils.logEvent("Settings Row Pressed", params);

			Intent goToBackupsScreen=new Intent(SettingsActivity.this, BackupsActivity.class);
			startActivityForResult(goToBackupsScreen, GlobalConfig.NEXT_ACTIVITY);			

		} else if (position == PREGNANCY) {

			HashMap<String,String> params = new HashMap<String, String>();
			params.put("Value", "Pregnancy");
			AnalyticsUtils.logEvent("Settings Row Pressed", params);

			Intent goToPregnancyScreen=new Intent(SettingsActivity.this, PregnancySettings.class);
			startActivityForResult(goToPregnancyScreen, GlobalConfig.NEXT_ACTIVITY);			

		}  else if (position == APP_INFO) {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("Value", "App Info");
			AnalyticsUtils.logEvent("Settings Row Pressed", params);

			Intent goToAppInfoScreen = new Intent(this, AppInfoActivity.class);
			// App info uses the NEW_THEME request code, which onActivityResult treats like the
			// other child screens when setting fromWelcome, but not for the refresh check.
			startActivityForResult(goToAppInfoScreen, GlobalConfig.NEW_THEME);

		}  
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from any child started by this screen with NEW_THEME, NEXT_ACTIVITY or
		// TO_LOGIN sets fromWelcome.
		if (requestCode == GlobalConfig.NEW_THEME || requestCode == GlobalConfig.NEXT_ACTIVITY || requestCode == GlobalConfig.TO_LOGIN) {
			fromWelcome = true;
		} 
		if (requestCode == GlobalConfig.NEXT_ACTIVITY) {
			// The flag is cleared before restarting so the reload happens once. Relaunching with
			// the same intent and finishing rebuilds the list under the new GlobalConfig theme,
			// which SelectThemeActivity sets after applying a theme.
			if (GlobalConfig.REFRESH_PREVIOUS_ACTIVITY) {
				GlobalConfig.REFRESH_PREVIOUS_ACTIVITY = false;
				Intent intent = getIntent();
				startActivity(intent);
				finish();
			}
		}	
		// Any child can also close this screen by returning CLOSE_ACTIVITY, whatever the request
		// code.
		if (resultCode == GlobalConfig.CLOSE_ACTIVITY) {
			finish();
		}
		
		// A TO_GLOGIN request sets fromWelcome from its result code, and because this runs after
		// the checks above, it decides the final value for that request code.
		if (requestCode == GlobalConfig.TO_GLOGIN) {
			if (resultCode == GlobalConfig.TO_GLOGIN) {
				fromWelcome = true;
			}
			else {
				fromWelcome = false;
			}
		}
	}

	protected void showHelp() {	
		// The popup gets the help title and a resource string naming the help file to show.
		CustomPopupDialog dialog = new CustomPopupDialog(this, getString(R.string.help_settings_title), getString(R.string.help_settings_filename));
		dialog.show();
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean supRetVal = super.onCreateOptionsMenu(menu);
		// Adds the help entry with group 0, id 0 and order 0, which are the ids
		// onOptionsItemSelected checks; the superclass's return value decides whether the menu
		// shows.
		menu.add(0, 0, 0, getString(R.string.help_settings_title)).setIcon(android.R.drawable.ic_menu_help);
		return supRetVal;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only group 0, id 0 is handled; any other item returns false without reaching the
		// superclass.
		if(item.getGroupId() == 0) {
			switch(item.getItemId()) {
			case 0:				
				showHelp();
				return true;
			}
		}		
		return false;
	}



}
