/*
 * Settings screen that loads stored preferences into audio and fertility checkboxes and opens the
 * theme and symptom screens. Each toggle logs an analytics event, updates the in-memory
 * Preferences object and writes one column of the preferences row "1" through PinkPadDB. On free
 * builds the symptoms entry offers an upgrade instead of opening its screen. onActivityResult
 * restarts this screen when the theme screen asks for a refresh, and passes CLOSE_ACTIVITY back
 * up.
 */
package com.midevan.pinkpad.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.model.Preferences;
import com.midevan.pinkpad.util.AnalyticsUtils;
import com.midevan.pinkpad.util.AudioUtils;
import com.midevan.pinkpad.util.UpSellUtils;
import com.midevan.pinkpad.util.ViewUtils;

import java.util.HashMap;

public class CustomizeActivity extends BaseActivity {
	protected static final String TAG = "BaseActivity";
	/**
	 * Loaded in onCreate; both checkbox listeners update it in place as well as the database.
	 */
	Preferences prefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(GlobalConfig.CURRENT_THEME);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		if (ViewUtils.isNormalDensityTablet(this)) {
			setContentViewWithGCRetry(R.layout.customize_xlarge);
		}
		else {
			setContentViewWithGCRetry(R.layout.customize);
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		/*
		 * put notebook style tabs on the screen
		 */
		ViewUtils.addNotebookTabs(this, ViewUtils.ACTIVE_TAB_SETTINGS);
		
		//get all the preferences 
		prefs = PinkPadDB.getPreferences(getApplicationContext());
		
		RelativeLayout themesLayout = (RelativeLayout) findViewById(R.id.themeslay);
		RelativeLayout symptomsLayout = (RelativeLayout) findViewById(R.id.symplay);
		
		CheckBox audioBox = (CheckBox) findViewById(R.id.audiocb);
		// Initial states are set before the change listeners are attached below, so loading them
		// triggers no analytics, sound or database write.
		audioBox.setChecked(prefs.isAudioEnabled());
		CheckBox fertilityBox = (CheckBox) findViewById(R.id.showfertcb);
		fertilityBox.setChecked(prefs.isShowFertility());
		
		audioBox.setButtonDrawable(GlobalConfig.checkDrawable);
		fertilityBox.setButtonDrawable(GlobalConfig.checkDrawable);
		
		themesLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AnalyticsUtils.logEvent("Settings: Customize Themes", null);

				Intent goToThemesScreen = new Intent(CustomizeActivity.this, SelectThemeActivity.class);				
				startActivityForResult(goToThemesScreen, GlobalConfig.NEW_THEME);
			}
		});
		
		symptomsLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AnalyticsUtils.logEvent("Settings: Customize Symptoms", null);
				// Free builds show an upgrade dialog, whose positive button hands off to
				// UpSellUtils with the "Symptoms" label.
				if (ViewUtils.fromFreeApp) {
					DialogInterface.OnClickListener upgradePressed = new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichOne) {
							UpSellUtils.upSell(CustomizeActivity.this, "Symptoms");

			            } 
			        }; 

			    	Dialog dlg = new AlertDialog.Builder(CustomizeActivity.this)
			        .setTitle(CustomizeActivity.this.getString(R.string.upgrade_to_customize_symptoms))
			        .setMessage(CustomizeActivity.this.getString(R.string.customize_symptoms_description))
			        .setCancelable(true)
			        .setPositiveButton(CustomizeActivity.this.getString(R.string.upgrade), upgradePressed)
			        .setNegativeButton(CustomizeActivity.this.getString(R.string.cancel), null)
			        .create();
			    	dlg.show();			
				}
				else {
					Intent goToSymptomsScreen = new Intent(CustomizeActivity.this, SymptomsActivity.class);				
					startActivityForResult(goToSymptomsScreen, GlobalConfig.NEXT_ACTIVITY);
				}
			}
		});
		
		audioBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				HashMap<String, String> params = new HashMap<String, String>();
				if (isChecked) 
					params.put("Value", "on"); 
				else 
					params.put("Value", "off");
				AnalyticsUtils.logEvent("Settings: Customize Audio", params);

				prefs.setAudioEnabled(isChecked);
				AudioUtils.setAudioOn(isChecked);
				AudioUtils.playCheckboxPressedAudio();
				// The flag is stored as 1 or 0 in the isAudioEnabled column.
				ContentValues mContentValues = new ContentValues();
				if (isChecked) {
					mContentValues.put("isAudioEnabled", 1);	
				}
				else {
					mContentValues.put("isAudioEnabled", 0);	
				}
				// The update targets the preferences row selected by the string "1"; the fertility
				// toggle uses the same row.
				PinkPadDB.updatePreferencesData(getApplicationContext(), mContentValues, "1");
			}		
		});
		
		fertilityBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				HashMap<String, String> params = new HashMap<String, String>();
				if (isChecked) 
					params.put("Value", "on"); 
				else 
					params.put("Value", "off");
				AnalyticsUtils.logEvent("Settings: Customize Fertility", params);

				AudioUtils.playCheckboxPressedAudio();
				prefs.setShowFertility(isChecked);
				ContentValues mContentValues = new ContentValues();
				if (isChecked) {
					mContentValues.put("showFertility", 1);	
				}
				else {
					mContentValues.put("showFertility", 0);	
				}
				PinkPadDB.updatePreferencesData(getApplicationContext(), mContentValues, "1");
            	// Only the fertility toggle sends the widget update broadcast, right after its
            	// database write.
            	ViewUtils.sendUpdateWidgetBroadcast(CustomizeActivity.this);
			}		
		});

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == GlobalConfig.TO_GLOGIN) {
			if (resultCode == GlobalConfig.TO_GLOGIN) {
				fromWelcome = true;
			}
			else {
				fromWelcome = false;
			}			
		}
		
		// Returning from either the theme or the symptoms screen sets fromWelcome to true,
		// whatever the result code.
		if(requestCode == GlobalConfig.NEW_THEME || requestCode == GlobalConfig.NEXT_ACTIVITY){
			fromWelcome = true;
		}
		
		// Restarting with the same intent reruns onCreate, which applies
		// GlobalConfig.CURRENT_THEME through setTheme.
		if(requestCode == GlobalConfig.NEW_THEME  && resultCode == GlobalConfig.REFRESH_ACTIVITY) {
			Intent intent = getIntent();
			startActivity(intent);
			finish();
		}
		else if(resultCode == GlobalConfig.CLOSE_ACTIVITY){
			setResult(GlobalConfig.CLOSE_ACTIVITY);
			finish();
		}
	}
}
