/*
 * Fills a home-screen widget with three label and value boxes and an icon, showing a pregnancy
 * summary or a period summary depending on the stored pregnancy preference. On each refresh,
 * buildWidgetUpdateStrings first computes the text into static fields, and then buildUpdate copies
 * those fields into RemoteViews, so that order must hold. updateWidget pushes the result to every
 * instance of the provider class. Both entry points catch and log any exception, so a failure
 * leaves the widget as it was.
 */
package com.midevan.pinkpad.activity;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.Period;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.model.Preferences;
import com.midevan.pinkpad.model.PregnancySummary;
import com.midevan.pinkpad.util.DateUtils;
import com.midevan.pinkpad.util.PeriodUtils;

import java.util.Date;
import java.util.List;

/**
 * Home screen widget showing a period or pregnancy summary.
 */
public class PinkPadWidget extends AppWidgetProvider {
	/**
	 * These are static so that buildWidgetUpdateStrings and buildUpdate can share them; every path
	 * through buildWidgetUpdateStrings assigns all six strings before buildUpdate reads them.
	 */
	private static String boxOneLabel;
	private static String boxOneValue;
	private static String boxTwoLabel;
	private static String boxTwoValue;
	private static String boxThreeLabel;
	private static String boxThreeValue;
	private static int boxOneImageId;  // image used for box one.

	@Override
    public void onReceive(Context context, Intent intent) {
        // Any intent, not only update broadcasts, triggers a full rebuild once the superclass has
        // dispatched it.
        super.onReceive(context, intent);

        try {
        	updateWidget(context, intent);
        } catch (Exception e) {
    		Log.e("PinkPadWidget.onReceive", e.getMessage(), e);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        try {
        	updateWidget(context, null);
        } catch (Exception e) {
    		Log.e("PinkPadWidget.onUpdate", e.getMessage(), e);
        }
    }
    
    protected void updateWidget(Context context, Intent intent) {
    	RemoteViews updateViews = buildUpdate(context);

		// Targets every widget instance of the provider returned by getWidgetClass, so a subclass
		// that overrides it updates its own instances.
		ComponentName thisWidget = new ComponentName(context, getWidgetClass());
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(thisWidget, updateViews);
    }
    
    protected Class getWidgetClass() {
    	return PinkPadWidget.class;
    }

	protected RemoteViews buildUpdate(Context context) {
		// Must run first, because the box values set below come from the static fields it fills.
		buildWidgetUpdateStrings(context);
		
		PinkPadDB.getDB(context);
		Preferences prefs = PinkPadDB.getPreferences(context);
		
		RemoteViews updateViews;
		if(prefs.isPregnant()){
			   updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_4_1_pregnancy_layout);
		}else{
			   updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_4_1_layout);
		}
		
		updateViews.setTextViewText(R.id.widgetBoxOneValue, boxOneValue);
		updateViews.setTextViewText(R.id.widgetBoxTwoValue, boxTwoValue);
		updateViews.setTextViewText(R.id.widgetBoxThreeValue, boxThreeValue);

		updateViews.setTextViewText(R.id.widgetBoxOneLabel, boxOneLabel);
		updateViews.setTextViewText(R.id.widgetBoxTwoLabel, boxTwoLabel);
		updateViews.setTextViewText(R.id.widgetBoxThreeLabel, boxThreeLabel);

		updateViews.setImageViewResource(R.id.widgetBoxOneImageView, boxOneImageId);
		updateViews.setImageViewResource(R.id.backImg, SelectThemeActivity.getWidgetBackgroundForCurrentTheme(context));

		// The fertility icon is hidden with a transparent image rather than removed, in step with
		// the blanked box-three text.
		if(!prefs.isShowFertility()){
			updateViews.setImageViewResource(R.id.widgetBoxThreeImageView, R.drawable.transparent);
		} else {
			updateViews.setImageViewResource(R.id.widgetBoxThreeImageView, R.drawable.fertile_on);
		}
		
		// Tapping the widget background opens WelcomeActivity.
		Intent pinkPadIntent = new Intent(context, WelcomeActivity.class); 
	    PendingIntent pinkPadPendingIntent = PendingIntent.getActivity(context, 0 , pinkPadIntent, 0);
	    updateViews.setOnClickPendingIntent(R.id.backImg, pinkPadPendingIntent);
	    
	    return updateViews;
	}
	
	protected void buildWidgetUpdateStrings(Context context) {
		boxOneLabel = context.getString(R.string.estimated_next_period);
		boxTwoLabel = context.getString(R.string.days_until_next_period);
		boxThreeLabel = context.getString(R.string.fertile_days);

		boxOneImageId = R.drawable.period_on;

		PinkPadDB.getDB(context);
		Preferences prefs = PinkPadDB.getPreferences(context);
		if(prefs.isPregnant()){
			// Show pregnancy summary:
			
			boxOneImageId = R.drawable.pregnancy;
			boxOneLabel = context.getString(R.string.widget_pregnancy_due_date);
			boxOneValue = DateUtils.mediumDateString(prefs.getDueDate());
			
			PregnancySummary pregSummary = new PregnancySummary(context, prefs.getDueDate());
			
			boxTwoLabel = context.getString(R.string.widget_pregnancy_countdown);
			// Example: a getWeeksPregnantDays of 1 or less shows whole weeks only, 2 shows weeks
			// and one day, and 4 shows weeks and 3 days, since one is subtracted.
			if(pregSummary.getWeeksPregnantDays() <= 1){
				boxTwoValue = context.getString(R.string.num_weeks, pregSummary.getWeeksPregnant());
			}else if(pregSummary.getWeeksPregnantDays() == 2){
				boxTwoValue = context.getString(R.string.num_weeks_1_day, pregSummary.getWeeksPregnant());
			}else{
				boxTwoValue = context.getString(R.string.num_weeks_num_days, pregSummary.getWeeksPregnant(), (pregSummary.getWeeksPregnantDays() - 1));
			}
			
			boxThreeLabel = context.getString(R.string.widget_pregnancy_days_remaining);
			boxThreeValue = pregSummary.getDaysRemaining() + "";
			
		}else{
			if (PeriodUtils.canCalculateInfo()) {
				Period lastPeriod = PeriodUtils.getLastPeriod();
				Date today = DateUtils.removeTime(new Date());
				// True when today falls within the last recorded period, with start and end both
				// included; the time is removed from today so that a same-day comparison matches.
				if (lastPeriod != null && today.getTime() >= lastPeriod.getStartDate().getTime() && today.getTime() <= lastPeriod.getEndDate().getTime()) {
					// Currently on a period
					boxOneLabel = context.getString(R.string.estimated_end_of_period);
					boxTwoLabel = context.getString(R.string.days_left);
					int periodLength = PeriodUtils.getPeriodLength(context);
					// Example: a period length of 5 and a start two days before today give
					// numDaysIntoPeriod 3, so 2 days are left and the estimated end is the start
					// plus 4 days.
					int numDaysIntoPeriod = Math.abs(DateUtils.differenceInDaysBetweenDates(lastPeriod.getStartDate(), today)) + 1;
					boxTwoValue = String.valueOf(periodLength - numDaysIntoPeriod);
					boxOneValue = DateUtils.mediumDateString(DateUtils.addToDate(lastPeriod.getStartDate(), periodLength -1));
				} else {
					// Not currently on a period - calculate normal.
					int avgCycleLength = PeriodUtils.getCycleLength(context);
				
					// Example: a 28-day average cycle puts the next period 28 days after the last
					// start; once today is past that date, box two switches to a count of days
					// late.
					Date nextPeriod = DateUtils.addToDate(lastPeriod.getStartDate(), avgCycleLength);
					boxOneValue = DateUtils.mediumDateString(nextPeriod);
					if (today.getTime() > nextPeriod.getTime()) {
						// later
						int daysLate = Math.abs(DateUtils.differenceInDaysBetweenDates(nextPeriod, today));
						boxTwoLabel = context.getString(R.string.days_late);
						boxTwoValue = String.valueOf(daysLate);
					} else {
						// earlier
						boxTwoValue = String.valueOf(Math.abs(DateUtils.differenceInDaysBetweenDates(nextPeriod, today)));
					}
				}
				
				if(prefs.isShowFertility()){ 
					// Shows the first and last dates of the fertile window near today as a range;
					// a null or empty list shows ? instead.
					List<Date> fertileDates = PeriodUtils.getFertileDaysNearDate(context, today, 1);
					if (fertileDates != null && fertileDates.size() > 0) {
						Date firstFertileDate = fertileDates.get(0);
						Date lastFertileDate = fertileDates.get(fertileDates.size() - 1);
						boxThreeValue = DateUtils.dateStringAsMonthAndDay(context, firstFertileDate) + " - " + DateUtils.dateStringAsMonthAndDay(context, lastFertileDate);
					} else {
						boxThreeValue = "?";
					}
				}
			}else{
				// There is not enough data to estimate, so all three values show ?, although box
				// three is blanked below if fertility is hidden.
				boxOneValue = "?";
				boxTwoValue = "?";
				boxThreeValue = "?";
			}
			// This runs after both branches, so hidden fertility always blanks box three,
			// including in the ? case.
			if(!prefs.isShowFertility()){
				// Prefs says don't show this so clear the values
				boxThreeLabel = "";
				boxThreeValue = "";
			}
		}
	}
}
