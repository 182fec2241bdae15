/*
 * Shared UI helpers for the app's screens: the notebook-style tab column that moves between the
 * main activities, the ad area, widget refresh broadcasts, number formatting, stock alert dialogs
 * and display checks. Two static fields set from outside, fromFreeApp and adUtilsDelegate, steer
 * which tabs and ads appear. Tab navigation replaces the current activity with the target one and
 * cancels the transition animation through a reflective call. Two helpers use reflection and
 * several catch every exception, so they keep working on platform levels that lack the newer
 * methods.
 */
package com.midevan.pinkpad.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.activity.CalendarActivity;
import com.midevan.pinkpad.activity.ChartActivity;
import com.midevan.pinkpad.activity.CommunityActivity;
import com.midevan.pinkpad.activity.ProfileActivity;
import com.midevan.pinkpad.activity.SettingsActivity;
import com.midevan.pinkpad.activity.SponsorActivity;
import com.midevan.pinkpad.model.GlobalConfig;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

public class ViewUtils {

	private static final String TAG = "ViewUtils";

	/**
	 * Values for the activeTab argument of addNotebookTabs; the matching tab is made non-clickable
	 * instead of navigating.
	 */
	public static final int ACTIVE_TAB_PROFILE = 0;
	public static final int ACTIVE_TAB_CALENDAR = 1;
	public static final int ACTIVE_TAB_CHARTS = 2;
	public static final int ACTIVE_TAB_COMMUNITY = 3;
	public static final int ACTIVE_TAB_SETTINGS = 4;
	public static final int ACTIVE_TAB_SPONSOR = 5;

	/**
	 * When true, the sponsor tab is shown and updateAdView fills the ad area. When false, the
	 * sponsor tab is hidden and updateAdView does nothing.
	 */
	public static boolean fromFreeApp = false;
	
	/**
	 * Receives updateAdView calls in the free app; if it is left null, the ad area is only made
	 * visible.
	 */
	public static AdUtilsDelegate adUtilsDelegate = null;
	
	/**
	 * Wires each tab button on the activity's screen. The layout must hold the profile, calendar,
	 * chart, community and settings buttons, since they are used here without a null check; the
	 * sponsor button is optional. When pressed, every inactive tab logs its name, plays the
	 * page-turn sound, starts its activity with CLEAR_TOP and NO_ANIMATION, finishes the current
	 * activity and cancels the transition.
	 */
	public static void addNotebookTabs(final Activity activity,
			int activeTab) {
		Button profileNavBtn = (Button) activity.findViewById(R.id.profile);
		if (activeTab == ACTIVE_TAB_PROFILE) {
			profileNavBtn.setClickable(false);
		} else {
			profileNavBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Each listener builds a fresh map whose single Value entry names the tab, so
					// one event name covers all tabs.
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("Value", "Profile");
					AnalyticsUtils.logEvent("Notebook Tab Pressed", paramMap);
					AudioUtils.playPageTurnAudio();
					Intent goToProfileScreen = new Intent(activity,
							ProfileActivity.class);
					goToProfileScreen
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NO_ANIMATION);
					// Profile and settings pass SETTINGS_SCREEN as the request code; calendar,
					// charts and community pass CALENDAR_SCREEN; sponsor passes SPONSOR_SCREEN.
					activity.startActivityForResult(goToProfileScreen,
							GlobalConfig.SETTINGS_SCREEN);
					// Finishing right after the start means this tab's activity does not stay on
					// the stack under the new one.
					activity.finish();
					// Runs after startActivity and finish, where the platform applies it; zero
					// animations make the swap instant.
					overridePendingTransition(activity);
				}
			});
		}

		Button calendarNavBtn = (Button) activity.findViewById(R.id.calendar);
		if (activeTab == ACTIVE_TAB_CALENDAR) {
			calendarNavBtn.setClickable(false);
		} else {
			calendarNavBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("Value", "Calendar");
					AnalyticsUtils.logEvent("Notebook Tab Pressed", paramMap);
					AudioUtils.playPageTurnAudio();
					Intent goToCalendarScreen = new Intent(activity,
							CalendarActivity.class);
					goToCalendarScreen
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NO_ANIMATION);
					activity.startActivityForResult(goToCalendarScreen,
							GlobalConfig.CALENDAR_SCREEN);
					activity.finish();
					overridePendingTransition(activity);
				}
			});
		}

		Button chartNavBtn = (Button) activity.findViewById(R.id.chart);
		if (activeTab == ACTIVE_TAB_CHARTS) {
			chartNavBtn.setClickable(false);
		} else {
			chartNavBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("Value", "Charts");
					AnalyticsUtils.logEvent("Notebook Tab Pressed", paramMap);
					AudioUtils.playPageTurnAudio();
					Intent goToChartScreen = new Intent(activity,
							ChartActivity.class);
					goToChartScreen
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NO_ANIMATION);
					activity.startActivityForResult(goToChartScreen,
							GlobalConfig.CALENDAR_SCREEN);
					activity.finish();
					overridePendingTransition(activity);
				}
			});
		}

		Button communityNavBtn = (Button) activity.findViewById(R.id.community);
		if (activeTab == ACTIVE_TAB_COMMUNITY) {
			communityNavBtn.setClickable(false);
		} else {
			communityNavBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("Value", "Community");
					AnalyticsUtils.logEvent("Notebook Tab Pressed", paramMap);
					AudioUtils.playPageTurnAudio();
					Intent goToCommunityScreen = new Intent(activity,
							CommunityActivity.class);
					goToCommunityScreen
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NO_ANIMATION);
					activity.startActivityForResult(goToCommunityScreen,
							GlobalConfig.CALENDAR_SCREEN);
					activity.finish();
					overridePendingTransition(activity);
				}
			});
		}

		Button settingsNavBtn = (Button) activity.findViewById(R.id.settings);
		if (activeTab == ACTIVE_TAB_SETTINGS) {
			settingsNavBtn.setClickable(false);
		} else {
			settingsNavBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("Value", "Settings");
					AnalyticsUtils.logEvent("Notebook Tab Pressed", paramMap);
					AudioUtils.playPageTurnAudio();
					Intent goToSettingsScreen = new Intent(activity,
							SettingsActivity.class);
					goToSettingsScreen
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NO_ANIMATION);
					activity.startActivityForResult(goToSettingsScreen,
							GlobalConfig.SETTINGS_SCREEN);
					activity.finish();
					overridePendingTransition(activity);
					overridePendingTransition(activity);
				}
			});
		}
		
		
		Button sponsorNavBtn = (Button) activity.findViewById(R.id.sponsor);
		// The sponsor button exists only in some layouts, so a missing one is skipped entirely.
		if(sponsorNavBtn != null) {
			if(fromFreeApp) {
				sponsorNavBtn.setVisibility(View.VISIBLE);
				if (activeTab == ACTIVE_TAB_SPONSOR) {
					sponsorNavBtn.setClickable(false);
				} else {
					if(sponsorNavBtn != null) {
						sponsorNavBtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								HashMap<String, String> paramMap = new HashMap<String, String>();
								paramMap.put("Value", "Sponsor");
								AnalyticsUtils.logEvent("Notebook Tab Pressed", paramMap);
								AudioUtils.playPageTurnAudio();
								Intent goToSponsorScreen = new Intent(activity,
										SponsorActivity.class);
								goToSponsorScreen
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_NO_ANIMATION);
								activity.startActivityForResult(goToSponsorScreen,
										GlobalConfig.SPONSOR_SCREEN);
								activity.finish();
								overridePendingTransition(activity);
							}
						});
					}
				}
			} else {
				// GONE rather than INVISIBLE, so it takes no space in the tab column.
				sponsorNavBtn.setVisibility(View.GONE);
			}
		}

		// The column is rebuilt in two cases: the free app on a screen 320 pixels high or less, or
		// the paid app on SDK level 3. In the free case, later tabs overlap the one above by 2
		// pixels and the first sits 2 pixels down. On paid SDK 3 there is no overlap and a
		// 30-pixel top gap.
		if (((activity.getResources().getDisplayMetrics().heightPixels <= 320) && 
				fromFreeApp) ||
				(!fromFreeApp && getSdkInt() == 3)) {
			int verticalMargin = -2;
			int topMargin = 2;
			if(!fromFreeApp && getSdkInt() == 3) {
				verticalMargin = 0;
				topMargin = 30;
			}
			int width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			int height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			RelativeLayout navLayout = (RelativeLayout) activity
					.findViewById(R.id.navLayout);
			// Detaches the buttons so they can be added back in a fixed order with new layout
			// params; the BELOW rules point at the buttons' own ids.
			navLayout.removeAllViews();
			RelativeLayout.LayoutParams layoutParams = null;
			if (profileNavBtn != null) {
				layoutParams = new RelativeLayout.LayoutParams(
						width, height);
				layoutParams.setMargins(0, topMargin, 0, 0);
				navLayout.addView(profileNavBtn, layoutParams);
			}
			// Each later button is placed BELOW the one before it, giving a single vertical
			// column.
			if (calendarNavBtn != null) {
				layoutParams = new RelativeLayout.LayoutParams(
						width, height);
				layoutParams.setMargins(0, verticalMargin, 0, 0);
				layoutParams.addRule(RelativeLayout.BELOW, R.id.profile);
				navLayout.addView(calendarNavBtn, layoutParams);
			}
			if (chartNavBtn != null) {
				layoutParams = new RelativeLayout.LayoutParams(
						width, height);
				layoutParams.setMargins(0, verticalMargin, 0, 0);
				layoutParams.addRule(RelativeLayout.BELOW, R.id.calendar);
				navLayout.addView(chartNavBtn, layoutParams);
			}
			// Sponsor goes between chart and community only in the free app.
			if (sponsorNavBtn != null && fromFreeApp) {
				layoutParams = new RelativeLayout.LayoutParams(
						width, height);
				layoutParams.setMargins(0, verticalMargin, 0, 0);
				layoutParams.addRule(RelativeLayout.BELOW, R.id.chart);
				navLayout.addView(sponsorNavBtn, layoutParams);
			}
			if (communityNavBtn != null) {
				layoutParams = new RelativeLayout.LayoutParams(
						width, height);
				layoutParams.setMargins(0, verticalMargin, 0, 0);
				// Outside the free app, or in a layout without one, the sponsor button is not
				// re-added, so community anchors directly below chart.
				if(sponsorNavBtn == null || (!fromFreeApp && getSdkInt() == 3)) {
					layoutParams.addRule(RelativeLayout.BELOW, R.id.chart);
				}
				else {
					layoutParams.addRule(RelativeLayout.BELOW, R.id.sponsor);
				}
				navLayout.addView(communityNavBtn, layoutParams);
			}
			// Settings always sits last, below community.
			if (settingsNavBtn != null) {
				layoutParams = new RelativeLayout.LayoutParams(
						width, height);
				layoutParams.setMargins(0, verticalMargin, 0, 0);
				layoutParams.addRule(RelativeLayout.BELOW,
						R.id.community);
				navLayout.addView(settingsNavBtn, layoutParams);
			}
		}
	}

	/**
	 * Free app only: shows the ad_view container if the layout has one, then lets the delegate
	 * fill it.
	 */
	public static void updateAdView(Activity activity) {
		if(fromFreeApp) {
			LinearLayout adViewLayout = (LinearLayout)activity.findViewById(R.id.ad_view);
			if (adViewLayout != null) {
				adViewLayout.setVisibility(View.VISIBLE);
				if(adUtilsDelegate != null) {
					adUtilsDelegate.updateAdView(activity);
				}
			}
		}
	}

	/**
	 * Posts the widget-update broadcast through a Handler on the calling thread, so it is sent on
	 * a later pass of that thread's message loop rather than during this call. The calling thread
	 * must have a Looper, as the Handler constructor requires. Any failure while sending is
	 * swallowed.
	 */
	public static void sendUpdateWidgetBroadcast(final Context context) {
		final Intent intentToBroadcast = new Intent();
		intentToBroadcast.setAction("com.midevan.pinkpad.UPDATE_WIDGET_ACTION");
		Handler handler = new Handler();
		final Runnable r = new Runnable() {
			public void run() {
				try {
					context.sendBroadcast(intentToBroadcast);
				} catch (Exception e) {
					// do nothing
				} 
			}
		};
		handler.post(r);
	}

	/**
	 * Rounds a numeric string to at most two decimals. Example: "12.3456" formats to "12.35",
	 * parses to 12.35 and prints as "12.35". With fillTwoDecimals, a single decimal digit is
	 * padded: "12.5" gives "12.50", and "3" becomes "3.0" and then "3.00". Input that is not a
	 * number is logged and returned unchanged.
	 */
	public static String getDecimalFormatted(String unitData, boolean fillTwoDecimals) {
		try {
			// A point as separator whatever the locale, so Double.valueOf reads the result back.
			DecimalFormat twoDForm = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.US));
			double value = Double.parseDouble(unitData);
			// Going back through a double and String.valueOf adds a decimal digit to whole
			// numbers, e.g. "3" becomes "3.0".
			double rounded = Double.valueOf(twoDForm.format(value)).doubleValue();
			unitData = String.valueOf(rounded);
			if(fillTwoDecimals) {
				int indexOfDecimal = unitData.indexOf(twoDForm.getDecimalFormatSymbols().getDecimalSeparator());
				// Pads only when exactly one digit follows the point; two digits, the most the
				// pattern keeps, are left alone.
				if (indexOfDecimal == unitData.length() - 2) {
					unitData += "0";
				}
			}
		} catch (Exception e) {
			GlobalConfig.printLoge(TAG, e.getMessage(), e);
		}
		return unitData;
	}

	/**
	 * Same rounding without padding, e.g. "3" gives "3.0".
	 */
	public static String getDecimalFormatted(String unitData) {
		return getDecimalFormatted(unitData, false);
	}
	
	/**
	 * Calls overridePendingTransition(0, 0) through reflection, since it may be missing on older platforms
	 */
	public static void overridePendingTransition(Activity activity) {
		Class[] paramTypes = new Class[]{int.class, int.class};
		Method overridePendingTransitionMethod = null;
		try {
			// If the method cannot be found, the exception is dropped and the call below is
			// skipped, leaving the default transition.
			overridePendingTransitionMethod = Class.forName("android.app.Activity").getDeclaredMethod("overridePendingTransition", paramTypes);
		} catch (Exception e) {
		}
		
		if(overridePendingTransitionMethod != null) {
			try {
				overridePendingTransitionMethod.invoke(activity, new Object[]{0, 0});
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Reads the level from the string field Build.VERSION.SDK and returns 0 if it cannot be
	 * parsed. addNotebookTabs uses it to single out level 3.
	 */
	public static int getSdkInt() {
		int sdk = 0;
		try {
			sdk = Integer.parseInt(Build.VERSION.SDK);			
		} catch (Exception e) {}		
		return sdk;
	}
	
	/**
	 * The dialog is cancelable, so back only closes it, while OK ends the whole process with
	 * System.exit(0). The theme and image variants below act the same way; the profile photo
	 * variant only closes.
	 */
	public static void showOutOfMemoryWhileLoadingActivity(Activity activity) {
		new AlertDialog.Builder(activity)
		.setTitle(activity.getString(R.string.error_loading_activity_title))
		.setMessage(activity.getString(R.string.error_loading_activity_description))
		.setCancelable(true)
		.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				System.exit(0);
			}})
		.show();
	}
	
	public static void showOutOfMemoryWhileLoadingProfilePhoto(Activity activity) {
		new AlertDialog.Builder(activity)
		.setTitle(activity.getString(R.string.error_loading_profile_image_title))
		.setMessage(activity.getString(R.string.error_loading_profile_image_description))
		.setCancelable(true)
		.setPositiveButton(activity.getString(R.string.ok), null)
		.show();
	}
	
	public static void showOutOfMemoryWhileLoadingTheme(Activity activity) {
		new AlertDialog.Builder(activity)
		.setTitle(activity.getString(R.string.error_loading_theme_title))
		.setMessage(activity.getString(R.string.error_loading_theme_description))
		.setCancelable(true)
		.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				System.exit(0);
			}})
		.show();
	}	
	public static void showOutOfMemoryWhileLoadingImage(Activity activity) {
		new AlertDialog.Builder(activity)
		.setTitle(activity.getString(R.string.error_loading_image_title))
		.setMessage(activity.getString(R.string.error_loading_image_description))
		.setCancelable(true)
		.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				System.exit(0);
			}})
		.show();
	}

	/**
	 * Unlike the server error dialogs below, this one lets any exception from show() reach the
	 * caller.
	 */
	public static void showAlert(Activity activity, String title, String message) {
		new AlertDialog.Builder(activity)
		.setTitle(title)
		.setMessage(message)
		.setCancelable(true)
		.setPositiveButton(activity.getString(R.string.ok), null)
		.show();
	}
	
	/**
	 * The server error dialogs swallow every exception, so a failure to show one never reaches the
	 * caller.
	 */
	public static void showGenericServerError(Activity activity) {
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setTitle(activity.getString(R.string.error));
			alert.setMessage(activity.getString(R.string.error_from_server));
			alert.setCancelable(true);
			alert.setPositiveButton(activity.getString(R.string.ok), null);
			alert.show();
		} catch (WindowManager.BadTokenException bte) {
			//The activity may already be gone from the screen, so ignore this
		} catch (Exception e) {
			//Do nothing
		}
	}
	
	public static void showServerError(Activity activity, String message) {
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setTitle(activity.getString(R.string.error));
			alert.setMessage(message);
			alert.setCancelable(true);
			alert.setPositiveButton(activity.getString(R.string.ok), null);
			alert.show();
		} catch (WindowManager.BadTokenException bte) {
			//The activity may already be gone from the screen, so ignore this
		} catch (Exception e) {
			//Do nothing
		}
	}
	
	public static void showBlockedServerError(Activity activity) {
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setTitle(activity.getString(R.string.youve_been_blocked));
			alert.setMessage(activity.getString(R.string.youve_been_blocked_detail));
			alert.setCancelable(true);
			alert.setPositiveButton(activity.getString(R.string.ok), null);
			alert.show();
		} catch (WindowManager.BadTokenException bte) {
			//The activity may already be gone from the screen, so ignore this
		} catch (Exception e) {
			//Do nothing
		}
	}
	
	/**
	 * Looks for getRotation among the methods declared on the display's runtime class and calls it
	 * when found; otherwise it uses getOrientation. If the reflective call fails, 0 is returned,
	 * the value of Surface.ROTATION_0.
	 */
	public static int getRotation(Display display) {
		Method rotationFn = null;
		Class<Display> cls = (Class<Display>)display.getClass();
		Method[] methods = cls.getDeclaredMethods();
		String rotFnName = new String("getRotation");

		for (Method method : methods) {
			if (method.getName().equals(rotFnName)) {
				rotationFn = method;
				break;
			}
		}

		// Use getRotation if it exists; otherwise fall back to getOrientation.
		int result = 0;
		if (rotationFn != null) {
			Object retObj;
			try {
				retObj = rotationFn.invoke(display);
				result = ((Integer) retObj).intValue() ;
			} catch (Exception e) {
				// ignore
			}
		} else {
			result = display.getOrientation();
		}
		return result;
	}

	/**
	 * True only for a display at density 1.0 that is wider than 480 pixels in rotation 0 or 180,
	 * or wider than 854 pixels in rotation 90 or 270. Example: 1024 wide at rotation 90 gives
	 * true; 800 wide at rotation 90 gives false. Any other density gives false.
	 */
	public static boolean isNormalDensityTablet(Activity activity){
		boolean result = true;
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		if(metrics.density == 1.0f) {
			int measuredWidth = display.getWidth();
			if((getRotation(display) == Surface.ROTATION_0 || getRotation(display) == Surface.ROTATION_180) && 
					(measuredWidth > 480)) {
				return result;
			}
			else if((getRotation(display) == Surface.ROTATION_90 || getRotation(display) == Surface.ROTATION_270) && 
					(measuredWidth > 854)) {
				return result;
			}
		}
		return false;
	}
}
