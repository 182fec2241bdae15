/*
 * Static entry point for upsell prompts: callers pass their activity and one of the source
 * constants. The call goes to whatever delegate has been installed in upSellUtilsDelegate, or
 * nowhere if none is set.
 */
package com.midevan.pinkpad.util;

import android.app.Activity;

public class UpSellUtils {

	/**
	 * Source tags naming the feature that led to the prompt; they reach the delegate unchanged.
	 */
	public static final String UPSELL_FROM_BACKUPS = "Backups";
	public static final String UPSELL_FROM_CHARTS = "Charts";
	public static final String UPSELL_FROM_MOODS = "Moods";
	public static final String UPSELL_FROM_BANNER_AD = "Banner Ad";
	public static final String UPSELL_FROM_SPONSOR_TAB = "Sponsor Tab";
	public static final String UPSELL_FROM_FERTILITY = "Fertility";
	public static final String UPSELL_FROM_CUSTOMIZE_SYMPTOMS = "Symptoms";
	public static final String UPSELL_FROM_THEMES = "Themes";

	public static UpSellUtilsDelegate upSellUtilsDelegate = null;
	
	public static boolean isShowingUpsellScreen = false;
	
	
	public static void upSell(Activity activity, String upSellFrom) {
		if(upSellUtilsDelegate != null) {
			upSellUtilsDelegate.upSell(activity, upSellFrom);
		}
	}
	
	
}
