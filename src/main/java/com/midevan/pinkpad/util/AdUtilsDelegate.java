package com.midevan.pinkpad.util;

import android.app.Activity;

/**
 * Fills the ad view of the free app's screens. ViewUtils.updateAdView calls it once the view is
 * shown.
 */
public interface AdUtilsDelegate {

	public void updateAdView(Activity activity);

}
