package com.midevan.pinkpad.util;

/**
 * Plays the app's sounds. AudioUtils forwards each play call to the registered delegate.
 */
public interface AudioUtilsDelegate {

	public void playCheckboxPressedAudio();
	public void playPageTurnAudio();
	public void playBackwardPageTurnAudio();
	public void playCalendarTurnAudio();
	public void playTabSlideAudio();
	public void playNotificationDropletAudio();

}
