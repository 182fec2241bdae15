/*
 * Lets the user turn the app password on or off with a checkbox backed by the stored preferences.
 * Checking the box opens a password dialog and then a second one to repeat it. The first entry is
 * kept in the password field until the repeat is compared, and only a match writes requirePassword
 * 1 together with the password. Unchecking, whether done by the user or by code after a cancel, an
 * empty entry or a mismatch, goes through the same listener and writes requirePassword 0 with an
 * empty password.
 */
package com.midevan.pinkpad.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.model.Preferences;
import com.midevan.pinkpad.util.AudioUtils;
import com.midevan.pinkpad.util.ViewUtils;

public class PasswordSettingsActivity extends BaseActivity {

	 /**
	  * Holds the first entry, trimmed, because the repeat dialog is a separate Dialog whose OK
	  * handler compares against it.
	  */
	 String password;
	 String passwordRepeat;
	 CheckBox pwdRequired;
	 private static final String TAG = "PasswordSettingsActivity";
 
	 public void onCreate(Bundle savedInstanceState){
		 super.onCreate(savedInstanceState);
		 setTheme(GlobalConfig.CURRENT_THEME);
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 if (ViewUtils.isNormalDensityTablet(this)) {
			 setContentViewWithGCRetry(R.layout.password_xlarge);
		 } else {
			 setContentViewWithGCRetry(R.layout.password);
		 }
		 
		 ViewUtils.addNotebookTabs(this, ViewUtils.ACTIVE_TAB_SETTINGS);
		 
		 Preferences preferences = PinkPadDB.getPreferences(getApplicationContext());
		 pwdRequired = (CheckBox)findViewById(R.id.pwd_reqed);
		 // The saved state is loaded before the listener is attached below, so restoring it does
		 // not open the password dialog.
		 pwdRequired.setChecked(preferences.isRequirePassword());
		 pwdRequired.setButtonDrawable(GlobalConfig.checkDrawable);
		 
		 pwdRequired.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){	
				 AudioUtils.playCheckboxPressedAudio();
				 if (isChecked){	
					 // Starts the two-step entry; passing true makes OK save the input and open
					 // the repeat dialog.
					 oncreateDialog(PasswordSettingsActivity.this.getResources().getString(R.string.pass), true).show();
				 } else{
					 // Also reached when the dialogs call setChecked(false) on a checked box,
					 // because the listener fires on any change; so a cancel or mismatch also
					 // clears the stored password.
					 ContentValues mContentValues = new ContentValues();
					 mContentValues.put("requirePassword", 0);
					 mContentValues.put("password", "");
					 PinkPadDB.updatePreferencesData(getApplicationContext(), mContentValues, "1");
				 }
			 }
		 });
		 
	 }
	 
	 /**
	  * Builds the password dialog without showing it, so callers must call show(). isFirstPassword
	  * picks which step OK performs, and every OK or cancel path dismisses this dialog.
	  */
	 public Dialog oncreateDialog(final String hint, final boolean isFirstPassword){
		 
		 LayoutInflater factory = LayoutInflater.from(this);
		 View view = factory.inflate(R.layout.weight_temp, null);
		 final Dialog dialog = new Dialog(this);
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 dialog.setContentView(view);
		 final EditText editText = (EditText)view.findViewById(R.id.text_edit);
		 editText.setHint(hint);
		 editText.setNextFocusDownId(R.id.ok_btn);
		 editText.setSingleLine(true);
		 editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
		 editText.setTransformationMethod(new PasswordTransformationMethod());
		 Button okBtn = (Button)view.findViewById(R.id.ok_btn);
		 Button cancelBtn = (Button)view.findViewById(R.id.cancel_btn);
		 okBtn.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 // Input is trimmed, so an entry of only spaces counts as empty and gets the
				 // password-required alert.
				 String enteredPassword = editText.getText().toString().trim();
				 
				 if (enteredPassword != null && !enteredPassword.equals("")) {
					 if (isFirstPassword) {
						 password = enteredPassword;
						 // The repeat dialog is shown before this dialog is dismissed at the end
						 // of the handler.
						 oncreateDialog(getResources().getString(R.string.pwd_rep), false).show();
					 } else {
						 passwordRepeat = enteredPassword;
						 if (!password.equals(passwordRepeat)) {
							 // Unchecking runs the checkbox listener, which stores requirePassword
							 // 0 and an empty password.
							 pwdRequired.setChecked(false);
							 new AlertDialog.Builder(PasswordSettingsActivity.this)
							 .setTitle(getString(R.string.passwords_must_match_title))
							 .setMessage(getString(R.string.same_password_twice))
							 .setPositiveButton(getString(R.string.ok), null)
							 .show();
						 } else { // passwords match so update db
							 ContentValues mContentValues = new ContentValues();
							 mContentValues.put("requirePassword", 1);
							 mContentValues.put("password", password);
							 PinkPadDB.updatePreferencesData(getApplicationContext(), mContentValues, "1");
							 new AlertDialog.Builder(PasswordSettingsActivity.this)
							 .setTitle(getString(R.string.password_saved))
							 .setMessage(getString(R.string.password_saved_detail))
							 .setPositiveButton("OK", null)
							 .show();
						 }
					 }
				 } else {
					 pwdRequired.setChecked(false);
					 new AlertDialog.Builder(PasswordSettingsActivity.this)
					 .setTitle(getString(R.string.password_required))
					 .setMessage(getString(R.string.password_required_detail))
					 .setPositiveButton(getString(R.string.ok), null)
					 .show();
				 }
				 dialog.dismiss();
			 }
		 });
		 cancelBtn.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 // Cancel at either step unchecks the box, and the listener then turns the
				 // password requirement off.
				 pwdRequired.setChecked(false);
				 dialog.dismiss();
			 }
		 });
		 return dialog;
	 }
	 	 
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  	  	super.onActivityResult(requestCode, resultCode, data);
	  	  	// Sets the inherited fromWelcome to whether the screen started with
	  	  	// GlobalConfig.TO_GLOGIN returned that same code as its result.
	  	  	if(requestCode == GlobalConfig.TO_GLOGIN){
	  	  		if(resultCode == GlobalConfig.TO_GLOGIN){
	  	  			fromWelcome = true;
	  	  		}else{
	  	  			fromWelcome = false;
	  	  		}
	  	  	}
	    } 

}
