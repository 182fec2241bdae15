/*
 * Shows an app-information list in portrait with the settings notebook tab active. onCreate builds
 * two parallel arrays, row labels and icon drawables, and hands both to SettingsAdapter, so index
 * i of each array describes row i. onListItemClick maps the tapped position to an action: opening
 * a web page, showing the terms of use, or sending a share message through a chooser. External
 * screens start under NEXT_ACTIVITY, and onActivityResult uses that code to set fromWelcome,
 * restart this screen on a refresh request, or close it.
 */
package com.midevan.pinkpad.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.adapters.SettingsAdapter;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.util.TermsOfUseUtils;
import com.midevan.pinkpad.util.ViewUtils;

import java.util.Locale;

public class AppInfoActivity extends BaseListActivity {
	
	/**
	 * Row labels; their order must stay in step with mSettingsOptionIcons and with the position
	 * checks in onListItemClick.
	 */
	String[] mSettingOptions;
	int[] mSettingsOptionIcons;
	
      @Override
      public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Theme and no-title feature are set before any layout is inflated;
            // requestWindowFeature throws if called after content is set.
            this.setTheme(GlobalConfig.CURRENT_THEME);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            
        	//layout the view accordingly for a normal density tablet or smaller
            if (ViewUtils.isNormalDensityTablet(this)) {
				setContentViewWithGCRetry(R.layout.settings_xlarge);
            } else {
            	setContentViewWithGCRetry(R.layout.settings);
            }
            
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ViewUtils.addNotebookTabs(this, ViewUtils.ACTIVE_TAB_SETTINGS);

            TextView title = (TextView)findViewById(R.id.title);
            title.setText(R.string.set_app_info);
            
            PackageInfo pInfo = null;
            try {
                // If the lookup fails, pInfo stays null and the fallback label below is used.
                pInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
              } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
              }
            
            // Both branches build six labels; only the first differs, carrying the version name
            // when it is known.
            if(pInfo != null && pInfo.versionName != null){
        		mSettingOptions = new String[] {
                		"Pink Pad v" + pInfo.versionName,
                		getString(R.string.faq),
                		getString(R.string.terms_of_use), 
                		getString(R.string.tell_a_friend), 
                		getString(R.string.follow_on_facebook),
                		getString(R.string.follow_on_twitter)};
            }
            else{
            	mSettingOptions = new String[] {
                		"Pink Pad, Vendor Apps",
                		getString(R.string.faq),
                		getString(R.string.terms_of_use), 
                		getString(R.string.tell_a_friend), 
                		getString(R.string.follow_on_facebook),
                		getString(R.string.follow_on_twitter)};
            }
            
    		mSettingsOptionIcons = new int[] {
    				R.drawable.settings_app_icon,
    				R.drawable.settings_faq,
    				R.drawable.settings_disclaimer, 
    				R.drawable.settings_tellafriend_icon, 
    				R.drawable.settings_facebook_icon,
    				R.drawable.settings_twitter_icon};
    		
    		setListAdapter(new SettingsAdapter(this, mSettingOptions, mSettingsOptionIcons));
      }
      
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		// Positions 0 to 5 follow the array order from onCreate; the first row has no click
		// action.
		if(position ==0){
			
		}else if(position == 1){
			String faqUrl = "http://support.vendor.example/pinkpad/support/android";
			// getDisplayLanguage names the language in the default locale, so a German default
			// locale yields "Deutsch" and the URL gets "?language=de"; every other language keeps
			// the plain URL.
			String displayLanguage = Locale.getDefault().getDisplayLanguage();
			if(displayLanguage != null){
				if(displayLanguage.equals("Deutsch")){
					faqUrl += "?language=de";
				}
			}
			Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(faqUrl));
			startActivityForResult(viewIntent, GlobalConfig.NEXT_ACTIVITY);			
			
		} else if(position == 2){
			TermsOfUseUtils.showTermsOfUse(this);
			
		} else if(position == 3){
			String message;
			// Only the "google" store value gets the version with HTML store links; any other
			// value, or null, gets the search hint text.
			if(GlobalConfig.getAppStore()!=null && GlobalConfig.getAppStore().equals("google")){
				message = getString(R.string.check_out_pink_pad);
				message += "<br><br>";
				message += getString(R.string.here_are_some_links);
				message += "<br><br><a href='http://itunes.apple.com/WebObjects/MZStore.woa/wa/viewSoftware?id=APP_STORE_ID&mt=8&ign-mpt=uo%3D6'>iTunes App Store.</a><br><br><a href='market://search?q=pname:com.midevan.pinkpadfree'>Android Market</a><br><br>";
				
				message += getString(R.string.want_more_info);				
				message += " <a href='http://www.vendor.example/'>";
					message += getString(R.string.click_here);
				message += "</a>";				
				message += getString(R.string.to_find_out_more);
			}
			else{
				message = getString(R.string.check_out_pink_pad);
				message += "<br><br>";
				message += getString(R.string.search_for_it);
				message += "<br><br>";
				message += getString(R.string.want_more_info);				
				message += " <a href='http://www.vendor.example/'>";
					message += getString(R.string.click_here);
				message += "</a>";				
				message += getString(R.string.to_find_out_more);
			}
			
      	    Intent i = new Intent(android.content.Intent.ACTION_SEND);    
      	    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
       	    i.putExtra(android.content.Intent.EXTRA_EMAIL, "recipients");    
       	    i.putExtra(android.content.Intent.EXTRA_CC, "carbonCopies");    
       	    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.check_out_pink_pad));    
       	    // Html.fromHtml turns the built markup into styled text, so the br tags become line
       	    // breaks and the anchors become links.
       	    i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));    
            i.setType("text/html");
            startActivityForResult(Intent.createChooser(i, getString(R.string.tell_a_friend)), GlobalConfig.NEXT_ACTIVITY);
            
		}else if(position == 4){
			Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.facebook.com/pages/Pink-Pad/FACEBOOK_PAGE_ID"));
			startActivityForResult(viewIntent, GlobalConfig.NEXT_ACTIVITY);
			
		}else if(position == 5){
			Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://twitter.com/exampleapp"));
			startActivityForResult(viewIntent, GlobalConfig.NEXT_ACTIVITY);
			
		}		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from a theme change or from any screen started here sets fromWelcome.
		if(requestCode==GlobalConfig.NEW_THEME || requestCode==GlobalConfig.NEXT_ACTIVITY){
			fromWelcome = true;
		}
		// The refresh flag is cleared before restarting with this screen's own intent, so onCreate
		// runs again and rebuilds the list.
		if(requestCode==GlobalConfig.NEXT_ACTIVITY && GlobalConfig.REFRESH_PREVIOUS_ACTIVITY){
			//refresh by restarting the activity
			GlobalConfig.REFRESH_PREVIOUS_ACTIVITY = false;
			Intent intent = getIntent();
			startActivity(intent); 
			finish();
		}
		// CLOSE_ACTIVITY as a result closes this screen whatever the request code was.
		if(resultCode==GlobalConfig.CLOSE_ACTIVITY){
			finish();			
		}
		// Runs last, so for the password screen fromWelcome ends true only when it returned
		// TO_GLOGIN, and false for any other result such as a cancel.
		if(requestCode==GlobalConfig.TO_GLOGIN){
			if(resultCode==GlobalConfig.TO_GLOGIN){
				fromWelcome = true;
			}else{
				fromWelcome = false;
			}
		}
	}
      
}
