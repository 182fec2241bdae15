package com.midevan.pinkpad.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.widget.ListView;

import com.midevan.pinkpad.TestSupport;
import com.midevan.pinkpad.activity.AppInfoActivity;
import com.midevan.pinkpad.activity.BackupsActivity;
import com.midevan.pinkpad.activity.CustomizeActivity;
import com.midevan.pinkpad.activity.CycleSettingsActivity;
import com.midevan.pinkpad.activity.LoginActivity;
import com.midevan.pinkpad.activity.NotificationSettings;
import com.midevan.pinkpad.activity.PasswordSettingsActivity;
import com.midevan.pinkpad.activity.PregnancySettings;
import com.midevan.pinkpad.activity.SettingsActivity;
import com.midevan.pinkpad.activity.UnitsSettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsListTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		Settings.initData();
	}

	@Test
	public void eachRowOpensItsScreen() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView list = settings.getListView();
		Class<?>[] screens = {CustomizeActivity.class, CycleSettingsActivity.class, PasswordSettingsActivity.class,
				UnitsSettingsActivity.class, NotificationSettings.class, LoginActivity.class, BackupsActivity.class,
				PregnancySettings.class, AppInfoActivity.class};
		assertEquals(screens.length, list.getAdapter().getCount());
		for (int row = 0; row < screens.length; row++) {
			shadowOf(list).performItemClick(row);
			assertEquals(screens[row].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
