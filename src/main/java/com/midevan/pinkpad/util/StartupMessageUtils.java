package com.midevan.pinkpad.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.midevan.pinkpad.model.GlobalConfig;

/**
 * Records each time the app is opened or brought back: a count and the time of the last opening,
 * kept in the user settings.
 */
public class StartupMessageUtils {

	public static final String TIMES_OPENED = "timesOpened";
	public static final String LAST_OPENED = "lastOpened";

	public static void openedApp(Context context) {
		SharedPreferences settings = GlobalConfig.userSettings;
		if(settings == null) {
			return;
		}
		settings.edit()
		.putInt(TIMES_OPENED, settings.getInt(TIMES_OPENED, 0) + 1)
		.putLong(LAST_OPENED, System.currentTimeMillis())
		.commit();
	}
}
