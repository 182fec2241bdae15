/*
 * Reports whether the device has an active network that is connected right now, by asking the
 * system connectivity service.
 */
package com.midevan.pinkpad.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityUtils {

	public static boolean isConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Null when no network is active, which gives false.
		return networkInfo != null && networkInfo.isConnected();
	}
}
