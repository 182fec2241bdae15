/*
 * Edits, creates or deletes one symptom type on a dialog-styled screen driven by intent extras:
 * "title" sets the heading, "name" prefills the field, and "id" selects the record, with 0 meaning
 * a new symptom. OK writes the trimmed description with an updatedAt or createdAt timestamp,
 * Delete asks for confirmation first and is offered only for an existing id, and Cancel just
 * closes. The soft keyboard is forced open at start, and each closing path hides it before calling
 * finish.
 */
package com.midevan.pinkpad.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.PinkPadDB;

public class EditSymptoms extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(GlobalConfig.CURRENT_THEME);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

	   	this.setContentViewWithGCRetry(R.layout.single_row_dialog);
	   	// The screen is locked to portrait, so a rotation cannot recreate it while the user is
	   	// typing.
	   	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	   
	   	TextView title = (TextView)findViewById(R.id.title);
	   	title.setText(getIntent().getStringExtra("title"));
	   	final EditText editText = (EditText)findViewById(R.id.text_edit);
	   	editText.setHint(getString(R.string.enter_symptom_name));
	   	editText.setNextFocusDownId(R.id.ok_btn);
	   	editText.setText(getIntent().getStringExtra("name"));
	   	// A missing extra defaults to 0, which switches the OK handler to insert mode and keeps
	   	// the delete button hidden.
	   	final int symptomId = getIntent().getIntExtra("id", 0);
	   	Button okBtn = (Button)findViewById(R.id.ok_btn);
	   	Button deleteBtn = (Button)findViewById(R.id.del_btn);
	   	Button cancelBtn = (Button)findViewById(R.id.cancel_btn);

	   	InputMethodManager inputMgr = (InputMethodManager)this.getSystemService(Activity.INPUT_METHOD_SERVICE);
	   	// A keyboard shown with SHOW_FORCED does not close by itself when the screen goes away, so
	   	// every exit handler below hides it explicitly.
	   	inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);

	   	okBtn.setOnClickListener(new View.OnClickListener() {
	   		@Override
	   		public void onClick(View v) {
	   			String newDescription = editText.getText().toString().trim();
	   			
	   			// A blank description does nothing: nothing is written and the screen stays open.
	   			if(newDescription != null && newDescription.length() != 0) {
	   				ContentValues values = new ContentValues();
	   				values.put("description", newDescription);
	   				InputMethodManager mgr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	   				// A nonzero id updates the existing row and stamps updatedAt; an id of 0
	   				// inserts a new row stamped with createdAt instead.
	   				if(symptomId != 0) {
	   					//update
	   					values.put("updatedAt", System.currentTimeMillis());
	   					PinkPadDB.updateSymptomType(values, String.valueOf(symptomId));
	   				} else {
	   					//new 
	   					values.put("createdAt", System.currentTimeMillis());
	   					PinkPadDB.insertSymptomType(values);
	   				}
	   				EditSymptoms.this.finish();
	   			}
	   		}
	   	});

	   	if(symptomId != 0) {
	   		deleteBtn.setVisibility(View.VISIBLE);
	   		deleteBtn.setOnClickListener(new View.OnClickListener() {
	   			@Override
	   			public void onClick(View v) {
	   				new AlertDialog.Builder(EditSymptoms.this)
	   				.setTitle(getString(R.string.delete_symptom))
	   				.setMessage(getString(R.string.delete_symptom_detail, editText.getText().toString().trim()))
	   				.setCancelable(true)
	   				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
	   					public void onClick(DialogInterface dialog, int id) {
	   						InputMethodManager mgr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
	   						mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	   						PinkPadDB.deleteSymptomType(String.valueOf(symptomId));
	   						EditSymptoms.this.finish();
	   					}
	   				})
	   				.setNegativeButton(getString(R.string.no), null)
	   				.create()
	   				.show();
	   			}
	   		});
	   	}
	   	

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager mgr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				EditSymptoms.this.finish();
			}
		});
	}
	
	/**
	 * Catches any Throwable raised while inflating, such as an OutOfMemoryError, then runs garbage
	 * collection, finalization and garbage collection again before trying once more. If the second
	 * attempt fails, its error propagates.
	 */
	protected void setContentViewWithGCRetry(int contentView) {
		try {
			setContentView(contentView);
		} catch (Throwable t) {
			System.gc();
			System.runFinalization();
			System.gc();
			setContentView(contentView);
		}
	}
}
