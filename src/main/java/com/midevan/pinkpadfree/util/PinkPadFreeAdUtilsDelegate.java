package com.midevan.pinkpadfree.util;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.util.AdUtilsDelegate;
import com.midevan.pinkpad.util.UpSellUtils;

/**
 * Stand-in for the ad network: the ad view shows a house banner that offers the upgrade, and no
 * ad is fetched from anywhere.
 */
public class PinkPadFreeAdUtilsDelegate implements AdUtilsDelegate {

	public void updateAdView(final Activity activity) {
		LinearLayout adView = (LinearLayout)activity.findViewById(R.id.ad_view);
		if(adView.getChildCount() == 0) {
			Button banner = new Button(activity);
			banner.setText(R.string.upgrade);
			banner.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					UpSellUtils.upSell(activity, UpSellUtils.UPSELL_FROM_BANNER_AD);
				}
			});
			adView.addView(banner);
		}
	}
}
