package com.midevan.pinkpad;

import java.lang.reflect.Field;
import java.util.Date;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.midevan.pinkpad.activity.CalendarActivity;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.Journal;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.util.DateUtils;
import com.midevan.pinkpad.util.NotificationUtils;

import stubs.community.CommunityServer;

/**
 * Test helpers. Robolectric gives each test a new application and new files but keeps the app's
 * static fields, so each test starts by forgetting the last one's database, settings and calendar.
 */
public class TestSupport {

	public static void freshApp() throws Exception {
		PinkPadDB.closeDB(null);
		set(PinkPadDB.class, "db", null);
		set(PinkPadDB.class, "context", null);
		set(PinkPadDB.class, "dbHelper", null);
		set(NotificationUtils.class, "mAppContext", null);
		GlobalConfig.userSettings = null;
		GlobalConfig.periodCalendar = null;
		GlobalConfig.shouldRecreatePeriodCalendar = false;
		GlobalConfig.applicationContext = null;
		GlobalConfig.REFRESH_PREVIOUS_ACTIVITY = false;
		GlobalConfig.CURRENT_THEME = R.style.polkaTheme;
		CalendarActivity.setActiveJournalDate(null);
		// Nothing listens here: only a test that starts the community stand-in reaches a server.
		GlobalConfig.URL = "http://127.0.0.1:9/community/";
		GlobalConfig.accURL = "http://127.0.0.1:9/app/service/";
		GlobalConfig.tosURL = "http://127.0.0.1:9/tos?device_type=android";
	}

	/** Makes the database as the splash screen (WelcomeActivity.initData) makes it. */
	public static Context initDatabase() {
		Context context = RuntimeEnvironment.getApplication();
		PinkPadDB.getDB(context);
		PinkPadDB.initAndMigrateToLatestSchema(context);
		return context;
	}

	/** Records a Medium flow on each day from start, as the day view saves it, and rebuilds the periods. */
	public static void recordPeriod(Date start, int numDays) {
		for (int i = 0; i < numDays; i++) {
			Journal journal = new Journal();
			journal.setJournalDate(DateUtils.addToDate(start, i));
			journal.setFlow("Medium");
			PinkPadDB.insertOrUpdateJournal(RuntimeEnvironment.getApplication(), journal);
		}
		PinkPadDB.recalculatePeriods();
	}

	/** Starts the community stand-in on a loopback port and points the app at it. */
	public static CommunityServer startServer() throws Exception {
		CommunityServer server = CommunityServer.start(0);
		GlobalConfig.URL = server.baseUrl() + "/community/";
		GlobalConfig.accURL = server.baseUrl() + "/app/service/";
		GlobalConfig.tosURL = server.baseUrl() + "/tos?device_type=android";
		return server;
	}

	static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
