/*
 * Lists the day's symptoms for the journal of the owning DayViewActivity and lets a level be set
 * for each symptom type. onCreate loads the types and that date's symptoms from PinkPadDB and
 * binds both to the adapter. onCreateDialog builds a level picker for one type. A pick updates or
 * creates the in-memory Symptom shared with the adapter, saves it, recounts active symptoms into
 * the journal, saves the journal and tells the activity to refresh. Both lists are loaded in
 * onCreate, so onCreateDialog finds no type, and returns null, until onCreate has run.
 */
package com.midevan.pinkpad.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.ListView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.activity.DayViewActivity;
import com.midevan.pinkpad.adapters.DayViewSymptomsListAdapter;
import com.midevan.pinkpad.model.Journal;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.model.Symptom;
import com.midevan.pinkpad.model.SymptomType;
import com.midevan.pinkpad.util.TranslationUtils;

import java.util.ArrayList;
import java.util.List;

public class DayViewSymptomsDialog extends Dialog {
	ListView dayViewSymptomsListView;
	List<Symptom> symptomsList;
	List<SymptomType> symptomsTypesList;
	DayViewSymptomsListAdapter dayViewSymptomsListAdapter;
	
	boolean isLoading;
	DayViewActivity dayViewActivity;
	Journal journal;
	LayoutInflater mInflator;

	public DayViewSymptomsDialog(DayViewActivity dayViewActivity) {
		super(dayViewActivity);
		this.dayViewActivity = dayViewActivity;
		// The journal object is captured once, so the dialog keeps writing to this object even if
		// the activity later holds another.
		journal = dayViewActivity.getJournal();
		mInflator = LayoutInflater.from(dayViewActivity);
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.day_view_symptoms_dialog);
		dayViewSymptomsListView = (ListView)findViewById(R.id.day_view_symptoms_list);
		// Types are fetched with the "hidden=0" filter. A type absent from this list cannot get a
		// picker from onCreateDialog.
		symptomsTypesList = PinkPadDB.getSymptomTypes(dayViewActivity.getApplicationContext(), "hidden=0");
		symptomsList = PinkPadDB.getSymptomsForJournalDate(journal.getJournalDate());
		// Falls back to an empty list so the adapter and the add in the picker have a list. The
		// adapter holds this same list, so additions appear after notifyDataSetChanged.
		if(symptomsList == null) {
			symptomsList = new ArrayList<Symptom>();
		}
		dayViewSymptomsListAdapter = new DayViewSymptomsListAdapter(dayViewActivity, symptomsList, symptomsTypesList);
		dayViewSymptomsListView.setAdapter(dayViewSymptomsListAdapter);
	}
	
	public static final int  DIALOG_SYMPTOM_PREFIX = 200;
	
	/**
	 * Ids above 200 carry a symptom type id as id - 200. For example, 203 opens the picker for
	 * type 3. Ids of 200 or below, or an unknown type, return null.
	 */
	public Dialog onCreateDialog(int id) {
        if(id > DIALOG_SYMPTOM_PREFIX) {
        	int symptomTypeId = id - DIALOG_SYMPTOM_PREFIX;
			final SymptomType symptomType = findSymptomTypeWithId(symptomTypeId);
			if(symptomType != null) {
		        return new AlertDialog.Builder(dayViewActivity)
	            .setTitle(TranslationUtils.valueToLabel(dayViewActivity, symptomType.getDescription()))
	            .setItems(new String[] { dayViewActivity.getString(R.string.none), dayViewActivity.getString(R.string.mild), dayViewActivity.getString(R.string.moderate), dayViewActivity.getString(R.string.intense) }, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
    					// Matching is by description, not by type id.
    					Symptom symptom = findSymptomForSymptomType(symptomType);
						if(symptom == null) {
							symptom = new Symptom();
							symptom.setDescription(symptomType.getDescription());
							symptom.setJournalDate(journal.getJournalDate());
							// Category 0 marks a symptom, while EmoticonDialog saves moods with
							// category 1.
							symptom.setCategory(0);
							symptomsList.add(symptom);
						}
						// Picking "none" still saves the row, with level 0. It is not deleted; it
						// just stops counting in findNumberOfSymptoms.
						symptom.setLevel(which);
						PinkPadDB.insertOrUpdateSymptom(symptom);
						dayViewSymptomsListAdapter.notifyDataSetChanged();
						// The count is rebuilt from the whole list rather than adjusted. For
						// example, levels 2, 0 and 3 give a count of 2.
						int numSymptoms = findNumberOfSymptoms();
						journal.setNumSymptoms(numSymptoms);
		    			PinkPadDB.insertOrUpdateJournal(dayViewActivity.getApplicationContext(), journal);
		    			dayViewActivity.updateNumberOfSymptoms();
	                }
	            })
	            .create();		        
			}
        }
        return null;
	}
	
	protected Symptom findSymptomForSymptomType(SymptomType symptomType) {
		if(symptomsList != null) {
			for(Symptom symptom:symptomsList) {
				// The first symptom with an equal description wins.
				if(symptom.getDescription().equals(symptomType.getDescription())) {
					return symptom;
				}
			}
		}
		return null;
	}

	protected int findNumberOfSymptoms() {
		int numSymptoms = 0;
		if(symptomsList != null) {
			for(Symptom symptom:symptomsList) {
				// Only levels above 0 count, so "none" entries are excluded.
				if(symptom.getLevel() > 0) {
					numSymptoms++;
				}
			}
		}
		return numSymptoms;
	}

	protected SymptomType findSymptomTypeWithId(int id) {
		if(symptomsTypesList != null) {
			for(SymptomType symptomType:symptomsTypesList) {
				if(symptomType.getId() == id) {
					return symptomType;
				}
			}
		}
		return null;
	}
}
