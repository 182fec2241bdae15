/*
 * Shows the list of forums fetched from the server and opens a posts screen for the tapped forum.
 * onCreate picks a width bucket into GlobalConfig from the screen width, shows a progress dialog
 * and calls getForums. getForums fetches on a background thread and hands the raw response text to
 * a Handler, which dismisses the progress dialog, parses the response and sets the list adapter.
 * Taps read from the forumList that the handler filled, and results from the posts screen may
 * restart, close, or flag this screen.
 */
package com.midevan.pinkpad.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.adapters.ForumListAdapter;
import com.midevan.pinkpad.model.Forums;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.parsers.ForumsParser;
import com.midevan.pinkpad.parsers.JsonResponseParser;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class ForumsActivity extends ListActivity {

    /**
     * Log tag passed to the GlobalConfig logging helpers.
     */
    private static String TAG = "ForumsActivity";
    
    /**
     * Parsed forums in list order; positions from onListItemClick index straight into it.
     */
    private ArrayList<Forums> forumList;
    private ListView forumListView;
    private ProgressDialog mProgressDialog;
	
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setTheme(GlobalConfig.CURRENT_THEME);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentViewWithGCRetry(R.layout.forums);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        WindowManager w = getWindowManager(); 
		Display d = w.getDefaultDisplay(); 
		int width = d.getWidth();
		
		// Three buckets stored in the shared GlobalConfig.width: up to 320 gives 273, 321 to 499
		// gives 406, and 500 or more gives 526; a 480-wide display, for example, gets 406.
		if(width <= 320){
			GlobalConfig.width = 273;
		}else if(width > 320 && width < 500){
			GlobalConfig.width = 406;
	    }else{
	    	GlobalConfig.width = 526;
	    }
		
        forumListView = (ListView) findViewById(android.R.id.list);
        setUpDialog(1);
        showMyDialog(1);
        
        getForums();

    }
    
    void getForums() {
    	// On the first call from onCreate forumList is still null, so the network path runs; a
    	// filled list is shown again without refetching.
    	if(forumList != null && forumList.size() > 0) {
    		
    		forumListView.setAdapter(new ForumListAdapter(this, forumList, false));
    		// A zero cache colour hint keeps the list background transparent while scrolling.
    		forumListView.setCacheColorHint(0);
    		
    	} else {
    		
    		// Created on the calling UI thread, so handleMessage runs there and can touch views
    		// safely.
    		final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    try {
						if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
						    try {
						    	mProgressDialog.dismiss();
						    } catch(Exception e) {
						    	GlobalConfig.printLoge(TAG, e.getMessage(), e);
						    }
						}
						
                        // Both success text and the "error" marker pass through
                        // JsonResponseParser, which returns null when there is nothing to show.
                        JSONObject forumsObject = JsonResponseParser.parseResponseAndHandleErrors(message, ForumsActivity.this);
                        if (forumsObject != null) {
                        	try {
                        		forumList = ForumsParser.getForumsList(forumsObject);
                        		forumListView.setAdapter(new ForumListAdapter(ForumsActivity.this, forumList, false));
                        		forumListView.setCacheColorHint(0);
                        	} catch(Exception e) {
                        		GlobalConfig.printLoge(TAG, e.getMessage(), e);
                        	}
                        }
                    } catch(Exception e) {
                    	GlobalConfig.printLoge(TAG, e.getMessage(), e);
                    }
                }
    		  
    		};
    		
    		Thread thread = new Thread() {
                public void run() {
                    try {
                    	String token;
						try {
							// Any failure reading the stored token falls back to an empty token,
							// so the request is still sent without it.
							token = GlobalConfig.getSharedPreferences(ForumsActivity.this).getString("token", null);
						} catch (NullPointerException npe) {
							npe.printStackTrace();
							token = "";
						} catch (Exception e) {
							e.printStackTrace();
							token = "";
						}
						
                        String getForumsUrl = GlobalConfig.URL + "forum_categories/with_forums.json?include_is_favorite=true";
                        // The token is appended only when present; the base query already carries
                        // a parameter, so it joins with an ampersand.
                        if (token != null && !token.equals("")) {
                        	getForumsUrl += "&token=" + token;
                        }
                        
                        HttpResponse response = GlobalConfig.sendHttpGetRequest(getApplicationContext(), getForumsUrl);
                        // A null response and any exception below both post the "error" string
                        // with what 1, so the handler always runs and the progress dialog is
                        // dismissed.
                        if (response == null) {
                            Message message = handler.obtainMessage(1, "error");
                            handler.sendMessage(message);
                        }else {
                            String resp = GlobalConfig.getStringFromResponse(response);
                            GlobalConfig.printLogv(TAG, "getForums: " + resp);
                            Message message = handler.obtainMessage(1, resp);
                            handler.sendMessage(message);
                        }
                    } catch(Exception e) {
						e.printStackTrace();
						Message message = handler.obtainMessage(1, "error");
                        handler.sendMessage(message);
                    }
                }
            };
            thread.start();
    	}
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        try {
        	
        	GlobalConfig.printLogd(TAG, "position = "+ position);
        	String categoryId = forumList.get(position).getCategoryId();
        	GlobalConfig.printLogd(TAG, "categoryId = "+ categoryId);
        	// Only entries with a non-empty category id open the posts screen; other rows ignore
        	// the tap.
        	if (categoryId != null && !categoryId.equals("")) {
        		Intent goToPostsScreen = new Intent(this, PostsActivity.class);
        		goToPostsScreen.putExtra("NAME", forumList.get(position).getName());
        		goToPostsScreen.putExtra("ID", forumList.get(position).getId());
    			goToPostsScreen.putExtra("ISFAV", forumList.get(position).getIsFav());
    			// The chosen forum is also copied into GlobalConfig statics for other screens to
    			// read.
    			GlobalConfig.currentForumId = forumList.get(position).getId();
    			GlobalConfig.currentForumName = forumList.get(position).getName();
    			GlobalConfig.currentForumIsFav = forumList.get(position).getIsFav();
    			startActivityForResult(goToPostsScreen, GlobalConfig.NEXT_ACTIVITY);
        	}
        } catch(Exception e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * For which 1 a new ProgressDialog is always created with the please-wait message; other
     * values do nothing.
     */
    void setUpDialog(int which){
    	if(which == 1){
    		mProgressDialog = null;
	        if (mProgressDialog == null) {
	            mProgressDialog = new ProgressDialog(this);
	            mProgressDialog.setMessage(getString(R.string.please_wait));
	        }
    	}
    }
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the shared refresh flag is set, the screen relaunches itself with its own intent
        // and finishes, causing a fresh fetch.
        if(GlobalConfig.REFRESH_PREVIOUS_ACTIVITY == true){
        	Intent intent = getIntent();
 		   	startActivity(intent);
 		   	finish();
        }
        
        if(resultCode == GlobalConfig.CLOSE_ACTIVITY){
        	finish();
        }
        
        // Any return from the posts screen marks CommunityActivity as coming from the welcome
        // path.
        if(requestCode == GlobalConfig.NEXT_ACTIVITY){
        	CommunityActivity.setFromWelcome(true);
        }
        
    }
    
	/**
	 * Shows the progress dialog only if one was set up and it is not already showing.
	 */
	void showMyDialog(int which){
    	if (which == 1) {
	        if (mProgressDialog != null){
				if (!mProgressDialog.isShowing()){
					mProgressDialog.show();
				}
			}
    	}
    }
    
    public void onConfigurationChanged(Configuration conf) {
    	super.onConfigurationChanged(conf);
    }
    
	/**
	 * If inflating the layout throws anything, garbage collection and finalization run once and
	 * inflation is retried a single time; a second failure propagates.
	 */
	protected void setContentViewWithGCRetry(int layoutId)
	{
		try
		{
			setContentView(layoutId);
		}
		catch(Throwable gcError)
		{
			System.gc();
			System.runFinalization();
			System.gc();
			setContentView(layoutId);
		}
	}
}
