/*
 * Lets the user write a new forum post or edit an existing one, then sends it to the server.
 * onCreate takes the forum id from the "FORUMID" extra, falling back to
 * GlobalConfig.currentForumId, and shows an error dialog whose OK closes the screen if neither is
 * set. When the "isEditing" extra is true, it also fills the fields from the intent. A valid
 * submit logs an analytics event and calls newPost, which shows a progress dialog and runs the
 * HTTP call on a background thread. That thread passes a result string to a Handler on the UI
 * thread, and on a parsed success the screen returns REFRESH_ACTIVITY and finishes.
 */
package com.midevan.pinkpad.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.parsers.JsonResponseParser;
import com.midevan.pinkpad.util.AnalyticsUtils;
import com.midevan.pinkpad.util.ViewUtils;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class NewPostActivity extends BaseActivity {
	private static String TAG = "NewPostActivity";
	/**
	 * Set only when editing, from the "POSTID" extra, and used only to build the PUT URL.
	 */
	private String postId;
	private String forumId;
	private ProgressDialog submitProgressDialog;
	/**
	 * Chooses between updating the post with PUT and creating one with sendHttpRequest in newPost.
	 */
	private boolean isEditingPost = false;
	/**
	 * Kept so onResume can tell whether the missing-forum error dialog is still on screen before
	 * closing the activity.
	 */
	private AlertDialog noForumAlert;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTheme(GlobalConfig.CURRENT_THEME);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(ViewUtils.isNormalDensityTablet(this)) {
        	setContentViewWithGCRetry(R.layout.new_msg_xlarge);
     	} else {
     		setContentViewWithGCRetry(R.layout.new_msg);
     	}
        // The notebook tabs are added only when the chosen layout has a profile button.
        Button profileNavBtn = (Button) this.findViewById(R.id.profile);
		if( profileNavBtn != null ) {
			ViewUtils.addNotebookTabs(this, 3);
		}
        TextView title = (TextView)findViewById(R.id.title);
        title.setText(R.string.post_new);
        forumId = this.getIntent().getStringExtra("FORUMID");
        if(forumId == null || forumId.length() == 0) forumId = GlobalConfig.currentForumId;
        // Because the dialog is cancelable, Back dismisses it without finishing; onResume then
        // closes the screen on a later resume if the forum id is still empty.
        if(forumId == null || forumId.length() == 0) {
        	AlertDialog.Builder alert = new AlertDialog.Builder(NewPostActivity.this);
            alert.setTitle(getString(R.string.error));
            alert.setMessage(getString(R.string.unexpected_error_press_back));
            alert.setCancelable(true);
            alert.setPositiveButton("OK",new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which){
                	finish();
                }
            });
            noForumAlert = alert.show();
        }
        isEditingPost = this.getIntent().getBooleanExtra("isEditing", false);
        final EditText subjectText = (EditText)findViewById(R.id.subject);
		final EditText messageText = (EditText)findViewById(R.id.message);
		if (isEditingPost) {
			postId = this.getIntent().getStringExtra("POSTID");
			String existingSubject = this.getIntent().getStringExtra("POST_SUBJECT");
			String existingBody    = this.getIntent().getStringExtra("POST_BODY");
			subjectText.setText(existingSubject);
			messageText.setText(existingBody);
		}
        Button submitBtn = (Button)findViewById(R.id.submit_button);
        submitBtn.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View btn) {
                // Only the subject is trimmed, so a subject of "  " is rejected but a body of "  "
                // passes the check below.
                String subject = subjectText.getText().toString().trim();
                String body = messageText.getText().toString();
                if(subject != null && !subject.equals("") && body != null && !body.equals("")) {
        			HashMap<String, String> parameters = new HashMap<String, String>();
        			parameters.put("Forum ID", getForumId());
        			AnalyticsUtils.logEvent("Community: Post Created", parameters);
                   newPost(subject, body);
                }else{
                	// Errors from showing the dialog, such as a BadTokenException when the
                	// activity window is no longer valid, are ignored.
                	try {
                		AlertDialog.Builder alert = new AlertDialog.Builder(NewPostActivity.this);
                        alert.setTitle(getString(R.string.error));
                        alert.setMessage(getString(R.string.subject_and_message_required));
                        alert.setCancelable(true);
                        alert.setPositiveButton("OK", null);
                        alert.show();
                	} catch(WindowManager.BadTokenException e) {
    				} catch(Exception e) {
    				}
                }
            }
        });
    }
    
    @Override
	public void onResume() {
    	super.onResume();
    	// The lookup runs again on resume in case GlobalConfig.currentForumId was set after
    	// creation. If it is still empty and the error dialog from onCreate is no longer showing,
    	// the screen closes without a dialog.
    	if(forumId == null || forumId.length() == 0) {
    		forumId = this.getIntent().getStringExtra("FORUMID");
	    	if(forumId == null || forumId.length() == 0) forumId = GlobalConfig.currentForumId;
	    	if((forumId == null || forumId.length() == 0) && (noForumAlert == null || !noForumAlert.isShowing())) {
	    		finish();
	    	}
    	}
    }

    /**
     * Adds the new post
     * 
     * @param subject The subject of the post
     * @param body The body of the post
     */
	void newPost(final String subject, final String body) {
		// getForumId is checked again here because the global forum id may have changed since
		// onCreate.
		if(getForumId() == null || getForumId().length() == 0) {
			AlertDialog.Builder alert = new AlertDialog.Builder(NewPostActivity.this);
            alert.setTitle(getString(R.string.error));
            alert.setMessage(getString(R.string.unexpected_error_press_back));
            alert.setCancelable(true);
            alert.setPositiveButton("OK", null);
            alert.show();
		} else {
	    // Created here on the UI thread, so handleMessage runs there even though the worker thread
	    // sends the messages. Each message's obj is a String: "error", "Blocked" or the raw
	    // response body.
	    final Handler handler=new Handler()
	        {
	            @Override
	            public void handleMessage(Message msg)
	            {
	                try {
	                    // The progress dialog is dismissed first, so it closes whatever the parse
	                    // result is.
	                    if(submitProgressDialog != null) {
	                   		try {
	                   			submitProgressDialog.dismiss();
	                   		} catch(Exception e) {}
	                   	}
	                    JSONObject res=JsonResponseParser.parseResponseAndHandleErrors(msg, NewPostActivity.this);
	                    
	                    // Only a non-null parse result counts as success; otherwise the screen
	                    // stays open with the user's text intact.
	                    if(res!=null){
	                    	// The subject goes back so that an edited post's screen shows it.
	                    	NewPostActivity.this.setResult(GlobalConfig.REFRESH_ACTIVITY, new Intent().putExtra("TITLE", subject));
	                        finish();
	                    }                
	                }
	                catch(Exception e) {
	                    GlobalConfig.printLoge(TAG, e.getMessage(), e);
	                }
	
	            }
	        };
	        
	        Thread thread=new Thread(){
	            @Override
	            public void run(){
	                try {
	                	SharedPreferences prefs = GlobalConfig.getSharedPreferences(NewPostActivity.this);
	                	// A missing token is sent as an empty token query value.
	                	String token = prefs.getString("token", "");
	                	
	                	JSONObject newpost=new JSONObject();
	                	newpost.put("body", body);
	                	newpost.put("title", subject);
	                	newpost.put("forum_id", getForumId());
	                	
	                	// Request body shape: {"post":{"body":…,"title":…,"forum_id":…}}.
	                	JSONObject mainjson=new JSONObject();
	                	mainjson.put("post", newpost);
	                	String mainjsonstr = mainjson.toString();
	                	HttpResponse response;
	                	if(isEditingPost){
	        	            // Example: forum "12" and post "34" give GlobalConfig.URL +
	        	            // "forums/12/posts/34.json?token=" + token.
	        	            String editPostUrl = GlobalConfig.URL + "forums/" + getForumId() + "/posts/" + postId + ".json?token=" + token;
	        	            response = GlobalConfig.sendHttpPutRequest(getApplicationContext(),editPostUrl,mainjsonstr);
	                	} else {
	        	            String newPostUrl = GlobalConfig.URL + "forums/" + getForumId() + "/posts.json?token=" + token;
	        	            response = GlobalConfig.sendHttpRequest(getApplicationContext(),newPostUrl,mainjsonstr);
	                	}
						// Every outcome sends exactly one message, so the progress dialog is
						// always dismissed by the handler.
						if(response==null){
	        				Message msg= handler.obtainMessage(1,"error");
	        				handler.sendMessage(msg);
	        			} else {
	        				GlobalConfig.printLogd("status code:" + response.getStatusLine().getStatusCode(), TAG);
	        				// A 403 is reported as "Blocked" without reading the body.
	        				if(response.getStatusLine().getStatusCode()==403) {
	        					Message msg= handler.obtainMessage(1,"Blocked");
	            				handler.sendMessage(msg);
	        				}else{
	        					String resp=GlobalConfig.getStringFromResponse(response);
	        					GlobalConfig.printLogv(TAG, "new post: "+ resp);
	    	        			Message msg= handler.obtainMessage(1,resp);
	    	        			handler.sendMessage(msg);
	        				}
	        			}
	                } catch(Exception e) { 
	                	e.printStackTrace();
	                	Message msg= handler.obtainMessage(1,"error");
	        			handler.sendMessage(msg);
	                }
	            }
	        };
	        
	        // The dialog is shown before the thread starts, so the handler's dismiss cannot run
	        // before show.
	        setUpDialog(1);
			showMyDialog(1);
	        thread.start();
		}
	}
	
	/**
	 * Creates the progress dialog once and reuses it for later submits; only id 1 is handled.
	 */
	void setUpDialog(int id) {
		 switch(id){
		 	case 1:
		 		if(submitProgressDialog == null) {
			 		submitProgressDialog = new ProgressDialog(this);
			 		submitProgressDialog.setMessage(getString(R.string.please_wait));
		 		}
		 	break;
		 }
	}
	
	/**
	 * The isShowing check keeps a second submit from showing the same dialog twice.
	 */
	void showMyDialog(int id) {
		 switch(id){
		 	case 1:
		 		if(submitProgressDialog != null && !submitProgressDialog.isShowing()) {
		 			submitProgressDialog.show();
		 		}
		 	break;
		 }
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Records in the inherited fromWelcome flag whether the login screen returned TO_GLOGIN.
		if(requestCode == GlobalConfig.TO_GLOGIN) {
			if(resultCode == GlobalConfig.TO_GLOGIN) {
				fromWelcome = true;
			}
			else {
				fromWelcome = false;
			}
		}
	}

	/**
	 * Prefers the forum id resolved in onCreate or onResume and falls back to the current global
	 * value, which may be null.
	 */
	protected String getForumId() {
		String theForumId = forumId;
		if(theForumId == null || theForumId.length() == 0) theForumId = GlobalConfig.currentForumId;
		return theForumId;
	}
}
