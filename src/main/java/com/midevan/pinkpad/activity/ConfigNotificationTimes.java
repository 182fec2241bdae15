/*
 * Lets the user set a reminder time and an on/off state for six rows of notifications, either
 * period-start or fertility-start, chosen by the "isperiod" intent extra. onCreate loads the
 * stored notifications of that type, fills six time labels and check boxes, and wires up each row
 * and box. Tapping a row saves which label and day index it owns in shared fields, then opens a
 * time picker seeded from that label. The picker's listener reads those fields back to find which
 * database row to update. Every change goes through PinkPadDB.updateNotifications and is followed
 * by a reschedule of all notifications.
 */
package com.midevan.pinkpad.activity;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.Notification;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.util.AudioUtils;
import com.midevan.pinkpad.util.DateUtils;
import com.midevan.pinkpad.util.NotificationUtils;
import com.midevan.pinkpad.util.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ConfigNotificationTimes extends BaseActivity {

	@SuppressWarnings("unused")
	private static final String TAG = "ConfigNotificationTimes";
	
	/**
	 * Chosen once in onCreate from the "isperiod" extra. True selects period-start rows 1 to 6 and
	 * false selects fertility-start rows 7 to 12, both for loading and for every write.
	 */
	boolean isPeriod = false;
	
	// the callback received when the user "sets" the time in the dialog
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            	String amOrPm = "AM";
            	int am_pm = 0;
            	// The picker reports 0..23. This turns it into the 0..11 hour that Calendar.HOUR and
            	// getTime use: 13 becomes 1 PM, 12 becomes 0 PM, and 0 stays 0 AM.
            	if (hourOfDay >= 12) {
            		amOrPm = "PM";
            		am_pm = Calendar.PM;
            		hourOfDay = hourOfDay - 12;
            	}
            	
                // currentid was set by the row click that opened this picker, so the label updated
                // here is the one that was tapped.
                final TextView tempView = (TextView) findViewById(currentid);
                // Minutes below 10 get a leading zero so the label keeps the h:mm AM/PM form that
                // the row click handlers split and parse, for example 7:05 PM rather than 7:5 PM.
                if (minute < 10) {
                	tempView.setText(hourOfDay + ":0" + minute + " " + amOrPm);
                } else {
                	tempView.setText(hourOfDay + ":" + minute + " " + amOrPm);
                }
                // Starts from the current date and time and replaces only the clock fields, so the
                // stored value carries today's date. Seconds and milliseconds are zeroed so the
                // time falls exactly on the minute.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // Calendar combines HOUR with AM_PM when the time is computed, so hour 0 with PM
                // gives 12:00 and hour 1 with PM gives 13:00.
                calendar.set(Calendar.AM_PM, am_pm);
                
                ContentValues cv = new ContentValues();
				// The local millisecond value passes through DateUtils.toUtc before it is stored.
				cv.put("notificationTime", DateUtils.toUtc(ConfigNotificationTimes.this, calendar.getTime().getTime()));
				cv.put("updatedAt", System.currentTimeMillis());
				// Row ids follow the day index. Period rows are day + 1 (1 to 6) and fertility
				// rows are day + 7 (7 to 12), so day 2 of the fertility set writes row 9.
				String rowId = "";
				if(isPeriod)
					rowId = String.valueOf(currentDay + 1);
				else
					rowId = String.valueOf(currentDay + 7);
				PinkPadDB.updateNotifications(getApplicationContext(), cv, rowId);
                
                // Runs after the write so the schedule is rebuilt from the newly stored time.
                NotificationUtils.rescheduleAllNotifications(ConfigNotificationTimes.this);
            }
        };

    /**
     * The only id that the onCreateDialog switch turns into a picker.
     */
    final int TIME_DIALOG_ID = 0;
    
    /**
     * Set by a row click just before the picker opens and read back by mTimeSetListener. currentid
     * is the label to update and currentDay (0 to 5) selects the database row, so only one picker
     * at a time can use them correctly.
     */
    int currentid = 0;
    int currentDay = 0;
    /**
     * 0 for period and 1 for fertility, set in onCreate alongside isPeriod.
     */
    int notificationType = 0;
    
    /**
     * Box n and row n match list index n and day index n.
     */
    private CheckBox box0;
    private CheckBox box1;
    private CheckBox box2;
    private CheckBox box3;
    private CheckBox box4;
    private CheckBox box5;
    private LinearLayout row0;
    private LinearLayout row1;
    private LinearLayout row2;
    private LinearLayout row3;
    private LinearLayout row4;
    private LinearLayout row5;
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before the layout is inflated so the inflated views pick it up.
		setTheme(GlobalConfig.CURRENT_THEME);
		// Must come before the content view is set, because Android rejects a window feature
		// request made after that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Normal-density tablets get the xlarge layout. Both layouts must provide the same ids
		// looked up below.
		if(ViewUtils.isNormalDensityTablet(this))
			setContentViewWithGCRetry(R.layout.notif_config_xlarge);
		else
			setContentViewWithGCRetry(R.layout.notif_config);
		ViewUtils.addNotebookTabs(this, ViewUtils.ACTIVE_TAB_SETTINGS);
		row0 = (LinearLayout)findViewById(R.id.r0);
		row1 = (LinearLayout)findViewById(R.id.r1);
		row2 = (LinearLayout)findViewById(R.id.r2);
		row3 = (LinearLayout)findViewById(R.id.r3);
		row4 = (LinearLayout)findViewById(R.id.r4);
		row5 = (LinearLayout)findViewById(R.id.r5);
			
		Intent i = getIntent();
		isPeriod = i.getBooleanExtra("isperiod", false);
		// Replaced by the query result in either branch. List position n feeds the label and box
		// of row n.
		ArrayList<Notification> list = new ArrayList<Notification>();
		TextView title = (TextView)findViewById(R.id.title);
		TextView msg = (TextView)findViewById(R.id.title_msg);
		if(isPeriod){
			notificationType = 0;
			title.setText(R.string.per_not);
			msg.setText(R.string.period_not_msg);
			list = PinkPadDB.getNotificationsOfType(Notification.NOTIFICATION_TYPE_PERIOD_START);
		}
		else{
			notificationType = 1;
			title.setText(R.string.fer_not);
			msg.setText(R.string.fertile_not_msg);
			list = PinkPadDB.getNotificationsOfType(Notification.NOTIFICATION_TYPE_FERTILITY_START);
		}
		final TextView text0 = (TextView)findViewById(R.id.text0);
		// A row with no stored time keeps the text its layout gives it. The click handler parses
		// that text, so it has to follow the same h:mm AM/PM form.
		if(list != null && list.size() > 0 && list.get(0).getNotificationTime() != null){
			text0.setText(getTime(list.get(0).getNotificationTime()));
		}
		// box0 is assigned further down, but this click can only run after onCreate returns, so
		// box0 is set by then.
		row0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentid = R.id.text0;
				currentDay = 0;
				// Tapping a row enables it. If the box was off, this fires its checked-change
				// listener, which writes isEnabled and reschedules.
				box0.setChecked(true);
				// Splits "h:mm AM" into the time and the marker, then converts back to a 0..23
				// hour for the picker. "0:30 PM" gives 12:30 and "5:15 PM" gives 17:15, while AM
				// hours pass through unchanged.
				String[] tempArr = text0.getText().toString().trim().split(" ");
				String[] timeArr = tempArr[0].split(":");
				int hour;
				int minute;
				if(tempArr[1].equals("PM")){
					hour = Integer.parseInt(timeArr[0]) + 12;
					minute = Integer.parseInt(timeArr[1]);
				} else {
					hour = Integer.parseInt(timeArr[0]);
					minute = Integer.parseInt(timeArr[1]);
				}
				// Each click builds a new picker seeded with the label's current time.
				Dialog timePickerDialog = onCreateDialog(TIME_DIALOG_ID,hour,minute);
				timePickerDialog.show();
			}
		});
		// Rows 1 to 5 repeat row 0, each with its own label, day index and box.
		final TextView text1 = (TextView)findViewById(R.id.text1);
		if(list.size() > 1 && list.get(1).getNotificationTime() != null){
			text1.setText(getTime(list.get(1).getNotificationTime()));
		}
		row1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentid = R.id.text1;
				currentDay = 1;
				box1.setChecked(true);
				String[] tempArr = text1.getText().toString().trim().split(" ");
				String[] timeArr = tempArr[0].split(":");
				int hour;
                int minute;
				if(tempArr[1].equals("PM")){
					hour = Integer.parseInt(timeArr[0]) + 12;
					minute = Integer.parseInt(timeArr[1]);
				} else {
					hour = Integer.parseInt(timeArr[0]);
					minute = Integer.parseInt(timeArr[1]);
				}
				Dialog timePickerDialog = onCreateDialog(TIME_DIALOG_ID,hour,minute);
				timePickerDialog.show();
			}
		});
		final TextView text2 = (TextView)findViewById(R.id.text2);
		if(list.size() > 2 && list.get(2).getNotificationTime() != null){
			text2.setText(getTime(list.get(2).getNotificationTime()));
		}
		row2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentid = R.id.text2;
				currentDay = 2;
				box2.setChecked(true);
				String[] tempArr = text2.getText().toString().trim().split(" ");
				String[] timeArr = tempArr[0].split(":");
				int hour;
                int minute;
				if(tempArr[1].equals("PM")){
					hour = Integer.parseInt(timeArr[0]) + 12;
					minute = Integer.parseInt(timeArr[1]);
				} else {
					hour = Integer.parseInt(timeArr[0]);
					minute = Integer.parseInt(timeArr[1]);
				}
				Dialog timePickerDialog = onCreateDialog(TIME_DIALOG_ID,hour,minute);
				timePickerDialog.show();
			}
		});
		final TextView text3 = (TextView)findViewById(R.id.text3);
		if(list.size() > 3 && list.get(3).getNotificationTime() != null){
			text3.setText(getTime(list.get(3).getNotificationTime()));
		}
		row3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentid = R.id.text3;
				currentDay = 3;
				box3.setChecked(true);
				String[] tempArr = text3.getText().toString().trim().split(" ");
				String[] timeArr = tempArr[0].split(":");
				int hour;
                int minute;
				if(tempArr[1].equals("PM")){
					hour = Integer.parseInt(timeArr[0]) + 12;
					minute = Integer.parseInt(timeArr[1]);
				} else {
					hour = Integer.parseInt(timeArr[0]);
					minute = Integer.parseInt(timeArr[1]);
				}
				Dialog timePickerDialog = onCreateDialog(TIME_DIALOG_ID,hour,minute);
				timePickerDialog.show();
			}
		});
		final TextView text4 = (TextView)findViewById(R.id.text4);
		if(list.size() > 4 && list.get(4).getNotificationTime() != null){
			text4.setText(getTime(list.get(4).getNotificationTime()));
		}
		row4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentid = R.id.text4;
				currentDay = 4;
				box4.setChecked(true);
				String[] tempArr = text4.getText().toString().trim().split(" ");
				String[] timeArr = tempArr[0].split(":");
				int hour;
                int minute;
				if(tempArr[1].equals("PM")){
					hour = Integer.parseInt(timeArr[0]) + 12;
					minute = Integer.parseInt(timeArr[1]);
				} else {
					hour = Integer.parseInt(timeArr[0]);
					minute = Integer.parseInt(timeArr[1]);
				}
				Dialog timePickerDialog = onCreateDialog(TIME_DIALOG_ID,hour,minute);
				timePickerDialog.show();
			}
		});
		final TextView text5 = (TextView)findViewById(R.id.text5);
		if(list.size() > 5 && list.get(5).getNotificationTime() != null){
			text5.setText(getTime(list.get(5).getNotificationTime()));
		}
		row5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentid = R.id.text5;
				currentDay = 5;
				box5.setChecked(true);
				String[] tempArr = text5.getText().toString().trim().split(" ");
				String[] timeArr = tempArr[0].split(":");
				int hour;
                int minute;
				if(tempArr[1].equals("PM")){
					hour = Integer.parseInt(timeArr[0]) + 12;
					minute = Integer.parseInt(timeArr[1]);
				} else {
					hour = Integer.parseInt(timeArr[0]);
					minute = Integer.parseInt(timeArr[1]);
				}
				Dialog timePickerDialog = onCreateDialog(TIME_DIALOG_ID,hour,minute);
				timePickerDialog.show();
			}
		});
		// Boxes are checked from the stored state before their listeners are attached, so loading
		// the screen neither writes to the database nor reschedules.
		box0 = (CheckBox)findViewById(R.id.en_notif_day0);
		box0.setButtonDrawable(GlobalConfig.checkDrawable);
		if(list.size() > 0 && list.get(0).isEnabled()){
			box0.setChecked(true);
		}
		box0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Plays the press sound, stores 1 or 0 with a fresh updatedAt, then reschedules.
				// This also runs when a row tap checks the box.
				AudioUtils.playCheckboxPressedAudio();
				int checked = isChecked ? 1 : 0;
				ContentValues cv = new ContentValues();
				cv.put("isEnabled", checked);
				cv.put("updatedAt", System.currentTimeMillis());
				String rowId = "";
				// Box 0 maps to row 1 for periods and row 7 for fertility, the same row the picker
				// writes for day 0.
				if(isPeriod)
					rowId = "1";
				else
					rowId = "7";
				PinkPadDB.updateNotifications(getApplicationContext(), cv, rowId);
				NotificationUtils.rescheduleAllNotifications(ConfigNotificationTimes.this);
			}
		});
		// Boxes 1 to 5 follow the same scheme, with the row ids day + 1 and day + 7 written out as
		// literals.
		box1 = (CheckBox)findViewById(R.id.en_notif_day1);
		box1.setButtonDrawable(GlobalConfig.checkDrawable);
		if(list.size() > 1 && list.get(1).isEnabled()){
			box1.setChecked(true);
		}
		box1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AudioUtils.playCheckboxPressedAudio();
				int checked = isChecked ? 1 : 0;
				ContentValues cv = new ContentValues();
				cv.put("isEnabled", checked);
				cv.put("updatedAt", System.currentTimeMillis());
				String rowId = "";
				if(isPeriod)
					rowId = "2";
				else
					rowId = "8";
				PinkPadDB.updateNotifications(getApplicationContext(), cv, rowId);
				NotificationUtils.rescheduleAllNotifications(ConfigNotificationTimes.this);
			}
		});
		box2 = (CheckBox)findViewById(R.id.en_notif_day2);
		box2.setButtonDrawable(GlobalConfig.checkDrawable);
		if(list.size() > 2 && list.get(2).isEnabled()){
			box2.setChecked(true);
		}
		box2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AudioUtils.playCheckboxPressedAudio();
				int checked = isChecked ? 1 : 0;
				ContentValues cv = new ContentValues();
				cv.put("isEnabled", checked);
				cv.put("updatedAt", System.currentTimeMillis());
				String rowId = "";
				if(isPeriod)
					rowId = "3";
				else
					rowId = "9";
				PinkPadDB.updateNotifications(getApplicationContext(), cv, rowId);
				NotificationUtils.rescheduleAllNotifications(ConfigNotificationTimes.this);
			}
		});
		box3 = (CheckBox)findViewById(R.id.en_notif_day3);
		box3.setButtonDrawable(GlobalConfig.checkDrawable);
		if(list.size() > 3 && list.get(3).isEnabled()){
			box3.setChecked(true);
		}
		box3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AudioUtils.playCheckboxPressedAudio();
				int checked = isChecked ? 1 : 0;
				ContentValues cv = new ContentValues();
				cv.put("isEnabled", checked);
				cv.put("updatedAt", System.currentTimeMillis());
				String rowId = "";
				if(isPeriod)
					rowId = "4";
				else
					rowId = "10";
				PinkPadDB.updateNotifications(getApplicationContext(), cv, rowId);
				NotificationUtils.rescheduleAllNotifications(ConfigNotificationTimes.this);
			}
		});
		box4 = (CheckBox)findViewById(R.id.en_notif_day4);
		box4.setButtonDrawable(GlobalConfig.checkDrawable);
		if(list.size() > 4 && list.get(4).isEnabled()){
			box4.setChecked(true);
		}
		box4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AudioUtils.playCheckboxPressedAudio();
				int checked = isChecked ? 1 : 0;
				ContentValues cv = new ContentValues();
				cv.put("isEnabled", checked);
				cv.put("updatedAt", System.currentTimeMillis());
				String rowId = "";
				if(isPeriod)
					rowId = "5";
				else
					rowId = "11";
				PinkPadDB.updateNotifications(getApplicationContext(), cv, rowId);
				NotificationUtils.rescheduleAllNotifications(ConfigNotificationTimes.this);
			}
		});
		box5 = (CheckBox)findViewById(R.id.en_notif_day5);
		box5.setButtonDrawable(GlobalConfig.checkDrawable);
		if(list.size() > 5 && list.get(5).isEnabled()){
			box5.setChecked(true);
		}
		box5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AudioUtils.playCheckboxPressedAudio();
				int checked = isChecked ? 1 : 0;
				ContentValues cv = new ContentValues();
				cv.put("isEnabled", checked);
				cv.put("updatedAt", System.currentTimeMillis());
				String rowId = "";
				if(isPeriod)
					rowId = "6";
				else
					rowId = "12";
				PinkPadDB.updateNotifications(getApplicationContext(), cv, rowId);
				NotificationUtils.rescheduleAllNotifications(ConfigNotificationTimes.this);
			}
		});
	}

	/**
	 * Overload that takes the start time. Any id other than TIME_DIALOG_ID gives null. The false
	 * argument shows the picker in 12-hour mode, which matches the AM/PM labels.
	 */
	protected Dialog onCreateDialog(int id, int hour, int minute) {
        Dialog dialog;
        switch (id){
            case TIME_DIALOG_ID:
                dialog = new TimePickerDialog(this, mTimeSetListener, hour,minute, false);
                break;
            default:
                dialog = null;
                break;
        }
        return dialog;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// fromWelcome is inherited from BaseActivity and records whether the login flow returned
		// TO_GLOGIN as its result.
		if(requestCode == GlobalConfig.TO_GLOGIN)
		{
			if(resultCode == GlobalConfig.TO_GLOGIN) {
				fromWelcome = true;
			} else {
				fromWelcome = false;
			}
		}
		//handle the closing of the activity stack
		if(resultCode == GlobalConfig.CLOSE_ACTIVITY)
		{
			finish();
		}	
	}
	
	/**
	 * Formats a stored time in the label form that the row handlers parse. Calendar.HOUR runs
	 * 0..11, so 12:05 noon becomes "0:05 PM" and 00:40 becomes "0:40 AM". Minutes below 10 get a
	 * leading zero.
	 */
	public String getTime(Date notificationTime) {
		long time = notificationTime.getTime();
		Calendar c = Calendar.getInstance();
		// The fields below are read in the device's default time zone, since Calendar.getInstance
		// uses it.
		c.setTimeInMillis(time);
		String strTime = c.get(Calendar.HOUR) + ":";
		if(c.get(Calendar.MINUTE) < 10){
			strTime += "0" + c.get(Calendar.MINUTE);
		} else {
			strTime += c.get(Calendar.MINUTE);
		}
		if(c.get(Calendar.AM_PM) == Calendar.PM){
			strTime += " PM";
		} else {
			strTime += " AM";
		}
		
		return strTime;
	}
}
