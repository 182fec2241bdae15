/*
 * Lets the user view and edit the fertility fields of one day's journal: an ovulated checkbox plus
 * six single-choice fields picked from list dialogs. onCreate reads the day from the launching
 * intent, loads that day's Journal from PinkPadDB or starts a blank one, binds the value views and
 * wires each row to its dialog, then fills the views. Each dialog choice writes the picked index
 * into the shared journal field, saves it through saveJournal and calls loadJournalValues to
 * refresh the labels; the checkbox saves directly. The isLoading flag marks those refreshes so the
 * checkbox listener can tell them apart from user taps.
 */
package com.midevan.pinkpad.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.Journal;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.util.AnalyticsUtils;
import com.midevan.pinkpad.util.AudioUtils;

import java.util.Date;
import java.util.HashMap;

public class FertilityActivity extends BaseActivity {
	
	private static final String TAG = "FertilityActivity";

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog's switch; each one must stay
	 * distinct.
	 */
	private static final int DIALOG_CERVICAL_MUCUS = 1;
	private static final int DIALOG_POSITION = 2;
    private static final int DIALOG_FIRMNESS = 3;
    private static final int DIALOG_OPENING = 4;
    private static final int DIALOG_OVULATION_KIT = 5;
    private static final int DIALOG_FERTILITY_KIT = 6;
    private static final int DIALOG_FERNING = 7;
    
    TextView cervicalMucusTextView;
    TextView ferningTextView;
    TextView fertilityKitTextView;
    TextView firmnessTextView;
    TextView openingTextView;
    TextView ovulationKitTextView;
    CheckBox ovulatedTodayButton;
    TextView positionTextView;
    
    /**
     * The single Journal being edited; every listener and dialog mutates this same object before
     * saving it.
     */
    Journal journal;
    /**
     * True only while loadJournalValues pushes stored values into the views, so listeners ignore
     * the change events that causes.
     */
    boolean isLoading;
    
    long journalDateAsLong;
    Date journalDate;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setTheme(GlobalConfig.CURRENT_THEME);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentViewWithGCRetry(R.layout.fertility);
    	
        Intent intent = getIntent();
        // The day arrives as epoch milliseconds; if the extra is absent, the default 0 yields the
        // epoch date.
        journalDateAsLong = intent.getLongExtra("journalDate", 0);
        journalDate = new Date(journalDateAsLong);

    	// A day with no stored journal gets a new one stamped with this date; nothing is written
    	// until the first edit calls saveJournal.
    	journal = PinkPadDB.loadJournalForDate(journalDate);
    	if (journal == null) {
    		journal = new Journal();
    		journal.setJournalDate(journalDate);
    	}

		ovulatedTodayButton = (CheckBox) findViewById(R.id.ovulated_today_checkbox);
		cervicalMucusTextView = (TextView) findViewById(R.id.cervical_mucus_value);
		positionTextView = (TextView) findViewById(R.id.position_value);
		firmnessTextView = (TextView) findViewById(R.id.firmness_value);
		openingTextView = (TextView) findViewById(R.id.opening_value);
		ovulationKitTextView = (TextView) findViewById(R.id.ovulation_kit_value);
		fertilityKitTextView = (TextView) findViewById(R.id.fertility_kit_value);
		ferningTextView = (TextView) findViewById(R.id.ferning_value);
		
		ovulatedTodayButton.setButtonDrawable(GlobalConfig.checkDrawable);
		// setChecked in loadJournalValues also fires this listener, which is why the save path is
		// guarded by isLoading.
		ovulatedTodayButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("Value", "Ovulated");
				AnalyticsUtils.logEvent("Calendar: Day Row Pressed", params);
				// Only real user taps play the sound, store the new state, save, and set the
				// shared GlobalConfig.shouldRecreatePeriodCalendar flag.
				if (!isLoading) {
					AudioUtils.playCheckboxPressedAudio();
					journal.setOvulated(isChecked);
					saveJournal();
					GlobalConfig.shouldRecreatePeriodCalendar = true;
				}
			}
		});
		
		// Each row opens its own dialog; tapping anywhere in the row layout works, not just on the
		// value text.
		RelativeLayout cervicalMucusLayout = (RelativeLayout) findViewById(R.id.cervicalMucusLayout);
		cervicalMucusLayout.setOnClickListener(new OnClickListener() {
			@Override
		    public void onClick(View v) {
				showDialog(DIALOG_CERVICAL_MUCUS);
			}
		});
		
		RelativeLayout positionLayout = (RelativeLayout) findViewById(R.id.positionLayout);
		positionLayout.setOnClickListener(new OnClickListener() {
			@Override
		    public void onClick(View v) {
				showDialog(DIALOG_POSITION);
			}
		});
		
		RelativeLayout firmnessLayout = (RelativeLayout) findViewById(R.id.firmnessLayout);
		firmnessLayout.setOnClickListener(new OnClickListener() {
			@Override
		    public void onClick(View v) {
				showDialog(DIALOG_FIRMNESS);
			}
		});
		
		RelativeLayout openingLayout = (RelativeLayout) findViewById(R.id.openingLayout);
		openingLayout.setOnClickListener(new OnClickListener() {
			@Override
		    public void onClick(View v) {
				showDialog(DIALOG_OPENING);
			}
		});
		
		RelativeLayout ovulationKitLayout = (RelativeLayout) findViewById(R.id.ovulationKitLayout);
		ovulationKitLayout.setOnClickListener(new OnClickListener() {
			@Override
		    public void onClick(View v) {
				showDialog(DIALOG_OVULATION_KIT);
			}
		});
		
		RelativeLayout fertilityKitLayout = (RelativeLayout) findViewById(R.id.fertilityKitLayout);
		fertilityKitLayout.setOnClickListener(new OnClickListener() {
			@Override
		    public void onClick(View v) {
				showDialog(DIALOG_FERTILITY_KIT);
			}
		});
		
		RelativeLayout ferningLayout = (RelativeLayout) findViewById(R.id.ferningLayout);
		ferningLayout.setOnClickListener(new OnClickListener() {
			@Override
		    public void onClick(View v) {
				showDialog(DIALOG_FERNING);
			}
		});
		
		// Must run after the views and the checkbox listener are set up, since it writes into
		// those views.
		loadJournalValues();
    }
    
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	switch(id) {
    	  
    	case DIALOG_CERVICAL_MUCUS:
		    // The list position chosen becomes the stored value, so index 0 means none, 1 dry, and
		    // so on up to 5 for egg white; reordering these entries changes what existing saved
		    // numbers display as.
		    final String cervicalMucusArray[] = 
		    {
		    	getString(R.string.none), 
		    	getString(R.string.dry), 
		    	getString(R.string.sticky), 
		    	getString(R.string.creamy), 
		    	getString(R.string.watery), 
		    	getString(R.string.egg_white)
		    };
		    
    		dialog = new AlertDialog.Builder(this)
    	       .setTitle(getString(R.string.cervical_mucus))
    	       .setItems(cervicalMucusArray,  new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int which) {
    	           	// The picked index is stored, saved, and the labels are reloaded so the row
    	           	// shows the new value at once.
    	           	journal.setCervicalMucus(which);
    	           	saveJournal();
    	           	loadJournalValues();
    	           	return;
    	           }
    	       })
    	       .create();
    		
    	    break;
    	    
    	case DIALOG_POSITION:
		    final String positionArray[] = 
		    {
		    	getString(R.string.none), 
		    	getString(R.string.low), 
		    	getString(R.string.medium), 
		    	getString(R.string.high)
		    };
		    
    		dialog = new AlertDialog.Builder(this)
    	       .setTitle(getString(R.string.position))
    	       .setItems(positionArray,  new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int which) {
    	           	journal.setCervicalPosition(which);
    	           	saveJournal();
    	           	loadJournalValues();
    	           	return;
    	           }
    	       })
    	       .create();
    		
    	    break;
    	    
    	case DIALOG_FIRMNESS:
		    final String firmnessArray[] = 
		    {
		    	getString(R.string.none), 
		    	getString(R.string.firm), 
		    	getString(R.string.medium), 
		    	getString(R.string.soft)
		    };
		    
    		dialog = new AlertDialog.Builder(this)
    	       .setTitle(getString(R.string.firmness))
    	       .setItems(firmnessArray,  new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int which) {
    	           	journal.setCervicalFirmness(which);
    	           	saveJournal();
    	           	loadJournalValues();
    	           	return;
    	           }
    	       })
    	       .create();
    		
    	    break;
    	    
    	case DIALOG_OPENING:
		    final String openingArray[] = 
		    {
		    	getString(R.string.none), 
		    	getString(R.string.closed), 
		    	getString(R.string.medium), 
		    	getString(R.string.open)
		    };
		    
    		dialog = new AlertDialog.Builder(this)
    	       .setTitle(getString(R.string.opening))
    	       .setItems(openingArray,  new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int which) {
    	           	journal.setCervicalOpening(which);
    	           	saveJournal();
    	           	loadJournalValues();
    	           	return;
    	           }
    	       })
    	       .create();
    		
    	    break;
    	    
    	case DIALOG_OVULATION_KIT:
		    final String ovulationKitArray[] = 
		    {
		    	getString(R.string.none), 
		    	getString(R.string.negative), 
		    	getString(R.string.positive)
		    };
		    
    		dialog = new AlertDialog.Builder(this)
    	       .setTitle(getString(R.string.ovulation_kit))
    	       .setItems(ovulationKitArray,  new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int which) {
    	           	journal.setOvulationKit(which);
    	           	saveJournal();
    	           	// Of the dialogs, only the ovulation kit choice also sets the shared
    	           	// recreate-calendar flag, alongside the ovulated checkbox.
    	           	GlobalConfig.shouldRecreatePeriodCalendar = true;
    	           	loadJournalValues();
    	           	return;
    	           }
    	       })
    	       .create();
    		
    	    break;
    	    
    	case DIALOG_FERTILITY_KIT:
		    final String fertilityKitArray[] = 
		    {
		    	getString(R.string.none), 
		    	getString(R.string.low), 
		    	getString(R.string.high), 
		    	getString(R.string.peak)
		    };
		    
    		dialog = new AlertDialog.Builder(this)
    	       .setTitle(getString(R.string.fertility_kit))
    	       .setItems(fertilityKitArray,  new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int which) {
    	           	journal.setFertilityKit(which);
    	           	saveJournal();
    	           	loadJournalValues();
    	           	return;
    	           }
    	       })
    	       .create();
    		
    	    break;
    	    
    	case DIALOG_FERNING:
		    // Here index 0 is the placeholder "--", so choosing the none entry stores 1, partial
		    // stores 2 and full stores 3.
		    final String ferningArray[] = 
		    {
		    	"--", 
		    	getString(R.string.none), 
		    	getString(R.string.partial), 
		    	getString(R.string.full)
		    };
		    
    		dialog = new AlertDialog.Builder(this)
    	       .setTitle(getString(R.string.ferning))
    	       .setItems(ferningArray,  new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int which) {
    	           	journal.setFerning(which);
    	           	saveJournal();
    	           	loadJournalValues();
    	           	return;
    	           }
    	       })
    	       .create();
    		
    	    break;
    	    
    	default:
    	   	// An unknown id returns null, which tells Android no dialog exists for it.
    	   	dialog = null;
    	}
     return dialog;
 }

    /**
     * Copies every stored field into its view, using the Journal's own string getters for the
     * labels; does nothing if there is no journal.
     */
    protected void loadJournalValues() {
		if (journal != null) {
			isLoading = true;

			ovulatedTodayButton.setChecked(journal.isOvulated());
			cervicalMucusTextView.setText(journal.getCervicalMucusString(this));
			positionTextView.setText(journal.getCervicalPositionString(this));
			firmnessTextView.setText(journal.getCervicalFirmnessString(this));
			openingTextView.setText(journal.getCervicalOpeningString(this));
			ovulationKitTextView.setText(journal.getOvulationKitString(this));
			fertilityKitTextView.setText(journal.getFertilityKitString(this));
			ferningTextView.setText(journal.getFerningString(this));

			// Cleared after all views are set so later checkbox taps are treated as user input
			// again.
			isLoading = false;
		}
    }
	
	/**
	 * Persists the current journal through PinkPadDB with the application context rather than this
	 * activity.
	 */
	protected void saveJournal() {
		PinkPadDB.insertOrUpdateJournal(getApplicationContext(), journal);
	}
}
