/*
 * Builds and shows a new two-button alert on each call: upgrade sends a view intent for the store
 * URI, and cancel, which has no listener, only dismisses the dialog.
 */
package com.midevan.pinkpadfree.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.util.UpSellUtilsDelegate;
import com.midevan.pinkpad.util.ViewUtils;

/**
 * Stand-in for the app store's upsell: it offers the pro edition and opens its store page. It
 * never unlocks anything; the free edition stays free.
 */
public class PinkPadFreeUpSellUtilsDelegate implements UpSellUtilsDelegate {

	/**
	 * A market: URI opens only on a device with an app that handles that scheme.
	 */
	static final String PRO_STORE_URL = "market://details?id=com.midevan.pinkpad";

	public void upSell(final Activity activity, final String upSellFrom) {
		new AlertDialog.Builder(activity)
		.setTitle(activity.getString(R.string.upgrade_title))
		.setMessage(activity.getString(R.string.pinkpad_upgrade_message))
		.setPositiveButton(activity.getString(R.string.upgrade), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// startActivity throws ActivityNotFoundException when nothing can handle the URI,
				// so that case shows an alert instead of crashing the screen.
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PRO_STORE_URL)));
				} catch(ActivityNotFoundException e) {
					ViewUtils.showAlert(activity, activity.getString(R.string.unable_to_launch_market_title), activity.getString(R.string.unable_to_launch_market_description));
				}
			}
		})
		.setNegativeButton(activity.getString(R.string.cancel), null)
		.show();
	}
}
