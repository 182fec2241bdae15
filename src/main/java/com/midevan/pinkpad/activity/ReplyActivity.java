/*
 * Composes a new forum reply or edits an existing one and submits it to the forum service. The
 * forum and post ids come from intent extras, fall back to the ids held in GlobalConfig, and are
 * checked again in onResume and before sending. On submit, postReply builds a JSON body and sends
 * it from a worker thread; the thread hands the outcome to a Handler on the UI thread, which
 * dismisses the progress dialog and closes the screen with REFRESH_ACTIVITY once the response
 * parses. The isEditing extra picks edit mode, which also supplies the reply id and existing text.
 */
package com.midevan.pinkpad.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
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

public class ReplyActivity extends BaseActivity 
{

	private static String TAG = "ReplyActivity";
	/**
	 * Created lazily by setUpDialog and reused across submissions; the handler in postReply
	 * dismisses it.
	 */
	private ProgressDialog submitProgressDialog;
	private String forumId;
	private String postId;
	/**
	 * When true, the request goes to the reply's own URL instead of the replies collection.
	 */
	private boolean isEditingReply = false;
	private String replyId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setTheme(GlobalConfig.CURRENT_THEME);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		if (ViewUtils.isNormalDensityTablet(this)) {
			setContentViewWithGCRetry(R.layout.new_msg_xlarge);
		} else {
			setContentViewWithGCRetry(R.layout.new_msg);
		}
		
		Button profileNavBtn = (Button) findViewById(R.id.profile);
		// Notebook tabs are added only when the loaded layout has the profile button, passing 3 as
		// the active tab.
		if (profileNavBtn != null) {
			ViewUtils.addNotebookTabs(this, 3);
		}
    	
    	forumId = getIntent().getStringExtra("FORUMID");
    	if (forumId == null || forumId.length() == 0) {
    		forumId = GlobalConfig.currentForumId;
    	}
    	
    	postId = getIntent().getStringExtra("POSTID");
        if (postId == null || postId.length() == 0) {
			postId = GlobalConfig.currentPostId;
        }
        
        // The alert does not stop onCreate: the views are still wired, and the activity finishes
        // only if OK is pressed, not if the alert is cancelled.
        if (forumId == null || forumId.length() == 0 || postId == null || postId.length() == 0) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getString(R.string.error));
	  		alert.setMessage(getString(R.string.unexpected_error_press_back));
	  		alert.setCancelable(true);
	  		alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener(){
	  			public void onClick(DialogInterface dialog, int which){
	  				finish();
	  				return;
	  			}
	  		});
	  		
	  		alert.show();
        }
        
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(R.string.post_rep);
		final EditText subject = (EditText)findViewById(R.id.subject);
		// Replies carry no subject, so the shared message layout hides that field.
		subject.setVisibility(View.GONE);
		final EditText messageText = (EditText)findViewById(R.id.message);
		messageText.setMinLines(7);
		
		// REPLYID and REPLY_BODY are read only in edit mode; a new reply starts empty with replyId
		// null.
		isEditingReply = getIntent().getBooleanExtra("isEditing", false);
		if (isEditingReply) {
			replyId = getIntent().getStringExtra("REPLYID");
			messageText.setText(getIntent().getStringExtra("REPLY_BODY"));
		}
		
		Button submitBtn = (Button)findViewById(R.id.submit_button);
		submitBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Trimming makes whitespace-only input fall into the required-body error instead
				// of being sent.
				final String replyText = messageText.getText().toString().trim();

				if (replyText != null && !replyText.equals("")) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("Forum ID", getForumId());
					params.put("Post ID", getPostId());
					AnalyticsUtils.logEvent("Community: Reply Created", params);
					
					postReply(replyText);
				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder( ReplyActivity.this );
					alert.setTitle(getString(R.string.error));
					alert.setMessage(getString(R.string.message_body_required));
					alert.setCancelable(true);
					alert.setPositiveButton( getString(R.string.ok), null);
					alert.show();
				}
			}
		});
	}

	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Repeats the onCreate fallback for ids still empty, and finishes the activity if neither
		// the intent nor GlobalConfig supplies one.
		if(forumId == null || forumId.length()==0){
    		forumId = getIntent().getStringExtra("FORUMID");
    		if(forumId == null || forumId.length()==0)
    			forumId = GlobalConfig.currentForumId;
    		if(forumId == null || forumId.length()==0)
    			finish();
    	}
        if(postId == null || postId.length()==0){
        	postId = getIntent().getStringExtra("POSTID");
	        if(postId == null || postId.length()==0)
	        	postId = GlobalConfig.currentPostId;
	        if(postId == null || postId.length()==0)
	        	finish();
        }
	}

	
	void postReply(final String replyText) {
		// A final guard, since the getters can still return empty when both the field and the
		// GlobalConfig fallback are unset.
		if (getForumId() == null || getForumId().length() == 0 || getPostId() == null || getPostId().length() == 0) {
			AlertDialog.Builder alert = new AlertDialog.Builder( ReplyActivity.this );
			alert.setTitle(getString(R.string.error));
			alert.setMessage(getString(R.string.unexpected_error_press_back));
			alert.setCancelable(true);
			alert.setPositiveButton( getString(R.string.ok), null);
			alert.show();
			
			return;
		}
		
		// Built here on the UI thread, so handleMessage runs there and may touch dialogs and
		// finish the activity.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {	
				if(submitProgressDialog != null){
					try{
						submitProgressDialog.dismiss();
					}
					catch(Exception e){/*view not attached to window manager*/}
				}
				// The parser gets the raw body or the "error" or "Blocked" marker. Only a non-null
				// result closes the screen; otherwise the activity stays open with the typed text
				// intact for another attempt.
				JSONObject jsonResponse = JsonResponseParser.parseResponseAndHandleErrors(message, ReplyActivity.this);
				
				if (jsonResponse != null) {
					setResult(GlobalConfig.REFRESH_ACTIVITY);
					finish();
					return;
				}
			}
		};
		
		Thread thread = new Thread(){ 
			public void run(){
				try{
		    		// Missing preferences read as empty strings and are still sent; the token
		    		// travels in the query string.
		    		String token = GlobalConfig.getSharedPreferences(ReplyActivity.this).getString("token", "");
					String userId = GlobalConfig.getSharedPreferences(ReplyActivity.this).getString("userId", "");
					String username = GlobalConfig.getSharedPreferences(ReplyActivity.this).getString("username", "");
					
					// Prepare json data 
					JSONObject jParams = new JSONObject();
					jParams.put("user_id", userId);
					jParams.put("post_id", getPostId());
					jParams.put("author_username", username);
					jParams.put("forum_id", getForumId());
					jParams.put("body", replyText);
				
					JSONObject jMainParams = new JSONObject();
					// The body is nested under a "reply" key, e.g.
					// {"reply":{"user_id":…,"post_id":…,"body":…}}.
					jMainParams.put("reply", jParams);
					String params = jMainParams.toString();
					
					HttpResponse response;
					// Edits are sent as a PUT to replies/<replyId>.json; new replies go through
					// sendHttpRequest to the collection URL.
					if (isEditingReply) {
						String url = GlobalConfig.URL +"forums/"+ getForumId() +"/posts/"+ getPostId() + "/replies/" +replyId+ ".json?token=" + token;
						response = GlobalConfig.sendHttpPutRequest(getApplicationContext(), url, params);
					} else {
						String url = GlobalConfig.URL +"forums/"+ getForumId() +"/posts/"+ getPostId() + "/replies.json?token=" + token;
						response = GlobalConfig.sendHttpRequest(getApplicationContext(),url, params); 
					}

					// A null response is reported as "error", as is any exception in this block,
					// so the handler runs on each path and dismisses the dialog.
					if (response == null) { // error connecting
						Message message = handler.obtainMessage(1, "error");
						handler.sendMessage(message);
					} else {
						GlobalConfig.printLogd("status code:"+response.getStatusLine().getStatusCode(), TAG);
						
						// A 403 is reported as "Blocked" without reading the body.
						if (response.getStatusLine().getStatusCode() == 403){ // blocked
							Message message = handler.obtainMessage(1, "Blocked");
							handler.sendMessage(message);
						} else {
							String resp = GlobalConfig.getStringFromResponse(response);
							GlobalConfig.printLogv(TAG, "postreply: " + resp);
							Message message = handler.obtainMessage(1, resp);
							handler.sendMessage(message);
						}
					}
		    	} catch (Exception e){
		    		e.printStackTrace();
		    		Message message = handler.obtainMessage(1, "error");
					handler.sendMessage(message);
		    	}
		   }
		};
		// The dialog is created and shown on the UI thread before the worker starts; the handler
		// dismisses it.
		setUpDialog(1);
		showMyDialog(1);
		thread.start();

	}
	
	
	void setUpDialog(int id)
	{ 
	 	// Only id 1 is handled; an existing dialog is kept rather than rebuilt.
	 	if(id == 1 && submitProgressDialog == null){
	 		submitProgressDialog = new ProgressDialog(this);
	 		submitProgressDialog.setMessage(getString(R.string.please_wait_submitting_reply));
	 	}
	}
	
	void showMyDialog(int id)
	{
	  	// show() is skipped when the dialog is already visible.
	  	if(id == 1 && submitProgressDialog != null && !submitProgressDialog.isShowing())
  			submitProgressDialog.show();
	}
	
   
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
    	super.onConfigurationChanged(newConfig);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// fromWelcome is set only when the login screen returns the same code it was started with;
		// any other result code clears it.
		if (requestCode == GlobalConfig.TO_GLOGIN) {
			if (resultCode == GlobalConfig.TO_GLOGIN) {
				fromWelcome = true;
			} else {
				fromWelcome = false;
			}
		}
	}
	
	protected String getPostId() {
		// Returns the resolved field, or the current GlobalConfig id when the field is null or
		// empty.
		return (postId !=null && postId.length() > 0 ? postId : GlobalConfig.currentPostId);
	}
	
	protected String getForumId() {
		return (forumId !=null && forumId.length() > 0 ? forumId : GlobalConfig.currentForumId);
	}
}
