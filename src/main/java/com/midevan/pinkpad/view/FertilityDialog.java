/*
 * Shows one day's fertility readings from the journal held by the hosting day view, and writes
 * each change straight back to the database. onCreate binds the checkbox and the value rows, then
 * loadJournalValues fills them from that shared Journal. Tapping a row asks the activity to show a
 * numbered picker, and onCreateDialog builds the list picker for that number. Each pick or
 * checkbox change sets a field on the Journal and saves it through saveJournal; after a pick, the
 * row texts are also reloaded. The isLoading flag keeps a refresh from being taken for a user
 * change.
 */
package com.midevan.pinkpad.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.activity.DayViewActivity;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.Journal;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.util.AnalyticsUtils;
import com.midevan.pinkpad.util.AudioUtils;

import java.util.Date;
import java.util.HashMap;

public class FertilityDialog extends Dialog {
    /**
     * Picker ids are passed to activity.showDialog, and onCreateDialog switches on the same
     * values, so each row and its picker must share one constant.
     */
    private static final int DIALOG_CERVICAL_MUCUS = 101;
    private static final int DIALOG_POSITION = 102;
    private static final int DIALOG_FIRMNESS = 103;
    private static final int DIALOG_OPENING = 104;
    private static final int DIALOG_OVULATION_KIT = 105;
    private static final int DIALOG_FERTILITY_KIT = 106;
    private static final int DIALOG_FERNING = 107;

    /**
     * The host activity. It is the parent for every picker, the source of string resources, and
     * the supplier of the application context used for saving.
     */
    Activity activity;
    /**
     * True only while loadJournalValues runs. Calling setChecked on the checkbox fires its
     * listener, and this flag stops that listener from saving and from setting the calendar flag
     * during a refresh.
     */
    boolean isLoading;

    // Properties
    Journal journal;
    /**
     * Built in onCreate from journalDateAsLong and not read anywhere else in this class.
     */
    Date journalDate;
    /**
     * Epoch milliseconds, as received by the constructor.
     */
    long journalDateAsLong;

    // Views
    CheckBox ovulatedTodayButton;
    TextView cervicalMucusTextView;
    TextView positionTextView;
    TextView firmnessTextView;
    TextView openingTextView;
    TextView ovulationKitTextView;
    TextView fertilityKitTextView;
    TextView ferningTextView;

    /**
     * Only stores its arguments; the views and the journal are looked up later, in onCreate.
     */
    public FertilityDialog(Activity activity, long journalDate) {
        super(activity);
        this.activity = activity;
        this.journalDateAsLong = journalDate;
    }

    /**
     * Binds the layout and then fills it. loadJournalValues must run last, after every view field
     * is assigned, or it would call setChecked and setText on null fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this order
        // cannot be swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fertility);

        // The day view's journal, so that both save the same row.
        journalDate = new Date(journalDateAsLong);
        // The cast requires the host to be a DayViewActivity; any other Activity throws
        // ClassCastException here.
        journal = ((DayViewActivity) activity).getJournal();

        // Views
        ovulatedTodayButton = (CheckBox) findViewById(R.id.ovulated_today_checkbox);
        cervicalMucusTextView = (TextView) findViewById(R.id.cervical_mucus_value);
        positionTextView = (TextView) findViewById(R.id.position_value);
        firmnessTextView = (TextView) findViewById(R.id.firmness_value);
        openingTextView = (TextView) findViewById(R.id.opening_value);
        ovulationKitTextView = (TextView) findViewById(R.id.ovulation_kit_value);
        fertilityKitTextView = (TextView) findViewById(R.id.fertility_kit_value);
        ferningTextView = (TextView) findViewById(R.id.ferning_value);

        // Handlers
        ovulatedTodayButton.setButtonDrawable(GlobalConfig.checkDrawable);
        ovulatedTodayButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Value", "Ovulated");
                AnalyticsUtils.logEvent("Calendar: Day Row Pressed" , params);
                // While loadJournalValues sets the box, sound, save and calendar flag are all
                // skipped; the analytics event above is logged in both cases.
                if (!isLoading) {
                    AudioUtils.playCheckboxPressedAudio();
                    journal.setOvulated(isChecked);
                    saveJournal();
                    // Sets the same shared flag that the ovulation kit picker sets after saving.
                    GlobalConfig.shouldRecreatePeriodCalendar = true;
                }
            }
        });

        RelativeLayout cervicalMucusLayout = (RelativeLayout) findViewById(R.id.cervicalMucusLayout);
        cervicalMucusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id goes to the host activity's showDialog. The picker listeners built in
                // onCreateDialog then update this dialog's journal and rows.
                activity.showDialog(DIALOG_CERVICAL_MUCUS);
            }
        });

        RelativeLayout positionLayout = (RelativeLayout) findViewById(R.id.positionLayout);
        positionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showDialog(DIALOG_POSITION);
            }
        });

        RelativeLayout firmnessLayout = (RelativeLayout) findViewById(R.id.firmnessLayout);
        firmnessLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showDialog(DIALOG_FIRMNESS);
            }
        });

        RelativeLayout openingLayout = (RelativeLayout) findViewById(R.id.openingLayout);
        openingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showDialog(DIALOG_OPENING);
            }
        });

        RelativeLayout ovulationKitLayout = (RelativeLayout) findViewById(R.id.ovulationKitLayout);
        ovulationKitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showDialog(DIALOG_OVULATION_KIT);
            }
        });

        RelativeLayout fertilityKitLayout = (RelativeLayout) findViewById(R.id.fertilityKitLayout);
        fertilityKitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showDialog(DIALOG_FERTILITY_KIT);
            }
        });

        RelativeLayout ferningLayout = (RelativeLayout) findViewById(R.id.ferningLayout);
        ferningLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showDialog(DIALOG_FERNING);
            }
        });

        Button doneButton = (Button)findViewById(R.id.ok_btn);
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Nothing is saved on close, because every change was already written when it was
                // made.
                dismiss();
            }
        });

        loadJournalValues();
    }

    /**
     * Builds the list picker for one of the seven ids and returns null for any other id. Each
     * list's item index is stored unchanged as the field value, so the label order is the stored
     * encoding. For example, picking the fourth mucus item, creamy, stores 3, and index 0 is none
     * in every list but ferning. Reordering the labels therefore changes which number each label
     * stores.
     */
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch(id) {
            case DIALOG_CERVICAL_MUCUS:
                AlertDialog.Builder cervicalMucusBuilder = new AlertDialog.Builder(activity);
                dialog = cervicalMucusBuilder
                        .setTitle(activity.getString(R.string.cervical_mucus))
                        .setItems(new String[] {
                                    activity.getString(R.string.none),
                                    activity.getString(R.string.dry),
                                    activity.getString(R.string.sticky),
                                    activity.getString(R.string.creamy),
                                    activity.getString(R.string.watery),
                                    activity.getString(R.string.egg_white)
                                  }, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Saves first and then reloads, so the row text
                                                // shows the value just stored. Every picker below
                                                // follows the same order.
                                                journal.setCervicalMucus(which);
                                                saveJournal();
                                                loadJournalValues();
                                            }
                                         }
                                  )
                        .create();
                break;
            case DIALOG_POSITION:
                AlertDialog.Builder positionBuilder = new AlertDialog.Builder(activity);
                dialog = positionBuilder
                        .setTitle(activity.getString(R.string.position))
                        .setItems(new String[] {
                                activity.getString(R.string.none),
                                activity.getString(R.string.low),
                                activity.getString(R.string.medium),
                                activity.getString(R.string.high)
                        }, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Low stores 1, medium 2 and high 3.
                                        journal.setCervicalPosition(which);
                                        saveJournal();
                                        loadJournalValues();
                                    }
                                }
                        )
                        .create();
                break;
            case DIALOG_FIRMNESS:
                AlertDialog.Builder firmnessBuilder = new AlertDialog.Builder(activity);
                dialog = firmnessBuilder
                        .setTitle(activity.getString(R.string.firmness))
                        .setItems(new String[] {
                                activity.getString(R.string.none),
                                activity.getString(R.string.firm),
                                activity.getString(R.string.medium),
                                activity.getString(R.string.soft)
                        }, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Firm stores 1, medium 2 and soft 3.
                                        journal.setCervicalFirmness(which);
                                        saveJournal();
                                        loadJournalValues();
                                    }
                                }
                        )
                        .create();
                break;
            case DIALOG_OPENING:
                AlertDialog.Builder openingBuilder = new AlertDialog.Builder(activity);
                dialog = openingBuilder
                        .setTitle(activity.getString(R.string.opening))
                        .setItems(new String[] {
                                activity.getString(R.string.none),
                                activity.getString(R.string.closed),
                                activity.getString(R.string.medium),
                                activity.getString(R.string.open)
                        }, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Closed stores 1, medium 2 and open 3.
                                        journal.setCervicalOpening(which);
                                        saveJournal();
                                        loadJournalValues();
                                    }
                                }
                        )
                        .create();
                break;
            case DIALOG_OVULATION_KIT:
                AlertDialog.Builder ovulationKitBuilder = new AlertDialog.Builder(activity);
                dialog = ovulationKitBuilder
                        .setTitle(activity.getString(R.string.ovulation_kit))
                        .setItems(new String[] {
                                activity.getString(R.string.none),
                                activity.getString(R.string.negative),
                                activity.getString(R.string.positive)
                        }, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        journal.setOvulationKit(which);
                                        saveJournal();
                                        // Of the seven pickers, only this one also sets
                                        // shouldRecreatePeriodCalendar, matching the ovulated
                                        // checkbox. Negative stores 1 and positive 2.
                                        GlobalConfig.shouldRecreatePeriodCalendar = true;
                                        loadJournalValues();
                                    }
                                }
                        )
                        .create();
                break;
            case DIALOG_FERTILITY_KIT:
                AlertDialog.Builder fertilityKitBuilder = new AlertDialog.Builder(activity);
                dialog = fertilityKitBuilder
                        .setTitle(activity.getString(R.string.fertility_kit))
                        .setItems(new String[] {
                                activity.getString(R.string.none),
                                activity.getString(R.string.low),
                                activity.getString(R.string.high),
                                activity.getString(R.string.peak)
                        }, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Low stores 1, high 2 and peak 3.
                                        journal.setFertilityKit(which);
                                        saveJournal();
                                        loadJournalValues();
                                    }
                                }
                        )
                        .create();
                break;
            case DIALOG_FERNING:
                AlertDialog.Builder ferningBuilder = new AlertDialog.Builder(activity);
                dialog = ferningBuilder
                        .setTitle(activity.getString(R.string.ferning))
                        .setItems(new String[] {
                                "--",
                                activity.getString(R.string.none),
                                activity.getString(R.string.partial),
                                activity.getString(R.string.full)
                        }, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        journal.setFerning(which);
                                        saveJournal();
                                        loadJournalValues();
                                    }
                                }
                        )
                        .create();
                break;
            default:
                break;
        }

        // Null for any id not matched by a case above.
        return dialog;
    }

    /*
     * Handles populating the UI with data from the Journal object
     */
    protected void loadJournalValues() {
        // A null journal leaves every row as the layout defined it, and isLoading stays false.
        if (journal != null) {
            isLoading = true;
            ovulatedTodayButton.setChecked(journal.isOvulated());
            // Row texts come from the Journal's string getters, not from the label arrays in
            // onCreateDialog.
            cervicalMucusTextView.setText(journal.getCervicalMucusString(activity));
            positionTextView.setText(journal.getCervicalPositionString(activity));
            firmnessTextView.setText(journal.getCervicalFirmnessString(activity));
            openingTextView.setText(journal.getCervicalOpeningString(activity));
            ovulationKitTextView.setText(journal.getOvulationKitString(activity));
            fertilityKitTextView.setText(journal.getFertilityKitString(activity));
            ferningTextView.setText(journal.getFerningString(activity));
            // Cleared after the last setter, so later taps on the checkbox save again.
            isLoading = false;
        }
    }

    protected void saveJournal() {
        // Inserts or updates the Journal's row on each call. It is called after every single
        // change rather than once on close.
        PinkPadDB.insertOrUpdateJournal(activity.getApplicationContext(), journal);
    }

}
