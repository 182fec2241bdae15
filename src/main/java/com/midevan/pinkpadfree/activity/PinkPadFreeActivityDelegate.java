package com.midevan.pinkpadfree.activity;

import android.app.Activity;

import com.midevan.pinkpad.util.UpSellUtils;
import com.midevan.pinkpad.util.ViewUtils;
import com.midevan.pinkpadfree.util.PinkPadFreeAdUtilsDelegate;
import com.midevan.pinkpadfree.util.PinkPadFreeUpSellUtilsDelegate;
import com.midevan.pinkpadpro.activity.PinkPadProActivityDelegate;

/**
 * The free build's activity delegate. It does the same start-up and resume work as the pro
 * delegate and leads to the profile the same way; it also registers the free build's upsell and
 * ad delegates, and fills the ad view of each screen it resumes.
 */
public class PinkPadFreeActivityDelegate extends PinkPadProActivityDelegate {

	public PinkPadFreeActivityDelegate() {
		UpSellUtils.upSellUtilsDelegate = new PinkPadFreeUpSellUtilsDelegate();
		ViewUtils.adUtilsDelegate = new PinkPadFreeAdUtilsDelegate();
	}

	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
		ViewUtils.updateAdView(activity);
	}
}
