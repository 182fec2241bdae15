/*
 * Lets the user mark a pregnancy and set a due date, saving both to the preferences store.
 * onCreate restores the checkbox and date from stored preferences and wires the listeners.
 * setDueDate shows a given or derived date and, when asked, saves it; the date picker's listener
 * saves a chosen date directly. Every write goes through updatePreferences, which also refreshes
 * the widget and reschedules notifications. savedDueDate carries the current date between
 * setDueDate, the picker listener and onCreateDialog, where it seeds the picker.
 */
package com.midevan.pinkpad.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.Period;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.model.Preferences;
import com.midevan.pinkpad.util.AnalyticsUtils;
import com.midevan.pinkpad.util.AudioUtils;
import com.midevan.pinkpad.util.CrossSellUtils;
import com.midevan.pinkpad.util.DateUtils;
import com.midevan.pinkpad.util.NotificationUtils;
import com.midevan.pinkpad.util.PeriodUtils;
import com.midevan.pinkpad.util.ViewUtils;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class PregnancySettings extends BaseActivity 
{
	/**
	 * Id passed to showDialog and matched in onCreateDialog for the due-date picker.
	 */
	static final int DATE_PICKER_DIALOG = 1;
	private static final String TAG = "PregnancySettings";
	EditText dueDateText;
	/**
	 * Last date put on screen, or null when none could be set or derived; onCreateDialog uses it
	 * as the picker's starting date.
	 */
	Date savedDueDate;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		setTheme(GlobalConfig.CURRENT_THEME);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Normal-density tablets get the xlarge layout; both layouts must contain every id looked
		// up below.
		if (ViewUtils.isNormalDensityTablet(this)) {
			 setContentViewWithGCRetry(R.layout.pregnancy_xlarge);
		} else {
			setContentViewWithGCRetry(R.layout.pregnancy);
		}
		
		ViewUtils.addNotebookTabs(this, ViewUtils.ACTIVE_TAB_SETTINGS);
		
		Preferences preferences = PinkPadDB.getPreferences( getApplicationContext() );
		
		dueDateText = (EditText) findViewById(R.id.est_d_e);
		final CheckBox pregCheck = (CheckBox) findViewById(R.id.p_en_notif);
		Button getBabyBumpButton = (Button) findViewById(R.id.preg_get_babybump);
		ImageView getBabyBumpIconButton = (ImageView) findViewById(R.id.preg_get_babybump_icon);
		
		pregCheck.setButtonDrawable(GlobalConfig.checkDrawable);
		// The state is applied before the checked-change listener is attached below, so restoring
		// it does not write preferences or open the dialog.
		pregCheck.setChecked(preferences.isPregnant());
		// Passing false only shows the stored date, or one derived from the last period when none
		// is stored, and writes nothing back.
		setDueDate(preferences.getDueDate(), false);
		
		
		dueDateText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showDialog(DATE_PICKER_DIALOG);	
			}
    	});
		
		View.OnClickListener crossSell = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				CrossSellUtils.crossSell(PregnancySettings.this, "Pregnancy Settings");
			}
    	};
    	getBabyBumpButton.setOnClickListener(crossSell);
    	getBabyBumpIconButton.setOnClickListener(crossSell);
		
		// Checking stores pregnant=1 at once and then asks for confirmation; only pressing OK
		// derives and saves a due date. Unchecking clears both pregnant and dueDate to 0 and hides
		// the rest of the form.
		pregCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AudioUtils.playCheckboxPressedAudio();
				if(isChecked){
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("Value", "on");
					AnalyticsUtils.logEvent("Settings: Pregnancy Checked", params);
					
		    		ContentValues mContentValues = new ContentValues();
		    		mContentValues.put("pregnant", 1);
		    		updatePreferences(mContentValues);
		    		
		    		DialogInterface.OnClickListener clickOk = new DialogInterface.OnClickListener(){
			  			public void onClick(DialogInterface dialog, int which){
			  				// Null forces derivation from the last period, and true makes
			  				// setDueDate persist the result.
			  				setDueDate(null, true);
			  			}
		  			};
		  			
		  			AlertDialog.Builder alert = new AlertDialog.Builder( PregnancySettings.this );
		  			alert.setTitle(R.string.dialog_title);
		  			alert.setMessage(R.string.dialog_msg);
		  			alert.setCancelable(true);
		  			alert.setPositiveButton("OK", clickOk);
		  			alert.show();
				}
				else{
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("Value", "off");
					AnalyticsUtils.logEvent("Settings: Pregnancy Checked", params);
					
			    	ContentValues mContentValues = new ContentValues();
					mContentValues.put("pregnant", 0);
					// Zero is the marker setDueDate treats as unset, so the next visit derives the
					// date again.
					mContentValues.put("dueDate", 0);
					updatePreferences(mContentValues);	
					
					findViewById(R.id.restLay).setVisibility(View.GONE);	
				}
    
			}
		});		
		
	}
	

	/***
	 * Sets the due date and the text on the UI.  If null is passed in, it
	 * is determined based on last period entry date.
	 * @param deriveFromLastPeriod if true, will also auto-toggle is pregnant and update settings in database
	 */
	void setDueDate(Date dueDate, boolean deriveFromLastPeriod) {
		
		 // a stored 0 (read back as local time) means the user had never set it
		if (dueDate != null && DateUtils.toUtc(this, dueDate.getTime()) == 0l) {
			// Clearing it sends a stored-zero date into the derivation branch below.
			dueDate = null;
		}
		
		// If dueDate is null, calculate it based on LMP
		if (dueDate == null) {
			Period lastPeriod = PeriodUtils.getLastPeriod();
			if (lastPeriod != null && lastPeriod.getStartDate() != null) {
				// The estimate is the last period's start offset by 280 through
				// DateUtils.addToDate; with no period on record, or one without a start date,
				// dueDate stays null and the not-enough-info branch below runs.
				dueDate = DateUtils.addToDate(lastPeriod.getStartDate(), 280);
			}
		}
		
		TextView estDueDate = (TextView)findViewById(R.id.est_date_msg);
		TextView generalMsg = (TextView)findViewById(R.id.msg);
		
		// Update UI
		if (dueDate != null) {
			String dueDateString = DateUtils.mediumDateString(dueDate);
			// Both branches show the same date; the flag only picks whether the message credits
			// the last period or the user's own setting.
			if (deriveFromLastPeriod) {
				estDueDate.setText(getString(R.string.based_on_lmp_your_due_date_is, dueDateString));
        		dueDateText.setText(dueDateString);		
			} else {
				estDueDate.setText(getString(R.string.your_due_date_is_set_to, dueDateString));
        		dueDateText.setText(dueDateString);
			}
			generalMsg.setVisibility(View.VISIBLE);
		} else {
			estDueDate.setText(getString(R.string.not_enough_info_to_calc_due_date));
			dueDateText.setText("");
			generalMsg.setVisibility(View.GONE);
		}
		
		if (deriveFromLastPeriod) {
			// auto-turn on pregnancy and persist the due date (0 if unknown)
			ContentValues mContentValues = new ContentValues();
			mContentValues.put("pregnant", 1);
			if (dueDate != null) {
				// Stored through toUtc, the same conversion the stored-zero check above applies
				// when reading it back.
				mContentValues.put("dueDate", DateUtils.toUtc(this, dueDate.getTime()));
			} else {
				// Keeping the unset marker lets a later call derive the date once a period is
				// recorded.
				mContentValues.put("dueDate", 0);
			}
	    	updatePreferences(mContentValues);
	    }
    	
		// Kept even when null, in which case the picker starts at today.
		savedDueDate = dueDate;
    	// Made visible on every call, including the read-only one from onCreate.
    	findViewById(R.id.restLay).setVisibility(View.VISIBLE);
		
	}

	 
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		
	  	switch (id) {
		  	case DATE_PICKER_DIALOG:
		  		// The framework builds a managed dialog once per id and reuses it, so this
		  		// starting date is read when the picker first opens; with no date it starts at
		  		// today with the time removed.
		  		Date datePickerDate = savedDueDate;
				if (datePickerDate == null) {
					datePickerDate = DateUtils.removeTime(new Date());
				}
		  		// Date.getYear() counts from 1900, so only the year needs 1900 added; getMonth()
		  		// is already zero-based like the picker's month.
		  		dialog = new DatePickerDialog(this, mDateSetListener, datePickerDate.getYear() + 1900, datePickerDate.getMonth(), datePickerDate.getDate());
		  		break;
	  	}
	  	return dialog; 
	 }
	
	
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The picker's zero-based month goes straight into GregorianCalendar, which also
			// counts months from 0; the result is local midnight.
			Date newDueDate = new GregorianCalendar(year, monthOfYear, dayOfMonth, 0, 0, 0).getTime();
			savedDueDate = newDueDate;
			String dueDateString = DateUtils.mediumDateString(newDueDate);
			
			TextView estDueDate = (TextView)findViewById(R.id.est_date_msg);
			TextView generalMsg = (TextView)findViewById(R.id.msg);
			estDueDate.setText(getString(R.string.your_due_date_is_set_to, dueDateString));
			generalMsg.setVisibility(View.VISIBLE);
        	dueDateText.setText(dueDateString);
        	
        	ContentValues mContentValues = new ContentValues();
        	// Choosing a date saves it and sets pregnant=1 in a single write.
        	mContentValues.put("dueDate", DateUtils.toUtc(PregnancySettings.this, newDueDate.getTime()));
        	mContentValues.put("pregnant", 1);
        	updatePreferences(mContentValues);
		}
    };
  
    
    
    void updatePreferences(ContentValues mContentValues){
    	
    	// Every change on this screen passes through here, so each write is followed by a widget
    	// refresh and a notification reschedule.
    	PinkPadDB.updatePreferencesData( getApplicationContext(), mContentValues, "1");
    	
    	ViewUtils.sendUpdateWidgetBroadcast(this);
    	
    	NotificationUtils.rescheduleAllNotifications(this);
    	
    }
    
    

    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// fromWelcome, inherited from BaseActivity, is set only when the login screen returns the
		// same code it was started with; any other result code clears it.
		if (requestCode == GlobalConfig.TO_GLOGIN) {
			if (resultCode == GlobalConfig.TO_GLOGIN) {
				fromWelcome = true;
			} else {
				fromWelcome = false;
			}
		}
	}

}
