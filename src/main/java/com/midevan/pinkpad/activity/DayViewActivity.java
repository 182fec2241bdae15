/*
 * Shows and edits the journal entry for one day: flow, spotting, amorous, mood, symptoms, weight,
 * temperature, notes and fertility. onCreateInner picks the day, either today or the DATE extra
 * when FROMMONTHCLASS is set, and wires a listener to each row. setData then loads that day's
 * Journal into the views. Each listener edits the shared journal field through getJournal and
 * writes it back with PinkPadDB.insertOrUpdateJournal. The date string and journalDate move
 * together on the previous and next buttons and are published through
 * CalendarActivity.setActiveJournalDate. Flow changes go through saveAndUpdateFlow, which can
 * offer to fill the following days and then recalculates periods, the widget and notifications.
 */
package com.midevan.pinkpad.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.Journal;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.model.Preferences;
import com.midevan.pinkpad.util.AnalyticsUtils;
import com.midevan.pinkpad.util.AudioUtils;
import com.midevan.pinkpad.util.DateUtils;
import com.midevan.pinkpad.util.NotificationUtils;
import com.midevan.pinkpad.util.PeriodUtils;
import com.midevan.pinkpad.util.UpSellUtils;
import com.midevan.pinkpad.util.ViewUtils;
import com.midevan.pinkpad.view.DayViewSymptomsDialog;
import com.midevan.pinkpad.view.EmoticonDialog;
import com.midevan.pinkpad.view.FertilityDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DayViewActivity extends Activity {

	/**
	 * Ids picked by the switch in oncreateDialog; an id with no case there returns null.
	 */
	private static final int DIALOG_FLOW = 1;
	private static final int DIALOG_MOOD = 2;
	private static final int DIALOG_DATA_ENTRY = 3;
	private static final int DIALOG_PREG = 4;
	private static final int DIALOG_ADD_FLOW = 5;
	private static final int DIALOG_FERTILITY = 6;
	private static final int DIALOG_SYMPTOMS = 7;

	private static final String TAG = "DayViewActivity";
	/**
	 * Read-only displays of the loaded day; weight, temp and notes_details also act as the source
	 * and target of the data-entry dialog.
	 */
	private TextView flow, symptoms, mood, weight, temp, notes_details;
	private ImageView flowIView;
	
	private ImageView moodView;
    /**
     * Built lazily on the first tap for the current day; setData sets both to null so the next tap
     * builds them for the new day.
     */
    FertilityDialog fertilityDialog;
	DayViewSymptomsDialog symptomsDialog;
	/** Ids of the pickers showDialog keeps for the two dialogs above */
	List<Integer> dayDialogIds = new ArrayList<Integer>();
	CheckBox spotting, amorous;
	Button nextDay, prevDay;
	/**
	 * Indexed by flow level minus one: Light is 0, Medium 1, Heavy 2. For example, a picker choice
	 * of 2 (Medium) maps to index 1.
	 */
	public static Integer[] flowArr={
			R.drawable.lightflow,
			R.drawable.medium_flow,
			R.drawable.heavy_flow
	};

	/**
	 * The day being edited. It is replaced on each setData, so listeners must reach it through
	 * getJournal or after a setData, never keep a stale copy.
	 */
	Journal journal;
	Date journalDate;
	/**
	 * Kept as month-day-year, with the month zero-padded and the day not: month 3 and day 5 give
	 * "03-5-" followed by the year.
	 */
	String date;
	String currentRowID;
	/**
	 * isLoading is true only while setData fills the views, so the checkbox listeners ignore the
	 * changes it makes. insertNewRow records whether the day had no stored journal.
	 */
	boolean insertNewRow = true, isLoading = false;
	/**
	 * Set in saveAndUpdateFlow just before the add-flow dialog is built; that dialog's message and
	 * its Yes handler both read it.
	 */
	int preJournalSavePeriodLength;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // Theme and window feature are set here, before any setContentView call in onCreateInner;
	    // Android requires requestWindowFeature to come before the content view is set.
	    super.onCreate(savedInstanceState);
	    
		// Theme
		setTheme(GlobalConfig.CURRENT_THEME);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A Throwable from the first attempt triggers a garbage collection and one retry. If the
		// retry also throws, that error leaves onCreate.
		try {
	    	onCreateInner(savedInstanceState);
	    }
	    catch (Throwable t) {
        	// Retry once after a GC, e.g. after running out of memory
	        System.gc();
	        System.runFinalization();
	        System.gc();
	        onCreateInner(savedInstanceState);
	    }
	}
	
	/**
	 * Runs the full setup. onCreate may call it a second time after a failure, so it sets every
	 * field and listener it needs again.
	 */
	public void onCreateInner(Bundle savedInstanceState) {
		// Layout
		if (ViewUtils.isNormalDensityTablet(this)) {
			setContentViewWithGCRetry(R.layout.day_view_xlarge);
		}
		else {
			setContentViewWithGCRetry(R.layout.day_view);
		}
		
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		boolean fromMonthViewClass = getIntent().getBooleanExtra("FROMMONTHCLASS", false);
	    
		// Without the extra, the screen opens on today, and both date forms are built from the
		// current calendar.
		if (!fromMonthViewClass) {
	    	Calendar c = Calendar.getInstance();
	    	// Month is 0 based so add 1
	    	String month = String.valueOf(c.get(Calendar.MONTH) + 1);
	    	if (month.length() == 1) {
	    		month = "0" + month;
	    	}
	    	
	    	date = new StringBuilder()
	            .append(month).append("-")
	            .append(c.get(Calendar.DAY_OF_MONTH)).append("-")
	            .append(c.get(Calendar.YEAR)).append("").toString();
	    	journalDate = DateUtils.todayWithoutTime();
	    }
	    else {
	    	date = getIntent().getStringExtra("DATE");
	    	journalDate = DateUtils.convertToDate(date);
	    	// A DATE extra that does not parse falls back to today for journalDate, while date
	    	// keeps the extra's string.
	    	if (journalDate == null) {
	    		journalDate = DateUtils.todayWithoutTime();
	    	}
	    }

	    // Save it off
	    CalendarActivity.setActiveJournalDate(journalDate);

	    flow = (TextView) findViewById(R.id.flow);
	    flowIView = (ImageView) findViewById(R.id.flowIm);
		symptoms = (TextView) findViewById(R.id.symptoms);
		mood = (TextView) findViewById(R.id.mood);
		moodView = (ImageView) findViewById(R.id.moodIm);
		weight = (TextView) findViewById(R.id.weight);
		temp = (TextView) findViewById(R.id.temp);
		spotting = (CheckBox) findViewById(R.id.spotting);
		amorous = (CheckBox) findViewById(R.id.amorous);
		nextDay = (Button) findViewById(R.id.nextDay);
		prevDay = (Button) findViewById(R.id.prevDay);
		notes_details = (TextView) findViewById(R.id.notes_details);
		
		spotting.setButtonDrawable(GlobalConfig.checkDrawable);
		amorous.setButtonDrawable(GlobalConfig.checkDrawable);
		
		EmoticonDialog.adjustForFreeApp();

		prevDay.setBackgroundResource(GlobalConfig.previousButtonDrawable);
		// Moves both date forms back one day. journalDate is taken from the journal still loaded,
		// so this must run before setData replaces it.
		prevDay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AudioUtils.playCalendarTurnAudio();
				date = DateUtils.getPrevDateStr(date, 1);
				Journal currentJournal = getJournal();
				journalDate = DateUtils.subtractFromDate(currentJournal.getJournalDate(), 1);
				// Save it off
				CalendarActivity.setActiveJournalDate(journalDate);
				setData(date);
			}
		});
		nextDay.setBackgroundResource(GlobalConfig.nextButtonDrawable);
		// Mirror of the previous-day handler, one day forward.
		nextDay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AudioUtils.playCalendarTurnAudio();
				date = DateUtils.getNextDateStr(date, 1);
				Journal currentJournal = getJournal();
				journalDate = DateUtils.addToDate(currentJournal.getJournalDate(), 1);
				// Save it off
				CalendarActivity.setActiveJournalDate(journalDate);
				setData(date);
			}
		});
		
		// Loads the starting day before the checkbox listeners below exist, so the initial
		// setChecked calls cannot trigger a save.
		setData(date);

		LinearLayout flowLayout = (LinearLayout) findViewById(R.id.flowLay);
		flowLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Analytics
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("Value", "Flow");
				AnalyticsUtils.logEvent("Calendar: Day Row Pressed", params);
				
				new AlertDialog.Builder(DayViewActivity.this)
				.setTitle(getString(R.string.choose_flow))
				.setItems(new String[] {
						getString(R.string.none),
						getString(R.string.lflow),
						getString(R.string.mflow),
						getString(R.string.hflow)
						}, new DialogInterface.OnClickListener() {
							// which is the picked row: 0 None, 1 Light, 2 Medium, 3 Heavy,
							// matching saveAndUpdateFlow's switch. A pregnant user first gets the
							// pregnancy prompt, which carries which as a string and parses it
							// back. The widget broadcast here is sent at once, before the prompt
							// is answered.
							public void onClick(DialogInterface dialog, int which) {
							    if (PinkPadDB.getPreferences(getApplicationContext()).isPregnant()) {
									Dialog pregDialog = oncreateDialog(DIALOG_PREG, "", String.valueOf(which), null, "", "");
									pregDialog.show();
								}
								else {
									saveAndUpdateFlow(which);
								}
								ViewUtils.sendUpdateWidgetBroadcast(DayViewActivity.this);
							}
						}).create().show();
			}
		});
		
		// Fertility bar
		LinearLayout fertilityLayout = (LinearLayout) findViewById(R.id.fertilityLay);
		// Read once at creation, so a change to the fertility setting shows only when the activity
		// is created again.
		Preferences prefs = PinkPadDB.getPreferences(getApplicationContext());
		if (prefs.isShowFertility()) {
			fertilityLayout.setVisibility(View.VISIBLE);
			fertilityLayout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Analytics
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("Value", "Fertility");
					AnalyticsUtils.logEvent("Calendar: Day Row Pressed", params);

					// Disable for free app
					if (ViewUtils.fromFreeApp) {
						DialogInterface.OnClickListener upgradePressed = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichOne) {
								 UpSellUtils.upSell(DayViewActivity.this, "Fertility");
							}
						};

						Dialog dlg = new AlertDialog
							.Builder(DayViewActivity.this)
							.setTitle(getString(R.string.upgrade_for_fertility))
							.setMessage(getString(R.string.upgrade_for_fertility_details))
							.setCancelable(true)
							.setPositiveButton(getString(R.string.upgrade), upgradePressed)
							.setNegativeButton(getString(R.string.cancel), null)
							.create();
						dlg.show();
						return;
					}
					
					// Built once a day (setData drops it) and reused on later taps. onCreateDialog
					// also delegates to it once it exists.
					if (fertilityDialog == null)
						fertilityDialog = new FertilityDialog(DayViewActivity.this, journalDate.getTime());
					
					fertilityDialog.show();
				}
			});
		}
		else {
			fertilityLayout.setVisibility(View.GONE);
		}
		
		// Symptoms
		LinearLayout symptomsLayout = (LinearLayout) findViewById(R.id.symptomsLay);
		symptomsLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Analytics
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("Value", "Symptoms");
				AnalyticsUtils.logEvent("Calendar: Day Row Pressed", params);

				// Same lazy, per-day reuse as the fertility dialog; setData sets it to null.
				if (symptomsDialog == null)
					symptomsDialog = new DayViewSymptomsDialog(DayViewActivity.this);
				
				symptomsDialog.show();
			}
		});
		
		spotting.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// setData calls setChecked on these boxes, which fires this listener; the
				// isLoading check keeps loading a day from logging a press and saving the journal
				// again.
				if (isLoading == false) {
					// Analytics
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("Value", "Spotting");
					AnalyticsUtils.logEvent("Calendar: Day Row Pressed", params);

					AudioUtils.playCheckboxPressedAudio();
					// getJournal makes sure the journal field is non-null and dated before the
					// save below passes that field directly.
					getJournal().setSpotting(isChecked);
					PinkPadDB.insertOrUpdateJournal(getApplicationContext(), journal);
				}
			}
        });
		
		amorous.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isLoading == false) {
					// Analytics
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("Value", "Amorous");
					AnalyticsUtils.logEvent("Calendar: Day Row Pressed", params);

					AudioUtils.playCheckboxPressedAudio();
					getJournal().setAmorous(isChecked);
					PinkPadDB.insertOrUpdateJournal(getApplicationContext(), journal);
				}
			}
        });

		LinearLayout moodLayout = (LinearLayout) findViewById(R.id.moodLay);
		moodLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Analytics
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("Value", "Mood");
				AnalyticsUtils.logEvent("Calendar: Day Row Pressed", params);

				// A new emoticon dialog is built on every tap.
				EmoticonDialog emoticonDialog = new EmoticonDialog(DayViewActivity.this);
				emoticonDialog.show();
			}
		});

		LinearLayout weightLayout = (LinearLayout) findViewById(R.id.weightLay);
		weightLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Analytics
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("Value", "Weight");
				AnalyticsUtils.logEvent("Calendar: Day Row Pressed", params);

				// Arguments are the hint, the field key the OK handler branches on, the TextView
				// to prefill and update, and the units current when the dialog is built.
				Dialog weightDialog = oncreateDialog(DIALOG_DATA_ENTRY, getString(R.string.weight), "weight", weight, "weight", determineWeightUnits());
				weightDialog.show();
			}
		});

		LinearLayout tempLayout = (LinearLayout) findViewById(R.id.tempLay);
		tempLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Analytics
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("Value", "Temp");
				AnalyticsUtils.logEvent("Calendar: Day Row Pressed", params);

				Dialog tempDialog = oncreateDialog(DIALOG_DATA_ENTRY, getString(R.string.body_temp), "bbt", temp, "bbt", determineTempUnits());
				tempDialog.show();
			}
		});
		
		notes_details.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Analytics
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("Value", "Notes");
				AnalyticsUtils.logEvent("Calendar: Day Row Pressed", params);

				// The notes text and the notes row, below, open the same dialog. The row stays
				// tappable while the text is hidden because no notes exist.
				Dialog notesDialog = oncreateDialog(DIALOG_DATA_ENTRY, getString(R.string.enter_notes_here), "notes", notes_details, "notes", "");
				notesDialog.show();
			}
		});

		LinearLayout noteLayout = (LinearLayout) findViewById(R.id.notesLay);
		noteLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Analytics
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("Value", "Notes");
				AnalyticsUtils.logEvent("Calendar: Day Row Pressed", params);

				Dialog notesDialog = oncreateDialog(DIALOG_DATA_ENTRY, getString(R.string.enter_notes_here), "notes", notes_details, "notes", "");
				notesDialog.show();
			}
		});
	}

	/**
	 * Returns the shared journal, creating it when null. A missing date is filled from
	 * journalDate, then from parsing date, then from today, so callers can rely on getJournalDate
	 * being set.
	 */
	public Journal getJournal() {
		if (journal == null) {
			journal = new Journal();
		}
		if (journal.getJournalDate() == null) {
			// Make sure the journal always carries a date
			if (journalDate != null) {
				journal.setJournalDate(journalDate);
			}
			else if (date != null) {
				journalDate = DateUtils.convertToDate(date);
			}
			
			if (journalDate == null) {
				journalDate = DateUtils.todayWithoutTime();
			}
			journal.setJournalDate(journalDate);
		}
		return journal;
	}
	
	/**
	 * The date parameter hides the field and is used only when journalDate is null. Per-day
	 * dialogs are dropped first. Each id that onCreateDialog recorded is removed, so a later
	 * showDialog builds a new one for this day instead of reusing the old day's instance.
	 */
	public void setData(String date) {
		isLoading = true;
		// The fertility and symptoms dialogs, and their pickers, edit the day they were made for
		fertilityDialog = null;
		symptomsDialog = null;
		for (Integer id : dayDialogIds) {
			removeDialog(id);
		}
		dayDialogIds.clear();
		
		// Any Exception while loading is caught and printed, so isLoading is still cleared at the
		// end; views left unset keep their previous values.
		try {
			// Get the data for that day and toss the values in the fields.
			TextView weightUnit = (TextView) findViewById(R.id.text_w);
			TextView tempUnit = (TextView) findViewById(R.id.text_t);
	
			// Load the journal for the current date
			if (journalDate != null) {
				journal = PinkPadDB.loadJournalForDate(journalDate);
			}
			else {
				journal = PinkPadDB.loadJournalForDate(DateUtils.convertToDate(date));
			}

			Preferences preferences = PinkPadDB.getPreferences(getApplicationContext());
			
			// No stored row. Every view is reset to empty, units come from preferences, and an
			// unsaved dated Journal takes the field's place; it reaches the database only when
			// some edit saves it.
			if (journal == null) {			
				insertNewRow = true;
	
				weightUnit.setText(getString(R.string.weight) + " (" + preferences.getWeightUnits().toLowerCase() + ")");
				tempUnit.setText(getString(R.string.body_temp) + " (" + preferences.getTempUnits() + ")" );
				flow.setVisibility(View.VISIBLE);
				flow.setText(getString(R.string.none));
				flow.setBackgroundDrawable(null);
				flowIView.setVisibility(View.GONE);
				mood.setVisibility(View.VISIBLE);
				mood.setText(getString(R.string.none));
				mood.setBackgroundResource(R.drawable.empty2);
				moodView.setVisibility(View.GONE);
				symptoms.setText(getString(R.string.none));
				spotting.setChecked(false);
				amorous.setChecked(false);
				weight.setText("");
				temp.setText("");
				notes_details.setVisibility(View.GONE);
				
				journal = new Journal();
				if (journalDate == null) {
					journalDate = DateUtils.convertToDate(date);
					if (journalDate == null) {
						journalDate = DateUtils.todayWithoutTime();
					}
				}
				journal.setJournalDate(journalDate);
			} else {
				// If data exists for the date....
				insertNewRow = false;
	
				// Stored flow is one of "None", "Light", "Medium" or "Heavy". Another value hides
				// the text and shows the image view without changing its image.
				currentRowID = new StringBuilder().append(getJournal().getId()).toString();
	
				// Flow drop down
				if (getJournal().getFlow() == null
						|| getJournal().getFlow().equals("None")) {
					flow.setVisibility(View.VISIBLE);
					flow.setText(getString(R.string.none));
					flow.setBackgroundDrawable(null);
					flowIView.setVisibility(View.GONE);
				} else {
					flow.setVisibility(View.GONE);
					flow.setText(getString(R.string.none));
					flowIView.setVisibility(View.VISIBLE);
					if (getJournal().getFlow().equals("Light")) {
						flowIView.setImageResource(flowArr[0]);
					} 
					else if (getJournal().getFlow().equals("Medium")) {
						flowIView.setImageResource(flowArr[1]);
					} 
					else if (getJournal().getFlow().equals("Heavy")) {
						flowIView.setImageResource(flowArr[2]);
					}
				}
	
				// Spotting
				spotting.setChecked(getJournal().isSpotting());
	
				// Amorous
				amorous.setChecked(getJournal().isAmorous());
	
				// Number of Moods or none
				updateNumberOfMoods();
				
				// Number of symptoms or none
				updateNumberOfSymptoms();
	
				// Weight
				weightUnit.setText(getString(R.string.weight) + " (" + determineWeightUnits() + ")" );
				tempUnit.setText(getString(R.string.body_temp) + " (" + determineTempUnits() + ")" );
				// A stored weight or temperature of zero or less is shown as an empty field.
				if (getJournal().getWeight() > 0) {
					weight.setText(new StringBuilder().append(getJournal().getWeight()).toString());
				} else {
					weight.setText("");
				}
	
				// Temp
				if (getJournal().getBbt() > 0) {
					temp.setText(new StringBuilder().append(getJournal().getBbt()).toString());
				} else {
					temp.setText("");
				}
	
				// Notes
				updateNotesFields();
			}
			
			TextView dayTV = (TextView) findViewById(R.id.day);
			dayTV.setText(DateUtils.longDateString(getJournal().getJournalDate()));
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch(SQLiteException se) {
			se.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		isLoading = false;
	}

	/**
	 * Builds but does not show the dialog; every caller calls show itself. For DIALOG_DATA_ENTRY,
	 * which is the field key "notes", "weight" or "bbt", and tv must be non-null. For DIALOG_PREG,
	 * which is the picked flow index as a string. DIALOG_PREG and DIALOG_ADD_FLOW are called with
	 * a null tv, which they do not touch.
	 */
	public Dialog oncreateDialog(int id, String hint, final String which, final TextView tv, final String dbText, final String units) {
		Dialog dialog;
		switch (id) {			
			// Weight, temperature and notes entry dialog
					case DIALOG_DATA_ENTRY:
						LayoutInflater factory = LayoutInflater.from(this);
						final View dataEntryView = factory.inflate(R.layout.weight_temp, null);
						final Dialog dataEntryDialog = new Dialog(this);
						dataEntryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dataEntryDialog.setContentView(dataEntryView);
		
						// Weight and temp fill out pop up depending on button pressed
						final EditText editText = (EditText) dataEntryView
								.findViewById(R.id.text_edit);
						editText.setHint(hint);
						editText.setNextFocusDownId(R.id.ok_btn);
		
						// Prefill the text box with the current value, if any
						String previousData = tv.getText().toString().trim();
						
						if (previousData != null && !previousData.equals("")) {
							editText.setText(previousData);
						}
		
						// Notes get a multi-line field, weight and temp a short decimal one
						if (which.equals("notes")) {
							editText.setSingleLine(false);
							editText.setMaxHeight(150);
							editText.setMaxLines(5);
						} 
						else {
							// Weight and temperature take at most 6 characters on a decimal
							// keypad, for example "98.6" or "145.25". Stored zeros, which setData
							// shows as empty, are cleared as well.
							int maxLength = 6;
							InputFilter[] fArray = new InputFilter[1];  
							fArray[0] = new InputFilter.LengthFilter(maxLength);  
							editText.setFilters(fArray);
							editText.setSingleLine(true);
							editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
							// If 0.0 exists in db, fill text box with nothing rather than "0.0"
							if ( previousData==null || previousData.equals("0") || previousData.equals("00") || previousData.equals("0.0") )
								editText.setText("");
						}
		
						// Button functions; "Done" posts the changes to the database otherwise does nothing.
						Button okBtn = (Button) dataEntryView.findViewById(R.id.ok_btn);
						Button cancelBtn = (Button) dataEntryView
								.findViewById(R.id.cancel_btn);
						
						okBtn.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								// For weight and temperature, a negative number closes the dialog
								// without saving. Text that does not parse is caught and printed
								// and the code goes on. The field branch below then fails to parse
								// it as well, so the stored value stays as it was, while the units
								// are still set and the journal saved.
								String str = editText.getText().toString().trim();
								
								if (!which.equals("notes")) {
									try {
										// For weight and temp, a non-negative number is shown; zero or
										// an empty entry clears the field, and a negative one is not
										// taken
										if ( str.length()==0 || Float.parseFloat(str) >= 0 ) {
											// "0" and "0.0" clear the display and set str to
											// empty, so the branch below stores 0.0f; any other
											// non-negative number is shown as typed.
											if ( str != null  
													&& str.length() != 0 
													&& !str.equals("0") 
													&& !str.equals("0.0") ) {
												tv.setText(str);
											}
											else {
												tv.setText("");
												str = "";
											}
										}
										else {
											dataEntryDialog.dismiss();
											return;
										}
									} 
									catch (NumberFormatException e) {
										e.printStackTrace();
									} 
									catch (Exception e) {
										e.printStackTrace();
									}
								}
								// The final else branch handles every key other than notes and
								// weight, which callers use only for "bbt".
								if ( which.equals("notes") ) {
									getJournal().setNotes(str);
									updateNotesFields();
								}
								else if ( which.equals("weight") ) {
									try {
										if ( str != null  
												&& str.length() != 0 
												&& !str.equals("0") 
												&& !str.equals("0.0") ) {
											getJournal().setWeight(Float.parseFloat(str));
										}
										else {
											getJournal().setWeight(0.0f);
										}
									}
									catch(Exception e) {
										
									}
								}
								else {
									try {
										if ( str != null  
												&& str.length() != 0 
												&& !str.equals("0") 
												&& !str.equals("0.0") ) {
											getJournal().setBbt(Float.parseFloat(str));
										}
										else {
											getJournal().setBbt(0.0f);
										}
									}
									catch (Exception e) {

									}
								}
							// Units are those worked out when the dialog was built, so saving a
							// value also records the units it was entered in.
							if (which.equals("weight")) {
								getJournal().setWeightUnits(units);
							} else if (which.equals("bbt")) {
								getJournal().setBbtUnits(units);
							}
							// Saved on every press of OK but one with a negative value, including when
							// nothing was changed.
							PinkPadDB.insertOrUpdateJournal(getApplicationContext(), journal);
							dataEntryDialog.dismiss();
						}
						});
		
						// If a user changes his mind. 
						cancelBtn.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								dataEntryDialog.dismiss();
							}
						});
						dialog = dataEntryDialog;
						break;
						
			// Yes clears the pregnant flag and due date in preferences row "1" and then saves the
			// flow; No saves the flow only. Cancelling with back runs neither handler, so nothing
			// is saved.
			case DIALOG_PREG:
				// Turn off pregnancy, then save the flow
				DialogInterface.OnClickListener clickYes = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichOne) {
						ContentValues pregContentValues = new ContentValues();
						pregContentValues.put("pregnant", 0);
						pregContentValues.put("dueDate", 0);
						PinkPadDB.updatePreferencesData(getApplicationContext(), pregContentValues, "1");
						saveAndUpdateFlow(Integer.parseInt(which));
					}
				};
				
				DialogInterface.OnClickListener clickNo = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichOne) {
						// User declined to switch off pregnancy
						saveAndUpdateFlow(Integer.parseInt(which));
					}
				};
					
				String messageText = getString(R.string.turn_off_pregnancy_detail);
				
				dialog = new AlertDialog
					.Builder(this)
					.setTitle(getString(R.string.turn_off_pregnancy))
					.setMessage(messageText)
					.setCancelable(true)
					.setPositiveButton(getString(R.string.yes), clickYes)
					.setNegativeButton(getString(R.string.no), clickNo)
					.create();
				break;
			// Yes sets the Medium flow on each of the preJournalSavePeriodLength minus one days
			// after journalDate, creating any day that is missing and overwriting any flow already
			// there. With a length of 5, days +1 through +4 are written. Periods, notifications
			// and the widget are then refreshed again.
			case DIALOG_ADD_FLOW:
				// Mark the following days of the period with medium flow
				DialogInterface.OnClickListener clickYesAddFlow = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Date nextDate;
						nextDate = journalDate;
						for (int i = 0; i < preJournalSavePeriodLength - 1; i++) {
							nextDate = DateUtils.addToDate(nextDate, 1);
							
							// Look up the journal
							Journal nextDayJournal = PinkPadDB.loadJournalForDate(nextDate);
							if (nextDayJournal == null) {
								nextDayJournal = new Journal();
								nextDayJournal.setJournalDate(nextDate);
							}
							nextDayJournal.setFlow("Medium");
							PinkPadDB.insertOrUpdateJournal(getApplicationContext(), nextDayJournal);
						}
						GlobalConfig.shouldRecreatePeriodCalendar = true;
						PinkPadDB.recalculatePeriods();
						NotificationUtils.rescheduleAllNotifications(DayViewActivity.this);	
						ViewUtils.sendUpdateWidgetBroadcast(DayViewActivity.this);
					}
				};
				
				dialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.add_flow))
					.setMessage(getString(R.string.add_flow_detail, preJournalSavePeriodLength - 1))
					.setCancelable(true)
					.setPositiveButton(getString(R.string.yes), clickYesAddFlow)
					.setNegativeButton(getString(R.string.no), null)
					.create();
				break;
		default:
			dialog = null;
		}

		return dialog;
	}
	
	/**
	 * Framework callback for showDialog(id). Each id is recorded so that setData can remove it,
	 * and the request goes to the fertility dialog, then the symptoms dialog, whichever exists.
	 * The method returns null when neither builds the dialog.
	 */
	protected Dialog onCreateDialog(int id) {
		// Try to delegate to sub-items
		Dialog dialog;
		dayDialogIds.add(id);
		if (fertilityDialog != null) {
			dialog = fertilityDialog.onCreateDialog(id);
			if (dialog != null) {
				return dialog;
			}
		}
		
		if (symptomsDialog != null) {
			dialog = symptomsDialog.onCreateDialog(id);
			if (dialog != null) {
				return dialog;
			}			
		}
		
		return null;
	}
	
	
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * flowAsInt is the picker index 0 to 3. The views change first, then the journal is saved,
	 * then the first-day check runs against the neighbouring days only. Any other value hides the
	 * text, shows the image view without setting an image, and stores "None".
	 */
	protected void saveAndUpdateFlow(int flowAsInt) {
		// Show/hide the text vs graphic
		if (flowAsInt != 0) {
			flow.setVisibility(View.GONE);
			flowIView.setVisibility(View.VISIBLE);
			// For example, 2 (Medium) gives index 1, the medium_flow image.
			int flowViewIndex = flowAsInt - 1;
			if (flowArr != null) {
				if ( flowViewIndex >= 0 && flowViewIndex < flowArr.length) {
					flowIView.setImageResource(flowArr[flowViewIndex]);
				}
			}
		}
		else {
			flow.setVisibility(View.VISIBLE);
			flow.setText("None");
			flowIView.setVisibility(View.GONE);
		}
		
		// Generate string from int
		String flow;
		switch (flowAsInt) {
			case 0:
				flow = "None";
				break;
			case 1:
				flow = "Light";
				break;
			case 2:
				flow = "Medium";
				break;
			case 3:
				flow = "Heavy";
				break;
			default:
				flow = "None";
		}
		
		// Set it in the journal
		getJournal().setFlow(flow);

		// Write the journal out to the database
		PinkPadDB.insertOrUpdateJournal(getApplicationContext(), journal);
	
		// Check if first day of period
		if (flowAsInt != 0 && isFirstDayOfPeriod(flowAsInt)) {
			// Offer to fill in the remaining days of the period
			preJournalSavePeriodLength = PeriodUtils.getPeriodLength(getApplicationContext());
			// A length of 1 leaves no following days to fill. The dialog is shown without waiting
			// for an answer, so the recalculation below runs now, and the Yes handler runs it
			// again after filling the days.
			if (preJournalSavePeriodLength > 1) {
				Dialog addFlowDialog = oncreateDialog(DIALOG_ADD_FLOW, "", String.valueOf(flowAsInt), null, "", "");
				addFlowDialog.show();
			}
		}

		// Indicate that the calendar needs to be re-computed as it could now have changed
		PinkPadDB.recalculatePeriods();

		// Finally rebroadcast the message to the widget to reload the calendar
		ViewUtils.sendUpdateWidgetBroadcast(this);
		
		// Also notification schedule must be recomputed 
		NotificationUtils.rescheduleAllNotifications(this);
	}
	
	/**
	 * Reads the field journalDate, not an argument. Returns true when neither the day before nor
	 * the day after has a flow other than "None". For example, flow only on the following day
	 * makes this day not a first day.
	 */
	protected boolean isFirstDayOfPeriod(int whichFlow) {
		Date dayBefore = DateUtils.subtractFromDate(journalDate, 1);
		Date dayAfter = DateUtils.addToDate(journalDate, 1);

		// Look up the days before and after
		Journal journalBefore = PinkPadDB.loadJournalForDate(dayBefore);
		Journal journalAfter = PinkPadDB.loadJournalForDate(dayAfter);

		// First day if neither neighbouring day has any flow
		return (journalBefore == null || journalBefore.getFlow() == null || journalBefore.getFlow().equals("None"))
			&&	(journalAfter == null || journalAfter.getFlow() == null || journalAfter.getFlow().equals("None"));
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Uses the journal's own units, lowercased, when a weight is stored and those units are
	 * non-empty; otherwise it uses the preference units, lowercased.
	 */
	private String determineWeightUnits() {
		String journalUnits;
		if (journal == null || getJournal().getWeight() == 0) {
			journalUnits = null;
		}
		else {
			journalUnits = getJournal().getWeightUnits().toLowerCase();
		}

		Preferences preferences = PinkPadDB.getPreferences(getApplicationContext());
		
		if (journalUnits == null || journalUnits.length() == 0) {
			journalUnits = preferences.getWeightUnits().toLowerCase();
		}
		
		return journalUnits;
	}

	/**
	 * Same choice as for weight, except that no case is changed on either source.
	 */
	private String determineTempUnits() {
		String journalUnits;		

		if (journal == null  || getJournal().getBbt() == 0) {
			journalUnits = null;
		}
		else {
			journalUnits = getJournal().getBbtUnits();	
		}

		Preferences preferences = PinkPadDB.getPreferences(getApplicationContext());
		
		if (journalUnits == null || journalUnits.length() == 0) {
			journalUnits = preferences.getTempUnits();
		}
		
		return journalUnits;
	}
	
	/**
	 * 1 uses the singular string, a count above 1 the formatted plural, and 0 or less shows none.
	 */
	public void updateNumberOfSymptoms() {
		if (getJournal().getNumSymptoms() > 0) {
			// Some symptoms exist
			if (getJournal().getNumSymptoms() == 1) {
				symptoms.setText(getString(R.string.one_symptom));
			}
			else {
				symptoms.setText(getString(R.string.num_symptoms, getJournal().getNumSymptoms()));
			}
		}
		else {
			// None
			symptoms.setText(getString(R.string.none));
		}
	}
	
	/**
	 * One mood shows its emoticon image; a resource id of 0 or less leaves the previous image.
	 * More than one mood shows a count instead.
	 */
	public void updateNumberOfMoods() {
		if (getJournal().getNumMoods() == 1) {
			// Single mood, display smiley
			mood.setVisibility(View.GONE);
			moodView.setVisibility(View.VISIBLE);
			int imageResourceId = EmoticonDialog.getResourceForMood(getJournal().getMood());
			if (imageResourceId > 0) {
				moodView.setImageResource(imageResourceId);
			}
		}
		else if (getJournal().getNumMoods() > 1) {
			// Multiple moods
			mood.setVisibility(View.VISIBLE);
			moodView.setVisibility(View.GONE);
			mood.setText(getString(R.string.num_moods, getJournal().getNumMoods()));
		}
		else {
			// None			
			moodView.setImageBitmap(null);
			moodView.setVisibility(View.GONE);
			mood.setVisibility(View.VISIBLE);
			mood.setText(getString(R.string.none));
		}
	}
	
	/**
	 * Notes that are null or empty hide the notes text.
	 */
	protected void updateNotesFields() {
		if (getJournal().getNotes() != null && getJournal().getNotes().length() > 0) {
			notes_details.setVisibility(View.VISIBLE);
			notes_details.setText(getJournal().getNotes());
		}
		else {
			notes_details.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same one-time retry after a garbage collection as onCreate; a second failure propagates.
	 */
	protected void setContentViewWithGCRetry(int contentView) {
		try {
			setContentView(contentView);
        }
        catch (Throwable t) {
        	// Retry once after a GC, e.g. after running out of memory
	        System.gc();
	        System.runFinalization();
	        System.gc();
	        setContentView(contentView);
        }
	}
}
