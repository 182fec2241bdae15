package com.midevan.pinkpad.settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

/**
 * Robolectric's AppWidgetManager keeps the widgets a test creates, but drops the updates the app
 * addresses to its provider class (updateAppWidget(ComponentName, ...)), as the widget does. This
 * hands them to the widgets of that provider, as the home screen would.
 */
@Implements(AppWidgetManager.class)
public class WidgetHostShadow extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
