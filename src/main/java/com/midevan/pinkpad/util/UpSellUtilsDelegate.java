/*
 * Callback that UpSellUtils.upSell hands the activity and source tag to.
 */
package com.midevan.pinkpad.util;

import android.app.Activity;

public interface  UpSellUtilsDelegate {

	
	public void upSell(Activity activity, String upSellFrom);
	
}
