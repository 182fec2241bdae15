/*
 * Shows the sponsor tab, a portrait screen with the notebook tabs and a horizontal Gallery whose
 * pages come from the inner adapter. onCreate picks a tablet or phone layout and then gives the
 * gallery a SponsorScreenAdapter. The adapter chooses a locale-dependent list of page layouts
 * once, when it is built, and inflates one page for each getView call. Pages that contain an
 * upgrade button open the upsell flow. On displays exactly 854 pixels tall, the non-German pages
 * use long background drawables instead.
 */
package com.midevan.pinkpad.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.util.UpSellUtils;
import com.midevan.pinkpad.util.ViewUtils;

import java.util.Locale;

/**
 * Activity to display your options for contributing to the app
 */
public class SponsorActivity extends BaseActivity {

	private static final String TAG = "SponsorActivity";

	/**
	 * Setup the UI and adapter for creating the screens in the horizontal screen gallery
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme and the no-title feature are set before any content view exists, because
        // requestWindowFeature must run before setContentView or the platform throws.
        setTheme(GlobalConfig.CURRENT_THEME);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (ViewUtils.isNormalDensityTablet(this)) {
	        setContentViewWithGCRetry(R.layout.sponsor_xlarge);
        } else {
	        setContentViewWithGCRetry(R.layout.sponsor);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ViewUtils.addNotebookTabs(this, ViewUtils.ACTIVE_TAB_SPONSOR);
		
		// Make sure the right title is set
        TextView heading = (TextView) findViewById(R.id.title);
        heading.setText(getString(R.string.sponsor));
        
        // Set the adapter onto the gallery
        Gallery g = (Gallery) findViewById(R.id.gallery);
        // The adapter is an inner class, so it can use this activity's window manager and pass the
        // activity as the upsell context.
        g.setAdapter(new SponsorScreenAdapter(this));
       
    }
	
	public class SponsorScreenAdapter extends BaseAdapter {
		private Context mContext;
		private Integer[] mLayoutIds;
		/**
		 * Matches mLayoutIds index for index. It is null when only the German page is used, which
		 * also switches off the tall-screen background swap.
		 */
		private Integer[] mLongSponsorScreenBackgrounds;

		public SponsorScreenAdapter(Context c) {
			mContext = c;
			// getDisplayLanguage names the language in that language itself, so a German default
			// locale yields "Deutsch" and selects the single German page. Every other language
			// gets the five-page set.
			String displayLanguage = Locale.getDefault().getDisplayLanguage();
			if (displayLanguage != null && displayLanguage.equals("Deutsch")) {
				mLayoutIds = new Integer[] { R.layout.sponsor_screen_1_de, };
				mLongSponsorScreenBackgrounds = null;
			} else {
				mLayoutIds = new Integer[] { R.layout.sponsor_screen_1, R.layout.sponsor_screen_2, R.layout.sponsor_screen_3, R.layout.sponsor_screen_4, R.layout.sponsor_screen_5, };
				mLongSponsorScreenBackgrounds = new Integer[] { R.drawable.sponsor_tab_upsell_1_long, R.drawable.sponsor_tab_upsell_2_long, R.drawable.sponsor_tab_upsell_3_long, R.drawable.sponsor_tab_upsell_4_long,
						R.drawable.sponsor_tab_upsell_5_long, };
			}
	    }

		public int getCount() {
		    // The gallery shows as many pages as the constructor chose: 1 for German and 5
		    // otherwise.
		    return mLayoutIds.length;
		}

		public Object getItem(int position) {
		    return position;
		}

		public long getItemId(int position) {
		    return position;
		}
		
		// In this View, we will create a screen for each layout
		public View getView(int position, View convertView, ViewGroup parent) {
			View sponsorScreen = null;
			try {
				LayoutInflater factory = LayoutInflater.from(mContext);
				// A new page is inflated on every call, and convertView is not used.
				sponsorScreen = factory.inflate(mLayoutIds[position], null);
				
				// Tall phone screen adjustment: detect the height and use the long backgrounds accordingly
				DisplayMetrics metrics = new DisplayMetrics();
		        getWindowManager().getDefaultDisplay().getMetrics(metrics);
		        // The null check keeps the German list, which has no long backgrounds, from
		        // indexing a null array. position is valid for both arrays because both hold five
		        // entries.
		        if (metrics.heightPixels == 854 && mLongSponsorScreenBackgrounds != null) {
		        	LinearLayout sponsorScreenLayout = (LinearLayout)sponsorScreen.findViewById(R.id.sponsor_screen_background);
		        	sponsorScreenLayout.setBackgroundResource(mLongSponsorScreenBackgrounds[position]);
		        }
		        
		        // Launch the upgrade screen when this button is clicked
		        final Button upgradeButton = (Button)sponsorScreen.findViewById(R.id.sponsor_upgrade_button);
		        // A page layout need not contain the button, and a page without one simply gets no
		        // listener.
		        if (upgradeButton != null) {
		        	upgradeButton.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							UpSellUtils.upSell(SponsorActivity.this, "Sponsor Tab");
						}
		        		
		        	});
		        }
			} catch (Exception e) {
				// Ordinary exceptions are only logged. Other throwables, such as running out of
				// memory while loading backgrounds, also show a warning. In both cases the method
				// returns whatever was built so far, which is null if inflation itself failed.
				GlobalConfig.printLoge(TAG, e.getMessage(), e);
			} catch (Throwable e) {
				GlobalConfig.printLoge(TAG, e.getMessage());
	            ViewUtils.showOutOfMemoryWhileLoadingImage(SponsorActivity.this);
			}
			
			return sponsorScreen;
		}
		
	}
	
	
}
