/*
 * Shows a profile screen with three text bubbles and a profile photo, and lets the user replace or
 * reset that photo. onCreate picks a layout, reads preferences and fills the bubbles from either
 * pregnancy data or period and fertility predictions. It then loads the stored photo from a
 * pinkpad folder on external storage, makes a tap on the photo open a three-option dialog, and
 * shows one-time startup popups. Camera and gallery results come back through onActivityResult,
 * which copies the image to profile-original.png, writes a thumbnail sized to the image view to
 * profile.png and displays it through updateProfilePhoto. Whenever a photo replaces the
 * placeholder, the layout's background is saved in a field so the reset option can restore it, and
 * onDestroy releases that drawable and the last thumbnail; many steps catch Throwable, force a
 * garbage collection and retry once before logging or showing an out-of-memory alert.
 */
package com.midevan.pinkpad.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.Period;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.model.Preferences;
import com.midevan.pinkpad.model.PregnancySummary;
import com.midevan.pinkpad.util.BackupUtils;
import com.midevan.pinkpad.util.BitmapUtils;
import com.midevan.pinkpad.util.DateUtils;
import com.midevan.pinkpad.util.PeriodUtils;
import com.midevan.pinkpad.util.TermsOfUseUtils;
import com.midevan.pinkpad.util.ViewUtils;
import com.midevan.pinkpad.view.CustomPopupDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * Profile tab activity: it marks the profile tab active among the notebook tabs that ViewUtils
 * adds, and holds the photo views and bitmap state that the dialog callbacks, onActivityResult and
 * onDestroy all share.
 */
public class ProfileActivity extends BaseActivity {

    /**
     * Log tag for the GlobalConfig logging calls in this class; the reset branch of the photo
     * dialog logs under its own literal tag instead.
     */
    protected static String TAG = "ProfileActivity";
    /**
     * Loaded once in onCreate; setBubbleData fetches its own Preferences for the pregnancy and
     * fertility flags but takes the due date from this field.
     */
    Preferences preferences;
    /**
     * Shows the profile photo; its width and height at the moment a photo is saved decide the
     * thumbnail size.
     */
    ImageView profileImage;
    /**
     * Placeholder text, visible while no photo is shown and set to GONE whenever one is displayed.
     */
    TextView profileTextView;
    /**
     * Background of profile_img_lay, captured just before it is cleared for a photo so the reset
     * option can put the placeholder look back; it stays null if no photo has been shown in this
     * activity instance.
     */
    Drawable profileImageLayoutBackgroundDrawable;

    /**
     * Last thumbnail from a gallery pick or from a camera bitmap returned in the result extras;
     * onDestroy recycles it, so it must not be displayed after that.
     */
    Bitmap thumbnailBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set after super.onCreate but before any layout is inflated, which is what
        // lets the inflated views use it.
        super.onCreate(savedInstanceState);
        setTheme(GlobalConfig.CURRENT_THEME);
        // The title bar has to be removed before the layout is installed, since window features
        // cannot be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Normal-density tablets get the xlarge layout; both layouts need every view id looked up
        // below, because the lookups do not depend on which one was chosen.
        if (ViewUtils.isNormalDensityTablet(this)) {
            setContentViewWithGCRetry(R.layout.profile_xlarge);
        } else {
            setContentViewWithGCRetry(R.layout.profile);
        }
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Adding the tabs may throw, for example an OutOfMemoryError; one retry follows a forced
        // collection, and a second failure propagates out of onCreate.
        try {
            ViewUtils.addNotebookTabs(this, ViewUtils.ACTIVE_TAB_PROFILE);
        } catch (Throwable t) {
            System.gc(); System.runFinalization(); System.gc();
            ViewUtils.addNotebookTabs(this, ViewUtils.ACTIVE_TAB_PROFILE);
        }
        preferences = PinkPadDB.getPreferences(getApplicationContext());

        // bringToFront raises the header above sibling views that overlap it within the same
        // parent.
        TextView headerText = (TextView) findViewById( R.id.title );
        headerText.bringToFront();

        // Load photo
        profileImage = (ImageView) findViewById(R.id.profile_img_view);
        profileTextView = (TextView) findViewById(R.id.profile_text_view);

        // Bubble data
        boolean pregnantMode = preferences.isPregnant();
        if (pregnantMode) {
            setBubbleData(false);
        } else {
            setBubbleData(true);
        }
        // Runs only after profileImage and profileTextView are found, because it shows the photo
        // in one and hides the other.
        loadProfilePhoto();

        // A tap opens a list dialog whose options come from profile_image_options in array order:
        // index 0 takes a camera photo, 1 picks from the gallery, 2 resets to the default.
        profileImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    AlertDialog profileImgDialog = new AlertDialog.Builder(ProfileActivity.this)
                            .setTitle("Profile Image")
                            .setItems(R.array.profile_image_options, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The storage check comes first for every option, so while
                                    // external storage is not ready even the reset option only
                                    // shows the alert.
                                    if(!GlobalConfig.isExternalStorageReady()){
                                    	ViewUtils.showAlert(
								        		ProfileActivity.this,
								        		getString(R.string.cannot_add_photo),
								        		getString(R.string.cannot_add_photo_detail));
									}else if (which == 0) {                             //takes a new photo with the camera
                                        try{
                                            // No output file is passed to the camera intent, so
                                            // the camera app may hand back only a small bitmap in
                                            // the "data" extra; onActivityResult handles both that
                                            // and a returned content URI.
                                            Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                            startActivityForResult(i, GlobalConfig.CAPTURE_IMAGE);
                                        }catch(ActivityNotFoundException ex){
                                            new AlertDialog.Builder(ProfileActivity.this).setTitle(getString(R.string.error)).setMessage(getString(R.string.error_cannot_capture_image)).create().show();
                                        }catch(Exception ex){
                                            new AlertDialog.Builder(ProfileActivity.this).setTitle(getString(R.string.error)).setMessage(getString(R.string.error_cannot_capture_image)).create().show();
                                        }
                                    } else if (which == 1) {                      //picks a photo from the gallery
                                        // The picker's result arrives in onActivityResult under
                                        // SELECT_IMAGE, carrying the chosen image's URI in the
                                        // result intent.
                                        Intent i = new Intent(
                                                Intent.ACTION_PICK,
                                                MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                                        i.setType("image/*");
                                        startActivityForResult(i, GlobalConfig.SELECT_IMAGE);
                                    } else if (which == 2) {                    //reverts profile image to default
                                        // Reset acts only when profile.png exists and leaves
                                        // profile-original.png on storage; the image is cleared,
                                        // the text shown and the saved background restored before
                                        // the file is deleted.
                                        File pinkpadFolder = new File(Environment.getExternalStorageDirectory(), "pinkpad");
                                        File profileImageFile = new File(pinkpadFolder, "profile.png");
                                        if (profileImageFile.isFile()) {
                                            try {
                                                profileImage.setImageDrawable(null);
                                                profileTextView.setVisibility(View.VISIBLE);
                                                findViewById(R.id.profile_img_lay).setBackgroundDrawable(profileImageLayoutBackgroundDrawable);
                                                //Delete photo file
                                                profileImageFile.delete();
                                            } catch (Exception ex) {
                                                Log.e("ProfileActivity Use Default Photo",ex.getMessage());
                                            } catch (Throwable t) {
                                                System.gc(); System.runFinalization(); System.gc();
                                                try {
                                                    profileImage.setImageDrawable(null);
                                                    profileTextView.setVisibility(View.VISIBLE);
                                                    findViewById(R.id.profile_img_lay).setBackgroundDrawable(profileImageLayoutBackgroundDrawable);
                                                    //Delete photo file
                                                    profileImageFile.delete();
                                                } catch (Exception ex1) {
                                                    // DO Nothing
                                                } catch (Throwable t1) {
                                                    // DO Nothing
                                                }
                                            }
                                        }
                                    }
                                }
                            })
                            .create();
                    profileImgDialog.show();
                } catch (Exception e ) {
                    // Exceptions are logged with their stack; other Throwables are logged by
                    // message only and followed by a forced collection, without retrying the
                    // dialog.
                    GlobalConfig.printLoge(TAG, e.getMessage(), e);
                } catch ( Throwable t ) {
                    GlobalConfig.printLoge(TAG, t.getMessage() );
                    System.gc(); System.runFinalization(); System.gc();
                }
            }
        });


        // The startup popups run in this order once the views are ready; the SD card warning and
        // the first-run help each store a shared-preferences flag so they appear only once.
        TermsOfUseUtils.showTermsOfUseIfNeverViewed( this );
        showInstalledOnSDCardWarning();
        showFirstRunStartupMessage();

    }

    @Override
    public void onDestroy() {

        // super.onDestroy runs first; each release below has its own try so a failure in one does
        // not skip the other.
        super.onDestroy();
        try {
            if ( profileImageLayoutBackgroundDrawable != null ) {
                // Clearing the callback drops the drawable's link to the view that last drew it,
                // so keeping the drawable no longer keeps that view alive.
                profileImageLayoutBackgroundDrawable.setCallback( null );
                profileImageLayoutBackgroundDrawable = null;
            }
        } catch ( Exception e ) {

        }

        try {
            if ( thumbnailBitmap != null ) {
                // recycle frees the bitmap's pixel memory; after this the bitmap can no longer be
                // drawn, so the field is cleared too.
                thumbnailBitmap.recycle();
                thumbnailBitmap = null;
            }
        } catch ( Exception e ) {

        }

    }

    /**
     * The flag key is the localized title string itself, so a different translation of that title
     * makes the help popup show again; the flag is committed synchronously before the dialog is
     * shown, so it counts as seen even if the dialog is closed at once.
     */
    protected void showFirstRunStartupMessage() {

        // Nothing is shown when GlobalConfig has no shared preferences yet.
        if ( GlobalConfig.getSharedPreferences( null ) != null ) {
            String profileStartupMessageTitle = getString( R.string.help_profile_startup_message_title );
            boolean alreadyRunTitle = GlobalConfig.getSharedPreferences( null )
                    .getBoolean(profileStartupMessageTitle, false );
            if ( !alreadyRunTitle ) {

                // Save run state
                SharedPreferences.Editor editor = GlobalConfig.getSharedPreferences( null ).edit();
                editor.putBoolean(profileStartupMessageTitle, true );
                editor.commit();

                CustomPopupDialog dialog = new CustomPopupDialog(
                        this,
                        profileStartupMessageTitle,
                        getString(R.string.help_profile_startup_message_filename) );
                dialog.show();

            }
        }

    }

    protected void showInstalledOnSDCardWarning() {

        // Shown only when the app is installed on the SD card; the key is the localized warning
        // title, saved with commit before the popup appears, so the warning shows once.
        boolean isInstalledOnSDCard = BackupUtils.isInstalledOnSdCard( getApplicationContext() );
        if ( isInstalledOnSDCard ) {

            String sdCardWarning = getApplicationContext().getString( R.string.sd_card_warning );
            boolean hasShownSDCardWarning = GlobalConfig.getSharedPreferences( null )
                    .getBoolean( sdCardWarning, false );
            if ( !hasShownSDCardWarning ) {

                // Save run state
                SharedPreferences.Editor editor = GlobalConfig.getSharedPreferences( null ).edit();
                editor.putBoolean( sdCardWarning, true );
                editor.commit();

                // Uses the four-argument form, which takes the warning text directly as its last
                // argument instead of naming a help file.
                CustomPopupDialog dialog = new CustomPopupDialog(
                        this,
                        sdCardWarning,
                        null,
                        getString(R.string.sd_card_warning_message));
                dialog.show();

            }

        }

    }

    protected void showHelp() {

        // Help popup opened from the options menu; it shows the content named by
        // help_profile_filename under the help title.
        CustomPopupDialog dialog = new CustomPopupDialog(
                this,
                getString(R.string.help_profile_title),
                getString(R.string.help_profile_filename));
        dialog.show();

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        boolean supRetVal = super.onCreateOptionsMenu(menu);

        // The help item is added with group, id and order all Menu.NONE, which is 0;
        // onOptionsItemSelected relies on those zeros to recognise it.
        MenuItem helpMenu = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, getString(R.string.help_profile_title));
        helpMenu.setIcon(android.R.drawable.ic_menu_help);

        return supRetVal;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item with group 0 and id 0 opens help, including one a superclass may add;
        // everything else returns false here without calling super.onOptionsItemSelected.
        switch (item.getGroupId()) {
            case 0:
                switch (item.getItemId()) {
                    case 0:
                        showHelp();
                        return true;
                }
        }
        return false;
    }



    /**
     * Sets the bubble data that is displayed on the profile screen
     */
    void setBubbleData(boolean isPeriodData){
        //Get bubble
        TextView bubble1 = (TextView) findViewById(R.id.text_buuble1);
        // The bubble views are looked up on each call, so every layout used must define all three
        // ids.
        TextView bubble2 = (TextView) findViewById(R.id.text_buuble2);
        TextView bubble3 = (TextView) findViewById(R.id.text_buuble3);

        // A separate Preferences is fetched here for the pregnancy and fertility flags; the due
        // date below still comes from the field loaded in onCreate.
        Preferences prefs = PinkPadDB.getPreferences(getApplicationContext());

        //Pregnant mode
        if ( prefs.isPregnant() ) {

            bubble1.setText( getString( R.string.estimated_due_date )
                    + ": " + DateUtils.dateStringAsMonthAndDay( this, preferences.getDueDate() ) );
            PregnancySummary pregSummary = new PregnancySummary( this, preferences.getDueDate() );

            // The day count from PregnancySummary is shown one lower: 0 or 1 give whole weeks
            // only, 2 gives the one-day text, and for example 4 gives the weeks plus 3 days.
            if ( pregSummary.getWeeksPregnantDays() <= 1 ) {
                bubble2.setText( getString( R.string.num_weeks, pregSummary.getWeeksPregnant() ) );
            } else if ( pregSummary.getWeeksPregnantDays() == 2 ) {
                bubble2.setText( getString( R.string.num_weeks_1_day, pregSummary.getWeeksPregnant() ) );
            } else {
                bubble2.setText( getString( R.string.num_weeks_num_days,
                        pregSummary.getWeeksPregnant(), pregSummary.getWeeksPregnantDays() - 1 ) );
            }

            // The third bubble's visibility is not changed in pregnancy mode; only its text is set
            // from the summary.
            bubble3.setText( pregSummary.daysRemainingText() );

        } else {        //Period tracking mode

            // Without enough recorded data all three bubbles fall back to question marks in the
            // last branch of this method.
            if ( PeriodUtils.canCalculateInfo() ) {

                Period lastPeriod = PeriodUtils.getLastPeriod();
                Date today = new Date();
                // Time of day is removed so today compares by date with the last period's start
                // and end; the range check includes both end days.
                today = DateUtils.removeTime(today);


                //If in last period calculate end date
                if ( lastPeriod != null &&
                    ( today.getTime() >= lastPeriod.getStartDate().getTime() ) &&
                        ( today.getTime() <= (lastPeriod.getEndDate().getTime() ) ) ) {

                    // The day index counts the start day as day 1: with a start 3 days before
                    // today and a period length of 5, the index is 4, 1 day remains, and the
                    // estimated end is the start plus 4 days.
                    int periodLength = PeriodUtils.getPeriodLength( getApplicationContext() );
                    int numDaysIntoPeriod = Math.abs(DateUtils.differenceInDaysBetweenDates(
                            lastPeriod.getStartDate(), today)) + 1;
                    int daysRemaining = periodLength - numDaysIntoPeriod;
                    bubble2.setText( getString( R.string.days_left ) + ": " + daysRemaining );
                    Date estPeriodEndDate = DateUtils.addToDate(
                            lastPeriod.getStartDate(), periodLength - 1 );

                    bubble1.setText( getString( R.string.estimated_end_of_period )
                            + ": " + DateUtils.dateStringAsMonthAndDay( this, estPeriodEndDate ) );

                } else {

                    // Not in a period, calculate next period
                    int avgCycleLength = PeriodUtils.getCycleLength(getApplicationContext());

                    //Next period date
                    Date nextPeriod = DateUtils.addToDate(lastPeriod.getStartDate(), avgCycleLength);
                    bubble1.setText( getString( R.string.next_period ) + ": "
                            + DateUtils.dateStringAsMonthAndDay( this, nextPeriod ) );

                    //If late
                    if ( today.getTime() > nextPeriod.getTime() ) {

                        int daysLate = Math.abs(DateUtils.differenceInDaysBetweenDates(nextPeriod, today) );
                        bubble2.setText( getString( R.string.days_late ) + ": " + daysLate );

                    } else {
                        int numDays = Math.abs(DateUtils.differenceInDaysBetweenDates(nextPeriod, today) );
                        bubble2.setText(getString(R.string.days_until_next_period) + ": " + numDays );

                    }

                }

                // Should show fertility?
                if ( prefs.isShowFertility() ) {
                    bubble3.setVisibility( View.VISIBLE );
                    List<java.util.Date> fertileDates = PeriodUtils.getFertileDaysNearDate(
                            getApplicationContext(), today, 1 );
                    if ( fertileDates != null && fertileDates.size() > 0 ) {
                        java.util.Date firstFertileDate = fertileDates.get( 0 );
                        java.util.Date lastFertileDate = fertileDates.get( fertileDates.size() - 1 );
                        bubble3.setText( getString( R.string.fertile_days ) + ": "
                                + DateUtils.dateStringAsMonthAndDay( this, firstFertileDate )
                                + " - " + DateUtils.dateStringAsMonthAndDay(this, lastFertileDate ) );
                    } else {
                        bubble3.setText( getString( R.string.fertile_days ) + ": ?" );
                    }
                } else {
                    bubble3.setVisibility( View.GONE );
                }

            } else {
                bubble1.setText(getString(R.string.next_period)+": ?");
                bubble2.setText( getString( R.string.days_until_next_period ) + ": ?");
                // The fertility bubble follows the same visibility rule as above even when no data
                // is available.
                if ( prefs.isShowFertility() ) {
                    bubble3.setVisibility( View.VISIBLE );
                    bubble3.setText( getString( R.string.fertile_days ) + ": ?" );
                } else {
                    bubble3.setVisibility( View.GONE );
                }
            }

        }

    }





    /**
     * Builds a "dd MMM - dd MMM" string for up to seven fertile days near today, searching a
     * window from the first of last month to the first of next month. Ovulation is placed
     * cycleLength minus lutealPhaseLength days after the last start, stepped back by whole cycles
     * to before the window and then forward through it. Returns null when the period has no start
     * date, and "?" when nothing is found or any exception occurs.
     */
    public String getNextFertileDays(Period lastPeriod, int cycleLength, int lutealPhaseLength) {

        try {
            Date today = new Date();

            // The current instant is read once so the window and the cutoff below use the same
            // moment.
            long sysTime = System.currentTimeMillis();
            today.setTime(sysTime);

            // Month arithmetic relies on GregorianCalendar being lenient: month plus one in
            // December rolls to January of the next year, and month minus one in January rolls
            // back to December; Date.getYear counts years from 1900, hence the additions.
            Date nextMonth = new GregorianCalendar(today.getYear()+1900,today.getMonth()+1, 1, 0,0,0).getTime();
            Date prevMonth = new GregorianCalendar(today.getYear()+1900,today.getMonth()-1, 1, 0,0,0).getTime();

            Date lastPeriodDate = lastPeriod.getStartDate();
            if(lastPeriodDate != null){
                // For example a 28-day cycle with a 14-day luteal phase puts ovulation 14 days
                // after the last start.
                int daysUntilOvulation = cycleLength - lutealPhaseLength;
                Date nextOvulation = new GregorianCalendar(
                        lastPeriodDate.getYear() + 1900,
                        lastPeriodDate.getMonth(),
                        lastPeriodDate.getDate() + daysUntilOvulation,
                        0,0,0).getTime();

                // Steps back one cycle at a time until the ovulation day is at or before the first
                // of last month.
                while (nextOvulation.getTime() > prevMonth.getTime()) {
                    nextOvulation = new GregorianCalendar(nextOvulation.getYear() + 1900, nextOvulation.getMonth(),
                            nextOvulation.getDate() - cycleLength, 0, 0, 0).getTime();
                }

                Hashtable<Long, Integer> fertileDays = new Hashtable<Long, Integer>();
                // Each pass first steps forward one cycle and only then checks the window, so the
                // starting ovulation found above is never marked itself.
                while (nextOvulation.getTime() < nextMonth.getTime()) {
                    nextOvulation = new GregorianCalendar(nextOvulation.getYear() + 1900, nextOvulation.getMonth(),
                            nextOvulation.getDate() + cycleLength, 0, 0, 0).getTime();
                    // For an ovulation day inside the window seven days are marked, each at local
                    // midnight: the five days before it with values 1 to 5, the day itself with 6
                    // and the day after with 7; day-of-month underflow rolls into the previous
                    // month.
                    if (nextOvulation.getTime() >= prevMonth.getTime() && nextOvulation.getTime() <= nextMonth.getTime()) {
                        fertileDays.put(nextOvulation.getTime(), 6);

                        Date fertileDayBefore = new GregorianCalendar(nextOvulation.getYear() + 1900,
                                nextOvulation.getMonth(), nextOvulation.getDate() - 1, 0, 0, 0).getTime();

                        fertileDays.put(fertileDayBefore.getTime(), 5);

                        fertileDayBefore = new GregorianCalendar(fertileDayBefore.getYear() + 1900,
                                fertileDayBefore.getMonth(), fertileDayBefore.getDate() - 1, 0, 0, 0).getTime();

                        fertileDays.put(fertileDayBefore.getTime(), 4);

                        fertileDayBefore = new GregorianCalendar(fertileDayBefore.getYear() + 1900,
                                fertileDayBefore.getMonth(), fertileDayBefore.getDate() - 1, 0, 0, 0).getTime();

                        fertileDays.put(fertileDayBefore.getTime(), 3);

                        fertileDayBefore = new GregorianCalendar(fertileDayBefore.getYear() + 1900,
                                fertileDayBefore.getMonth(), fertileDayBefore.getDate() - 1, 0, 0, 0).getTime();

                        fertileDays.put(fertileDayBefore.getTime(), 2);

                        fertileDays.put(new GregorianCalendar(fertileDayBefore.getYear() + 1900,
                                fertileDayBefore.getMonth(), fertileDayBefore.getDate() - 1, 0, 0, 0).getTime().getTime(), 1);

                        Date fertileDayAfter = new GregorianCalendar(nextOvulation.getYear() + 1900,
                                nextOvulation.getMonth(), nextOvulation.getDate() + 1, 0, 0, 0).getTime();

                        fertileDays.put(fertileDayAfter.getTime(), 7);
                    }
                }


                if(fertileDays.size()>0){

                    // Keys are copied out, zero timestamps dropped, duplicates removed through a
                    // set, and the rest sorted ascending so index 0 is the earliest marked day.
                    Object[] tempArr = fertileDays.keySet().toArray();
                    long[] tempLongArr = new long[tempArr.length];

                    // Reduce unique dates from hashtable
                    for(int i=0;i<tempArr.length;i++){
                        long tempLong = (Long) tempArr[i];
                        tempLongArr[i] = tempLong;
                    }

                    Set<Long> set = new HashSet<Long>();
                    for(int i=0;i<tempLongArr.length;i++){
                        if (tempLongArr[i] != 0) {
                            set.add(tempLongArr[i]);
                        }
                    }

                    long[] fertileDaysArr = new long[set.size()];

                    Object[] uniqueDays = set.toArray();

                    for (int count = 0; count < uniqueDays.length; count++) {
                        long fertileDayMillis = (Long) uniqueDays[count];
                        fertileDaysArr[count] = fertileDayMillis;
                    }

                    //Sorted a-z
                    Arrays.sort(fertileDaysArr);

                    // The cutoff starts at the current instant; when that falls strictly between
                    // the earliest and latest marked day it moves back six days. For example on an
                    // ovulation day, six days back lands one day before the first marked day, so
                    // that window is listed from its start.
                    long dateCutOff = sysTime;

                    // Inside the fertile window: start six days back
                    if (dateCutOff > fertileDaysArr[0] && dateCutOff < fertileDaysArr[fertileDaysArr.length - 1]) {
                        dateCutOff = sysTime - (DateUtils.MILLISECS_PER_DAY * 6);
                    }

                    int fertileDateArrayLength = fertileDaysArr.length;
                    ArrayList<Date> nearbyDatesList = new ArrayList<Date>();
                    int numAdded = 0;
                    for (int i = 0; i < fertileDateArrayLength; i++) {
                        long fertileDate = fertileDaysArr[i];
                        // Takes the first seven marked days at or after the cutoff in ascending
                        // order; when the cutoff lands inside a window the seven can run into the
                        // next window.
                        if (fertileDate >= dateCutOff && numAdded < 7) {
                            Date date = new Date();
                            date.setTime(fertileDate);
                            nearbyDatesList.add(date);
                            numAdded++;
                        }
                    }

                    // If no marked day reaches the cutoff the list is empty, get(0) throws, and
                    // the catch below turns that into "?".
                    String returnStr = DateUtils.getFormattedDate(nearbyDatesList.get(0), 0L, "dd MMM");
                    GlobalConfig.printLogv(TAG, returnStr);
                    returnStr += " - ";
                    GlobalConfig.printLogv(TAG, returnStr);
                    returnStr += DateUtils.getFormattedDate(nearbyDatesList.get(numAdded - 1), 0L, "dd MMM");
                    GlobalConfig.printLogv(TAG, returnStr);
                    return returnStr;
                }else{
                    GlobalConfig.printLogv(TAG, "in else");
                    return "?";
                }
            }else {
                // null rather than "?" when the last period has no start date.
                return null;
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }

        return "?";
    }







    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // When another screen has asked for a refresh, this activity relaunches itself with its
        // own intent and finishes; the result below is still processed in the finishing instance.
        if ( GlobalConfig.REFRESH_PREVIOUS_ACTIVITY ) {

            // The flag is cleared first, so this one refresh request is consumed here.
            GlobalConfig.REFRESH_PREVIOUS_ACTIVITY = false;
            Intent intent = getIntent();
            startActivity( intent );
            finish();

        }

        // Sets the inherited fromWelcome flag from the login result: true only when the result
        // code equals the request code.
        if ( requestCode == GlobalConfig.TO_GLOGIN ) {

            if ( resultCode == GlobalConfig.TO_GLOGIN ) {
                fromWelcome = true;
            } else {
                fromWelcome = false;
            }

        }

        // SELECT_IMAGE is the gallery pick and CAPTURE_IMAGE the camera capture, both started from the
        // profile image dialog. Coming back from them is not a return to the app.
        if (requestCode == GlobalConfig.SELECT_IMAGE || requestCode == GlobalConfig.CAPTURE_IMAGE) {
            fromWelcome = true;
        }
        // Gallery path: the stream is copied and thumbnailed, the thumbnail is kept in the field
        // so onDestroy can recycle it, and then displayed; a null thumbnail makes
        // updateProfilePhoto show the picked URI instead.
        if (requestCode == GlobalConfig.SELECT_IMAGE) {
            if (resultCode == RESULT_OK) {
                try {
                    Uri selectedImage = data.getData();
                    InputStream inputStream = getContentResolver().openInputStream(selectedImage);
                    thumbnailBitmap = savePhotoInputStreamToFileAndCreateThumbnail(inputStream);
                    updateProfilePhoto(thumbnailBitmap, selectedImage);
                } catch (Exception e) {
                    GlobalConfig.printLoge(TAG, e.getMessage(), e);
                } catch ( Throwable t ) {
                    // The save method closes the first attempt's stream, so the retry opens a new
                    // one after the forced collection; a second failure shows the out-of-memory
                    // alert.
                    System.gc();
                    System.runFinalization(); System.gc();
                    try {
                        Uri selectedImage = data.getData();
                        InputStream inputStream = getContentResolver().openInputStream(selectedImage);
                        thumbnailBitmap = savePhotoInputStreamToFileAndCreateThumbnail(inputStream);
                        updateProfilePhoto(thumbnailBitmap, selectedImage);
                    } catch ( Throwable t2 ) {
                        GlobalConfig.printLoge(TAG, t2.getMessage());
                        ViewUtils.showOutOfMemoryWhileLoadingProfilePhoto(this);
                    }
                }
            }


        } else if (requestCode == GlobalConfig.CAPTURE_IMAGE) {//photo taken with the camera
            // Camera path: a returned content URI goes through the same stream copy as the
            // gallery, otherwise the bitmap in the "data" extra is saved and scaled. A null result
            // intent or null extras end in the NullPointerException handler, which only logs.
            if (resultCode == RESULT_OK) {

                try {
                    Uri capturedPhoto = Uri.parse("");
                capturedPhoto = data.getData();
                 if ( capturedPhoto != null ) {
                     InputStream inputStream = getContentResolver().openInputStream(capturedPhoto);
                     // This thumbnail is held in a local variable, not in the field that onDestroy
                     // recycles.
                     Bitmap thumbnailBitmap = savePhotoInputStreamToFileAndCreateThumbnail(inputStream);
                     updateProfilePhoto(thumbnailBitmap, capturedPhoto);

                 } else {
                     // Extract the profile photo
                     Bitmap originalBitmap = (Bitmap) data.getExtras().getParcelable("data");
                     // The save method already assigns the field itself, and its return value is
                     // stored there again here.
                     thumbnailBitmap = saveOriginalBitmapToFileAndCreateThumbnail(originalBitmap); //save the original and create a thumbnail
                     // capturedPhoto is null on this branch, so the URI fallback in
                     // updateProfilePhoto has nothing to show if the thumbnail is null as well.
                     updateProfilePhoto(thumbnailBitmap, capturedPhoto);
                 }
                } catch ( NullPointerException npe ) {
                    GlobalConfig.printLoge(TAG, npe.getMessage(), npe);
                } catch (Exception e) {
                    GlobalConfig.printLoge(TAG, e.getMessage(), e);
                } catch (Throwable t) {
                    // The Throwable retry repeats the same steps without forcing a collection
                    // first, and on a second failure logs the first failure's message before the
                    // alert.
                    try {
                        Uri capturedPhoto = Uri.parse("");
                        capturedPhoto = data.getData();
                        if ( capturedPhoto != null ) {
                            InputStream inputStream = getContentResolver().openInputStream(capturedPhoto);
                            Bitmap thumbnailBitmap = savePhotoInputStreamToFileAndCreateThumbnail(inputStream);
                            updateProfilePhoto(thumbnailBitmap, capturedPhoto);
                        } else {
                            // Extract the profile photo
                            Bitmap originalBitmap = (Bitmap) data.getExtras().getParcelable("data");
                            thumbnailBitmap = saveOriginalBitmapToFileAndCreateThumbnail(originalBitmap); //save the original and create a thumbnail
                            updateProfilePhoto(thumbnailBitmap, capturedPhoto);
                        }
                    } catch ( Throwable t2 ) {
                        GlobalConfig.printLoge(TAG, t.getMessage());
                        ViewUtils.showOutOfMemoryWhileLoadingProfilePhoto(this);
                    }
                }
            }
        }
    }

    /**
     * Loads the saved photo at screen start. profile.png is tried twice, the second time after a
     * forced collection; if both fail, profile-original.png is tried once, and the out-of-memory
     * alert appears only when that file is missing or also fails. Exceptions outside these
     * attempts are logged and the placeholder stays.
     */
    protected void loadProfilePhoto() {
        try {
            File pinkpadFolder = new File(
                    Environment.getExternalStorageDirectory(), "pinkpad");
            File profileImageFile = new File(pinkpadFolder, "profile.png");
            if (profileImageFile.exists() && profileImageFile.isFile()) {
                try {
                    profileImage.setImageURI(Uri
                            .parse(profileImageFile.getPath()));
                    profileTextView.setVisibility(View.GONE);
                    // The background is read before it is cleared so the reset option can restore
                    // it; reading it after clearing would give null.
                    profileImageLayoutBackgroundDrawable = findViewById(R.id.profile_img_lay).getBackground();
                    findViewById(R.id.profile_img_lay).setBackgroundDrawable(null);
                } catch ( Throwable t ) {
                    try {
                        System.gc(); System.runFinalization(); System.gc();
                        profileImage.setImageURI(Uri
                                .parse(profileImageFile.getPath()));
                        profileTextView.setVisibility(View.GONE);
                        profileImageLayoutBackgroundDrawable = findViewById(R.id.profile_img_lay).getBackground();
                        findViewById(R.id.profile_img_lay).setBackgroundDrawable(null);
                    } catch ( Throwable t2 ) {

                        GlobalConfig.printLoge( TAG, t.getMessage() );
                        // Fall back to the original photo
                        boolean isOutOfMemory = true;
                        // profile-original.png holds the copy saved before scaling, so this
                        // fallback loads a larger image than the thumbnail that just failed.
                        File profileOriginalImageFile = new File(pinkpadFolder, "profile-original.png");
                        if (profileOriginalImageFile.exists() && profileOriginalImageFile.isFile()) {
                            try {
                                profileImage.setImageURI(Uri.parse(profileOriginalImageFile.getPath()));
                                profileTextView.setVisibility(View.GONE);
                                profileImageLayoutBackgroundDrawable = findViewById(R.id.profile_img_lay).getBackground();
                                findViewById(R.id.profile_img_lay).setBackgroundDrawable(null);
                                isOutOfMemory = false;
                            } catch ( Exception ex ) {
                                GlobalConfig.printLoge( TAG, ex.getMessage(), ex );
                            } catch ( Throwable t3 ) {
                                GlobalConfig.printLoge( TAG, t3.getMessage() );
                            }

                        }
                        if ( isOutOfMemory ) {
                            ViewUtils.showOutOfMemoryWhileLoadingProfilePhoto(ProfileActivity.this);
                        }

                    }
                }
            }
        } catch (Exception ex) {
            GlobalConfig.printLoge( TAG, ex.getMessage(), ex );
        }
    }

    /**
     * Copies the stream byte for byte to profile-original.png, so the bytes keep the source's
     * format whatever the file name says. It then decodes that file scaled to the image view's
     * current size and writes the result to profile.png. Returns null if the copy or the thumbnail
     * step fails. The stream is closed either way.
     */
    protected Bitmap savePhotoInputStreamToFileAndCreateThumbnail(InputStream inputStream) {
        Bitmap thumbnailBitmap = null;
        try {
            // Check for and make pinkpad folder
            File pinkpadFolder = new File(Environment.getExternalStorageDirectory(), "pinkpad");
            // Only the pinkpad folder itself is created; if that fails, opening the output file
            // throws and the method returns null.
            if (!pinkpadFolder.exists()) {
                pinkpadFolder.mkdir();
            }

            // Save an original copy of the file on the storage card
            try {
                File originalFile = new File(pinkpadFolder, "profile-original.png");
                try {
                    // createNewFile returns false when the file already exists; FileOutputStream
                    // then truncates it, so an older original is overwritten.
                    originalFile.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                FileOutputStream out = new FileOutputStream(originalFile);
                BufferedInputStream bin = new BufferedInputStream(inputStream);
                BufferedOutputStream bout = new BufferedOutputStream(out);
                try {
                    int x;
                    // Bytes are copied one at a time through buffered streams, which keeps each
                    // read and write in memory; closing the buffered output also closes the file
                    // stream under it.
                    while ((x = bin.read()) != -1) {
                        bout.write(x);
                    }
                    bout.flush();
                } finally {
                    bout.close();
                }
            } catch ( Exception ex  ) {
                GlobalConfig.printLoge( TAG, ex.getMessage(), ex );
                // No thumbnail is made from an original that was not fully copied.
                return null;
            } catch ( Throwable t ) {
                GlobalConfig.printLoge( TAG, t.getMessage() );
                return null;
            } finally {
                try {
                    // The source stream is closed here on every path through the copy, including
                    // the early returns, so a caller that retries must open a fresh stream.
                    inputStream.close();
                } catch (IOException e) {
                    GlobalConfig.printLoge( TAG, e.getMessage(), e );
                }
            }

            // Save a thumbnail copy of the file for display
            try {
                // The thumbnail size comes from the view's size at this moment, so it matches the
                // area the photo fills on screen.
                int thumbImageWidth = profileImage.getWidth();
                int thumbImageHeight = profileImage.getHeight();
                File originalFile = new File(pinkpadFolder, "profile-original.png");
                // Decoded from the copy on disk because the source stream has been read to its end
                // and closed.
                thumbnailBitmap = BitmapUtils.decodeAndScaleFile(originalFile, thumbImageWidth, thumbImageHeight);

                File thumbFile = new File(pinkpadFolder, "profile.png");
                try {
                    thumbFile.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                FileOutputStream thumbOut = new FileOutputStream(thumbFile);
                try {
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    thumbnailBitmap.compress(Bitmap.CompressFormat.PNG, 100, thumbOut);
                    thumbOut.flush();
                } finally {
                    thumbOut.close();
                }
            } catch ( Exception ex  ) {
                // A failure after decoding still returns the decoded bitmap even though
                // profile.png may not have been written; a failure in decoding returns null.
                GlobalConfig.printLoge( TAG, ex.getMessage(), ex );
            } catch ( Throwable t ) {
                GlobalConfig.printLoge( TAG, t.getMessage() );
                ViewUtils.showOutOfMemoryWhileLoadingProfilePhoto(this);
            }

        } catch (Exception ex) {
            GlobalConfig.printLoge( TAG, ex.getMessage(), ex );
        } catch ( Throwable t ) {
            GlobalConfig.printLoge( TAG, t.getMessage() );
            ViewUtils.showOutOfMemoryWhileLoadingProfilePhoto(this);
        }
        return thumbnailBitmap;
    }

    /**
     * Saves a bitmap already in memory, here the one from the camera result extras, as
     * profile-original.png, then scales it to the image view and writes profile.png. A failure
     * while saving the original is logged and the thumbnail is still attempted. The result goes
     * straight into the thumbnailBitmap field and is returned, so if scaling fails the field keeps
     * its previous value and that value is returned.
     */
    protected Bitmap saveOriginalBitmapToFileAndCreateThumbnail(Bitmap originalBitmap) {

        try {
            // Check for and make pinkpad folder
            File pinkpadFolder = new File(Environment.getExternalStorageDirectory(), "pinkpad");
            if (!pinkpadFolder.exists()) {
                pinkpadFolder.mkdir();
            }

            // Save an original copy of the file on the storage card
            try {
                File originalFile = new File(pinkpadFolder, "profile-original.png");
                try {
                    originalFile.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                FileOutputStream out = new FileOutputStream(originalFile);
                try {
                    // The bitmap is encoded as PNG here, unlike the byte copy made for picked
                    // images, which keeps the source's own format.
                    originalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                } finally {
                    out.close();
                }
            } catch ( Exception ex  ) {
                GlobalConfig.printLoge( TAG, ex.getMessage(), ex );
            } catch ( Throwable t ) {
                GlobalConfig.printLoge( TAG, t.getMessage() );
                ViewUtils.showOutOfMemoryWhileLoadingProfilePhoto(this);
            }

            // Save a thumbnail copy of the file for display
            try {
                int thumbImageWidth = profileImage.getWidth();
                int thumbImageHeight = profileImage.getHeight();
                // Scaled from the in-memory bitmap rather than decoded from the file just written.
                thumbnailBitmap = BitmapUtils.getScaledBitmap(originalBitmap, thumbImageWidth, thumbImageHeight);
                File thumbFile = new File(pinkpadFolder, "profile.png");
                try {
                    thumbFile.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                FileOutputStream thumbOut = new FileOutputStream(thumbFile);
                try {
                    thumbnailBitmap.compress(Bitmap.CompressFormat.PNG, 100, thumbOut);
                    thumbOut.flush();
                } finally {
                    thumbOut.close();
                }
            } catch ( Exception ex  ) {
                GlobalConfig.printLoge( TAG, ex.getMessage(), ex );
            } catch ( Throwable t ) {
                // Try gc then try scaling again
                System.gc(); System.runFinalization(); System.gc();
                try {
                    int thumbImageWidth = profileImage.getWidth();
                    int thumbImageHeight = profileImage.getHeight();
                    thumbnailBitmap = BitmapUtils.getScaledBitmap(originalBitmap, thumbImageWidth, thumbImageHeight);
                    File thumbFile = new File(pinkpadFolder, "profile.png");
                    try {
                        thumbFile.createNewFile();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    FileOutputStream thumbOut = new FileOutputStream(thumbFile);
                    try {
                        thumbnailBitmap.compress(Bitmap.CompressFormat.PNG, 100, thumbOut);
                        thumbOut.flush();
                    } finally {
                        thumbOut.close();
                    }
                } catch ( Throwable t2 ) {
                    GlobalConfig.printLoge( TAG, t.getMessage() );
                    ViewUtils.showOutOfMemoryWhileLoadingProfilePhoto(this);
                }
            }

        } catch (Exception ex) {
            GlobalConfig.printLoge( TAG, ex.getMessage(), ex);
        } catch ( Throwable t ) {
            GlobalConfig.printLoge( TAG, t.getMessage() );
            ViewUtils.showOutOfMemoryWhileLoadingProfilePhoto(this);
        }
        return thumbnailBitmap;

    }


    //set the new photo into the area to display the photo to be used
    protected void updateProfilePhoto(Bitmap thumbnailBitmap, Uri selectedImage) {

        // The placeholder background is kept, as loadProfilePhoto keeps it, for the default option.
        if (findViewById(R.id.profile_img_lay).getBackground() != null) {
            profileImageLayoutBackgroundDrawable = findViewById(R.id.profile_img_lay).getBackground();
        }
        try {

            // The parameter shadows the field of the same name; a non-null thumbnail is shown
            // directly, otherwise the image view loads the URI, which is null on the camera extras
            // path.
            if (thumbnailBitmap != null) {
                profileImage.setImageBitmap(thumbnailBitmap);               //Displays the scaled thumbnail
            } else {
                profileImage.setImageURI(selectedImage);            //Else displays the selected image URI
            }
            // The text is hidden and the background cleared only after the image is set, so a
            // failure while setting it leaves the placeholder showing.
            profileTextView.setVisibility(View.GONE);
            findViewById(R.id.profile_img_lay).setBackgroundDrawable(null);

        } catch ( Exception ex ) {
            GlobalConfig.printLoge( TAG, ex.getMessage(), ex );
        } catch ( Throwable t ) {
            // A Throwable such as an OutOfMemoryError gets one retry after a forced collection; a
            // second failure logs the first message and shows the out-of-memory alert.
            System.gc();
            System.runFinalization(); System.gc();
            try {
                if (thumbnailBitmap != null) {
                    profileImage.setImageBitmap(thumbnailBitmap);
                } else {
                    profileImage.setImageURI(selectedImage);
                }
                profileTextView.setVisibility(View.GONE);
                findViewById(R.id.profile_img_lay).setBackgroundDrawable(null);
            } catch ( Throwable t2 ) {
                GlobalConfig.printLoge( TAG, t.getMessage() );
                ViewUtils.showOutOfMemoryWhileLoadingProfilePhoto(this);
            }
        }
    }

}
