/*
 * Holds one notification's settings as plain mutable fields, each with its own getter and setter.
 * The settings are whether it is enabled, when it fires, its text, a type code, a day offset, a
 * repeat kind, and reminder image and sound strings. Nothing is validated or derived.
 */
package com.midevan.pinkpad.model;

import java.util.Date;

public class Notification {
	
	/**
	 * These are the type codes meant for notificationType. The setter accepts any int, so these
	 * four values (0 to 3) are a convention rather than a checked range.
	 */
	public static int NOTIFICATION_TYPE_PERIOD_START = 0;
	public static int NOTIFICATION_TYPE_FERTILITY_START = 1;
	public static int NOTIFICATION_TYPE_OVULATION = 2;
	public static int NOTIFICATION_TYPE_REMINDER = 3;
	
    boolean isEnabled;
    Date notificationTime;
    String notificationText;
    int notificationType;
    int numDaysOffset;
    String repeatType;
    String reminderImage;
    String reminderSound;
    
	/**
	 * The boolean field isEnabled is exposed under the JavaBeans property name "enabled"
	 * (isEnabled/setEnabled), which matters to anything that maps properties by name.
	 */
	public boolean isEnabled() {
		return isEnabled;
	}
	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}
	public Date getNotificationTime() {
		return notificationTime;
	}
	public void setNotificationTime(Date notificationTime) {
		this.notificationTime = notificationTime;
	}
	public String getNotificationText() {
		return notificationText;
	}
	public void setNotificationText(String notificationText) {
		this.notificationText = notificationText;
	}
	public int getNotificationType() {
		return notificationType;
	}
	public void setNotificationType(int notificationType) {
		this.notificationType = notificationType;
	}
	public int getNumDaysOffset() {
		return numDaysOffset;
	}
	public void setNumDaysOffset(int numDaysOffset) {
		this.numDaysOffset = numDaysOffset;
	}
	public String getRepeatType() {
		return repeatType;
	}
	public void setRepeatType(String repeatType) {
		this.repeatType = repeatType;
	}
	public String getReminderImage() {
		return reminderImage;
	}
	public void setReminderImage(String reminderImage) {
		this.reminderImage = reminderImage;
	}
	public String getReminderSound() {
		return reminderSound;
	}
	public void setReminderSound(String reminderSound) {
		this.reminderSound = reminderSound;
	}
    
}
