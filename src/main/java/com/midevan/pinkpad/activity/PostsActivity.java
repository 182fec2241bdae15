/*
 * Shows one forum's posts, or the user's own posts, in a paged list, and lets the user open a
 * post, start a new post, or add or remove the forum as a favorite. Each network call runs on a
 * plain background thread. The thread posts a string result to a Handler built on the calling
 * thread, and that Handler's handleMessage updates the list or shows alerts. Forum pages are
 * fetched 25 at a time into postsList, and the row at index currentPage*25 acts as the load-more
 * trigger. Progress spinners live in two fields managed by setUpDialog, showMyDialog and
 * dismissMyDialog, while the favorite confirmations come from onCreateDialog.
 */
package com.midevan.pinkpad.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.adapters.PostsListAdapter;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.Posts;
import com.midevan.pinkpad.parsers.JsonResponseParser;
import com.midevan.pinkpad.parsers.PostsParser;
import com.midevan.pinkpad.util.AnalyticsUtils;
import com.midevan.pinkpad.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class PostsActivity extends BaseListActivity
{
	private static String TAG = "PostsActivity";
    
	//two pop up types
	private static final int FAV_DIALOG = 1;
	/**
	 * These two ids also key the progress spinners in setUpDialog and showMyDialog: FAV_DIALOG
	 * selects the list-loading spinner, and REMOVE_FAV_DIALOG selects the spinner shown while a
	 * favorite is either added or removed.
	 */
	private static final int REMOVE_FAV_DIALOG = 2;
	private ListView postsListView;
	private ProgressDialog mProgressDialog; //dialog used for sending data and loading
	private ProgressDialog favoriteProgressDialog; //dialog shown while adding or removing a favorite
	/**
	 * Rows behind the list adapter. Each fetched page is merged into this list by PostsParser, and
	 * a reload replaces it with a fresh empty list.
	 */
	private ArrayList<Posts> postsList;
	String forumId;
	private boolean isFromMine;
	private boolean isFavorite;
	String name; //forum name
	int width = 0,
	pageCount = 0; //to keep track of page count
	/**
	 * Starts at 1. A load-more tap raises it, a failed page lowers it again, and a reload resets
	 * it. The worker thread in getPosts reads it when it builds the page parameter.
	 */
	int currentPage = 1; //the current page that is loaded for the forum
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setTheme(GlobalConfig.CURRENT_THEME);
        // The window feature has to be requested before setContentViewWithGCRetry adds content, so
        // this call must stay ahead of the layout choice.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Set the content view
        if(ViewUtils.isNormalDensityTablet(this))
        {
        	setContentViewWithGCRetry(R.layout.posts_xlarge);
        }
        else
        {
        	setContentViewWithGCRetry(R.layout.posts);
        }
      //orientation is portrait only
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ViewUtils.addNotebookTabs(this, 3);

        postsListView = (ListView)findViewById(android.R.id.list);
        postsList = new ArrayList<Posts>();
        
        // A missing or empty ID extra falls back to the forum id last stored in GlobalConfig.
        forumId = getIntent().getStringExtra("ID");
        if(forumId == null || forumId.length() == 0)
        {
	        forumId = GlobalConfig.currentForumId;
        }
        
        name = getIntent().getStringExtra("NAME");
        isFromMine = getIntent().getBooleanExtra("ISFROMMINE", false);
        // ISFAV arrives as a string. Only the exact text "true" marks a favorite, and a missing
        // extra counts as not favorite.
        isFavorite = (getIntent().getStringExtra("ISFAV")!=null) && (getIntent().getStringExtra("ISFAV").equals("true"));
        
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("Forum ID", getForumId());
        param.put("Forum Name", name);
        param.put("isFromMine", ""+isFromMine);
		AnalyticsUtils.logEvent("Community: Posts", param);
		
        
        TextView heading = (TextView)findViewById(R.id.title); 
        heading.setText(name);
        
        // Own-posts mode shows the list already held in GlobalConfig.postsList and makes no
        // network call. Otherwise page 1 of the forum is fetched.
        if(isFromMine)
        {
        	setOwnPosts(GlobalConfig.postsList);
        }
        else
        {
        	getPosts(forumId, false);
        }
        
        
    }
    
    /**
     * If rows are already shown, only the adapter is refreshed. Otherwise ownPosts is copied into
     * postsList, and on page 1 a new adapter is built over ownPosts.
     */
    void setOwnPosts(ArrayList<Posts> ownPosts)
    {
    	if(postsList != null && postsList.size() > 0)
    	{
         ((PostsListAdapter)postsListView.getAdapter()).notifyDataSetChanged();
         // A cache color hint of 0 is transparent, so the themed background shows through while
         // the list scrolls.
         postsListView.setCacheColorHint(0);
    	}
    	else
    	{
    		// Closes the loading spinner if one is showing; this does nothing when none is up.
    		dismissMyDialog(FAV_DIALOG);
    		postsList.addAll(ownPosts);
			if(currentPage == 1)
			{
    		postsListView.setAdapter(new PostsListAdapter(this, ownPosts, currentPage));
			}
			else
			{
				((PostsListAdapter)postsListView.getAdapter()).notifyDataSetChanged();
			}
     		postsListView.setCacheColorHint(0);
    	}
    }

    /**
     * When called with true and rows already loaded, this only refreshes the adapter. Otherwise it
     * fetches page currentPage on a worker thread. Every call in this class passes false.
     */
    void getPosts(final String forumId,boolean fromOnConfigurationChange)
    {
    	TextView heading = (TextView)findViewById(R.id.title); 
        heading.setText(name);
        if(fromOnConfigurationChange && postsList!=null && postsList.size() > 0) //we don't want double adapters set on rotation
        {
	         ((PostsListAdapter)postsListView.getAdapter()).notifyDataSetChanged();
	         postsListView.setCacheColorHint(0);
        }
        else
        {
	         // A Handler built without an explicit Looper binds to the calling thread, which here
	         // is the UI thread, so handleMessage can update views.
	         final Handler handler = new Handler() 
	         {
		        @Override
		        public void handleMessage(Message message) 
		        {
					dismissMyDialog(FAV_DIALOG);
					// A null result is treated as a failed load, and the list keeps the rows it
					// already shows.
					JSONObject postsObject = JsonResponseParser.parseResponseAndHandleErrors(message, PostsActivity.this);
					// A next page that did not arrive is not counted, so the load-more row stays the
					// trigger and can be tapped again.
					if(postsObject == null && currentPage > 1)
					{
						currentPage--;
					}
					try
					{
						if(postsObject != null)
						{
							// Merges the new page into the existing rows and returns the list to
							// keep.
							postsList = PostsParser.getPostsList(postsList,postsObject, pageCount,currentPage);
							// Page 1 gets a new adapter. Later pages only notify the adapter that
							// was set for page 1.
							if(currentPage == 1)
							{
							postsListView.setAdapter(new PostsListAdapter(PostsActivity.this, postsList, currentPage));
							}
							else
							{
								((PostsListAdapter)postsListView.getAdapter()).notifyDataSetChanged();
							}
				     		postsListView.setCacheColorHint(0);
						}
					}
					catch (Exception e) 
					{
						// Parse failures are logged, and the list keeps its previous rows.
						GlobalConfig.printLoge(TAG, e.getMessage(), e);
					}
		        }
	         };
	
         Thread thread = new Thread()
         {
         	@Override
             public void run() 
          	 {
         		String token;
				try 
				{
					// The token is null if none was stored, and an exception yields "". Both cases
					// leave the token parameter off the URL.
					token = GlobalConfig.getSharedPreferences(PostsActivity.this).getString("token", null);
				} 
				catch (NullPointerException npe) 
				{
					npe.printStackTrace();
					token = "";
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					token = "";
				}
				// For example, page 3 gives URL +
				// "forums/ID/posts.json?include_is_favorite=true&page=3&page_size=25", with
				// "&token=T" appended when a token is present.
				String getPostsUrl = GlobalConfig.URL+"forums/"+getForumId()+"/posts.json"+ "?include_is_favorite=true&page="+currentPage+"&page_size=25";

				if(token != null && !token.equals(""))
				{
					getPostsUrl += "&token="+token;	
				}
         		try 
         		{
         			// Each outcome posts exactly one what=1 message: "error" for a null response
         			// or an exception, and otherwise the response body.
         			HttpResponse response = GlobalConfig.sendHttpGetRequest(getApplicationContext(), getPostsUrl);
	
         			if(response == null)
         			{
         				Message message = handler.obtainMessage(1, "error");
         				handler.sendMessage(message);
         			}
         			else
         			{
         				String resp = GlobalConfig.getStringFromResponse(response);
         				GlobalConfig.printLogv(TAG, "getPosts: "+resp);
         				Message message = handler.obtainMessage(1, resp);
         				handler.sendMessage(message);
         			}
         		} 
         		catch (Exception e)
         		{
         			e.printStackTrace();
         			Message message = handler.obtainMessage(1, "error");
         			handler.sendMessage(message);
         		}
         	}
         };
         // The spinner is shown before the thread starts, so it is already up when the handler
         // tries to dismiss it.
         setUpDialog(FAV_DIALOG);
		 showMyDialog(FAV_DIALOG);
         thread.start();
        }
    }
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) 
    {
        try
        {
	        // A tap at index currentPage*25 loads the next page instead of opening a post. This
	        // relies on the page_size of 25 requested in getPosts. For example, after page 1 the
	        // rows are 0-24, and index 25 fetches page 2; after page 2 the trigger moves to index
	        // 50. The user's own lists are not paged, so every row there opens its post.
	        if (!isFromMine && position==(currentPage*25))
	        {
	        		currentPage++;
	        		getPosts(forumId,false);
	        }
	        else
	        {
				// These values are stored globally before the replies screen opens, and getForumId
				// falls back to the stored forum id when forumId is empty.
				GlobalConfig.currentForumId = postsList.get(position).getForumId();
				GlobalConfig.currentPostId = postsList.get(position).getId();
				
		        Intent gotoReplyScreen = new Intent(this, RepliesActivity.class);
		        gotoReplyScreen.putExtra("TITLE",postsList.get(position).getTitle());
		        gotoReplyScreen.putExtra("FORUMID",postsList.get(position).getForumId());
		        gotoReplyScreen.putExtra("POSTID",postsList.get(position).getId());
				gotoReplyScreen.putExtra("ISFAV",postsList.get(position).getIsFavorite());
				// This flag is copied from this screen's own intent, not from the tapped post.
				gotoReplyScreen.putExtra("ISFROMMINE",getIntent().getBooleanExtra("ISFROMMINE", false));

		        // The NEXT_ACTIVITY request code makes onActivityResult set fromWelcome when this
		        // child returns.
		        startActivityForResult(gotoReplyScreen, GlobalConfig.NEXT_ACTIVITY);
	        }
        }
        catch(Exception e)
        {
        	// Any exception, such as a position past the end of postsList, is printed and the tap
        	// is ignored.
        	e.printStackTrace();
        }
    }

    /**
     * Handle results of child activities
     */
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        GlobalConfig.printLogv(TAG, "resultCode - "+resultCode);
        GlobalConfig.printLogv(TAG, "requestCode - "+requestCode);
        // Relaunches this screen with the same intent and finishes this instance, so onCreate
        // fetches again from page 1.
        if (resultCode == GlobalConfig.REFRESH_ACTIVITY) 
        {
            Intent intent = getIntent();
            startActivity(intent);
            finish(); 
        }
        else if (resultCode == GlobalConfig.CLOSE_ACTIVITY)
        {
        	// Passes the close code on to this screen's caller before finishing.
        	setResult(GlobalConfig.CLOSE_ACTIVITY);
        	finish();
        }
        else if (resultCode == GlobalConfig.REFRESH_LIST_VIEW)
        {
        	// A fresh list from page 1 is used so the reload does not append to the rows already
        	// shown. The user's own lists are not fetched here: the deleted post is taken out.
        	postsList = new ArrayList<Posts>();
        	currentPage = 1;
        	if(isFromMine)
        	{
        		// The loop walks backwards so that a removal does not shift the indices still to
        		// be checked.
        		for(int i = GlobalConfig.postsList.size() - 1; i >= 0; i--)
        		{
        			if(GlobalConfig.postsList.get(i).getId().equals(GlobalConfig.currentPostId))
        			{
        				GlobalConfig.postsList.remove(i);
        			}
        		}
        		// postsList was just emptied, so setOwnPosts takes its rebuild branch and builds a
        		// new adapter.
        		setOwnPosts(GlobalConfig.postsList);
        	}
        	else
        	{
        		getPosts(forumId,false);
        	}
        }
        // The checks from here on run independently of the result-code branches above, so one
        // result can match both.
        if(requestCode == GlobalConfig.TO_GLOGIN)
        {
        	if(resultCode == GlobalConfig.TO_GLOGIN)
        	{
        		fromWelcome = true;
        	}
        	else
        	{
        		fromWelcome = false;
        	}
        }
        
        if (requestCode == GlobalConfig.NEXT_ACTIVITY)
        	fromWelcome = true;

        if(requestCode == GlobalConfig.NEW_POST)
        	fromWelcome = true;
        
        
        if(requestCode == GlobalConfig.TO_LOGIN)
        	fromWelcome = true;
        
        
        // A REPORT_ABUSE result reopens the confirmation that matches the current state. This is
        // the same choice menu item 1 makes when a token exists.
        if(resultCode == GlobalConfig.REPORT_ABUSE)
        {
        	fromWelcome = true;
    		if(isFavorite)
    		{
    			showDialog(REMOVE_FAV_DIALOG);
    		}
    		else
    		{
    			showDialog(FAV_DIALOG);
    		}
        }
    }


	/**
	 * Add this forum to favorites
	 */
	void addFav() 
	{
		// The worker calls favorite.json and reduces the outcome to one of four strings: "error",
		// "Blocked", "done", or the raw response body. The handler then turns that string into a
		// toast or an alert.
		AnalyticsUtils.logEvent("Community: Forum Favorited", null);
	
		final Handler handler = new Handler() 
		{
			@Override
			public void handleMessage(Message message) 
			{
				try
				{
					// The spinner was shown through showMyDialog(REMOVE_FAV_DIALOG) at the end of
					// this method. It is dismissed only if it still exists and is showing.
					if(favoriteProgressDialog != null && favoriteProgressDialog.isShowing()) 
					{
						try 
						{
							favoriteProgressDialog.dismiss();
						} 
						catch (Exception e) 
						{
							GlobalConfig.printLoge(TAG, e.getMessage(), e);
						}
					}
					
					String returnMsg = message.obj.toString();
					
					if(returnMsg.equals("error")) 
					{
						GlobalConfig.showToast(PostsActivity.this, "Error adding as favorite.", Toast.LENGTH_SHORT);
					} 
					else if (returnMsg.equals("done")) 
					{
						// Setting this flag makes the next menu preparation show the unfavorite
						// label and makes item 1 offer removal.
						isFavorite = true;
						try
						{
							AlertDialog.Builder alert = new AlertDialog.Builder(PostsActivity.this);
						    alert.setTitle(getString(R.string.favorite_added));
						    alert.setMessage(getString(R.string.name_added_to_favorites, name));
						    alert.setCancelable(true);
							
						    alert.setPositiveButton(getString(R.string.ok), null);
						    
						    // show throws BadTokenException when the activity's window is gone.
						    // That exception and any other are caught and ignored here.
						    alert.show();
						    
						}
						catch (WindowManager.BadTokenException ex)
						{
							//activity is gone, don't need to show alert
						}
						catch (Exception e) 
						{
							
						}
					}
					else if (returnMsg.equals("Blocked"))
					{
						// Confirming the blocked alert closes this screen.
						DialogInterface.OnClickListener clickOk = new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
								PostsActivity.this.finish();
							}
						};
						
						try
						{
							AlertDialog.Builder alert = new AlertDialog.Builder(PostsActivity.this);
						    alert.setTitle(getString(R.string.youve_been_blocked));
						    alert.setMessage(getString(R.string.youve_been_blocked_detail));
						    alert.setCancelable(true);
							
						    alert.setPositiveButton(getString(R.string.ok), clickOk);
							
						    alert.show();
						    
						}
						catch (WindowManager.BadTokenException e)
						{
							
						}
						catch (Exception e)
						{
							
						}
						
					}
					else 
					{
						// Any other body is passed to getStrResponse. An "error" result gives a
						// generic toast; any other result is read as comma-separated fields.
						String resp = JsonResponseParser.getStrResponse(returnMsg);
						if(resp.equals("error"))
						{
							GlobalConfig.showToast(PostsActivity.this, getString(R.string.error_from_server), Toast.LENGTH_SHORT);
						}
						else
						{
							// Field 0 is ignored. For example, "x,Forum closed" shows "Forum
							// closed".
							String[] result = resp.split(",");
							
							try
							{
							AlertDialog.Builder alert = new AlertDialog.Builder(PostsActivity.this);
						    alert.setTitle(getString(R.string.error));
						    
						    // The marker "noErrMsg" in field 1 means no server text was given, so
						    // the generic error string is shown instead.
						    if(!result[1].equals("noErrMsg"))
						    {
						    	String msge = "";
						    	// Fields 1 onward are joined without separators, so "x,a,b" shows
						    	// "ab" and the commas are lost.
						    	for(int i = 1; i < result.length; i++)
						    	{
						    		msge += result[i];
						    	}
						    	
						    	alert.setMessage(msge);
						    }
						    else
						    	alert.setMessage(getString(R.string.error_from_server));
						    
						    alert.setCancelable(true);
							
						    alert.setPositiveButton("OK", null);
						    
						    alert.show();
							}
							catch (WindowManager.BadTokenException e)
							{
								
							}
							catch (Exception e)
							{
								
							}
						}
						
					}
				}
				catch (Exception e) 
				{
					GlobalConfig.printLoge(TAG, e.getMessage(), e);
				}
			}
		};
	
		Thread thread = new Thread() 
		{
			@Override
			public void run() 
			{
				try
				{
					String token = "";
					SharedPreferences prefs = GlobalConfig.getSharedPreferences(PostsActivity.this);
					// An absent token defaults to "", and the request is still sent with an empty
					// token parameter.
					token = prefs.getString("token", "");
	
					String favoriteUrl = GlobalConfig.URL + "forums/"+getForumId()+"/favorite.json?token="+token;
	
					HttpResponse response = GlobalConfig.sendHttpGetRequest(getApplicationContext(), favoriteUrl);

					if(response == null) 
					{
						Message message = handler.obtainMessage(1, "error");
						handler.sendMessage(message);
					}
					else
					{
						GlobalConfig.printLogd("status code:"+response.getStatusLine().getStatusCode(), TAG);
						// A 403 status maps to "Blocked" before the body is read.
						if(response.getStatusLine().getStatusCode() == 403)
						{
							Message message = handler.obtainMessage(1, "Blocked");
							handler.sendMessage(message);
						}
						else
						{
							String resp = GlobalConfig.getStringFromResponse(response);
							GlobalConfig.printLogv(TAG, " abusive: "+resp);
							// Success is an exact substring test for {"success":true} in the body;
							// any other body goes to the handler unchanged.
							if(resp.contains("{\"success\":true}"))
							{
								Message message = handler.obtainMessage(1, "done");
								handler.sendMessage(message);
							}
							else
							{
								Message message = handler.obtainMessage(1, resp);
								handler.sendMessage(message);
							}
						}
					}
				}
				catch (Exception e) 
				{
					e.printStackTrace();
					Message message = handler.obtainMessage(1, "error");
					handler.sendMessage(message);
				}
			}
		};
		
		// Adding a favorite uses the REMOVE_FAV_DIALOG spinner, the same one removeFav uses.
		setUpDialog(REMOVE_FAV_DIALOG);
		showMyDialog(REMOVE_FAV_DIALOG);
		thread.start();
	}

    /**
     * Remove this forum from favorites
     */
    void removeFav() 
    {
    	// Follows the same steps as addFav, but calls remove_favorite.json and clears isFavorite
    	// on success.
    	AnalyticsUtils.logEvent("Community: Forum Unfavorited", null);
    
    	final Handler handler = new Handler() 
    	{
    		@Override
    		public void handleMessage(Message message) 
    		{
    			try
    			{
    				// Dismisses the spinner that showMyDialog(REMOVE_FAV_DIALOG) raised at the end
    				// of this method.
    				favoriteProgressDialog.dismiss();
    				
    				String returnMsg = message.obj.toString();
    				
    				if(returnMsg.equals("error")) 
    				{
    					GlobalConfig.showToast(PostsActivity.this, "Error removing as favorite.", Toast.LENGTH_SHORT);
    				} 
    				else if (returnMsg.equals("done")) 
    				{
    					isFavorite = false;
    					try
						{
							AlertDialog.Builder alert = new AlertDialog.Builder(PostsActivity.this);
						    alert.setTitle(getString(R.string.favorite_removed));
						    alert.setMessage(getString(R.string.name_removed_from_favorites, name));
						    alert.setCancelable(true);
							
						    alert.setPositiveButton(getString(R.string.ok), null);
						    
						    alert.show();
						    
						}
						catch (WindowManager.BadTokenException e)
						{
							
						}
						catch (Exception e) 
						{
							
						}
					}
					else if (returnMsg.equals("Blocked"))
					{
						DialogInterface.OnClickListener clickOk = new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
								PostsActivity.this.finish();
							}
						};
						
						try
						{
							AlertDialog.Builder alert = new AlertDialog.Builder(PostsActivity.this);
						    alert.setTitle(getString(R.string.youve_been_blocked));
						    alert.setMessage(getString(R.string.youve_been_blocked_detail));
						    alert.setCancelable(true);
							
						    alert.setPositiveButton("OK", clickOk);
							
						    alert.show();
						    
						}
						catch (WindowManager.BadTokenException e)
						{
							
						}
						catch (Exception e)
						{
							
						}
						
					}
					else 
					{
						String resp = JsonResponseParser.getStrResponse(returnMsg);
						if(resp.equals("error"))
						{
							GlobalConfig.showToast(PostsActivity.this, getString(R.string.error_from_server), Toast.LENGTH_SHORT);
						}
						else
						{
							
							String[] result = resp.split(",");
							
							try
							{
							AlertDialog.Builder alert = new AlertDialog.Builder(PostsActivity.this);
						    alert.setTitle(getString(R.string.error));
						    
						    if(!result[1].equals("noErrMsg"))
						    {
						    	String msge = "";
						    	for(int i = 1; i < result.length; i++)
						    	{
						    		msge += result[i];
						    	}
						    	
						    	alert.setMessage(msge);
						    }
						    else
						    	alert.setMessage(getString(R.string.error_from_server));
						    
						    alert.setCancelable(true);
							
						    alert.setPositiveButton("OK", null);
						    
						    alert.show();
							}
							catch (WindowManager.BadTokenException e)
							{
								
							}
							catch (Exception e)
							{
								
							}
						}
						
					}
    			}
    			catch (Exception e) 
    			{
    				GlobalConfig.printLoge(TAG, e.getMessage(), e);
    			}
    		}
    	};
    
    	Thread thread = new Thread() 
    	{
    		@Override
    		public void run() 
    		{
    			try
    			{
    				String token = "";
    				SharedPreferences prefs = GlobalConfig.getSharedPreferences(PostsActivity.this);
    				token = prefs.getString("token", "");
    
    				// The token is sent as given, even when it is "".
    				String removeFavoriteUrl = GlobalConfig.URL + "forums/"+getForumId()+"/remove_favorite.json?token="+token;
    
    				HttpResponse response = GlobalConfig.sendHttpGetRequest(getApplicationContext(), removeFavoriteUrl);

					if(response == null)
					{
						Message message = handler.obtainMessage(1, "error");
	    				handler.sendMessage(message);
					}
					else
					{
						GlobalConfig.printLogd("status code:"+response.getStatusLine().getStatusCode(), TAG);
						if(response.getStatusLine().getStatusCode() == 403)
						{
							Message message = handler.obtainMessage(1, "Blocked");
							handler.sendMessage(message);
						}
						else
						{
		    				String resp = GlobalConfig.getStringFromResponse(response);
		    				GlobalConfig.printLogv(TAG, " abusive: "+resp);
							if(resp.contains("{\"success\":true}"))
							{
								Message message = handler.obtainMessage(1, "done");
								handler.sendMessage(message);
							}
							else
							{
								Message message = handler.obtainMessage(1, resp);
			    				handler.sendMessage(message);
							}
						}
					}
				} 
    			catch (Exception e) 
    			{
    				e.printStackTrace();
    				Message message = handler.obtainMessage(1, "error");
    				handler.sendMessage(message);
    			}
    		}
    	};
    	setUpDialog(REMOVE_FAV_DIALOG);
		showMyDialog(REMOVE_FAV_DIALOG);
    	thread.start();
    }
    
    /**
     * On creating a dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        // showDialog calls this only the first time an id is used and then reuses that dialog, so
        // the forum name in its message is fixed at first creation. Unknown ids return null.
        AlertDialog favoriteDialog = null;
        switch (id) 
        {
     	case FAV_DIALOG:
     		   
     		   favoriteDialog = new AlertDialog.Builder(PostsActivity.this)
                .setTitle(getString(R.string.add_favorite_question))
                .setMessage(getString(R.string.add_name_to_favorites, name))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() 
                {
     	     	     public void onClick(DialogInterface dialog, int whichButton) 
     	     	     {
     	     	    	// Confirming runs addFav, which shows its own spinner and performs the
     	     	    	// request.
     	     	    	addFav();
     	     	     }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create();
             break;
     	case REMOVE_FAV_DIALOG:
	  		   favoriteDialog = new AlertDialog.Builder(PostsActivity.this)
			   .setTitle(getString(R.string.remove_favorite_question))
			   .setMessage(getString(R.string.already_added_favorite_name, name))
			   .setCancelable(true)
			   .setPositiveButton(getString(R.string.remove), new DialogInterface.OnClickListener() 
			   {
				       public void onClick(DialogInterface dialog, int whichButton) 
				       {
				    	   removeFav();
				       }
				   })
			   .setNegativeButton(getString(R.string.cancel), null)
			   .create();
			break;
         default:
             break;
         }
        return favoriteDialog;
    }    
    
    /**
     * Set up the options menu
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        boolean supRetVal = super.onPrepareOptionsMenu(menu);
        // This runs before each display of the menu, so group 0 is cleared first to keep items
        // from piling up.
        menu.removeGroup(0);
        // Own-posts mode adds no items.
        if(!isFromMine)
        {
	        menu.add(0, 0, 0, getString(R.string.new_post)).setIcon(R.drawable.ic_menu_add);
			// The label follows isFavorite at the moment the menu opens, and isFavorite changes
			// after each favorite request succeeds.
			if(isFavorite)
			{
				menu.add(0, 1, 1, getString(R.string.unfavorite)).setIcon(R.drawable.tag);
			}
			else
			{
				menu.add(0, 1, 1, getString(R.string.favorite)).setIcon(R.drawable.tag);
			}
		}
        return supRetVal;
    }
    
    /**
     * Handle options menu item selection
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {        
		// Only the group 0 items added in onPrepareOptionsMenu are handled here; anything else
		// returns false.
		if(item.getGroupId() == 0)
		{
			String token;
			try 
			{
				token = GlobalConfig.getSharedPreferences(this).getString("token", null);
			} 
			catch (NullPointerException npe) 
			{
				npe.printStackTrace();
				token = "";
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				token = "";
			}
			
		    final int itemId = item.getItemId();
		    switch(itemId)
		    {
		    	case 0: //new post
		    		if(forumId != null && forumId.length() > 0)
		    		{
		    			GlobalConfig.currentForumId = forumId;
		    		}
		    		GlobalConfig.currentPostId = "";
		    		// With a token, the new-post screen opens directly. Without one, login opens,
		    		// and WHICHCLASS names the screen to continue to afterwards.
		    		if(token != null && !token.equals(""))
		    		{
				        Intent goToNewPostScreen = new Intent(this, NewPostActivity.class);
				        goToNewPostScreen.putExtra("POSTID","");
				        goToNewPostScreen.putExtra("FORUMID",forumId);
	
				        startActivityForResult(goToNewPostScreen, GlobalConfig.NEW_POST);
		    		}
		    		else
		    		{
			            Intent goToLoginScreen = new Intent(this, LoginActivity.class); 
			            goToLoginScreen.putExtra("WHICHCLASS","com.midevan.pinkpad.activity.NewPostActivity");
			            goToLoginScreen.putExtra("POSTID","");
			            goToLoginScreen.putExtra("FORUMID",forumId);
			            startActivityForResult(goToLoginScreen, GlobalConfig.TO_LOGIN);
		        	}
	    	        return true;
		    		
		    	case 1: //favorite or unfavorite
		    		// Only a stored, non-empty token leads to a confirmation dialog.
		    		if(token != null && !token.equals(""))
		    		{
		    			if(isFavorite)
		    			{
		    				showDialog(REMOVE_FAV_DIALOG);
		    			}
		    			else
		    			{
		    				showDialog(FAV_DIALOG);
		    			}
		    		}
		    		else
		        	{
			            Intent goToLoginScreen = new Intent(this, LoginActivity.class);
			            // The REPORTABUSE extra marks this login. A REPORT_ABUSE result code then
			            // reopens the favorite confirmation in onActivityResult.
			            goToLoginScreen.putExtra("REPORTABUSE",true);
			            startActivityForResult(goToLoginScreen, GlobalConfig.TO_LOGIN);
		        	}
		        	return true;
		    	
		    	default:
		    	break;
		    }
		}
		return false;
     }
    
    
    
//////////////////////////
////  Utility Methods ////
//////////////////////////
    
    
   void setUpDialog(int dialog)
   {
   	// The field is cleared on every call, so FAV_DIALOG always gets a new spinner, while
   	// favoriteProgressDialog is built once and then reused.
   	mProgressDialog = null;
       if (dialog == FAV_DIALOG) 
       {
          if (mProgressDialog == null) 
          {
              mProgressDialog = new ProgressDialog(this);
              mProgressDialog.setMessage(getString(R.string.please_wait));
          }
       } 
       else if(dialog == REMOVE_FAV_DIALOG)
       {
       	
       	if (favoriteProgressDialog == null)
       	{
       		favoriteProgressDialog = new ProgressDialog(this);
           	favoriteProgressDialog.setMessage(getString(R.string.please_wait));
           }
       } 
   }
   
   /**
    * A spinner is shown only if it exists and is not already showing, so repeated calls do not
    * stack.
    */
   void showMyDialog(int dialog)
   {
   	if (dialog == FAV_DIALOG) 
       {
          if (mProgressDialog != null && !mProgressDialog.isShowing()) 
          {
              mProgressDialog.show();
          }
       } 
       else if(dialog == REMOVE_FAV_DIALOG)
       {
       	
       	if (favoriteProgressDialog != null && !favoriteProgressDialog.isShowing()) 
           {
       		favoriteProgressDialog.show();
           }
       } 
   }
   
   /**
    * Only FAV_DIALOG is handled here. The favorite handlers dismiss favoriteProgressDialog
    * themselves.
    */
   void dismissMyDialog(int dialog)
   {
   	if (dialog == FAV_DIALOG) 
       {
          if (mProgressDialog != null && mProgressDialog.isShowing()) 
          {
              try 
              {
      			mProgressDialog.dismiss();
      		} catch (Exception e) {
      			GlobalConfig.printLoge(TAG, e.getMessage(), e);
      		}
          }
       } 
   }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // No list state is saved, so a recreated activity starts again in onCreate with page 1.
        super.onSaveInstanceState(outState);
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) 
    {
         // Only defers to the superclass; the list is neither rebuilt nor refetched here.
         super.onConfigurationChanged(newConfig);
    }
    
    protected String getForumId()
    {
    	// For example, with forumId "" and GlobalConfig.currentForumId "42", this returns "42".
    	return (forumId != null && forumId.length() > 0) ? forumId : GlobalConfig.currentForumId;
    }
}
