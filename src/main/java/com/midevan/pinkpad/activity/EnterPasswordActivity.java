/*
 * Password gate shown before the app's content. It compares the trimmed input with the password
 * stored in Preferences and, on a match, hands off in one of three ways. If
 * BaseActivity.activityDelegate is set, the delegate decides what follows. Otherwise a launch with
 * "fromResume" returns result GlobalConfig.TO_GLOGIN to the caller, which
 * CycleSettingsActivity.onActivityResult reads, and a cold start opens ProfileActivity with
 * "fromStart". Wrong or blank input shows a toast and keeps the screen open.
 */
package com.midevan.pinkpad.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.util.ViewUtils;

public class EnterPasswordActivity extends Activity {
	private static final String TAG = "EnterPasswordActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(GlobalConfig.CURRENT_THEME);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	

		if(ViewUtils.isNormalDensityTablet(this)) {
			this.setContentViewWithGCRetry(R.layout.main_password_xlarge);
		}
		else {
			this.setContentViewWithGCRetry(R.layout.main_password);
		}
		
		final EditText pwdEditText = (EditText)findViewById(R.id.pwd);
		// A missing extra defaults to false, so the success path treats the launch as a fresh
		// start and opens the profile screen.
		final boolean fromResume = getIntent().getBooleanExtra("fromResume", false);
		
		Button enterBtn = (Button)findViewById(R.id.ent_btn);
		enterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pwdEditText.getText().toString() != null && !pwdEditText.getText().toString().trim().equals("")) {
					// The stored password is read on every tap, so a password changed elsewhere
					// takes effect without restarting this screen.
					String password = PinkPadDB.getPreferences(getApplicationContext()).getPassword();
					
					String enteredPassword = pwdEditText.getText().toString().trim();
					if(enteredPassword.equals(password)) {
						//login
						if(BaseActivity.activityDelegate != null) {
							BaseActivity.activityDelegate.onFinishedWelcomeActivity(getApplicationContext(), EnterPasswordActivity.this);
						} else {
							if(fromResume) {
								//returned from sleep...
								setResult(GlobalConfig.TO_GLOGIN);
								EnterPasswordActivity.this.finish();
							} else {
								Intent i = new Intent(EnterPasswordActivity.this, ProfileActivity.class);
								i.putExtra("fromStart", true);
								startActivity(i);
								// The prompt finishes after starting the profile screen so that
								// pressing back there does not return to it.
								EnterPasswordActivity.this.finish();
							}
						}
					} else {
						GlobalConfig.showToast(EnterPasswordActivity.this, getString(R.string.invalid_password), Toast.LENGTH_SHORT);
					}
				} else {
					GlobalConfig.showToast(EnterPasswordActivity.this, getString(R.string.enter_valid_password), Toast.LENGTH_SHORT);
				}
			}
		});
		Button forgotPwdBtn = (Button)findViewById(R.id.forgot_pwd_btn);
		forgotPwdBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forgot password only shows a support message; it does not reset or reveal
				// anything.
				AlertDialog.Builder alert = new AlertDialog.Builder(EnterPasswordActivity.this);
				alert.setTitle(getString(R.string.forgot_password));
				alert.setMessage(getString(R.string.generic_support));
				alert.setCancelable(true);
				alert.setPositiveButton(getString(R.string.ok), null);
				alert.show();
			}
		});
	}
	
	/**
	 * Same retry as in EditSymptoms: after any failure it runs garbage collection and
	 * finalization, then makes one more attempt, and a second failure propagates.
	 */
	protected void setContentViewWithGCRetry(int contentView) {
		try {
			setContentView(contentView);
		} catch (Throwable t) {
			System.gc();
			System.runFinalization();
			System.gc();
			setContentView(contentView);
		}
	}
}
