/*
 * Collects sign-up details, checks terms agreement and the birth date's age band, then validates
 * the fields and sends a registration request on a background thread. The create button's listener
 * leads into validateCredentialsAndCreateUser, which calls createUser only when every check
 * passes. createUser shows a progress dialog and builds a GET URL on a worker thread. The worker
 * posts either the raw response or the literal "error" to a Handler, which parses it on the main
 * thread. On success the Handler stores token, username, email and an optional user id in shared
 * preferences and finishes with TO_CREATE_ACC. The birthDate field is shared by the date picker,
 * the age checks and the request URL.
 */
package com.midevan.pinkpad.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.parsers.JsonResponseParser;
import com.midevan.pinkpad.util.DateUtils;
import com.midevan.pinkpad.util.TermsOfUseUtils;
import com.midevan.pinkpad.util.ViewUtils;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;

public class CreateAccountActivity extends BaseActivity {

	private static String TAG = "CreateAccountActivity";

	/**
	 * Created at most once by setUpDialog and reused by later attempts; the response Handler
	 * dismisses it.
	 */
	private ProgressDialog createAccProgressDialog;
	
	/**
	 * Stays null until a date is picked in the dialog; the age checks and the worker thread's URL
	 * both read it.
	 */
	private Date birthDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(GlobalConfig.CURRENT_THEME);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		if (ViewUtils.isNormalDensityTablet(this)) {
			setContentViewWithGCRetry(R.layout.create_acc_xlarge);
		}
		else {
			setContentViewWithGCRetry(R.layout.create_acc);
		}
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		final EditText emailText = (EditText) findViewById(R.id.email);
		final EditText emailRepeatText = (EditText) findViewById(R.id.email_repeat);
		final EditText passwordText = (EditText) findViewById(R.id.pwd);
		final EditText usernameText = (EditText) findViewById(R.id.username);
		final EditText pwdRepText = (EditText) findViewById(R.id.pwd_re);
		
		final Button createBtn = (Button) findViewById(R.id.create_button);
		
		final CheckBox tosCheckBox = (CheckBox) findViewById(R.id.agreeToTermsOfUseCheckBox);
		
		final TextView tosTextView = (TextView) findViewById(R.id.tosText);
		
		tosTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				TermsOfUseUtils.showTermsOfUse(CreateAccountActivity.this);
			}
		});
		
		final RadioButton femaleRadioButton = (RadioButton) findViewById(R.id.femaleRadioButton);
		femaleRadioButton.setButtonDrawable(GlobalConfig.checkDrawable);
		final RadioButton maleRadioButton = (RadioButton) findViewById(R.id.maleRadioButton);
		maleRadioButton.setButtonDrawable(GlobalConfig.checkDrawable);
			
		Button birthDateButton = (Button) findViewById(R.id.birthDateButton);
		birthDateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View birthDateButton) {
				Calendar cal = Calendar.getInstance();
				// The picker opens on the previously chosen date, or on today when none has been
				// picked.
				if (birthDate != null) {
					cal.setTime(birthDate);
				}
				
				// DatePicker reports a zero-based month, as Calendar.MONTH does, and it is passed
				// unchanged to DateUtils.dateForMonthDayYear.
				Dialog dialog = new DatePickerDialog(CreateAccountActivity.this, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int month, int day) {
						birthDate = DateUtils.dateForMonthDayYear(month, day, year);
						((Button)birthDateButton).setText(DateUtils.shortDateString(birthDate));
					}
				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

				dialog.show();
			}
		});
		
		createBtn.setOnClickListener(new View.OnClickListener() { 

			public void onClick(View v) {
				final String email = emailText.getText().toString().trim();
				final String emailRepeat = emailRepeatText.getText().toString().trim();
				final String password = passwordText.getText().toString().trim();
				final String repPwd = pwdRepText.getText().toString().trim();
				final String username = usernameText.getText().toString().trim();
				
				String gender;
				
				// Gender is "male" whenever the female button is unchecked, including when neither
				// button is checked.
				if (femaleRadioButton.isChecked()) {
					gender = "female";
				}
				else {
					gender = "male";
				}
				
				// The checks run in a fixed order: terms agreement, then a birth date must be
				// present, then the age band; only the last two branches can reach account
				// creation.
				if (!tosCheckBox.isChecked()) {
					AlertDialog.Builder alert = new AlertDialog.Builder(CreateAccountActivity.this);
					alert.setTitle(getString(R.string.terms_of_service));
					alert.setMessage(getString(R.string.terms_of_service_message));

					alert.setPositiveButton(getString(R.string.ok), null);   
					alert.show();		
				}
				else if (birthDate == null) {
					AlertDialog.Builder alert = new AlertDialog.Builder(CreateAccountActivity.this);
					alert.setTitle(getString(R.string.birth_date));
					alert.setMessage(getString(R.string.birth_date_validation));
					alert.setPositiveButton(getString(R.string.ok), null);   
					alert.show();		
				}
				else if (birthDate != null && birthDate.getTime() > yearsAgo(13).getTime()) {
					AlertDialog.Builder alert = new AlertDialog.Builder(CreateAccountActivity.this);
					alert.setTitle(getString(R.string.age));
					alert.setMessage(getString(R.string.age_validation));
					alert.setPositiveButton(getString(R.string.ok), null);   
					alert.show();		
				}
				else if (birthDate != null && birthDate.getTime() < yearsAgo(13).getTime() 
						&& birthDate.getTime() > yearsAgo(18).getTime()) {
					AlertDialog.Builder alert = new AlertDialog.Builder(CreateAccountActivity.this);
					alert.setTitle(getString(R.string.age));
					alert.setMessage(getString(R.string.age_validation_parental_consent));
					// gender is assigned in two branches, so a final copy is needed for the
					// anonymous listener to capture it.
					final String chosenGender = gender;
					alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int whichButton) {
							// Validation and creation happen only if OK is pressed; cancelling the
							// dialog abandons the attempt.
							validateCredentialsAndCreateUser(email, emailRepeat, password, repPwd, username, chosenGender);					    	
					    }
					});  
					alert.show();		
				}
				else {
					validateCredentialsAndCreateUser(email, emailRepeat, password, repPwd, username, gender);
				} 				
			}
		});
		
		// This notice is shown every time onCreate runs, on top of the form.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.email_required));
		alert.setMessage(getString(R.string.email_required_instructions));
		alert.setPositiveButton(getString(R.string.ok), null);   
		alert.show();		
	}

	
	/**
	 * Midnight today minus the given years. Calendar.add clamps the day, so on Feb 29 with years
	 * 13 it yields Feb 28.
	 */
	private static Date yearsAgo(int years) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(DateUtils.todayWithoutTime());
		calendar.add(Calendar.YEAR, -years);
		return calendar.getTime();
	}

	void validateCredentialsAndCreateUser(String email, String emailRepeat, String password, String repPwd, String username, String gender) {
		// Inputs arrive trimmed, so whitespace-only fields count as empty here; every empty field
		// gets the same single message.
		if (username == null || username.equals("") || email == null || email.equals("") || emailRepeat == null || emailRepeat.equals("") || 
				password == null || password.equals("") || repPwd == null || repPwd.equals("")) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getString(R.string.create_account_error));
			alert.setMessage(getString(R.string.username_password_required));
			alert.setCancelable(true);
			alert.setPositiveButton(getString(R.string.ok), null);   
			alert.show();
		}
		else if (!email.equals(emailRepeat)) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getString(R.string.create_account_error));
			alert.setMessage(getString(R.string.emails_must_match));
			alert.setCancelable(true);
			alert.setPositiveButton(getString(R.string.ok), null);   
			alert.show();
		}
		else if (!repPwd.equals(password)) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getString(R.string.create_account_error));
			alert.setMessage(getString(R.string.passwords_must_match));
			alert.setCancelable(true);
			alert.setPositiveButton(getString(R.string.ok), null);   
			alert.show();
		}
		else {
			createUser(email, password, username, gender);
		}		
	}


	/**
	 * The Handler interprets the worker's result. The thread builds and sends the request, and the
	 * progress dialog is shown before the thread starts.
	 */
	void createUser(final String email, final String password, final String username, final String gender) {
		// A Handler created without a Looper binds to the calling thread. Callers here run on the
		// main thread, so handleMessage can touch dialogs and views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The progress dialog is dismissed before any outcome is shown; a failure to
				// dismiss is only logged.
				if (createAccProgressDialog != null && createAccProgressDialog.isShowing()) {
					try {
						createAccProgressDialog.dismiss();
					} catch (Exception e) {
						GlobalConfig.printLoge(TAG, e.getMessage(), e);
					}
				}
				// msg.obj is either the literal "error" set by the worker or the response body.
				String returnMsg = msg.obj.toString();
				if (returnMsg.equals("error")) {
					GlobalConfig.showToast(CreateAccountActivity.this, CreateAccountActivity.this.getString(R.string.error_from_server), Toast.LENGTH_SHORT);
				}
				else {
					// The parser yields a comma-separated string, or "error". A leading "false"
					// marks a rejection; any other first field is treated as success.
					String resp = JsonResponseParser.getStrResponse(returnMsg);
					if (!resp.equals("error")) {
						String[] result = resp.split(",");
						
						if (result[0].equals("false")) {	
							try {
								AlertDialog.Builder alert = new AlertDialog.Builder(CreateAccountActivity.this);
								alert.setTitle(getString(R.string.create_account_error));
								// "noErrMsg" in the second field means the server sent no text, so
								// the generic server-error string is shown.
								if (!result[1].equals("noErrMsg")) {
									String msge = "";
									// The message is rejoined because it may contain commas:
									// "false,Name taken, try again" splits into three parts and
									// becomes "Name taken, try again".
									for (int i = 1; i < result.length; i++) {
										msge += (i > 1 ? "," : "") + result[i];
									}
									alert.setMessage(msge);
								}
								else {
									alert.setMessage(getString(R.string.error_from_server));
								}
								alert.setCancelable(true);
								alert.setPositiveButton("OK", null);   
								alert.show();		
							} catch (WindowManager.BadTokenException bte) {
								// we don't want to crash the app simply because we could not display this dialog.
							} catch (Exception e) {
								// we don't want to crash the app simply because we could not display this dialog.
							}

						}
						else {
							// On success the fields are read by position: token, username, email,
							// and a user id only when exactly five fields arrive.
							SharedPreferences prefs = GlobalConfig.getSharedPreferences(CreateAccountActivity.this);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("token", result[1]);
							editor.putString("username", result[2]);
							editor.putString("email", result[3]);
							
							if (result.length == 5) {
								editor.putString("userId", result[4]);
							}
							// commit writes synchronously, so the stored values are in place
							// before the dialog lets the screen finish.
							editor.commit();
							
							try {
								AlertDialog.Builder alert = new AlertDialog.Builder(CreateAccountActivity.this)
								.setTitle(CreateAccountActivity.this.getString(R.string.verify_account))
								.setMessage(CreateAccountActivity.this.getString(R.string.confirmation_email))
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface dialog, final int which) {
										// The result is set only when OK is pressed, so the caller
										// learns that an account was created.
										CreateAccountActivity.this.setResult(GlobalConfig.TO_CREATE_ACC);
										CreateAccountActivity.this.finish();
									}
								});

								alert.show();
							} catch (WindowManager.BadTokenException bte) {
								// we don't want to crash the app simply because we could not display this dialog.
							} catch (Exception e) {
								// we don't want to crash the app simply because we could not display this dialog.
							}
						}
					}
					else {
						GlobalConfig.showToast(CreateAccountActivity.this, CreateAccountActivity.this.getString(R.string.error_from_server), Toast.LENGTH_SHORT);
					}
				}
			}
		};
		
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// The encoded password is kept so the log line below can replace that exact
					// substring of the URL.
					String encodedPassword = URLEncoder.encode(password, "UTF-8");
					String createAccUrl = GlobalConfig.accURL + "register?username=" + URLEncoder.encode(username, "UTF-8") + "&email=" + URLEncoder.encode(email, "UTF-8") + 
									"&password=" + encodedPassword + "&gender=" + URLEncoder.encode(gender, "UTF-8") + "&birth_date=" + DateUtils.toUtc(getApplicationContext(), birthDate.getTime());
					createAccUrl = GlobalConfig.addCommonParams(getApplicationContext(), createAccUrl); 
					// keep the password out of the log
					GlobalConfig.printLogv(TAG, "createAccUrl: " + createAccUrl.replace("&password=" + encodedPassword, "&password=***"));
					HttpResponse response = GlobalConfig.sendHttpGetRequest(getApplicationContext(), createAccUrl);
					// A null response becomes "error", so the Handler still dismisses the progress
					// dialog and shows a toast.
					if (response == null) {
						Message message = handler.obtainMessage(1, "error");
						handler.sendMessage(message);
					}
					else {
						String resp = GlobalConfig.getStringFromResponse(response);
						// the response carries the session token, so it is not logged
						GlobalConfig.printLogv(TAG, "createUser: response received");
						Message message = handler.obtainMessage(1, resp);
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message message = handler.obtainMessage(1, "error");
					handler.sendMessage(message);
				}
			}
		};
		
		// The dialog is set up and shown on the main thread before the worker starts.
		setUpDialog(1);
		showMyDialog(1);
		thread.start();
	}
	
	void setUpDialog(final int id) {
		// Only id 1 is handled, and a dialog left over from an earlier attempt is reused.
		if (id == 1 && createAccProgressDialog == null) {
			createAccProgressDialog = new ProgressDialog(this);
			createAccProgressDialog.setMessage(getString(R.string.creating_account));
		}
	}

	void showMyDialog(final int id) {
		if (id == 1 && createAccProgressDialog != null && !createAccProgressDialog.isShowing()) {
			createAccProgressDialog.show();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// fromWelcome, inherited from BaseActivity, becomes true only when the login request
		// returns TO_GLOGIN as its result code.
		if(requestCode == GlobalConfig.TO_GLOGIN) {
			if (resultCode == GlobalConfig.TO_GLOGIN) {
				fromWelcome = true;
			}
			else {
				fromWelcome = false;
			}			
		}
	}
	
}
