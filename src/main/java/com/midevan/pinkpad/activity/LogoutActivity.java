/*
 * Shows the account's email and username from the launching intent, and offers two server actions:
 * logging out and resending the verification email. Each action follows the same path. A button or
 * a confirmation dialog calls a method that builds a UI-thread Handler, shows that action's
 * progress dialog, and starts a worker thread that sends an HTTP GET carrying the stored token.
 * The thread turns the response into one string ("error", a success keyword, or the raw body) and
 * posts it to the Handler. The Handler dismisses the dialog and shows a toast or an alert. A
 * successful logout also blanks the saved credentials.
 */
package com.midevan.pinkpad.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.parsers.JsonResponseParser;
import com.midevan.pinkpad.util.ViewUtils;

import org.apache.http.HttpResponse;

import java.net.URLEncoder;

public class LogoutActivity extends BaseActivity {
	private static String TAG = "LogoutActivity";

	/**
	 * Each action has its own progress dialog, so each handler dismisses only its own. setUpDialog
	 * creates each one on first use and reuses it afterwards.
	 */
	private ProgressDialog logoutProgressDialog;
	private ProgressDialog resendVerificationEmailProgressDialog;
	/**
	 * Read from the intent extras. email is also sent as a query parameter by
	 * resendVerificationEmail.
	 */
	private String email;
	private String username;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme and the no-title feature are set before the content view, because Android
		// applies them only to windows whose views have not yet been inflated;
		// requestWindowFeature after setContentView throws.
		setTheme(GlobalConfig.CURRENT_THEME);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(ViewUtils.isNormalDensityTablet(LogoutActivity.this)) {
			setContentViewWithGCRetry(R.layout.logout_xlarge);
		}
		else {
			setContentViewWithGCRetry(R.layout.logout);
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ViewUtils.addNotebookTabs(LogoutActivity.this, 4);

		// getStringExtra returns null when the extra is absent; URLEncoder.encode(null) in the
		// worker then throws, and the catch turns that into the "error" toast.
		email = getIntent().getStringExtra("EMAIL");
		username = getIntent().getStringExtra("USERNAME");

		TextView emailTextView = (TextView) findViewById(R.id.email);
		emailTextView.setText(email);

		TextView usernameTextView = (TextView) findViewById(R.id.username);
		usernameTextView.setText(username);

		Button logoutBtn = (Button) findViewById(R.id.logout_button);
		logoutBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				logout();  
			}
		});

		Button verificationEmailBtn = (Button)findViewById(R.id.verification_email_button);
		verificationEmailBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showResendVerificationEmailAlert();
			}
		});
	}

	/**
	 * Asks for confirmation before sending. Only the positive button starts
	 * resendVerificationEmail; the negative button has no listener and just closes the dialog.
	 * BadTokenException is caught because showing a dialog fails when the activity's window is no
	 * longer valid.
	 */
	protected void showResendVerificationEmailAlert() {
		DialogInterface.OnClickListener clickOk = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int w) {
				resendVerificationEmail();
			}
		};
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getString(R.string.resend_verification_email));
			alert.setMessage(getString(R.string.resend_verification_email_instructions));
			alert.setCancelable(true);
			alert.setPositiveButton(getString(R.string.send_email), clickOk);
			alert.setNegativeButton(getString(R.string.cancel), null);
			alert.show();
		} catch (WindowManager.BadTokenException bte) {
		} catch (Exception e) {
		}
	}

	protected void resendVerificationEmail() {
		// A Handler made with no Looper binds to the current thread's looper. This method is
		// reached from a dialog click, so handleMessage runs on the UI thread, where dialogs and
		// toasts may be shown.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (resendVerificationEmailProgressDialog != null) {
					try {
						resendVerificationEmailProgressDialog.dismiss();
					} catch (Exception e) {
					}
				}
				// obj is one of three things: "error" for no response or an exception, "reset" for
				// success, or the raw response body.
				String returnMsg = message.obj.toString();
				if (returnMsg.equals("error")) {
					GlobalConfig.showToast(LogoutActivity.this, getString(R.string.error_from_server), Toast.LENGTH_SHORT);
				} else if(returnMsg.equals("reset")) {
					try {
						AlertDialog.Builder alert = new AlertDialog.Builder(LogoutActivity.this);
						alert.setTitle(getString(R.string.resend_verification_email));
						alert.setMessage(getString(R.string.verification_email_sent));
						alert.setCancelable(true);
						alert.setPositiveButton(getString(R.string.ok), null);
						alert.show();
					} catch (WindowManager.BadTokenException bte) {
					} catch (Exception e) {
					}
				} else {
					// The body is reduced by getStrResponse. Any result other than "error" is read
					// as comma-separated fields, and the first field "false" marks a failure. For
					// example, "false,Already verified" shows "Already verified". The fields are
					// joined without their commas, so "false,a,b" shows "ab". "noErrMsg" in the
					// second field shows the generic server error instead. If the first field is
					// not "false", nothing is shown.
					String resp = JsonResponseParser.getStrResponse(returnMsg);
					if (!resp.equals("error")) {
						String result[] = resp.split(",");
						if (result[0].equals("false")) {
							try {
								AlertDialog.Builder alert = new AlertDialog.Builder(LogoutActivity.this);
								alert.setTitle(getString(R.string.error));
								if (!result[1].equals("noErrMsg")) {
									String msge = "";
									for (int i = 1; i < result.length; i++)
										msge = msge + result[i];
									alert.setMessage(msge);
								} else {
									alert.setMessage(getString(R.string.error_from_server));
								}
								alert.setCancelable(true);
								alert.setPositiveButton(getString(R.string.ok), null);
								alert.show();
							} catch (WindowManager.BadTokenException bte) {
							} catch (Exception e) {
							}

						}
					} else {
						GlobalConfig.showToast(LogoutActivity.this, getString(R.string.error_from_server), Toast.LENGTH_SHORT);
					}
				}
			}
		};

		// The request runs off the UI thread, since Android forbids network calls on the main
		// thread. A missing token is read as "".
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					String token = GlobalConfig.getSharedPreferences(
							LogoutActivity.this).getString("token", "");

					String resendVerificationEmailUrl = GlobalConfig.accURL
							+ "resendVerificationEmail?token=" + token + "&email="+URLEncoder.encode(email, "UTF-8");
					HttpResponse response = GlobalConfig
							.sendHttpGetRequest(getApplicationContext(),
									resendVerificationEmailUrl);
					Message message;
					if (response == null) {
						message = handler.obtainMessage(1, "error");
						handler.sendMessage(message);
					} else {
						String resp = GlobalConfig
								.getStringFromResponse(response);
						GlobalConfig.printLogv(TAG, "resetPwd: " + resp);
						// Success is a substring match, so the body must contain exactly
						// {"success":true} with no spaces. Any other body goes to the handler
						// unchanged.
						if (resp.contains("{\"success\":true}")) {
							message = handler.obtainMessage(1, "reset");
							handler.sendMessage(message);
						} else {
							message = handler.obtainMessage(1, resp);
							handler.sendMessage(message);
						}
					}
				}

				catch (Exception ex) {
					ex.printStackTrace();
					Message message = handler.obtainMessage(1, "error");
					handler.sendMessage(message);
				}
			}

		};
		// Id 2 selects the resend dialog. It is shown before the request starts, and the handler
		// dismisses it for every result.
		setUpDialog(2);
		showMyDialog(2);
		thread.start();

	}

	/**
	 * Ends the server session for the stored token, then clears the local credentials.
	 */
	void logout() 
	{
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// The isShowing check skips dismissing a dialog the user has already cancelled
				// with back.
				if (logoutProgressDialog != null && logoutProgressDialog.isShowing()) {
					try {
						logoutProgressDialog.dismiss();
					} catch (Exception e) {
						GlobalConfig.printLoge(TAG, e.getMessage(), e);
					}
				}
				String returnMsg = message.obj.toString();
				if (returnMsg.equals("error")) {
					GlobalConfig.showToast(LogoutActivity.this, getString(R.string.error_from_server), Toast.LENGTH_SHORT);
				} else if(returnMsg.equals("logout")) {
					// Each credential is overwritten with "" rather than removed, so readers that
					// default to "" treat the user as signed out. MyPostActivity, for instance,
					// checks for a null or empty token. commit writes synchronously before the
					// alert appears.
					SharedPreferences.Editor editor = GlobalConfig.getSharedPreferences(LogoutActivity.this)
							.edit();
					editor.putString("token","");
					editor.putString("username","");
					editor.putString("email","");
					editor.putString("userId","");
					editor.commit();
					// The screen closes only when OK is tapped. Because the alert is cancelable,
					// back dismisses it and leaves this activity open with the credentials already
					// cleared.
					DialogInterface.OnClickListener clickOk = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface d, int w) {
							finish();
						}
					};
					try {
						AlertDialog.Builder alert = new AlertDialog.Builder(LogoutActivity.this);
						alert.setTitle(getString(R.string.logged_out));
						alert.setMessage(getString(R.string.logged_out_details));
						alert.setCancelable(true);
						alert.setPositiveButton(getString(R.string.ok), clickOk);
						alert.show();
					} catch (WindowManager.BadTokenException bte) {
					} catch (Exception e) {
					}
				} else {
					// A failure body is parsed the same way as in resendVerificationEmail, but
					// shown under the logout error title.
					String resp = JsonResponseParser.getStrResponse(returnMsg);
					if (!resp.equals("error")) {
						String result[] = resp.split(",");
						if (result[0].equals("false")) {
							try {
								AlertDialog.Builder alert = new AlertDialog.Builder(LogoutActivity.this);
								alert.setTitle(getString(R.string.logout_error));
								if (!result[1].equals("noErrMsg")) {
									String msge = "";
									for (int i = 1; i < result.length; i++)
										msge = msge + result[i];
									alert.setMessage(msge);
								} else {
									alert.setMessage(getString(R.string.error_from_server));
								}
								alert.setCancelable(true);
								alert.setPositiveButton(getString(R.string.ok), null);
								alert.show();
							} catch (WindowManager.BadTokenException bte) {
							} catch (Exception e) {
							}

						}
					} else {
						GlobalConfig.showToast(LogoutActivity.this, getString(R.string.error_from_server), Toast.LENGTH_SHORT);
					}
				}    
			}
		};

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					String token = GlobalConfig.getSharedPreferences(LogoutActivity.this).getString("token","");
					// The stored token is appended directly to the query string. An empty token
					// still sends the request.
					String logoutUrl = GlobalConfig.accURL + "logout?token=" + token;
					HttpResponse response = GlobalConfig.sendHttpGetRequest(getApplicationContext(), logoutUrl);
					Message message;
					if (response == null) {
						message = handler.obtainMessage(1, "error");
						handler.sendMessage(message);
					} else {
						String resp = GlobalConfig.getStringFromResponse(response);
						GlobalConfig.printLogv(TAG, "logout: " + resp);
						if (resp.contains("{\"success\":true}")) {
							message = handler.obtainMessage(1, "logout");
							handler.sendMessage(message);
						} else {
							message = handler.obtainMessage(1, resp);
							handler.sendMessage(message);
						}
					}
				}catch (Exception ex) {
					ex.printStackTrace();
					Message message = handler.obtainMessage(1, "error");
					handler.sendMessage(message);
				}
			}
		};

		setUpDialog(1);
		showMyDialog(1);
		thread.start();
	} // end logout

	/**
	 * Id 1 is the logout dialog and id 2 the resend dialog; other ids do nothing. A dialog is
	 * built once and kept for later calls.
	 */
	void setUpDialog(int id) {
		if (id == 1) {
			if (logoutProgressDialog == null) {
				logoutProgressDialog = new ProgressDialog(LogoutActivity.this);
				logoutProgressDialog.setMessage(getString(R.string.please_wait));
			}
		}
		if (id == 2) {
			if (resendVerificationEmailProgressDialog == null) {
				resendVerificationEmailProgressDialog = new ProgressDialog(LogoutActivity.this);
				resendVerificationEmailProgressDialog.setMessage(getString(R.string.please_wait));
			}
		}
	}

	/**
	 * A dialog is shown only if it exists and is not already visible. The null checks cover ids
	 * whose setUpDialog call was skipped.
	 */
	void showMyDialog(int id) {
		if (id == 1) {
			if (logoutProgressDialog != null && !logoutProgressDialog.isShowing()) {
				logoutProgressDialog.show();
			}
		}
		if (id == 2) {
			if (resendVerificationEmailProgressDialog != null && !resendVerificationEmailProgressDialog.isShowing()) {
				resendVerificationEmailProgressDialog.show();
			}
		}
	}
}
