/*
 * Lists the user's symptom types from the database and lets the user edit a symptom's description
 * in a small dialog, or add a symptom through a separate screen. getSymptoms rebuilds the list on
 * every resume and after each save, and the same ArrayList backs the adapter, so a clicked
 * position indexes straight into it. oncreateDialog turns a symptom id into an update when it is
 * non-zero and an insert when it is zero. The options menu offers add and help. onActivityResult
 * sets the inherited fromWelcome flag and may restart or close the screen depending on the request
 * and result codes.
 */
package com.midevan.pinkpad.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.adapters.SymptomsAdapter;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.model.SymptomType;
import com.midevan.pinkpad.util.ViewUtils;
import com.midevan.pinkpad.view.CustomPopupDialog;

import java.util.ArrayList;

public class SymptomsActivity extends BaseListActivity {
	
	private static final String TAG = "SymptomsActivity";
	/**
	 * Filled by getSymptoms in onResume, which the platform runs after onCreate and before the
	 * list can be clicked.
	 */
	ArrayList<SymptomType> symptomsList;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(GlobalConfig.CURRENT_THEME);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The symptoms screen reuses the settings layouts and relabels their title below.
        if (ViewUtils.isNormalDensityTablet(this)) {
	        setContentViewWithGCRetry(R.layout.settings_xlarge);
        } else {
	        setContentViewWithGCRetry(R.layout.settings);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ViewUtils.addNotebookTabs(this, 4);
    	
    	// Make sure the right title is set
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.symptoms);
		
        // Setup the list
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position matches the list index because the adapter was built from this same
				// list.
				SymptomType symptomType = symptomsList.get(position); 
	    		// Passes the stored description as the starting text and the row id, so pressing
	    		// OK updates this symptom instead of inserting a new one.
	    		Dialog symptomsDialog = oncreateDialog(getString(R.string.enter_symptom_name), getString(R.string.edit_symptom), "", symptomType.getDescription(), symptomType.getId());
	    		symptomsDialog.show();					
			}
    	});
         
    }
    
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
			SymptomType symptomType = symptomsList.get(position); 
    		Dialog symptomsDialog = oncreateDialog(getString(R.string.enter_symptom_name), getString(R.string.edit_symptom), "", symptomType.getDescription(), symptomType.getId());
    		symptomsDialog.show();					
		
	}
    
	/**
	 * Retrieve the list of symptoms from the DB and display them
	 */
	public void getSymptoms() {

        symptomsList = new ArrayList<SymptomType>();
        symptomsList.clear();
		// The query result replaces the fresh list. A new adapter is then set, so each call shows
		// the rows just read.
		symptomsList = PinkPadDB.getSymptomTypes(getApplicationContext(),"");

        getListView().setAdapter(new SymptomsAdapter(this, symptomsList));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reading the list here refreshes it when the user comes back from the add screen or any
		// other activity.
		getSymptoms();
	}
	
	/**
	 * text is the starting description. symptomId decides what OK does: a non-zero id updates that
	 * row, and zero inserts a new one.
	 */
	public Dialog oncreateDialog(String hint, String title, String dbText, String text, int symptomId) {
		LayoutInflater factory = LayoutInflater.from(this);
		final View dataEntryView = factory.inflate(R.layout.single_row_dialog, null);
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(title);
		dialog.setContentView(dataEntryView);
		final EditText editText = (EditText)dataEntryView.findViewById(R.id.text_edit);
		editText.setHint(hint);
		// Moving focus down from the text field lands on the OK button.
		editText.setNextFocusDownId(R.id.ok_btn);
		editText.setText(text);
		Button okBtn =  (Button)dataEntryView.findViewById(R.id.ok_btn);
		Button cancelBtn =  (Button)dataEntryView.findViewById(R.id.cancel_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {  
			
			public void onClick(View v) {
				
				ContentValues values = new ContentValues();				
				// Surrounding whitespace is trimmed, and an empty description is still saved.
				values.put("description", editText.getText().toString().trim());
				
				// Example: a row with id 7 updates record "7" and stamps updatedAt, while id 0
				// inserts a new record stamped with createdAt. Both stamps are epoch milliseconds.
				if(symptomId !=0) {
					values.put("updatedAt", System.currentTimeMillis());
					PinkPadDB.updateSymptomType(values, String.valueOf(symptomId));
				} else {
					values.put("createdAt", System.currentTimeMillis());
					PinkPadDB.insertSymptomType(values);
				}
				// The list is reloaded before the dialog is dismissed, so the new text is showing
				// as soon as it closes.
				getSymptoms();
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
	
	/**
	 * Show the help popup
	 */
	protected void showHelp() {
		CustomPopupDialog alert = new CustomPopupDialog(SymptomsActivity.this, 
				                                                  getString(R.string.help_symptoms_title),
				                                                  getString(R.string.help_symptoms_filename));
		alert.show();
	}

	// Create the menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean supRetVal = super.onCreateOptionsMenu(menu);
	
		// onOptionsItemSelected switches on item ids 0 and 1 in group 0.
		menu.add(0, 0, 0, getString(R.string.add_symptom)).setIcon(android.R.drawable.ic_menu_add);
		menu.add(0, 1, 0, getString(R.string.help_symptoms_title)).setIcon(android.R.drawable.ic_menu_help);
		// Returns the superclass result, so the superclass decides whether the menu is shown.
		return supRetVal;
	}
	
	// Manage clicks on the menu items
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean toReturn = false;

		// Only group 0 items are handled here. Any other item returns false and leaves handling to
		// the platform.
		if (item.getGroupId() == 0) {
			switch (item.getItemId())
			{
				case 0:
					toReturn = true;	

					Intent addIntent = new Intent(this, EditSymptoms.class);
		            // Passes id 0 and an empty name, the same zero-id-means-new convention that
		            // oncreateDialog uses.
		            addIntent.putExtra("id", 0);
		            addIntent.putExtra("name", "");
		            addIntent.putExtra("title", getString(R.string.add_symptom));
					// onActivityResult checks for NEXT_ACTIVITY to decide whether to restart this
					// screen.
					startActivityForResult(addIntent, GlobalConfig.NEXT_ACTIVITY);
		            break;
					
				case 1:
					toReturn = true;
					
				    showHelp();
					break;
			}
		}
		return toReturn;
	}
	
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	if (requestCode==GlobalConfig.NEW_THEME || requestCode==GlobalConfig.NEXT_ACTIVITY) {
    		fromWelcome=true;
    	}
    	
		if (requestCode==GlobalConfig.NEXT_ACTIVITY && GlobalConfig.REFRESH_PREVIOUS_ACTIVITY) {
			// The global flag is cleared before the restart, so the new instance, started from the
			// same intent, does not restart again on its next result.
			GlobalConfig.REFRESH_PREVIOUS_ACTIVITY = false;
			Intent intent = getIntent();
			startActivity(intent);
			finish();
		}

    	// A child that returns CLOSE_ACTIVITY closes this screen too, whatever the request code.
    	if (resultCode==GlobalConfig.CLOSE_ACTIVITY) {
            finish();
    	}
    	
		// For a login request, fromWelcome is set only when the child returns TO_GLOGIN as its
		// result.
		if (requestCode == GlobalConfig.TO_GLOGIN) {
			if (resultCode ==GlobalConfig.TO_GLOGIN) {
				fromWelcome=true;
			} else {
				fromWelcome=false;
			}
		}
    	
    }
    
	
	
}
