package com.midevan.pinkpad.util;

import android.app.Activity;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.view.CustomPopupDialog;

/**
 * Shows the terms of use: the bundled page, replaced by the server's page when there is a
 * connection. OK records the agreement, and the terms are then no longer shown at start.
 */
public class TermsOfUseUtils {

	// CustomPopupDialog records the agreement only for this exact title.
	static final String TITLE = "Terms of Use";
	static final String HTML_FILENAME = "terms_of_use.html";

	public static void showTermsOfUse(Activity activity) {
		new CustomPopupDialog(activity, TITLE, activity.getString(R.string.ok), GlobalConfig.tosURL, HTML_FILENAME).show();
	}

	public static void showTermsOfUseIfNeverViewed(Activity activity) {
		if(!GlobalConfig.getSharedPreferences(activity).getBoolean(GlobalConfig.SHOWED_TERMS_OF_USE, false)) {
			showTermsOfUse(activity);
		}
	}

	public static void agreedToTermsOfUse(Activity activity) {
		GlobalConfig.getSharedPreferences(activity).edit().putBoolean(GlobalConfig.SHOWED_TERMS_OF_USE, true).commit();
	}
}
