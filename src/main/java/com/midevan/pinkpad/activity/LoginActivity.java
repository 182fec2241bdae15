/*
 * Runs a login screen that checks the email and password fields and sends them to an account
 * service on a background thread. The reply comes back to a Handler on the UI thread. A successful
 * login stores the token, username, email and optional userId in shared preferences. nextScreen
 * then either launches the activity named in the WHICHCLASS extra or finishes. Password reset
 * follows the same thread-then-Handler path with its own progress dialog. onActivityResult passes
 * refresh and close results from child screens back to this screen's caller and sets the inherited
 * fromWelcome flag.
 */
package com.midevan.pinkpad.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.parsers.JsonResponseParser;
import com.midevan.pinkpad.util.ViewUtils;

import org.apache.http.HttpResponse;

import java.net.URLEncoder;

public class LoginActivity extends BaseActivity{
	/**
	 * Created lazily by setUpDialog(1) and reused across login attempts; the login Handler
	 * dismisses it when a reply arrives.
	 */
	private ProgressDialog loginProgressDialog;
	/**
	 * Built by setUpDialog(2); the reset Handler dismisses it without a null check, so
	 * resetPassword must call setUpDialog(2) before starting its thread.
	 */
	private ProgressDialog resetProgressDialog;
	private static String TAG = "LoginActivity";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme and the no-title feature are applied before the content view is set, because
		// Android needs both before the layout is inflated.
		setTheme(GlobalConfig.CURRENT_THEME);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Both layouts must define the email, pwd, login_button, reset_button and create_button
		// ids, since the lookups below are used without null checks.
		if (ViewUtils.isNormalDensityTablet(this)) {
			setContentViewWithGCRetry(R.layout.login_xlarge);
		} else {
			setContentViewWithGCRetry(R.layout.login);
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// A failure to hide the soft keyboard is swallowed so the screen still opens.
		try {
			getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} catch(Exception ex) {

		}
		// Final so the click listeners can read the current field text at click time.
		final EditText emailEditText = (EditText)findViewById(R.id.email);
		final EditText passwordEditText = (EditText)findViewById(R.id.pwd);
		Button loginBtn = (Button)findViewById(R.id.login_button);
		loginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Values are trimmed, so a field of only spaces counts as empty and shows the
				// required alert instead of reaching the server.
				String email = emailEditText.getText().toString().trim();
				String password = passwordEditText.getText().toString().trim();
				if (email == null || email.equals("") || password == null || password.equals("")) {
					// Errors while showing the dialog, such as BadTokenException when the window
					// is no longer valid, are swallowed so a click cannot crash the screen.
					try {
						AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
						alert.setTitle(LoginActivity.this.getString(R.string.login_error));
						alert.setMessage(LoginActivity.this.getString(R.string.email_password_required));
				
						alert.setCancelable(true);
						alert.setPositiveButton(LoginActivity.this.getString(R.string.ok), null);
						alert.show();			
					}catch(WindowManager.BadTokenException wndthrw) {

					}catch (Exception ex) {

					}
					return;
				}	
				validateLogin(email, password);
			}

		});
		Button resetPwdBtn = (Button)findViewById(R.id.reset_button);
		resetPwdBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = emailEditText.getText().toString().trim();
				// Reset needs only the email; the password field is ignored here.
				if (email == null || email.equals("")) {
					try {
						AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
						alert.setTitle(LoginActivity.this.getString(R.string.error));
						alert.setMessage(LoginActivity.this.getString(R.string.password_reset_email_required));
						alert.setCancelable(true);
						alert.setPositiveButton(LoginActivity.this.getString(R.string.ok), null);
						alert.show();
					}catch(WindowManager.BadTokenException wndthrw) {

					}catch (Exception ex) {

					}
					return;
				}
				resetPassword(email);
			}
		});
		
		Button createAccBtn = (Button)findViewById(R.id.create_button);
		createAccBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent goToCreateAccScreen = new Intent(LoginActivity.this,CreateAccountActivity.class);
				// When the child screen returns TO_CREATE_ACC as its result code, onActivityResult
				// treats it as a finished sign-up and calls nextScreen.
				startActivityForResult(goToCreateAccScreen, GlobalConfig.TO_CREATE_ACC);
			}
		});
	}

	/**
	 * The checks are separate ifs, so one result can trigger several actions; for example,
	 * TO_CREATE_ACC with result REFRESH_ACTIVITY sets fromWelcome, then forwards REFRESH_ACTIVITY
	 * and finishes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{   
		super.onActivityResult(requestCode, resultCode, data);		

		if (requestCode == GlobalConfig.TO_CREATE_ACC)
			fromWelcome = true;

		if(requestCode == GlobalConfig.TO_CREATE_ACC && resultCode == GlobalConfig.TO_CREATE_ACC) {
			nextScreen();
		}
		// Result 0 is RESULT_CANCELED; when the screen launched by nextScreen is cancelled, the
		// login screen closes too.
		if((resultCode == 0) && (requestCode == GlobalConfig.NEW_POST)) {
			//Just close this screen
			finish();
		}else if (resultCode == GlobalConfig.REFRESH_ACTIVITY){
			setResult(GlobalConfig.REFRESH_ACTIVITY);
			finish();
		} else if (resultCode == GlobalConfig.CLOSE_ACTIVITY) {
			setResult(GlobalConfig.CLOSE_ACTIVITY);
			finish();
		}
		
		if (requestCode == GlobalConfig.NEW_THEME || requestCode == GlobalConfig.NEXT_ACTIVITY || requestCode == GlobalConfig.TO_LOGIN) {
			fromWelcome = true;
		}
		
		// The global flag is cleared before the restart, so the relaunched instance does not
		// restart itself again; the same intent is reused so its extras survive.
		if(requestCode == GlobalConfig.NEXT_ACTIVITY || requestCode == GlobalConfig.TO_LOGIN) {
			if(GlobalConfig.REFRESH_PREVIOUS_ACTIVITY) {
				GlobalConfig.REFRESH_PREVIOUS_ACTIVITY = false;
				Intent intent = getIntent();
				startActivity(intent);
				finish();
			}
		}
		
		if(requestCode == GlobalConfig.TO_GLOGIN) {
			if (resultCode == GlobalConfig.TO_GLOGIN)
				fromWelcome = true;
			else
				fromWelcome = false;
		}
		
	}
	/**
	 * With a non-empty WHICHCLASS extra, starts that class by name, passes on POSTID and FORUMID,
	 * and stops. Otherwise it finishes, returning REPORT_ABUSE with the original intent when
	 * either report extra is true.
	 */
	void nextScreen() {
		String whichClass = getIntent().getStringExtra("WHICHCLASS");
		boolean fromReport = getIntent().getBooleanExtra("REPORTABUSE", false) || getIntent().getBooleanExtra("REPORTABUSIVEREPLY", false);
		if(whichClass == null || whichClass.equals("") ) {

		}else {
			Intent goToNextScreen = new Intent();
			goToNextScreen.setClassName( LoginActivity.this, whichClass  );	
			goToNextScreen.putExtra("POSTID", getIntent().getStringExtra("POSTID"));
			goToNextScreen.putExtra("FORUMID", getIntent().getStringExtra("FORUMID"));
			startActivityForResult( goToNextScreen, GlobalConfig.NEW_POST );
			return;
		}

		if(fromReport) {
			setResult(GlobalConfig.REPORT_ABUSE, getIntent());
			finish();
		}else {
			finish();
		}
	}
	void validateLogin(final String email, final String password) {
		// Created on the UI thread, because validateLogin runs from a click, so handleMessage may
		// touch dialogs; each message's obj is "error", "invalid" or the raw reply body.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (null != loginProgressDialog && loginProgressDialog.isShowing()){
					try {
						loginProgressDialog.dismiss();
					} catch (Exception ex) {
						GlobalConfig.printLoge(TAG, ex.getMessage(), ex);
					}
				}
				final String returnMsg = message.obj.toString();
				if(returnMsg.equals("error")) {
					GlobalConfig.showToast(LoginActivity.this, LoginActivity.this.getString(R.string.error_from_server), Toast.LENGTH_SHORT);
					return;
				}else if(returnMsg.equals("invalid")) {
					try {
						AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
						alert.setTitle(LoginActivity.this.getString(R.string.login_error));
						alert.setMessage(LoginActivity.this.getString(R.string.invalid_email_or_password));
				
						alert.setCancelable(true);
						alert.setPositiveButton(LoginActivity.this.getString(R.string.ok), null);
						alert.show();			
					}catch (WindowManager.BadTokenException ex) {

					} catch(Exception ex) {

					}
					return;
				}
				
				// The parser's "error" result means the reply could not be used, and it is shown
				// the same way as a network failure.
				final String resp = JsonResponseParser.getStrResponse(returnMsg);
				if(resp.equals("error")) {
					GlobalConfig.showToast(LoginActivity.this, LoginActivity.this.getString(R.string.error_from_server), Toast.LENGTH_SHORT);
					return;
				}else {
					//the parsed response is of the form
					//true,token,username,email[,userId] or false,errMsg
					String [] result = resp.split(",");
					if(result[0].equals("true")) {
						SharedPreferences.Editor editor = GlobalConfig.getSharedPreferences(LoginActivity.this).edit();
						editor.putString("token", result[1]);
						editor.putString("username", result[2]);
						editor.putString("email", result[3]);
						if (result.length == 5)
							editor.putString("userId", result[4]);
						// commit writes synchronously, so the stored token is in place before
						// nextScreen opens the next screen.
						editor.commit();
						nextScreen();
					}
					else {
						//This means that there was an error
						//response will be of the form 
						//return string like: false, errMsg
						//check if you found any errorMessage
						try {
							AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
							alert.setTitle(LoginActivity.this.getString(R.string.login_error));
							// A server message that contains commas was split apart, so the loop
							// joins the parts from index 1 again; for example, "false,Bad
							// login,retry" shows "Bad login,retry".
							if(!result[1].equals("noErrMsg")) {
								String msge = "";
								for(int i=1; i<result.length; i++) {
									msge = msge+(i > 1 ? "," : "")+result[i];
								}
								alert.setMessage(msge);
							}else {
								alert.setMessage(LoginActivity.this.getString(R.string.error_from_server));
							}
							alert.setCancelable(true);
							alert.setPositiveButton(LoginActivity.this.getString(R.string.ok), null);
							alert.show();			
						}catch (WindowManager.BadTokenException ex) {
	
						} catch(Exception ex) {
	
						}
					}
				}
			}
		};
		// The network call runs off the UI thread; email and password are URL-encoded as UTF-8 so
		// characters such as & or + keep the query intact.
		Thread thread = new Thread() { 
			@Override 
			public void run() { 				
				try { 
					String loginUrl = GlobalConfig.accURL+"login?include_data=false&email="+
					URLEncoder.encode(email, "UTF-8")+"&password="+URLEncoder.encode(password, "UTF-8");
					HttpResponse response = GlobalConfig.sendHttpGetRequest(getApplicationContext(), loginUrl);
					// A null response is reported as "error" so the Handler still dismisses the
					// dialog.
					if (response == null) {
						Message message = handler.obtainMessage(1, "error");
						handler.sendMessage(message);
					} else {
						final String resp=GlobalConfig.getStringFromResponse(response);
						GlobalConfig.printLogv(TAG,"validatelogin: response received");
						// Any body containing the exact text {"success":false} is treated as wrong
						// credentials; every other body goes to the Handler for parsing.
						if(resp.contains("{\"success\":false}")) {
							Message message = handler.obtainMessage(1, "invalid");
							handler.sendMessage(message);
						}else {
							Message message = handler.obtainMessage(1, resp);
							handler.sendMessage(message);
						} 
					}
				} 
				catch (Exception e) { 
					// Any exception during the request or while reading the body also becomes
					// "error", so the progress dialog never stays up.
					e.printStackTrace();	
					Message message = handler.obtainMessage(1, "error");
					handler.sendMessage(message);
				} 
			} 
		}; 
		//Launch the Dialog
		setUpDialog(1);
		// The dialog is shown before the thread starts, so it is already visible when the Handler
		// later dismisses it.
		showMyDialog(1);
		thread.start();   
	}
	void resetPassword(final String email) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// Relies on setUpDialog(2) having run in this method before the thread started.
				resetProgressDialog.dismiss();
				final String returnMsg = message.obj.toString();
				if(returnMsg.equals("error")) {
					GlobalConfig.showToast(LoginActivity.this, LoginActivity.this.getString(R.string.error_from_server), Toast.LENGTH_SHORT);
					return;
				}
				// "reset" is the worker's marker for a body containing {"success":true}.
				if(returnMsg.equals("reset")) {
					try {
						AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
						alert.setTitle(LoginActivity.this.getString(R.string.password_reset));
						alert.setMessage(LoginActivity.this.getString(R.string.password_reset_details));
				
						alert.setCancelable(true);
						alert.setPositiveButton(LoginActivity.this.getString(R.string.ok), null);
						alert.show();			
					}catch(WindowManager.BadTokenException wndthrw) {

					}catch (Exception ex) {

					}
					return;	
				}
				
				final String resp = JsonResponseParser.getStrResponse(returnMsg);
				if(resp.equals("error")) {
					GlobalConfig.showToast(LoginActivity.this, LoginActivity.this.getString(R.string.error_from_server), Toast.LENGTH_SHORT);
					return;
				}else {
					//show the server's error message if the reset failed
					String [] result = resp.split(",");
					// Only replies whose first part is "false" get an alert; any other parsed
					// reply shows nothing.
					if(result[0].equals("false")) {
						//This means that there was an error
						//response will be of the form 
						//return string like: false, errMsg
						//check if you found any errorMessage
						try {
							AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
							alert.setTitle(LoginActivity.this.getString(R.string.error));
							if(!result[1].equals("noErrMsg")) {
								String msge = "";
								for(int i=1; i<result.length; i++) {
									msge = msge+(i > 1 ? "," : "")+result[i];
								}
								alert.setMessage(msge);
							}else {
								alert.setMessage(LoginActivity.this.getString(R.string.error_from_server));
							}
							alert.setCancelable(true);
							alert.setPositiveButton(LoginActivity.this.getString(R.string.ok), null);
							alert.show();			
						}catch (WindowManager.BadTokenException ex) {
	
						} catch(Exception ex) {
	
						}
					}
				}
			}
		};
		Thread thread = new Thread() { 
			@Override 
			public void run() { 				
				try { 
					String resetPwdUrl = GlobalConfig.accURL+"resetPassword?email="+URLEncoder.encode(email, "UTF-8");
					HttpResponse response = GlobalConfig.sendHttpGetRequest(getApplicationContext(), resetPwdUrl);
					if (response == null) {
						Message message = handler.obtainMessage(1, "error");
						handler.sendMessage(message);
					} else {
						final String resp=GlobalConfig.getStringFromResponse(response);
						GlobalConfig.printLogv(TAG,"resetPwd: " + resp);
						// Success is found by substring match; every other body is passed on raw
						// for the parser to handle.
						if(resp.contains("{\"success\":true}")) {
							Message message = handler.obtainMessage(1, "reset");
							handler.sendMessage(message);
						}else {
							Message message = handler.obtainMessage(1, resp);
							handler.sendMessage(message);
						} 
					}
				} 
				catch (Exception e) { 
					e.printStackTrace();	
					Message message = handler.obtainMessage(1, "error");
					handler.sendMessage(message);
				} 
			} 
		}; 
		//Launch the Dialog
		setUpDialog(2);
		showMyDialog(2);
		thread.start();   
	}
	/**
	 * Id 1 is the login dialog and id 2 the reset dialog; other ids do nothing, and each dialog is
	 * built only once.
	 */
	void setUpDialog(int id) {
		if (id == 1) {
			if(loginProgressDialog == null) {
				loginProgressDialog = new ProgressDialog(LoginActivity.this);
				loginProgressDialog.setMessage(LoginActivity.this.getString(R.string.please_wait));
			}
		}else if (id == 2) {
			if(resetProgressDialog == null) {
				resetProgressDialog = new ProgressDialog(LoginActivity.this);
				resetProgressDialog.setMessage(LoginActivity.this.getString(R.string.please_wait));
			}
		}
	}
	/**
	 * A dialog that is already showing is not shown again, so repeated taps do not stack dialogs.
	 */
	void showMyDialog (int id) {
		if (id == 1) {
			if( (loginProgressDialog != null) && (!loginProgressDialog.isShowing()) ) {
				loginProgressDialog.show();
			}
		}else if (id == 2) {
			if( (resetProgressDialog != null) && (!resetProgressDialog.isShowing()) ) {
				resetProgressDialog.show();
			}
		}
	}

	/**
	 * Adds nothing beyond the base class; the screen is locked to portrait in onCreate.
	 */
	@Override 
	public void onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(newConfig); 
	} 
	
}
