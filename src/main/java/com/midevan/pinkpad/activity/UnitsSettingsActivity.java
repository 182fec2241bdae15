/*
 * Lets the user pick weight units (Lb or Kg) and temperature units (F or C) from two tappable
 * rows. onCreate reads the saved preferences, shows each choice, and stores it as an index into
 * the option arrays used by onCreateDialog, and that index preselects the dialog's radio item.
 * Picking an item writes the capitalized value to the preferences row with id "1", updates the
 * row's label and the stored index, and closes the dialog.
 */
package com.midevan.pinkpad.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.model.Preferences;
import com.midevan.pinkpad.util.ViewUtils;

public class UnitsSettingsActivity extends BaseActivity {

	private static final String TAG = "UnitsSettingsActivity";
	private static final int DIALOG_WEIGHT = 1;
	private static final int DIALOG_TEMP = 2;
	/**
	 * An index into the option lists: 0 for Lb or F, 1 for Kg or C. It starts at 0, so a missing
	 * or unrecognized setting preselects Lb or F.
	 */
	int whichWeight;
	int whichTemp;
	private RelativeLayout  tempUnitsRow, weightUnitsRow;
	TextView weightChoice, tempChoice;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(GlobalConfig.CURRENT_THEME);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (ViewUtils.isNormalDensityTablet(this)) {
	    	setContentViewWithGCRetry(R.layout.units_xlarge);
        } else {
	    	setContentViewWithGCRetry(R.layout.units);
        }
        ViewUtils.addNotebookTabs(this, ViewUtils.ACTIVE_TAB_SETTINGS);
        
        tempUnitsRow = (RelativeLayout)findViewById(R.id.tRLayout); 
		weightUnitsRow = (RelativeLayout)findViewById(R.id.wRLayout);
		
		// Get the current weight units setting
		Preferences preferences = PinkPadDB.getPreferences(getApplicationContext());
		weightChoice = (TextView)findViewById(R.id.w_units);
		// A null or empty setting leaves the label as the layout defines it.
		if(preferences.getWeightUnits() != null && preferences.getWeightUnits().length() > 0) {
			// DB stores capitalized Kg and Lb
			weightChoice.setText(preferences.getWeightUnits().toLowerCase());
			// Example: a stored "Kg" is shown as "kg" and sets whichWeight to 1, so the dialog
			// opens with kg checked. Any other value keeps index 0.
			if(preferences.getWeightUnits().equals("Kg"))
				whichWeight = 1;
		}
		weightUnitsRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The index is read when the row is tapped, so a choice made earlier in this
				// session is preselected next time.
				Dialog weightDialog = onCreateDialog(DIALOG_WEIGHT, whichWeight);
				weightDialog.show();
			}
		});
		
		// Get the current temperature units setting
		tempChoice = (TextView)findViewById(R.id.t_units);
		if(preferences.getTempUnits() != null && preferences.getTempUnits().length() > 0) {
			// Temperature units are shown exactly as stored, with no change of case.
			tempChoice.setText(preferences.getTempUnits());
			if(preferences.getTempUnits().equals("C"))
				whichTemp = 1;
		}
		tempUnitsRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Dialog tempDialog = onCreateDialog(DIALOG_TEMP, whichTemp);
				tempDialog.show();
			}
		});		
    }

    
    /**
     * This controls the dialog which pops up when the user selects which units to use
     */
	protected Dialog onCreateDialog(int id, int which) {
		// The row listeners call this directly, so each tap builds a new dialog. An id other than
		// the two constants returns null.
		Dialog dialog = null;
	    switch (id) {
	    case DIALOG_WEIGHT:
	    	// DB needs to store these capitalized, but we show them in lower case
	    	final String[] options = {"Lb", "Kg"};
	    	// This array is in the same order as options, so whichButton indexes both; for
	    	// example, tapping "kg" (1) stores "Kg".
	    	final String[] visibleOptions = {"lb", "kg"};
	    dialog = new AlertDialog.Builder(this)
	    .setTitle(getString(R.string.choose_an_option))
	    .setSingleChoiceItems(visibleOptions, which, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	whichWeight = whichButton;
	        	/* Save the chosen units */
				ContentValues mContentValues = new ContentValues();
				mContentValues.put("weightUnits", options[whichButton]);
				// Writes only the changed column to the preferences row with id "1".
				PinkPadDB.updatePreferencesData(getApplicationContext(), mContentValues, "1");
				weightChoice.setText(visibleOptions[whichButton]);
	            dialog.dismiss();
	    }})
	    .create();
	        break;
	    case DIALOG_TEMP:
	    	final String[] tempOptions = {"F", "C"};
	    	dialog = new AlertDialog.Builder(this)
		    .setTitle(getString(R.string.choose_an_option))
		    .setSingleChoiceItems(tempOptions, which, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	// Keeps whichTemp current, so reopening the dialog shows this choice.
		        	whichTemp = whichButton;
		        	/* Save the chosen units */
					ContentValues mContentValues = new ContentValues();
					mContentValues.put("tempUnits", tempOptions[whichButton]);
					PinkPadDB.updatePreferencesData(getApplicationContext(), mContentValues, "1");    
					tempChoice.setText(tempOptions[whichButton]);
		            dialog.dismiss();
		    }})
		    .create();
		        break;
	    }
	    return dialog;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		// The inherited fromWelcome flag is set only when the login screen returns TO_GLOGIN, and
		// cleared for any other result.
		if (requestCode == GlobalConfig.TO_GLOGIN) {
			if (resultCode ==GlobalConfig.TO_GLOGIN) {
				fromWelcome=true;
			} else {
				fromWelcome=false;
			}
		}    	
    }
	
}
