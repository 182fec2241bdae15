package com.midevan.pinkpad.util;

import android.content.Context;

/**
 * Forwards each play call to the registered delegate while audio is on. Without a delegate, or
 * with audio off, the calls do nothing.
 */
public class AudioUtils {

	static AudioUtilsDelegate audioUtilsDelegate = null;
	static boolean audioOn = true;

	/**
	 * Runs again on every activity's create, so it keeps the delegate that is already registered.
	 */
	public static void init(Context context, boolean isAudioOn) {
		audioOn = isAudioOn;
	}

	public static void setAudioOn(boolean isAudioOn) {
		audioOn = isAudioOn;
	}

	public static void setAudioUtilsDelegate(AudioUtilsDelegate delegate) {
		audioUtilsDelegate = delegate;
	}

	public static void playCheckboxPressedAudio() {
		if(audioOn && audioUtilsDelegate != null) {
			audioUtilsDelegate.playCheckboxPressedAudio();
		}
	}

	public static void playPageTurnAudio() {
		if(audioOn && audioUtilsDelegate != null) {
			audioUtilsDelegate.playPageTurnAudio();
		}
	}

	public static void playCalendarTurnAudio() {
		if(audioOn && audioUtilsDelegate != null) {
			audioUtilsDelegate.playCalendarTurnAudio();
		}
	}

	public static void playTabSlideAudio() {
		if(audioOn && audioUtilsDelegate != null) {
			audioUtilsDelegate.playTabSlideAudio();
		}
	}
}
