/*
 * Builds one list row per symptom type, showing the type's translated label and the level recorded
 * for that type, and opens a dialog for that type when the row is tapped. Rows are driven by the
 * symptom-type list, and each row's level is looked up in the separate symptom list by matching
 * description text. A type with no matching symptom shows level 0, the "none" label.
 */
package com.midevan.pinkpad.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.Symptom;
import com.midevan.pinkpad.model.SymptomType;
import com.midevan.pinkpad.util.TranslationUtils;
import com.midevan.pinkpad.view.DayViewSymptomsDialog;

import java.util.List;

public class DayViewSymptomsListAdapter extends BaseAdapter {
	
	Activity activity;
	List<SymptomType> symptomTypesList;
	/**
	 * May be null; the lookup then finds nothing and every row shows level 0.
	 */
	List<Symptom> symptomsList;
	LayoutInflater mInflator;
	
	public DayViewSymptomsListAdapter(Activity activity, List<Symptom> symptomsList, List<SymptomType> symptomTypesList) {
		this.activity = activity;
		this.symptomTypesList = symptomTypesList; 
		this.symptomsList = symptomsList;
		mInflator = LayoutInflater.from(activity);
	}

    public int getCount() {
        return symptomTypesList == null ? 0 : symptomTypesList.size();
    }

    /**
     * Returns the boxed position, not the SymptomType, so callers must index the type list
     * themselves.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        
    	// The position indexes the type list, never the symptom list; the two lists need not line
    	// up.
    	final SymptomType symptomType = symptomTypesList.get(position);
        
        // A new row is inflated on every call and convertView is ignored.
        RelativeLayout symptomsRow = (RelativeLayout)mInflator.inflate(R.layout.day_view_symptoms_row, null);

		TextView symptomsText = (TextView) symptomsRow.findViewById(R.id.symptom_text);
		TextView symptomsValueText = (TextView) symptomsRow.findViewById(R.id.symptom_value);
		
		// The listener captures this row's final symptomType, so each row opens the dialog of its
		// own type, whose id is the type id plus the dialog prefix constant.
		symptomsRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dialog ids for symptom types are offset by 200
				activity.showDialog(symptomType.getId() + DayViewSymptomsDialog.DIALOG_SYMPTOM_PREFIX);
			}
		});
		
		symptomsText.setText(TranslationUtils.valueToLabel(activity, symptomType.getDescription()));
    	
		int symptomLevel = 0;
		Symptom symptom = findSymptomForSymptomType(symptomType);
		if (symptom != null) {
			symptomLevel = symptom.getLevel();
		}
		
		// Only levels 0 to 3 have a label; any other value matches no case and leaves the value
		// text as the layout sets it.
		switch (symptomLevel) {
		case 0:
			symptomsValueText.setText(activity.getString(R.string.none));	
			break;
		case 1:
			symptomsValueText.setText(activity.getString(R.string.mild));	
			break;
		case 2:
			symptomsValueText.setText(activity.getString(R.string.moderate));	
			break;
		case 3:
			symptomsValueText.setText(activity.getString(R.string.intense));	
			break;
		}
		
        return symptomsRow;
        
    }
    
    /**
     * Linear scan that compares descriptions with equals; if several symptoms share a description,
     * the first one in the list wins.
     */
    protected Symptom findSymptomForSymptomType(SymptomType symptomType) {
    	if (symptomsList != null) {
    		for (Symptom symptom : symptomsList) {
    			if (symptom.getDescription().equals(symptomType.getDescription())) {
    				return symptom;
    			}
    		}
    	}
    	return null;
    }
}
