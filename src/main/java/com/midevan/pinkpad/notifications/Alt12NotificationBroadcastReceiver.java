/*
 * Posts a status-bar notification when a scheduled broadcast arrives, then re-arms the schedule.
 * The intent action gives the notification type. The flow icon and the period text are the
 * defaults, and only fertility-start swaps both. The LED is pink only for period-start and green
 * for every other type. After posting, NotificationUtils.rescheduleAllNotifications sets up the
 * next alarms.
 */
package com.midevan.pinkpad.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.activity.WelcomeActivity;
import com.midevan.pinkpad.model.Notification;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.model.Preferences;
import com.midevan.pinkpad.util.NotificationUtils;
import com.midevan.pinkpad.util.TranslationUtils;

public class Alt12NotificationBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Get the notification manager
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		int notificationType = NotificationUtils
				.getNotificationTypeFromIntentAction(intent.getAction());

		PinkPadDB.getDB(context);
		Preferences preferences = PinkPadDB.getPreferences(context);
		int notificationImageResource = R.drawable.flow;
		// Starts with the period label so that any type other than fertility-start falls back to
		// period wording.
		String notificationText = TranslationUtils.valueToLabel(context, preferences.getPeriodNotificationText());

		if (notificationType == Notification.NOTIFICATION_TYPE_FERTILITY_START)
		{
			notificationImageResource = R.drawable.fertility;
			notificationText = TranslationUtils.valueToLabel(context, preferences.getFertilityNotificationText());
		}

		// Create the intent that is launched when they tap on the notification
		Intent openAppIntent = new Intent(context, WelcomeActivity.class);
		// Tapping the notification opens WelcomeActivity, with request code 0 and no flags.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, openAppIntent, 0);

		// Create the notificaton
		android.app.Notification notif = new android.app.Notification(
				notificationImageResource,
				notificationText, System.currentTimeMillis());
		notif.setLatestEventInfo(context, context.getString(R.string.app_name), notificationText, contentIntent);
		notif.flags |= android.app.Notification.FLAG_SHOW_LIGHTS;
		// Auto-cancel removes the notification once it is tapped. Show-lights makes the LED
		// settings below take effect.
		notif.flags |= android.app.Notification.FLAG_AUTO_CANCEL;

		// Set the LED blink timing and colour
		notif.ledOnMS = 2000;
		notif.ledOffMS = 1000;
		// The check is for period-start, so fertility-start and any unrecognised type both get
		// green.
		if (notificationType == Notification.NOTIFICATION_TYPE_PERIOD_START)
		{
			notif.ledARGB = 0xFFE20D6C; // pink
		}
		else
		{
			notif.ledARGB = 0xFF00FF00; // green
		}
		// The fixed id 1 makes each new notification replace the one already shown, so at most one
		// is visible.
		nm.notify(1, notif);

		// After the alarm has fired, reschedule all notifications
		NotificationUtils.rescheduleAllNotifications(context);
	}

}
