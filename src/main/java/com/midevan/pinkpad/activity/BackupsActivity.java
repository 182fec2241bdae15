/*
 * Presents backup and restore buttons in portrait with the settings tab active. Each button opens
 * a confirmation dialog and calls the matching BackupUtils method, backupDatabaseToSDCard or
 * restoreDatabaseFromSDCard, only when Yes is tapped.
 */
package com.midevan.pinkpad.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.util.BackupUtils;
import com.midevan.pinkpad.util.ViewUtils;

public class BackupsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// BaseActivity.onCreate runs first, setting fromWelcome and the notebook width and passing
		// creation to the activity delegate.
		super.onCreate(savedInstanceState);
		this.setTheme(GlobalConfig.CURRENT_THEME);
		// The theme and no-title feature must be applied before setContentViewWithGCRetry inflates
		// the layout, since requestWindowFeature fails once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//layout the view accordingly for a normal density tablet or smaller
        if (ViewUtils.isNormalDensityTablet(this)) {
			setContentViewWithGCRetry(R.layout.backups_xlarge);
        } else {
        	setContentViewWithGCRetry(R.layout.backups);
        }
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ViewUtils.addNotebookTabs(this, ViewUtils.ACTIVE_TAB_SETTINGS);
        
        Button backupButton = (Button) findViewById(R.id.backup_button);
        Button restoreButton = (Button) findViewById(R.id.restore_button);
        
        backupButton.setOnClickListener(new View.OnClickListener() {
        	  public void onClick(View v) {
        		  
        		  // Cancel has a null listener and the dialog is cancelable, so both Cancel and
        		  // the back key just dismiss it without backing up.
        		  new AlertDialog.Builder(BackupsActivity.this).setTitle(BackupsActivity.this.getString(R.string.backup_data_question)).setMessage(BackupsActivity.this.getString(R.string.confirm_backup)).setCancelable(true).setPositiveButton(BackupsActivity.this.getString(R.string.yes), new DialogInterface.OnClickListener() {
  	                public void onClick(DialogInterface dialog, int whichButton) {
		        		  BackupUtils.backupDatabaseToSDCard(BackupsActivity.this);  	  
  	                }
  	            }).setNegativeButton(BackupsActivity.this.getString(R.string.cancel), null).create().show();
        	  }
		});

        restoreButton.setOnClickListener(new View.OnClickListener() {
        	  public void onClick(View v) {
        		  
        		  // Same confirmation pattern as backup; the restore runs only from the positive
        		  // button, using this activity as its context.
        		  new AlertDialog.Builder(BackupsActivity.this).setTitle(BackupsActivity.this.getString(R.string.restore_data_question)).setMessage(BackupsActivity.this.getString(R.string.confirm_restore)).setCancelable(true).setPositiveButton(BackupsActivity.this.getString(R.string.yes), new DialogInterface.OnClickListener() {
  	                public void onClick(DialogInterface dialog, int whichButton) {
		        		  BackupUtils.restoreDatabaseFromSDCard(BackupsActivity.this);  	  
  	                }
  	            }).setNegativeButton(BackupsActivity.this.getString(R.string.cancel), null).create().show();
        	  }
		});        

	}
		
}
