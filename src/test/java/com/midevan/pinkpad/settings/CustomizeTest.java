/*
 * Drives the customize and theme screens and checks what their choices change. The audio and
 * fertility switches change the stored preferences and the sounds played on clicks. Hiding
 * fertility empties the fertile box of a 4x1 widget. A chosen theme changes both the screens and
 * the widget. Widgets are created through the AppWidgetManager shadow under the WidgetHostShadow
 * config, and results are read back from PinkPadDB through the context that Settings.initData
 * returns.
 */
package com.midevan.pinkpad.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.StartApp;
import com.midevan.pinkpad.TestSupport;
import com.midevan.pinkpad.activity.CommunityActivity;
import com.midevan.pinkpad.activity.CustomizeActivity;
import com.midevan.pinkpad.activity.SelectThemeActivity;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpadpro.activity.PinkPadProWidget;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class CustomizeTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		context = Settings.initData();
	}

	@Test
	public void audioGoesOffAndOnAndFertilityIsHidden() throws Exception {
		// the sounds the Android player is given
		final List<DataSource> heard = Collections.synchronizedList(new ArrayList<DataSource>());
		// Records every data source that the shadow media player is asked about, so the test can
		// count and compare the sounds the screen plays. It returns an empty MediaInfo for each
		// one.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource sound) {
				heard.add(sound);
				return new ShadowMediaPlayer.MediaInfo();
			}
		});
		StartApp.follow(StartApp.launchIntent(), null);
		CustomizeActivity customize = Robolectric.buildActivity(CustomizeActivity.class).setup().get();
		CheckBox audio = (CheckBox) customize.findViewById(R.id.audiocb);
		CheckBox fertility = (CheckBox) customize.findViewById(R.id.showfertcb);

		// Drops any sounds from start-up and screen setup, so only the four clicks below are
		// counted.
		heard.clear();
		// This first pair of clicks turns both switches off, as the two preference checks confirm.
		audio.performClick();
		fertility.performClick();
		assertFalse(PinkPadDB.getPreferences(context).isAudioEnabled());
		assertFalse(PinkPadDB.getPreferences(context).isShowFertility());

		audio.performClick();
		fertility.performClick();
		// Polls every 20 ms for up to 5 seconds until two sounds arrive. The extra 200 ms
		// afterwards gives a late third sound time to show up and fail the check for exactly 2.
		for (long end = System.currentTimeMillis() + 5000; heard.size() < 2 && System.currentTimeMillis() < end; Thread.sleep(20));
		Thread.sleep(200);
		assertEquals(2, heard.size());
		// The expected second sound is the checkbox_pressed raw resource, addressed as an
		// android.resource URI of this package and compared as the DataSource the player received.
		Uri click = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.checkbox_pressed);
		assertEquals(DataSource.toDataSource(context, click), heard.get(1));
		assertTrue(PinkPadDB.getPreferences(context).isAudioEnabled());
		assertTrue(PinkPadDB.getPreferences(context).isShowFertility());
	}

	@Test
	public void hidingFertilityEmptiesTheWidgetsFertileBox() {
		// A 4x1 widget plus a five-day period from ten days ago give box three something to show
		// before fertility is hidden.
		int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(PinkPadProWidget.class, R.layout.widget_4_1_layout);
		TestSupport.recordPeriod(Settings.today(-10), 5);
		CustomizeActivity customize = Robolectric.buildActivity(CustomizeActivity.class).setup().get();

		customize.findViewById(R.id.showfertcb).performClick();
		Settings.idle();

		assertEquals("", WidgetTest.box(context, widgetId, R.id.widgetBoxThreeLabel));
		assertEquals("", WidgetTest.box(context, widgetId, R.id.widgetBoxThreeValue));
	}

	@Test
	public void aChosenThemeDressesTheScreensAndTheWidget() {
		int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(PinkPadProWidget.class, R.layout.widget_4_1_layout);
		CustomizeActivity customize = Robolectric.buildActivity(CustomizeActivity.class).setup().get();
		// The themes row starts the theme screen, and its intent is used both to build
		// SelectThemeActivity and to hand back that screen's result.
		customize.findViewById(R.id.themeslay).performClick();
		Intent themes = shadowOf(customize).getNextStartedActivity();

		// Gallery position 2 is the theme that is later stored as "spring". Clicking the heading
		// commits the choice and finishes the screen.
		SelectThemeActivity select = Robolectric.buildActivity(SelectThemeActivity.class, themes).setup().get();
		((Gallery) select.findViewById(R.id.gallery)).setSelection(2);
		Settings.idle();
		select.findViewById(R.id.heading).performClick();
		Settings.idle();

		assertTrue(select.isFinishing());
		assertEquals("spring", PinkPadDB.getPreferences(context).getTheme());
		assertEquals(R.drawable.f4x1_spring_p, drawableOf((ImageView) shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId).findViewById(R.id.backImg)));
		// Handing back the theme screen's result code makes the customize screen start a new
		// CustomizeActivity. That new activity is built from the started intent to check that it
		// uses the spring checkbox and that it sets GlobalConfig.CURRENT_THEME.
		shadowOf(customize).receiveResult(themes, shadowOf(select).getResultCode(), null);
		Intent again = shadowOf(customize).getNextStartedActivity();
		assertEquals(CustomizeActivity.class.getName(), again.getComponent().getClassName());
		CustomizeActivity redressed = Robolectric.buildActivity(CustomizeActivity.class, again).setup().get();
		assertEquals(R.drawable.spring_checkbox, shadowOf(((CheckBox) redressed.findViewById(R.id.audiocb)).getButtonDrawable()).getCreatedFromResId());
		assertEquals(R.style.springTheme, GlobalConfig.CURRENT_THEME);
	}

	@Test
	public void theThemeScreenSitsUnderTheSettingsTab() {
		SelectThemeActivity select = Robolectric.buildActivity(SelectThemeActivity.class).setup().get();

		// Clicking the settings tab starts no activity, as expected for a screen that sits under
		// that tab. Only the community tab opens another screen.
		select.findViewById(R.id.settings).performClick();
		assertNull(shadowOf(select).getNextStartedActivity());
		select.findViewById(R.id.community).performClick();
		assertEquals(CommunityActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Returns the resource id that the shadow recorded when the view's drawable was created, so
	 * drawables can be compared by id.
	 */
	private static int drawableOf(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}
}
