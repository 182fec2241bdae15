/*
 * Shows a grid of mood icons for the day held by a DayViewActivity and toggles a mood on each tap.
 * The three static arrays run in parallel by index: stored English value, label string resource
 * and drawable. A grid position indexes mEmoticonsValues, so the icons passed to the adapter must
 * keep the same order. A tap deletes the mood if it is already selected, or inserts it otherwise,
 * then updates the journal's mood count and single mood, saves the journal and refreshes the
 * adapter and the activity. adjustForFreeApp swaps all three arrays for a six-item subset, and
 * getResourceForMood maps a stored value back to its drawable.
 */
package com.midevan.pinkpad.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.activity.DayViewActivity;
import com.midevan.pinkpad.adapters.EmoticonAdapter;
import com.midevan.pinkpad.model.Journal;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.model.Symptom;
import com.midevan.pinkpad.util.UpSellUtils;
import com.midevan.pinkpad.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class EmoticonDialog extends Dialog {
	public EmoticonDialog(DayViewActivity activity) {
		super(activity);
		this.activity = activity;
		// The journal object is captured at construction and written to on every tap.
		journal = activity.getJournal();
	}
	
	DayViewActivity activity;
	EmoticonAdapter emoticonAdapter;
	/**
	 * emoticons values must be ALWAYS english language not local.
	 * as we will save in database them
	 */
	public static String[] mEmoticonsValues = new String[]{
		 "Angry",
		 "Bored",
	     "Calm",
	     "Confident",
	     "Confused",
	     "Cool",
	     "Depressed",
	     "Elated",
	     "Embarrassed",
	     "Evil",
	     "Flirt",
	     "Forgetful",
	     "Frustrated",
	     "Happy",
	     "Hungry",
	     "Impatient",
	     "In Love",
	     "Insecure",
	     "Irritated",
	     "Jealous", 
	     "Lonely",
	     "Nervous",
	     "Pure",
	     "Sad",
	     "Satisfied",
	     "Scared",
	     "Shy",
	     "Sick", 
	     "Stressed",
	     "Tired"
	     };

	/**
	 * Label resources, matched by index to mEmoticonsValues.
	 */
	public static Integer[] mEmoticonsNames = {
	     R.string.angry,
	     R.string.bored,
	     R.string.calm,
	     R.string.confident,
	     R.string.confused,
	     R.string.cool,
	     R.string.depressed,
	     R.string.elated,
	     R.string.embarrassed,
	     R.string.evil,
	     R.string.flirt,
	     R.string.forgetful,
	     R.string.frustrated,
	     R.string.happy,
	     R.string.hungry,
	     R.string.impatient,
	     R.string.in_love,
	     R.string.insecure,
	     R.string.irritated,
	     R.string.jealous, 
	     R.string.lonely,
	     R.string.nervous,
	     R.string.pure,
	     R.string.sad,
	     R.string.satisfied,
	     R.string.scared,
	     R.string.shy,
	     R.string.sick,
	     R.string.stressed,
	     R.string.tired
	     };

	/**
	 * Drawables, matched by index to mEmoticonsValues. This array is what the adapter receives.
	 */
	public static Integer[] mEmoticonsIDs = {
	     R.drawable.angry,
	     R.drawable.bored,
	     R.drawable.calm,
	     R.drawable.confident,
	     R.drawable.confused,
	     R.drawable.cool,
	     R.drawable.depressed,
	     R.drawable.elated,
	     R.drawable.embarassed,
	     R.drawable.evil,
	     R.drawable.flirt,
	     R.drawable.forgetful,
	     R.drawable.frustrated,
	     R.drawable.happy,
	     R.drawable.hungry,
	     R.drawable.impatient,
	     R.drawable.in_love,
	     R.drawable.insecure,
	     R.drawable.irritated,
	     R.drawable.jealous, 
	     R.drawable.lonely,
	     R.drawable.nervous,
	     R.drawable.pure,
	     R.drawable.sad,
	     R.drawable.satisfied,
	     R.drawable.scared,
	     R.drawable.shy,
	     R.drawable.sick,
	     R.drawable.stressed,
	     R.drawable.tired
	     };

	/**
	 * Shared with the adapter, so adds and removes here show after notifyDataSetChanged.
	 */
	List<Symptom> selectedMoods;
	Journal journal;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.emoticons);
		GridView emoticonGridView = (GridView)findViewById(R.id.emoticongridview);
		// Free app upsell code
		if(ViewUtils.fromFreeApp) {
			// The free layout uses three columns and reveals the upgrade button with the space
			// beneath it.
			emoticonGridView.setNumColumns(3);
			Button upgradeButton = (Button)findViewById(R.id.emoticons_upgrade_button);
			upgradeButton.setVisibility(View.VISIBLE);
			upgradeButton.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					UpSellUtils.upSell(activity, "Moods");					
				}
			});
			View lowerSpace = findViewById(R.id.emoticons_below_upgrade_button_space);
			lowerSpace.setVisibility(View.VISIBLE);
		}
		
		// A null result becomes an empty list so the toggle logic and adapter always have a list.
		selectedMoods = PinkPadDB.getMoodsForJournalDate(journal.getJournalDate());
		if(selectedMoods == null) {
			selectedMoods = new ArrayList<Symptom>();
		}
		emoticonAdapter = new EmoticonAdapter(activity, mEmoticonsIDs, selectedMoods);
		emoticonGridView.setAdapter(emoticonAdapter);
		emoticonGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(
		        AdapterView<?> parent, View view, int position, long id) {
		    	// The position is read against the current values array. For example, "Happy" is
		    	// position 13 in the full list but position 3 after adjustForFreeApp.
		    	String selectedMoodStr = mEmoticonsValues[position];
		    	Symptom selectedMood = findSelectedMood(selectedMoodStr);
		    	// Tapping a selected mood deletes it; tapping an unselected one creates it.
		    	if(selectedMood != null) {
		    		PinkPadDB.deleteSymptom(selectedMood);
		    		selectedMoods.remove(selectedMood);
		    	} else {
		    		selectedMood = new Symptom();
		    		selectedMood.setCategory(1);
		    		selectedMood.setJournalDate(journal.getJournalDate());
		    		selectedMood.setDescription(selectedMoodStr);
		    		// Moods have no intensity and are always stored at level 1.
		    		selectedMood.setLevel(1);
		    		PinkPadDB.insertOrUpdateSymptom(selectedMood);
		    		selectedMoods.add(selectedMood);
		    	}

		    	journal.setNumMoods(selectedMoods.size());
		    	// The journal's mood is set only when exactly one is selected. With two selected
		    	// it becomes null; removing one of them restores the other as the mood.
		    	if(selectedMoods.size() == 1) {
		    		selectedMood = selectedMoods.get(0);
		    		journal.setMood(selectedMood.getDescription());
		    	} else {
		    		journal.setMood(null);
		    	}
    			PinkPadDB.insertOrUpdateJournal(activity.getApplicationContext(), journal);
    			
		    	emoticonAdapter.notifyDataSetChanged();
		    	activity.updateNumberOfMoods();
		    }
		});
	}

	protected Symptom findSelectedMood(String selectedMood) {
		if(selectedMoods != null) {
			for(Symptom symptom:selectedMoods) {
				// Compares against the stored English value, not the translated label.
				if(symptom.getDescription().equals(selectedMood)) {
					return symptom;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Replaces the static arrays for the whole process. It must run before the dialog is built or
	 * getResourceForMood is called, since both read the arrays at call time.
	 */
	public static void adjustForFreeApp() {
		if(ViewUtils.fromFreeApp) {
			mEmoticonsIDs = new Integer[] {
					R.drawable.angry,
				     R.drawable.bored,
				     R.drawable.elated,
				     R.drawable.happy,
				     R.drawable.sad,
				     R.drawable.satisfied
			};
			mEmoticonsNames = new Integer[] {
					R.string.angry,
				     R.string.bored,
				     R.string.elated,
				     R.string.happy,
				     R.string.sad,
				     R.string.satisfied
			};
			mEmoticonsValues = new String[] {
					 "Angry",
				     "Bored",
				     "Elated",
				     "Happy",
				     "Sad",
				     "Satisfied"
			};
		}
	}
	
	/**
	 * Linear search over the current arrays, returning -1 when the value is absent. After
	 * adjustForFreeApp, a saved "Calm" returns -1.
	 */
	public static int getResourceForMood(String mood) {
		for(int i = 0;i < mEmoticonsValues.length;i++) {
			if(mEmoticonsValues[i].equals(mood)) {
				return mEmoticonsIDs[i];
			}
		}
		return -1;
	}
}
