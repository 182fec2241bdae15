/*
 * Builds one row of the symptom settings list: it inflates the tablet or phone row layout, shows
 * the symptom label and a checkbox, and adds the inflated sym_lay layout to itself. Toggling the
 * checkbox writes the symptom's hidden flag straight to PinkPadDB, while tapping the label opens
 * EditSymptoms for that symptom id.
 */
package com.midevan.pinkpad.adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.activity.EditSymptoms;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.util.ViewUtils;

public class SymptomsRowView extends RelativeLayout{

	Activity activity;
	TextView textView;
	CheckBox toggleButton;
	int symptomId;

	public SymptomsRowView(final Activity activity, final String text, boolean isChecked, int id) {
		super(activity);


		this.activity = activity;
		symptomId = id;
		LayoutInflater mInflater = LayoutInflater.from(activity);
		View rowView = null;
		if(ViewUtils.isNormalDensityTablet(activity)){
			rowView = mInflater.inflate(R.layout.symptoms_row_xlarge, null);
		} else {
			rowView = mInflater.inflate(R.layout.symptoms_row, null);
		}
		textView = (TextView) rowView.findViewById(R.id.symptom_text);
		textView.setText(text);
		toggleButton = (CheckBox) rowView.findViewById(R.id.symptom_checkbox);

		// The initial state is set before the listener is attached, so building the row never
		// triggers a database write.
		toggleButton.setChecked(isChecked);
		toggleButton.setButtonDrawable(GlobalConfig.checkDrawable); 
		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// Checked means shown: checked stores hidden 0 and unchecked stores hidden 1, with
				// updatedAt set to the current epoch milliseconds; the id is passed as a string.
				int hidden = isChecked ? 0 : 1;
				ContentValues values = new ContentValues();
				values.put("hidden", hidden);
				values.put("updatedAt", System.currentTimeMillis());
				PinkPadDB.updateSymptomType(values, "" + symptomId);
			}
		});

		textView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, EditSymptoms.class);
				intent.putExtra("id", symptomId);
				intent.putExtra("name", text);
				intent.putExtra("title", "Edit Symptom");
				// Started for a result under GlobalConfig.NEXT_ACTIVITY, so the hosting activity
				// receives the outcome in its own result callback.
				activity.startActivityForResult(intent,GlobalConfig.NEXT_ACTIVITY);	
			}

		});
		RelativeLayout symptomsRowLayout = (RelativeLayout) rowView.findViewById(R.id.sym_lay);

		addView(symptomsRowLayout);
	}
}
