/*
 * Shows a dialog that offers the pregnancy app. OK opens the app store's search for it through an
 * ACTION_VIEW intent, and Cancel only closes the dialog.
 */
package com.midevan.pinkpad.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.midevan.pinkpad.R;

/**
 * Stand-in for the app store's cross-selling: it offers the pregnancy app and opens its store
 * page. Nothing is bought or installed here.
 */
public class CrossSellUtils {

	/**
	 * A market-scheme URI, opened by whatever installed app store handles that scheme.
	 */
	static final String BABYBUMP_STORE_URL = "market://search?q=babybump";

	public static void crossSell(final Activity activity, final String crossSellFrom) {
		new AlertDialog.Builder(activity)
		.setTitle(activity.getString(R.string.get_babybump))
		.setMessage(activity.getString(R.string.babybump_cross_sell_message))
		.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BABYBUMP_STORE_URL)));
				} catch(ActivityNotFoundException e) {
					ViewUtils.showAlert(activity, activity.getString(R.string.app_store_error), activity.getString(R.string.could_not_open_app_store));
				}
			}
		})
		.setNegativeButton(activity.getString(R.string.cancel), null)
		.show();
	}
}
