/*
 * Shows and edits the cycle-prediction settings: stored Preferences fill a checkbox and six
 * numeric labels, and the cycle, period and luteal-phase averages are computed and shown
 * read-only. The checkbox writes its own column to the database as soon as it changes. Each
 * numeric row opens a small numeric dialog whose OK button copies an accepted value into the row's
 * label and then calls saveTextValues, which re-reads all six labels, range-checks them and writes
 * the accepted ones in one update. Both save paths then set the calendar-recreate flag, ask
 * widgets to refresh and reschedule notifications, so screens and reminders built from the old
 * settings are rebuilt.
 */
package com.midevan.pinkpad.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.model.Preferences;
import com.midevan.pinkpad.util.AudioUtils;
import com.midevan.pinkpad.util.NotificationUtils;
import com.midevan.pinkpad.util.PeriodUtils;
import com.midevan.pinkpad.util.ViewUtils;
import com.midevan.pinkpad.view.CustomPopupDialog;

public class CycleSettingsActivity extends BaseActivity {
	private static final String TAG = "CycleSettingsActivity";
	
	/**
	 * The labels hold each setting as text and are the only source saveTextValues reads from; it
	 * parses all six with Integer.parseInt, so each must hold plain digits or the save throws
	 * NumberFormatException.
	 */
	private TextView lutealPhaseLength;
	private TextView defPeriodLength;
	private TextView defCycleLength;
	private TextView ignoreLutealsBeyond;
	private TextView ignoreCyclesBeyond;
	private TextView periodsToAvg;
	private CheckBox useAvg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before any layout is inflated so the inflated views pick it up.
		setTheme(GlobalConfig.CURRENT_THEME);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//initialize
		if(ViewUtils.isNormalDensityTablet(this)) {
			this.setContentViewWithGCRetry(R.layout.cycle_xlarge);
		}
		else {
			this.setContentViewWithGCRetry(R.layout.cycle);
		}
		
		ViewUtils.addNotebookTabs(this, ViewUtils.ACTIVE_TAB_SETTINGS);
		
		TextView avgCycleLength = (TextView)findViewById(R.id.avg_c_leng);
		TextView avgPeriodLength = (TextView)findViewById(R.id.avg_p_leng);
		TextView avgLutealPhase = (TextView)findViewById(R.id.avg_luteal_phase);		
		useAvg = (CheckBox)findViewById(R.id.use_avge);
		periodsToAvg = (TextView)findViewById(R.id.p_avge);
		ignoreCyclesBeyond = (TextView)findViewById(R.id.ign_cyl);
		ignoreLutealsBeyond = (TextView)findViewById(R.id.ignore_luteals_beyond);
		defCycleLength = (TextView)findViewById(R.id.def_c_leng);
		defPeriodLength = (TextView)findViewById(R.id.def_p_leng);
		lutealPhaseLength = (TextView)findViewById(R.id.lut_p_leng);
		
		LinearLayout periodsToAvgRow = (LinearLayout)findViewById(R.id.periodsToAvgRow);
		LinearLayout ignoreCyclesBeyondRow = (LinearLayout)findViewById(R.id.ignoreCyclesBeyondRow);
		LinearLayout ignoreLutealsBeyondRow = (LinearLayout)findViewById(R.id.ignoreLutealsBeyondRow);
		LinearLayout defaultCycleLengthRow = (LinearLayout)findViewById(R.id.defaultCycleLengthRow);
		LinearLayout defaultPeriodLengthRow = (LinearLayout)findViewById(R.id.defaultPeriodLengthRow);
		LinearLayout lutealPhaseLengthRow = (LinearLayout)findViewById(R.id.lutealPhaseLengthRow);

		useAvg.setButtonDrawable(GlobalConfig.checkDrawable);
		
		// Preferences are read once here; after that the labels, not this object, carry the
		// current values.
		Preferences preferences = PinkPadDB.getPreferences(getApplicationContext());
		
		useAvg.setChecked(preferences.isUseAverages());

		periodsToAvg.setText(""+preferences.getPeriodsToAverage());
		
		ignoreCyclesBeyond.setText(""+preferences.getIgnoreCycleLength());
		
		ignoreLutealsBeyond.setText(""+preferences.getIgnoreLutealsBeyond());
		
		defCycleLength.setText(""+preferences.getCycleLength());
		
		lutealPhaseLength.setText(""+preferences.getLutealPhaseLength());
		
		defPeriodLength.setText(""+preferences.getPeriodLength());
		
        // The checkbox saves immediately and on its own, without going through saveTextValues, so
        // toggling it never touches the numeric columns.
        useAvg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        	@Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	AudioUtils.playCheckboxPressedAudio();
            	ContentValues mContentValues = new ContentValues();
            	mContentValues.put("useAverages", isChecked);               	
            	PinkPadDB.updatePreferencesData(getApplicationContext(), mContentValues, "1");
            	GlobalConfig.shouldRecreatePeriodCalendar = true;
            	ViewUtils.sendUpdateWidgetBroadcast(CycleSettingsActivity.this);
            	NotificationUtils.rescheduleAllNotifications(CycleSettingsActivity.this);
            }
        });
        // Periods-to-average is the only row with a lower bound of 2; the other rows accept 0.
        // saveTextValues checks the same bounds.
        periodsToAvgRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Dialog dialog = oncreateDialog(2, 1000, periodsToAvg);
                dialog.show();
            }
        });
        ignoreCyclesBeyondRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Dialog dialog = oncreateDialog(0, 1000, ignoreCyclesBeyond);
                dialog.show();
            }
        });
        ignoreLutealsBeyondRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Dialog dialog = oncreateDialog(0, 1000, ignoreLutealsBeyond);
                dialog.show();
            }
        });
        defaultCycleLengthRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Dialog dialog = oncreateDialog(0, 1000, defCycleLength);
                dialog.show();
            }
        });
        defaultPeriodLengthRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Dialog dialog = oncreateDialog(0, 1000, defPeriodLength);
                dialog.show();
            }
        });
        lutealPhaseLengthRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Dialog dialog = oncreateDialog(0, 1000, lutealPhaseLength);
                dialog.show();
            }
        });		
    	
    	// The averages are computed once per creation, and any result that is not above zero is
    	// shown as "--" rather than as a number.
    	float fAvgCycleLength = PeriodUtils.getAverageCycleLength(getApplicationContext());
    	if(fAvgCycleLength > 0)
    		avgCycleLength.setText(ViewUtils.getDecimalFormatted(""+fAvgCycleLength));
    	else
    		avgCycleLength.setText("--");
    	
    	float fAvgPeriodLength = PeriodUtils.getAveragePeriodLength(getApplicationContext());
    	if(fAvgPeriodLength > 0)
    		avgPeriodLength.setText(ViewUtils.getDecimalFormatted(""+fAvgPeriodLength));
    	else
    		avgPeriodLength.setText("--");
    	
    	float fAvgLutealPhase = PeriodUtils.getAverageLutealPhaseLength(getApplicationContext());
    	if(fAvgLutealPhase > 0)
    		avgLutealPhase.setText(ViewUtils.getDecimalFormatted(""+fAvgLutealPhase));
    	else
    		avgLutealPhase.setText("--");
    	
    	// The free app hides the luteal rows, but the ignoreLutealsBeyond label is still filled
    	// and still saved with the other values.
    	if(ViewUtils.fromFreeApp) {
			//hide lutealPhase related views
    		ignoreLutealsBeyondRow.setVisibility(View.GONE);
			LinearLayout averageLutealPhaseRow = (LinearLayout)findViewById(R.id.averageLutealPhaseRow);
			averageLutealPhaseRow.setVisibility(View.GONE);
		}
	}
	
    /**
     * Builds, but does not show, a one-field numeric dialog bound to the label tv. Example with
     * min 2, max 1000 for periods-to-average: entering "1" shows the range toast and leaves the
     * label unchanged. saveTextValues still runs and rewrites the old values, and the dialog
     * closes either way.
     */
    public  Dialog oncreateDialog(int min, int max, TextView tv) {
		LayoutInflater factory = LayoutInflater.from(this);
		final View dataEntryView = factory.inflate(R.layout.weight_temp, null);
		final Dialog dialog = new Dialog(this);	
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dataEntryView);
		final EditText editText = (EditText)dataEntryView.findViewById(R.id.text_edit);
		
		editText.setHint("");
		editText.setNextFocusDownId(R.id.ok_btn);
		
		// The field is prefilled with the label's current text so that confirming without typing
		// keeps the existing value.
		String previousData = tv.getText().toString().trim();
		if(previousData != null && !previousData.equals("")) {
			editText.setText(previousData);
		}
		
		editText.setSingleLine(true);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Three digits with a digits-only keyboard limit input to 0..999, so the upper bound of
		// 1000 can never be reached from this dialog.
		int maxLength = 3;
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(maxLength);
		editText.setFilters(filters);
		Button okBtn = (Button)dataEntryView.findViewById(R.id.ok_btn);
		Button cancelBtn = (Button)dataEntryView.findViewById(R.id.cancel_btn);

		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Empty input skips the parse entirely: the label keeps its value, but the save
				// and dismiss below still run.
				if(editText.getText().toString().trim() != null && !editText.getText().toString().trim().equals("")) {
					int value = Integer.parseInt(editText.getText().toString().trim());
					if(value >= min && value <= max) {
						tv.setText(String.valueOf(value));
					} else {
						GlobalConfig.showToast(CycleSettingsActivity.this, getString(R.string.enter_a_value, min, max), Toast.LENGTH_SHORT);
					}
				}
				// The save runs whether or not the entered value was accepted, so every OK
				// rewrites all in-range settings from the labels.
				saveTextValues();
				dialog.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	    return dialog;
    }
    
    @Override 
    public void onDestroy(){
    	super.onDestroy();
    }
    
    /**
     * Each label is parsed and put into the update only if it is in range; an out-of-range value
     * is left out, and its stored column keeps its previous value. All six settings go into a
     * single update call.
     */
    protected void saveTextValues() {
    	ContentValues mContentValues = new ContentValues();
    	
    	// The lower bound of 2 here matches the dialog bound used for the periods-to-average row.
    	int periodsToAvgInt = Integer.parseInt(periodsToAvg.getText().toString().trim());
    	if(periodsToAvgInt >= 2 && periodsToAvgInt <= 1000)
    		mContentValues.put("periodsToAverage", periodsToAvgInt);
    	
    	int ignoreCycleLengthInt = Integer.parseInt(ignoreCyclesBeyond.getText().toString().trim());
    	if(ignoreCycleLengthInt >= 0 && ignoreCycleLengthInt <= 1000)
    		mContentValues.put("ignoreCycleLength", ignoreCyclesBeyond.getText().toString().trim());
    	
    	int ignoreLutealsBeyondInt = Integer.parseInt(ignoreLutealsBeyond.getText().toString().trim());
    	if(ignoreLutealsBeyondInt >= 0 && ignoreLutealsBeyondInt <= 1000)
    		mContentValues.put("ignoreLutealsBeyond", ignoreLutealsBeyond.getText().toString().trim());
    	
    	int defCycleLengthInt = Integer.parseInt(defCycleLength.getText().toString().trim());
    	if(defCycleLengthInt >= 0 && defCycleLengthInt <= 1000)
    		mContentValues.put("cycleLength", defCycleLengthInt);
    	
    	int defPeriodLengthInt = Integer.parseInt(defPeriodLength.getText().toString().trim());
    	if(defPeriodLengthInt >= 0 && defPeriodLengthInt <= 1000)
    		mContentValues.put("periodLength", defPeriodLengthInt);
    	
    	int lutealPLenInt = Integer.parseInt(lutealPhaseLength.getText().toString().trim());
    	if(lutealPLenInt >= 0 && lutealPLenInt <= 1000)
    		mContentValues.put("lutealPhaseLength", lutealPLenInt);
    	
    	// This uses the same "1" selector and the same follow-up sequence as the checkbox handler,
    	// so both save paths refresh the same things.
    	PinkPadDB.updatePreferencesData(getApplicationContext(), mContentValues, "1");
    	GlobalConfig.shouldRecreatePeriodCalendar = true;
    	ViewUtils.sendUpdateWidgetBroadcast(CycleSettingsActivity.this);
    	NotificationUtils.rescheduleAllNotifications(CycleSettingsActivity.this);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		//remember whether the password prompt was passed
		if(requestCode == GlobalConfig.TO_GLOGIN) {
			if(resultCode == GlobalConfig.TO_GLOGIN) {
				fromWelcome = true;
			} else {
				fromWelcome = false;
			}
		}
	}
	
	protected void showHelp() {
		// The help title and the help file name both come from string resources.
		CustomPopupDialog dialog = new CustomPopupDialog(CycleSettingsActivity.this, getString(R.string.help_cycle_title), getString(R.string.help_cycle_filename));
		dialog.show(); 
	}

	/* Creates the menu items */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	boolean supRetVal = super.onCreateOptionsMenu(menu);
    	// The help item uses group 0 and id 0, the pair onOptionsItemSelected matches. The
    	// superclass result is returned so its decision on showing the menu still applies.
    	menu.add(0, 0, 0, getString(R.string.help_cycle_title)).setIcon(android.R.drawable.ic_menu_help);
    	return supRetVal;
    }
    
   /* Handles item selections */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	if(item.getGroupId()==0){
    		switch (item.getItemId()) {
	    		case 0: {
	                showHelp();
	                return true;
	            }
    		}
    	}
        // Any other item returns false without reaching the superclass handler.
        return false;
    }
}
