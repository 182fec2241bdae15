package com.midevan.pinkpad.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.Notification;
import com.midevan.pinkpad.model.Period;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.model.Preferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Schedules and cancels period and fertility alarms through AlarmManager, keyed by broadcast
 * action strings.
 */
public class NotificationUtils {

	private static String TAG = "NotificationUtils";
	
	/**
	 * Kept so the receiver reschedules with the context that registered it, and not the one passed
	 * to onReceive.
	 */
	private static Context mAppContext = null;
	
	/**
	 * Each call creates and registers a new receiver and replaces only this reference.
	 */
	private static BroadcastReceiver mExternalAppAvailableReceiver = null;
	
	//all the possible intent names
	public static String [] notificationTypes = { 
		"com.midevan.pinkpad.notification.PERIOD_START_0",
		"com.midevan.pinkpad.notification.PERIOD_START_1",
		"com.midevan.pinkpad.notification.PERIOD_START_2",
		"com.midevan.pinkpad.notification.PERIOD_START_3",
		"com.midevan.pinkpad.notification.PERIOD_START_4",
		"com.midevan.pinkpad.notification.PERIOD_START_5",
		"com.midevan.pinkpad.notification.FERTILITY_START_0",
		"com.midevan.pinkpad.notification.FERTILITY_START_1",
		"com.midevan.pinkpad.notification.FERTILITY_START_2",
		"com.midevan.pinkpad.notification.FERTILITY_START_3",
		"com.midevan.pinkpad.notification.FERTILITY_START_4",
		"com.midevan.pinkpad.notification.FERTILITY_START_5",
	};
	
	/**
	 * If the app was unavailable we need to reschedule notifications once it is available, therefore let's register
	 * to see when external apps become available.
	 * @param ctx
	 */
	public static void registerForExternalAppNotification(Context ctx) {
		try {
			mAppContext = ctx;
			mExternalAppAvailableReceiver = new BroadcastReceiver() {
				@Override
		        public void onReceive(Context context, Intent intent) {
					GlobalConfig.printLoge(TAG, "Detected App available after USB removal.  Rescheduling notifications....");
			    	try {
			    		if(mAppContext != null)
			    			rescheduleAllNotifications(mAppContext);
			    		else
			    			rescheduleAllNotifications(context);
			    	}
					catch(Exception e) {
						GlobalConfig.printLoge(TAG, e.getMessage(), e);
					}
				}
			};
	        IntentFilter filter;  
	        filter = new IntentFilter("android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE");    
	        mAppContext.registerReceiver(mExternalAppAvailableReceiver, filter);
		}
		catch(Exception e) {
			GlobalConfig.printLoge(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * Return the notification type based on the indentAction and the array of possible notiifcation types.
	 * @param intentAction
	 * @return
	 */
	public static int getNotificationTypeFromIntentAction(String intentAction) {
		for(int i = 0; i < notificationTypes.length; i++) {
			if(intentAction.equals(notificationTypes[i])) {
				// Index 0-5 are period actions and 6-11 fertility, matching the offset suffix 0-5
				// built in getIntentForNotification.
				if(i < 6) { //the first 6 are period start
					return Notification.NOTIFICATION_TYPE_PERIOD_START;
				}
				else { //the second 6 are fertility (NOTE: if adding a notification type this will have to be modified!)
					return Notification.NOTIFICATION_TYPE_FERTILITY_START;
				}
			}
		}
		// An unknown action is treated as period start.
		return Notification.NOTIFICATION_TYPE_PERIOD_START; //use period start by default if there's any issue.
	}
	
	/**
	 * Cancel any existing notifications and re-schedule all notifications for the future.
	 * @param ctx
	 */
	public static void rescheduleAllNotifications(Context ctx) {
		// Cancel first, so alarms for disabled or changed notifications don't stay behind.
		cancelAllNotifications(ctx);
		scheduleAllNotifications(ctx);
	}
	
	/**
	 * Cancel any existing notifications.
	 * @param ctx
	 */
	public static void cancelAllNotifications(Context ctx) {
		//cancel any existing alarms for notifications
		AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
		
		for(int i = 0; i < notificationTypes.length; i++) { //every possible combo of notification type and num days offset
			Intent intent = new Intent(notificationTypes[i]);
			// PendingIntent matching ignores extras, so an Intent with only the action and request
			// code 0 finds the alarm set with extras. Only suffixes 0-5 are covered.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_ONE_SHOT);
			am.cancel(pendingIntent);
		}
	}
	
	/**
	 * Re-schedule all of the notifications in the database.
	 */
	public static void scheduleAllNotifications(Context context) {
		Preferences preferences = PinkPadDB.getPreferences(context);
		
		//do not schedule notifications if pregnant
		if(preferences.isPregnant()) {
			return;
		}
		
		//schedule period notifications if they should occur
		if(preferences.isPeriodNotification()) {
			ArrayList<Notification> notifications = PinkPadDB.getNotificationsOfType(Notification.NOTIFICATION_TYPE_PERIOD_START);
			scheduleNotifications(context, notifications);
		}
		
		//schedule fertility notifications if they should occur
		if(preferences.isFertilityNotification()) {
			ArrayList<Notification> notifications = PinkPadDB.getNotificationsOfType(Notification.NOTIFICATION_TYPE_FERTILITY_START);
			scheduleNotifications(context, notifications);
		}
	}
	
	/**
	 * Re-schedule all of the notifications in the input notification list.  Note: Notifications should have
	 * all of the same type, fertility or period notifications.
	 * 
	 * @param context
	 * @param notifications notifications of all the same type
	 */
	protected static void scheduleNotifications(Context context, List<Notification> notifications) {
		
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		if(am != null) {
			Date now = new Date();
			if(notifications != null) {
				for(Notification notification : notifications) {
					if(notification.isEnabled()) { //this should already be the case, but let's just double check
						Date alarmDateTime = getAlarmDateTimeForNotification(context, notification);
						// Only future alarms are set; a null or past time is skipped.
						if(alarmDateTime != null && alarmDateTime.getTime() > now.getTime()) {
							Intent intent = getIntentForNotification(notification);
							intent.putExtra("notificationText", notification.getNotificationText());
							intent.putExtra("numDaysOffset", notification.getNumDaysOffset());
							intent.putExtra("notificationType", notification.getNotificationType());
				        	// All alarms use request code 0, so two notifications of the same type
				        	// whose offsets have the same absolute value (say -2 and +2) share one
				        	// action, and the later set replaces the earlier alarm.
				        	PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
				        	am.set(AlarmManager.RTC_WAKEUP, alarmDateTime.getTime(), pi);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Return an intent used for a specific notification -- must be matched later with a receiver
	 * @param notification
	 * @return
	 */
	protected static Intent getIntentForNotification(Notification notification) {
		StringBuffer intentName = new StringBuffer();
		
		//start all intent names with com.midevan.pinkpad.notification.
		intentName.append("com.midevan.pinkpad.notification.");
		
		//add a section for the type of notification
		if(notification.getNotificationType() == Notification.NOTIFICATION_TYPE_PERIOD_START) {
			intentName.append("PERIOD_START_");
		}
		else if(notification.getNotificationType() == Notification.NOTIFICATION_TYPE_FERTILITY_START) {
			// Any other type gets no type segment, giving an action such as "...notification.3".
			intentName.append("FERTILITY_START_");
		}
		
		//end with the number of days offset
		intentName.append(Math.abs(notification.getNumDaysOffset()));
		
		//return the created intent
		return new Intent(intentName.toString());
	}
	
	/**
	 * Get the alarm date/time for the input notification.  ALl alarms are based off their notification date and time, but have
	 * a possible offset.
	 * 
	 * @param notification database data for the notification
	 * @return
	 */
	protected static Date getAlarmDateTimeForNotification(Context context, Notification notification) {
		//determine if it's a period or fertility notification
		
		if(notification.getNotificationType() == Notification.NOTIFICATION_TYPE_PERIOD_START) {
			// Every non-period type is handled as fertility.
			return getAlarmDateTimeForPeriodNotification(context, notification);
		}
		else {
			return getAlarmDateTimeForFertilityNotification(context, notification);
		}		
	}
	
	/**
	 * Determine the alarm date/time for a period start notification, or null if it can't be calculated.
	 * @param notification period start notification
	 * @return
	 */
	protected static Date getAlarmDateTimeForPeriodNotification(Context context, Notification notification) {
		
		//we can only schedule period notifications if we have an average cycles length and start date to go on
		if(PeriodUtils.canCalculateInfo()) {
			Period lastPeriod = PeriodUtils.getLastPeriod();
			if(lastPeriod != null && lastPeriod.getStartDate() != null) {
				int avgCycleLength = PeriodUtils.getCycleLength(context);
				// Example: last start Apr 1 with a 28-day cycle gives Apr 29; an offset of -2 then
				// gives Apr 27.
				Date nextPeriodStartDate = DateUtils.addToDate(lastPeriod.getStartDate(), avgCycleLength);
			
				//now that we know the date the event will occur get the time from the parent notification
				Date notificationTime = notification.getNotificationTime();
			
				//determine the alarm date/time by adding any necessary days offset to the next period start date.
				Date alarmDateTime = nextPeriodStartDate;
				if(notification.getNumDaysOffset() != 0)
					alarmDateTime = DateUtils.addToDate(nextPeriodStartDate, notification.getNumDaysOffset());
		
				// ...and add the correct time (hours, minutes, seconds)
				alarmDateTime = DateUtils.combineDateWithTime(alarmDateTime, notificationTime);
				return alarmDateTime;
			}
		}
		
		return null;
	}
	
	/**
	 * Determine the alarm date/time for a fertility start notification, or null if it can't be calculated.
	 * @param notification fertility start notification
	 * @return
	 */
	protected static Date getAlarmDateTimeForFertilityNotification(Context context, Notification notification) {
		
		//get the next fertile date.
		List<Date> nextFertileDays = PeriodUtils.getFertileDaysNearDate(context, DateUtils.todayWithoutTime(), 1); //get fertility dates for the future only.
		// Only the first returned date is used; a null or empty list means no alarm.
		if(nextFertileDays != null && nextFertileDays.size() > 0) {
			Date nextFertilityDate = nextFertileDays.get(0);
			
			//we have the next date the event will occur -- now get the time from the parent notification
			if(nextFertilityDate != null) {
				Date notificationTime = notification.getNotificationTime();
			
				//determine the alarm date/time by adding any necessary days offset to the next fertility start date.
				Date alarmDateTime = nextFertilityDate;
				if(notification.getNumDaysOffset() != 0)
					alarmDateTime = DateUtils.addToDate(nextFertilityDate, notification.getNumDaysOffset());
		
				//...and add the correct time (hours, minutes, seconds)
				alarmDateTime = DateUtils.combineDateWithTime(alarmDateTime, notificationTime);
				return alarmDateTime;
			}
		}
		return null;
	}
}
