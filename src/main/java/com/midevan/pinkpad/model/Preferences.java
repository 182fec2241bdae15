/*
 * Carries one account's application settings as a flat set of mutable fields, each read and
 * written through a matching getter and setter with no checks or derived values. The groups are
 * password protection, cycle-prediction inputs (averaging, luteal, period and cycle lengths,
 * cut-offs and how many periods to average), measurement units, period and fertility notification
 * switches and texts, pregnancy state with a due date, display and calendar options, calendar-sync
 * event titles and a uuid. Every value starts at the Java default (0, false or null) until a
 * setter runs, so readers must allow for null strings and a null dueDate.
 */
package com.midevan.pinkpad.model;

import java.util.Date;

public class Preferences {
    /**
     * Fields have package access, so other classes in com.midevan.pinkpad.model can read or change
     * them directly without going through the setters.
     */
    int accountId;
    String applicationDataName;
    boolean requirePassword;
    String password;
    /**
     * The averaging and length settings from here down are plain ints and booleans with no range
     * checks; zero or negative lengths are stored and returned exactly as set.
     */
    boolean useAverages;
    int lutealPhaseLength;
    int periodLength;
    int cycleLength;
    int ignoreCycleLength;
    int ignoreCycleLengthBelow;
    int ignoreLutealsBeyond;
    int periodsToAverage;
    String weightUnits;
    String tempUnits;
    String periodNotificationText;
    boolean periodNotification;
    String fertilityNotificationText;
    boolean fertilityNotification;
    boolean pregnant;
    /**
     * dueDate is the only Date field and stays null unless setDueDate is called.
     */
    Date dueDate;
    String theme;
    /**
     * Because their accessors drop the field's "is" prefix, isPageAnimationEnabled and
     * isAudioEnabled surface as the JavaBeans properties pageAnimationEnabled and audioEnabled.
     */
    boolean isPageAnimationEnabled;
    boolean isAudioEnabled;
    boolean autoBackups;
    boolean showFertility;
    boolean communityReverseReplies;
    boolean showCalendarCycleDays;
    boolean showCalendarGenderPrediction;
    boolean showCalendarMoonPhases;
    String syncCalendarPredictedPeriodEventTitle;
    String syncCalendarFertileDayEventTitle;
    String uuid;

	public int getAccountId() {
		return accountId;
	}
	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}
	public boolean isRequirePassword() {
		return requirePassword;
	}
	public void setRequirePassword(boolean requirePassword) {
		this.requirePassword = requirePassword;
	}
	public String getPassword() {
		return password;
	}
	/**
	 * Stores and returns the String exactly as passed in, with no transformation.
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	public boolean isUseAverages() {
		return useAverages;
	}
	public void setUseAverages(boolean useAverages) {
		this.useAverages = useAverages;
	}
	public int getLutealPhaseLength() {
		return lutealPhaseLength;
	}
	public void setLutealPhaseLength(int lutealPhaseLength) {
		this.lutealPhaseLength = lutealPhaseLength;
	}
	public int getPeriodLength() {
		return periodLength;
	}
	public void setPeriodLength(int periodLength) {
		this.periodLength = periodLength;
	}
	public int getCycleLength() {
		return cycleLength;
	}
	public void setCycleLength(int cycleLength) {
		this.cycleLength = cycleLength;
	}
	public int getIgnoreCycleLength() {
		return ignoreCycleLength;
	}
	public void setIgnoreCycleLength(int ignoreCycleLength) {
		this.ignoreCycleLength = ignoreCycleLength;
	}
	public int getIgnoreCycleLengthBelow() {
		return ignoreCycleLengthBelow;
	}
	public void setIgnoreCycleLengthBelow(int ignoreCycleLengthBelow) {
		this.ignoreCycleLengthBelow = ignoreCycleLengthBelow;
	}
	public int getPeriodsToAverage() {
		return periodsToAverage;
	}
	public void setPeriodsToAverage(int periodsToAverage) {
		this.periodsToAverage = periodsToAverage;
	}			
	public String getWeightUnits() {
		return weightUnits;
	}
	public void setWeightUnits(String weightUnits) {
		this.weightUnits = weightUnits;
	}
	public String getTempUnits() {
		return tempUnits;
	}
	public void setTempUnits(String tempUnits) {
		this.tempUnits = tempUnits;
	}
	public String getPeriodNotificationText() {
		return periodNotificationText;
	}
	public void setPeriodNotificationText(String periodNotificationText) {
		this.periodNotificationText = periodNotificationText;
	}
	public boolean isPeriodNotification() {
		return periodNotification;
	}
	public void setPeriodNotification(boolean periodNotification) {
		this.periodNotification = periodNotification;
	}
	public String getFertilityNotificationText() {
		return fertilityNotificationText;
	}
	public void setFertilityNotificationText(String fertilityNotificationText) {
		this.fertilityNotificationText = fertilityNotificationText;
	}
	public boolean isFertilityNotification() {
		return fertilityNotification;
	}
	public void setFertilityNotification(boolean fertilityNotification) {
		this.fertilityNotification = fertilityNotification;
	}
	public boolean isPregnant() {
		return pregnant;
	}
	public void setPregnant(boolean pregnant) {
		this.pregnant = pregnant;
	}
	public Date getDueDate() {
		return dueDate;
	}
	/**
	 * Stores the caller's Date object itself rather than a copy, and getDueDate returns that same
	 * object, so changing it through either reference changes the stored due date.
	 */
	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}
	public String getTheme() {
		return theme;
	}
	public void setTheme(String theme) {
		this.theme = theme;
	}	
	public boolean isPageAnimationEnabled() {
		return isPageAnimationEnabled;
	}
	public void setPageAnimationEnabled(boolean isPageAnimationEnabled) {
		this.isPageAnimationEnabled = isPageAnimationEnabled;
	}
	public boolean isAudioEnabled() {
		return isAudioEnabled;
	}
	public void setAudioEnabled(boolean isAudioEnabled) {
		this.isAudioEnabled = isAudioEnabled;
	}
	
	public boolean isAutoBackups() {
		return autoBackups;
	}
	public void setAutoBackups(boolean autoBackups) {
		this.autoBackups = autoBackups;
	}
	
	public String getApplicationDataName() {
		return applicationDataName;
	}
	public void setApplicationDataName(String applicationDataName) {
		this.applicationDataName = applicationDataName;
	}		
	
	/**
	 * The display toggles from here on (fertility, community reply order, calendar cycle days,
	 * moon phases, gender prediction) are simple flags that default to false.
	 */
	public boolean isShowFertility() {
		return showFertility;
	}
	public void setShowFertility(boolean showFertility) {
		this.showFertility = showFertility;
	}
	public boolean isCommunityReverseReplies() {
		return communityReverseReplies;
	}
	public void setCommunityReverseReplies(boolean communityReverseReplies) {
		this.communityReverseReplies = communityReverseReplies;
	}
	public boolean isShowCalendarCycleDays() {
		return showCalendarCycleDays;
	}
	public void setShowCalendarCycleDays(boolean showCalendarCycleDays) {
		this.showCalendarCycleDays = showCalendarCycleDays;
	}
	public boolean isShowCalendarMoonPhases() {
		return showCalendarMoonPhases;
	}
	public void setShowCalendarMoonPhases(boolean showCalendarMoonPhases) {
		this.showCalendarMoonPhases = showCalendarMoonPhases;
	}
	public boolean isShowCalendarGenderPrediction() {
		return showCalendarGenderPrediction;
	}
	public void setShowCalendarGenderPrediction(boolean showCalendarGenderPrediction) {
		this.showCalendarGenderPrediction = showCalendarGenderPrediction;
	}
	/**
	 * Calendar-sync event titles are free text and remain null until set.
	 */
	public String getSyncCalendarPredictedPeriodEventTitle() {
		return syncCalendarPredictedPeriodEventTitle;
	}
	public void setSyncCalendarPredictedPeriodEventTitle(
			String syncCalendarPredictedPeriodEventTitle) {
		this.syncCalendarPredictedPeriodEventTitle = syncCalendarPredictedPeriodEventTitle;
	}
	public String getSyncCalendarFertileDayEventTitle() {
		return syncCalendarFertileDayEventTitle;
	}
	public void setSyncCalendarFertileDayEventTitle(String syncCalendarFertileDayEventTitle) {
		this.syncCalendarFertileDayEventTitle = syncCalendarFertileDayEventTitle;
	}
	/**
	 * ignoreLutealsBeyond is declared beside the other cut-offs, but its accessors sit at the end
	 * of the class; like the others, it is an unchecked int.
	 */
	public int getIgnoreLutealsBeyond() {
		return ignoreLutealsBeyond;
	}
	public void setIgnoreLutealsBeyond(int ignoreLutealsBeyond) {
		this.ignoreLutealsBeyond = ignoreLutealsBeyond;
	}
	/**
	 * Nothing here generates or validates the uuid, so it stays null until setUuid is called.
	 */
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
