/*
 * Shows and edits the period and fertility notification settings kept in the app's preferences
 * database. onCreate reads Preferences once to set the two checkboxes and the two notification
 * texts, then wires the rows. Toggling a checkbox writes 1 or 0 to its column and reschedules all
 * notifications. Tapping a text row opens oncreateDialog to edit the text, and tapping a time row
 * opens ConfigNotificationTimes for a result. Every write goes through updatePreferences. onPause
 * reschedules again, and onActivityResult reloads the screen when a child activity sets
 * REFRESH_PREVIOUS_ACTIVITY.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.model.Preferences;
import com.midevan.pinkpad.util.AudioUtils;
import com.midevan.pinkpad.util.NotificationUtils;
import com.midevan.pinkpad.util.TranslationUtils;
import com.midevan.pinkpad.util.ViewUtils;
import com.midevan.pinkpad.view.CustomPopupDialog;

/**
*
*Description: Shows the notification settings screen
*/
public class NotificationSettings extends BaseActivity
{
	/**
	 * The views are kept as fields so the listeners and the edit dialog can read and update them
	 * after onCreate.
	 */
	CheckBox fertilityBox;
	CheckBox periodBox;
	TextView fertileNotificationText;
	TextView periodNotificationText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(GlobalConfig.CURRENT_THEME);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(ViewUtils.isNormalDensityTablet(this)) {
    	 	setContentViewWithGCRetry(R.layout.notification_xlarge);
		}
		else {
	    	setContentViewWithGCRetry(R.layout.notification);
		}
		// Marks the settings tab as active in the notebook tab bar.
		ViewUtils.addNotebookTabs(this, ViewUtils.ACTIVE_TAB_SETTINGS);
			
		periodBox = (CheckBox) findViewById(R.id.en_notif);
		fertilityBox = (CheckBox) findViewById(R.id.f_en_notif);
		periodBox.setButtonDrawable(GlobalConfig.checkDrawable);
		fertilityBox.setButtonDrawable(GlobalConfig.checkDrawable);
		periodNotificationText = (TextView) findViewById(R.id.per_notif);
		fertileNotificationText = (TextView) findViewById(R.id.fer_notif);

		//get data from db
		Preferences preferences = PinkPadDB.getPreferences(getApplicationContext());		
		
		// Add checkboxes
		boolean periodNotificationOn = preferences.isPeriodNotification();
		// setChecked runs before the change listeners are attached below, so loading the saved
		// state does not play the click sound, write to the database or reschedule.
		periodBox.setChecked(periodNotificationOn);
		String periodText = preferences.getPeriodNotificationText();
		// Stored values are passed through TranslationUtils.valueToLabel before display, while the
		// dialog later stores what the user types.
		periodNotificationText.setText(TranslationUtils.valueToLabel(this, periodText));

		boolean fertilityNotificationOn = preferences.isFertilityNotification();
		fertilityBox.setChecked(fertilityNotificationOn);
		String fertilityText = preferences.getFertilityNotificationText();
		fertileNotificationText.setText(TranslationUtils.valueToLabel(this, fertilityText));

		// The same ConfigNotificationTimes screen serves both kinds, and the "isperiod" extra
		// chooses between them; its result comes back under NEXT_ACTIVITY.
		LinearLayout fertileNotificationTLay = (LinearLayout) findViewById(R.id.fer_notif_t_lay);
		fertileNotificationTLay.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View view) {
				Intent newIntent = new Intent(NotificationSettings.this, ConfigNotificationTimes.class);
				newIntent.putExtra("isperiod", false);
				startActivityForResult(newIntent, GlobalConfig.NEXT_ACTIVITY);
			}
		});

		LinearLayout periodNotificationTLay = (LinearLayout) findViewById(R.id.per_notif_t_lay);
		periodNotificationTLay.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View view) {
				Intent newIntent = new Intent(NotificationSettings.this, ConfigNotificationTimes.class);
				newIntent.putExtra("isperiod", true);
				startActivityForResult(newIntent, GlobalConfig.NEXT_ACTIVITY);
			}
		});

		
		// Both the text view and its surrounding layout open the same editor, and a new dialog is
		// built on every tap.
		fertileNotificationText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){				
				Dialog fertileNotificationTextDialog = oncreateDialog(getString(R.string.enter_notification_text), "text", fertileNotificationText,"fertilityNotificationText");
				fertileNotificationTextDialog.show();
			}
		});

		periodNotificationText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){				
				Dialog periodNotificationTextDialog = oncreateDialog(getString(R.string.enter_notification_text), "text", periodNotificationText,"periodNotificationText");
				periodNotificationTextDialog.show();
			}
		});
		
		RelativeLayout fertileNotificationLay = (RelativeLayout) findViewById(R.id.fer_notif_lay);
		fertileNotificationLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){				
				Dialog fertileNotificationTextDialog = oncreateDialog(getString(R.string.enter_notification_text), "text", fertileNotificationText,"fertilityNotificationText");
				fertileNotificationTextDialog.show();
			}
		});

		RelativeLayout periodNotificationLay = (RelativeLayout) findViewById(R.id.per_notif_lay);
		periodNotificationLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){
				Dialog periodNotificationTextDialog = oncreateDialog(getString(R.string.enter_notification_text), "text", periodNotificationText,"periodNotificationText");
				periodNotificationTextDialog.show();
			}
		});
		
		// Each toggle is saved and acted on at once rather than on leaving the screen; the two
		// branches differ only in the stored value.
		periodBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				AudioUtils.playCheckboxPressedAudio();

				ContentValues mcValues = new ContentValues();
				if(isChecked) {
					mcValues.put("periodNotification", 1);
					updatePreferences(mcValues);
					// Reschedule the notifications
					NotificationUtils.rescheduleAllNotifications(NotificationSettings.this);			
				}else{
					mcValues.put("periodNotification", 0);
					updatePreferences(mcValues);
					// Reschedule the notifications
					NotificationUtils.rescheduleAllNotifications(NotificationSettings.this);			
				}

			}
		});


		fertilityBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				AudioUtils.playCheckboxPressedAudio();

								
				ContentValues mcValues = new ContentValues();
				if(isChecked) {
					mcValues.put("fertilityNotification", 1);
					updatePreferences(mcValues);
					// Reschedule the notifications
					NotificationUtils.rescheduleAllNotifications(NotificationSettings.this);			
				}else{
					mcValues.put("fertilityNotification", 0);
					updatePreferences(mcValues);
					// Reschedule the notifications
					NotificationUtils.rescheduleAllNotifications(NotificationSettings.this);			
				}
			
			}
		});
	}


	/**
	 * Builds the dialog used to edit a notification setting. On OK, the entered
	 * value is shown in the given TextView and stored under the given db column.
	 * 
	 * @return the dialog
	 */
	public Dialog oncreateDialog(String hint, String which, TextView tv, String dbColumn) {
		// Builds a dialog in two modes. "text" allows free multi-line text. Any other mode allows
		// a single line of at most two digits, and the current label is cut down to its first
		// word, so a label like "3 days" opens as "3". On OK, text mode shows the input as is,
		// while numeric mode shows it through the num_days string. In both modes the trimmed input
		// is stored raw in dbColumn.
		LayoutInflater factory = LayoutInflater.from(this);
		// The weight_temp layout is used as a generic single-field entry form.
		final View dataEntryView = factory.inflate(R.layout.weight_temp, null);

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dataEntryView);

		final EditText editText = (EditText) dataEntryView
				.findViewById(R.id.text_edit);
		editText.setHint(hint);
		// Moving focus down from the field goes straight to the OK button.
		editText.setNextFocusDownId(R.id.ok_btn);

		String previousData = tv.getText().toString().trim();
		if (previousData != null && !previousData.equals("")) {
			if(which.equals("text")) {
				editText.setText(previousData);
			} else {
				editText.setText(previousData.split(" ")[0]);
			}
		}
		
		if (which.equals("text")) {
			editText.setSingleLine(false);
		} else {
			editText.setSingleLine(true);
			editText.setInputType(InputType.TYPE_CLASS_NUMBER); // digits only
			int maxLength = 2; // at most two digits
			InputFilter[] fArray = new InputFilter[1];
			fArray[0] = new InputFilter.LengthFilter(maxLength);
			// setFilters replaces any filters the layout set on the field with this single length
			// limit.
			editText.setFilters(fArray);
		}
		
		Button okBtn = (Button) dataEntryView.findViewById(R.id.ok_btn);
		Button cancelBtn = (Button) dataEntryView.findViewById(R.id.cancel_btn);
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String enteredText = editText.getText().toString().trim();
				if(which.equals("text")) {
					tv.setText(enteredText);
				} else {
					tv.setText(NotificationSettings.this.getString(R.string.num_days,enteredText));
				}
				ContentValues mContentValues = new ContentValues();
				// An empty entry is stored as an empty string; it is not rejected.
				mContentValues.put(dbColumn, enteredText);
				updatePreferences(mContentValues);
				dialog.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		return dialog;

	}

	// used to write to the db	
	void updatePreferences(ContentValues mContentValues) {
		PinkPadDB.updatePreferencesData(getApplicationContext(),mContentValues,"1");
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Coming back from the theme or notification-times screens sets the inherited fromWelcome
		// flag.
		if(requestCode == GlobalConfig.NEW_THEME || requestCode == GlobalConfig.NEXT_ACTIVITY) {
			fromWelcome = true;
		}
		// The flag is cleared before the restart, so the relaunched screen does not reload again.
		// The activity is relaunched with its own intent so onCreate reads the changed
		// preferences.
		if(requestCode == GlobalConfig.NEXT_ACTIVITY &&
				GlobalConfig.REFRESH_PREVIOUS_ACTIVITY) {
			GlobalConfig.REFRESH_PREVIOUS_ACTIVITY = false;
			Intent intent = getIntent();
			startActivity(intent);
			finish();
		}
		// A child returning CLOSE_ACTIVITY closes this screen too, whatever the request code.
		if(resultCode==GlobalConfig.CLOSE_ACTIVITY) {
			finish();
		}
		if(requestCode == GlobalConfig.TO_GLOGIN) {
			if(resultCode == GlobalConfig.TO_GLOGIN) {
				fromWelcome = true;
			}
			else {
				fromWelcome = false;
			}
		}
	}
	
	@Override
	protected void onPause() {
		// Text edits made in the dialog do not reschedule on their own, so leaving the screen
		// picks them up here.
		super.onPause();
		// Reschedule the notifications
        NotificationUtils.rescheduleAllNotifications(this);
	}
	
	protected void showHelp() {
		CustomPopupDialog dialog = new CustomPopupDialog(NotificationSettings.this, NotificationSettings.this.getString(R.string.help_notifications_title), NotificationSettings.this.getString(R.string.help_notifications_filename));
		dialog.show();			
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean supRetVal = super.onCreateOptionsMenu(menu);
		//NOTE: Make sure no id conflicts with one set by child activities.  
		//The id has only to be unique to this activity.
		menu.add(0, 0, 0, getString(R.string.help_notifications_title)).setIcon(android.R.drawable.ic_menu_help);
		return supRetVal;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getGroupId() == 0) {
			switch(item.getItemId()) {
			case 0:
				showHelp();
				return true;      
			}
		}
		// Any other item returns false without reaching the superclass handler.
		return false;		
	}
	

}
